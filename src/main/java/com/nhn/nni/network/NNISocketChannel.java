/*
 * Keeps one process-wide connection to the push server: open connects, records the socket and a
 * buffered output stream, sets status 2 and starts a reader; send turns JSON into an encrypted
 * frame; close drops both and sets status 0. Connection methods lock on the instance, so a send
 * never overlaps an open or close. Each event the reader posts carries the socket it came from,
 * which isCurrent compares with the live one. Frame gives the wire layout that both reading and
 * writing use.
 */
package com.nhn.nni.network;

import android.os.Handler;

import com.nhn.nni.Logger;
import com.nhn.nni.library.AesPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The TCP connection to the NPush server. A reader thread hands each frame to the NNI thread's
 * Handler, where it is decrypted and routed in arrival order, so a key switch made while routing
 * one packet applies to the next. Status: 0 disconnected, 2 connected, 9 session key set,
 * 7 subscribed.
 */
public class NNISocketChannel {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final NNISocketChannel instance = new NNISocketChannel();

    private Socket socket;
    private DataOutputStream out;
    /**
     * Written under the lock by open and close but read and set through unlocked accessors;
     * volatile makes each write visible to other threads.
     */
    private volatile int currentNetworkStatus;

    public static NNISocketChannel getInstance() {
        return instance;
    }

    public int getCurrentNetworkStatus() {
        return currentNetworkStatus;
    }

    public void setCurrentNetworkStatus(int status) {
        currentNetworkStatus = status;
    }

    synchronized boolean isConnected() {
        return socket != null;
    }

    /**
     * Identity comparison: false once close has cleared the socket or a later open has replaced
     * it.
     */
    synchronized boolean isCurrent(Socket s) {
        return socket == s;
    }

    synchronized void open(String host, int port, final Handler handler) throws IOException {
        final Socket s = new Socket();
        // Waits at most 10000 ms; on failure the IOException leaves before any field is changed,
        // so the previous socket, stream and status stay as they were.
        s.connect(new InetSocketAddress(host, port), 10000);
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        currentNetworkStatus = 2;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    while (true) {
                        // Blocks until a whole frame has arrived; end of stream or a closed socket
                        // ends the loop through IOException.
                        final Frame frame = Frame.read(in);
                        handler.post(new Runnable() {
                            public void run() {
                                NNINetworkController.getInstance().onFrame(s, frame);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Any read failure, including the one caused by close, ends the thread after
                    // posting exactly one connection-lost event for this socket.
                    handler.post(new Runnable() {
                        public void run() {
                            NNINetworkController.getInstance().onConnectionLost(s);
                        }
                    });
                }
            }
        }, "NNI-reader");
        // Daemon, so a blocked read does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized boolean send(int commandId, int transId, JSONObject json) {
        // False before the first open and after close.
        if (out == null) {
            return false;
        }
        try {
            // Encoding and writing happen under the lock, so frames from two threads never
            // interleave; any failure is logged and reported as false without closing the socket.
            Frame.write(out, commandId, transId, AesPacket.getInstance().encode(json.toString().getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        // Cleared even when closing the socket threw.
        socket = null;
        out = null;
        currentNetworkStatus = 0;
    }

    /**
     * The NNI framing, the same both ways: int body length, int command id, int transaction id
     * (big-endian), then the body, a UTF-8 JSON object, AES-encrypted once the session key is in
     * use.
     */
    public static class Frame {
        public final int commandId;
        public final int transId;
        public final byte[] body;

        public Frame(int commandId, int transId, byte[] body) {
            this.commandId = commandId;
            this.transId = transId;
            this.body = body;
        }

        public static Frame read(DataInputStream in) throws IOException {
            int length = in.readInt();
            int commandId = in.readInt();
            int transId = in.readInt();
            byte[] body = new byte[length];
            // readFully blocks until all length bytes are in, or throws EOFException if the stream
            // ends first.
            in.readFully(body);
            return new Frame(commandId, transId, body);
        }

        public static void write(DataOutputStream out, int commandId, int transId, byte[] body) throws IOException {
            // The length counts the body only: a 32-byte body goes out as 12 header bytes plus 32,
            // 44 in all.
            out.writeInt(body.length);
            out.writeInt(commandId);
            out.writeInt(transId);
            out.write(body);
            // Flushed so each frame leaves the buffered stream at once rather than waiting for the
            // next.
            out.flush();
        }
    }
}
