/*
 * Stand-in for the NPush server (the push server the NNI client keeps a connection to), which
 * cannot be had. It listens on a loopback port chosen at start and speaks the project's NNI
 * framing (NNISocketChannel.Frame): on connect it asks for the key exchange (36353), sends a new
 * AES key under the client's RSA key (35357), switches to it on request (36359), keeps each
 * subscribed target id (36355), answers pings (36357) and time requests (34897), delivers pushes
 * (3589) and keeps each one pending until the client acks it, redelivering pending ones when the
 * target subscribes again. On request it fails the next subscribe with an error code or orders
 * the clients to reconnect (3401). It stops by itself after IDLE_LIMIT_SECONDS without traffic or
 * a connected client.
 */
package com.nhn.nni.host;

import com.nhn.nni.library.AesPacket;
import com.nhn.nni.network.NNIRequestApi;
import com.nhn.nni.network.NNISocketChannel.Frame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPushServer implements Closeable {
    public static final int IDLE_LIMIT_SECONDS = 120;

    private final ServerSocket serverSocket;
    private final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
    /** target id → the connection it subscribed on, and its [serviceId, package]. */
    private final Map<String, Connection> targets = new HashMap<String, Connection>();
    private final Map<String, String> targetServices = new HashMap<String, String>();
    /** Unacked events by event id: [targetId, event]. */
    private final Map<String, Object[]> pending = new LinkedHashMap<String, Object[]>();
    private final ArrayDeque<Integer> subscribeErrors = new ArrayDeque<Integer>();
    /** Every command id received, in order, and every acked event id. */
    public final List<Integer> received = new CopyOnWriteArrayList<Integer>();
    public final List<String> acks = new CopyOnWriteArrayList<String>();
    public volatile int accepted;
    private volatile boolean active;
    private int ackSeq;

    public NPushServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        serverSocket.setSoTimeout(1000);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "NPushServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** "host:port" for NNIPreferences.setServerAddress. */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    public synchronized void failNextSubscribe(int errorCode) {
        subscribeErrors.add(errorCode);
    }

    public void orderReconnect() throws IOException {
        for (Connection c : new ArrayList<Connection>(connections)) {
            c.send(3401, 0, new JSONObject());
        }
    }

    public synchronized List<String> targetIds() {
        return new ArrayList<String>(targets.keySet());
    }

    /** Delivers a push to the target's connection; false when the target is not subscribed. */
    public synchronized boolean push(String targetId, String eventId, String from, String message) throws Exception {
        Connection c = targets.get(targetId);
        if (c == null) {
            return false;
        }
        JSONArray event = new JSONArray().put(++ackSeq).put(eventId).put(targetServices.get(targetId)).put(0).put(from).put(message);
        pending.put(eventId, new Object[] { targetId, event });
        c.send(3589, 0, new JSONObject().put("parameter", new JSONArray().put(event)));
        return true;
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Connection c : new ArrayList<Connection>(connections)) {
            c.close();
        }
    }

    private void acceptLoop() {
        int idleSeconds = 0;
        while (!serverSocket.isClosed() && idleSeconds < IDLE_LIMIT_SECONDS) {
            try {
                final Connection c = new Connection(serverSocket.accept());
                accepted++;
                connections.add(c);
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        c.readLoop();
                    }
                }, "NPushServer-connection");
                reader.setDaemon(true);
                reader.start();
                c.send(36353, 0, new JSONObject());
                idleSeconds = 0;
            } catch (SocketTimeoutException e) {
                idleSeconds = active || !connections.isEmpty() ? 0 : idleSeconds + 1;
                active = false;
            } catch (Exception e) {
                break;
            }
        }
        close();
    }

    private synchronized JSONObject handle(Connection c, int commandId, JSONObject json) throws Exception {
        switch (commandId) {
        case NNIRequestApi.KEY_EXCHANGE:
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(json.getString("modulus"), 16),
                    new BigInteger(json.getString("exponent"), 16));
            c.newKey = new byte[16];
            new SecureRandom().nextBytes(c.newKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
            return new JSONObject().put("key", new BigInteger(1, rsa.doFinal(c.newKey)).toString(16)).put("radix", 16);
        case NNIRequestApi.SUBSCRIBE:
            Integer error = subscribeErrors.poll();
            if (error == null) {
                error = 0;
                JSONArray services = json.getJSONArray("parameter");
                for (int i = 0; i < services.length(); i++) {
                    String targetId = services.getJSONArray(i).getString(1);
                    targets.put(targetId, c);
                    targetServices.put(targetId, services.getJSONArray(i).getString(0));
                }
            }
            c.send(36355, c.transId, new JSONObject().put("parameter", new JSONArray().put(error)));
            for (Object[] p : pending.values()) {
                if (targets.get(p[0]) == c) {
                    c.send(3589, 0, new JSONObject().put("parameter", new JSONArray().put(p[1])));
                }
            }
            return null;
        case NNIRequestApi.UNSUBSCRIBE:
            JSONArray services = json.getJSONArray("parameter");
            for (int i = 0; i < services.length(); i++) {
                targets.remove(services.getJSONArray(i).getString(1));
            }
            return new JSONObject().put("parameter", new JSONArray().put(0));
        case NNIRequestApi.USE_NEW_KEY:
        case NNIRequestApi.PING:
            return new JSONObject();
        case NNIRequestApi.TIME:
            return new JSONObject().put("time", System.currentTimeMillis());
        case NNIRequestApi.PUSH_EVENT_ACK:
            String eventId = json.getJSONArray("parameter").getString(0);
            if (pending.remove(eventId) != null) {
                acks.add(eventId);
            }
            return null;
        default:
            return null;
        }
    }

    private class Connection {
        final Socket socket;
        final DataOutputStream out;
        byte[] newKey;
        byte[] key;
        int transId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        synchronized void send(int commandId, int transId, JSONObject json) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            try {
                Frame.write(out, commandId, transId, key == null ? body : AesPacket.encrypt(key, body));
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    Frame frame = Frame.read(in);
                    active = true;
                    received.add(frame.commandId);
                    byte[] body = key == null ? frame.body : AesPacket.decrypt(key, frame.body);
                    transId = frame.transId;
                    JSONObject reply = handle(this, frame.commandId, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    if (reply != null) {
                        send(frame.commandId | 0x8000, frame.transId, reply);
                    }
                    if (frame.commandId == NNIRequestApi.USE_NEW_KEY) {
                        key = newKey;
                    }
                }
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
