/*
 * start must run first, because the handler and the service context used by the other methods are
 * null until then, and shutdown starts out true. All connection work runs through that one
 * handler. The socket side reports back through onFrame and onConnectionLost, tagged with its
 * Socket, so reports from a replaced socket are dropped. A successful connect resets the backoff
 * and arms the ping cycle. A lost connection, a failed connect or a ping that gets no reply goes
 * through disconnectNPushServer and then scheduleBackoff. A disconnect also drops the AES session
 * key and releases the wake lock references of replies that will no longer arrive.
 */
package com.nhn.nni.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.nni.NNIPreferences;
import com.nhn.nni.library.AesPacket;
import com.nhn.nni.library.PermissionManager.WakeLockWrapper;
import com.nhn.nni.network.NNIConnectedData.SubscribeInfo;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * The NNI client's connection logic, run on the NNI service's Looper thread: it looks the NPush
 * server up (its address is the "host:port" in NNIPreferences), connects, routes every packet to
 * NNIBaseRoutePacket, pings the server every PING_INTERVAL_MS (a ping unanswered within
 * PING_TIMEOUT_MS drops the connection), and reconnects after a backoff or an alarm.
 */
public class NNINetworkController {
    /** What receives each decoded packet. */
    public interface Routing {
        /**
         * commandId and transId come from the frame header; jsonObj is the frame body after
         * AesPacket decoding.
         */
        void onRoutePacket(int commandId, int transId, JSONObject jsonObj);
    }

    static final long PING_INTERVAL_MS = 10 * 60 * 1000;
    static final long PING_TIMEOUT_MS = 30 * 1000;

    private static final NNINetworkController instance = new NNINetworkController();

    public long recvTime;
    /**
     * Stamped by NNIRequestApi.requestTime just before each TIME request goes out.
     */
    public long sendTime;
    public long crsTime;

    /**
     * Starts true so that connect attempts and backoff scheduling do nothing until start runs;
     * shutdown sets it back.
     */
    private volatile boolean shutdown = true;
    private Service service;
    private Handler handler;
    private Routing routing;
    private final Random random = new Random();

    /**
     * A single shared Runnable, so that removeCallbacks(connect) can cancel a pending backoff
     * retry by identity.
     */
    private final Runnable connect = new Runnable() {
        public void run() {
            connectNPushServer();
        }
    };
    /**
     * Sends PING and TIME, each holding a wake lock reference, then arms pingTimeout; the ping
     * only repeats when resetScheduleCheckClientPingTimer posts it again.
     */
    private final Runnable ping = new Runnable() {
        public void run() {
            NNIRequestApi.ping();
            NNIRequestApi.requestTime();
            handler.postDelayed(pingTimeout, PING_TIMEOUT_MS);
        }
    };
    /**
     * Runs PING_TIMEOUT_MS after a ping unless resetScheduleCheckClientPingTimer removes it first.
     */
    private final Runnable pingTimeout = new Runnable() {
        public void run() {
            Logger.w("NNINetworkController: no ping reply, reconnecting");
            disconnectNPushServer();
            scheduleBackoff();
        }
    };

    public static NNINetworkController getInstance() {
        return instance;
    }

    /** Called by the NNI service when it is created; the routing is made on the Looper's thread. */
    public synchronized void start(Service service, Looper looper) {
        this.service = service;
        handler = new Handler(looper);
        shutdown = false;
        // Posted, so NNIBaseRoutePacket is built on the NNI thread and ahead of any task that
        // onStartCommand posts later.
        handler.post(new Runnable() {
            public void run() {
                routing = new NNIBaseRoutePacket();
            }
        });
    }

    public synchronized void shutdown() {
        shutdown = true;
        if (handler != null) {
            // A null token removes pending connect, ping and timeout runs along with queued
            // requests, so none of them runs after shutdown.
            handler.removeCallbacksAndMessages(null);
        }
        disconnectNPushServer();
        NNIConnectedData.getInstance().setLookup(false);
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public Service getServiceContext() {
        return service;
    }

    Handler getHandler() {
        return handler;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public int getCurrentNetworkStatus() {
        return NNISocketChannel.getInstance().getCurrentNetworkStatus();
    }

    /** Adds the service to the subscribe map and subscribes it, connecting first when needed. */
    public void subscribe(String serviceId, String packageName) {
        NNIConnectedData data = NNIConnectedData.getInstance();
        // An existing entry is left as it is, so a second subscribe for the same service id from
        // another package does not change its package or target id.
        if (data.getSubscribeInfo(serviceId) == null) {
            data.addSubscribeInfo(new SubscribeInfo(serviceId, packageName, NNIPreferences.getDeviceId(service)));
        }
        int status = getCurrentNetworkStatus();
        // In network status 7 or 9 the whole subscribe map is sent at once. In any other status a
        // connect starts if no socket is open; with a socket open in another status nothing is
        // sent here.
        if (status == 7 || status == 9) {
            sendServices(true);
        } else if (!NNISocketChannel.getInstance().isConnected()) {
            connectNPushServer();
        }
    }

    /** Unsubscribes every service and tells each app so; without a connection they are dropped at once. */
    public void unsubscribe() {
        // Each app hears isUnregistered=true from this loop before the server is told; the values
        // are copied so the broadcasts do not walk the live map.
        for (SubscribeInfo info : new ArrayList<SubscribeInfo>(NNIConnectedData.getInstance().getSubscribeMap().values())) {
            service.sendBroadcast(registrationIntent(info).putExtra("isUnregistered", true));
        }
        if (NNISocketChannel.getInstance().isConnected()) {
            sendServices(false);
        } else {
            // With no socket the entries are cleared at once, so restartService finds the map
            // empty and stops the service.
            NNIConnectedData.getInstance().getSubscribeMap().clear();
            restartService();
        }
    }

    private void sendServices(boolean subscribe) {
        try {
            if (subscribe) {
                NNIRequestApi.subscribeAllService();
            } else {
                NNIRequestApi.unsubscribeAllService();
            }
        } catch (Exception e) {
            // A failed send is only logged here; nothing retries it.
            Logger.e(e);
        }
    }

    public void connectNPushServer() {
        // Does nothing when shut down or already connected, so subscribe, the alarm and backoff
        // retries cannot open a second socket.
        if (shutdown || NNISocketChannel.getInstance().isConnected()) {
            return;
        }
        // Cancels any pending backoff retry so that this attempt is not followed by a duplicate.
        handler.removeCallbacks(connect);
        String address = NNIPreferences.getServerAddress(service);
        if (address == null) {
            Logger.e("NNINetworkController: no NPush server address set");
            return;
        }
        NNIConnectedData.getInstance().setLookup(true);
        // An address without a colon gives -1, so substring(0, -1) throws; that case and a
        // non-numeric port both end in the catch and go to backoff.
        int colon = address.lastIndexOf(':');
        try {
            NNISocketChannel.getInstance().open(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), handler);
            Logger.i("NNINetworkController: connected to " + address);
            NNIPreferences.resetBackoff(service);
            resetScheduleCheckClientPingTimer();
        } catch (Exception e) {
            Logger.w("NNINetworkController: connect failed " + e);
            scheduleBackoff();
        }
    }

    public void resetConnectNPushServer() {
        disconnectNPushServer();
        connectNPushServer();
    }

    public void disconnectNPushServer() {
        if (handler != null) {
            handler.removeCallbacks(ping);
            handler.removeCallbacks(pingTimeout);
        }
        NNISocketChannel.getInstance().close();
        // The next connection starts with plain bodies until a new key exchange switches a key in.
        AesPacket.getInstance().setAesSecretKey(false);
        // replies that will not come now release their wake lock references
        while (service != null && NNIConstant.wakeLockRefCount.get() > 0 && WakeLockWrapper.getInstance(service).release()) {
            // Each pass releases one lock reference and lowers the count by one; a count of 2 with
            // the lock held twice ends at 0. If the lock is no longer held, release returns false
            // and the count stays as it is.
            NNIConstant.wakeLockRefCount.decrementAndGet();
        }
    }

    public void disconnectLookupServer() {
        NNIConnectedData.getInstance().setLookup(false);
        // Only the pending connect is cancelled; an open socket stays open.
        handler.removeCallbacks(connect);
    }

    public void scheduleBackoff() {
        if (!shutdown) {
            // nextBackoff returns the stored delay and doubles it for next time: after a reset the
            // retries wait 3000, 6000, 12000 ms and so on, up to 1,800,000 ms.
            handler.postDelayed(connect, NNIPreferences.nextBackoff(service));
        }
    }

    /** An alarm that starts the NNI service with a connect request after the given delay. */
    public void setRetryConnectAlarmManager(long delayMs) {
        // The explicit class makes the alarm restart this same service; it carries no "app" extra,
        // so onStartCommand treats it as coming from this package.
        Intent intent = new Intent(NNIIntent.ACTION_REGISTER).setClass(service, service.getClass())
                .putExtra("requestCode", NNIIntent.REQUEST_CONNECT);
        // A fixed request code with FLAG_UPDATE_CURRENT gives every call the same PendingIntent,
        // so set replaces an earlier retry alarm instead of adding another.
        PendingIntent operation = PendingIntent.getService(service, NNIIntent.REQUEST_CONNECT, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when the alarm fires.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, operation);
    }

    /** Drops the connection; with no service left subscribed the NNI service stops, else reconnects. */
    public void restartService() {
        disconnectNPushServer();
        if (NNIConnectedData.getInstance().getSubscribeMap().isEmpty()) {
            service.stopSelf();
        } else {
            connectNPushServer();
        }
    }

    public void resetScheduleCheckClientPingTimer() {
        // Cancels any outstanding ping timeout along with the pending ping, then starts a fresh
        // PING_INTERVAL_MS wait.
        handler.removeCallbacks(pingTimeout);
        handler.removeCallbacks(ping);
        handler.postDelayed(ping, PING_INTERVAL_MS);
    }

    /** Tells each subscribed app its target id (ACTION_FROM_NNI_REGISTRATION, category = package). */
    public void requestSubscribeBroadcast() {
        for (SubscribeInfo info : new ArrayList<SubscribeInfo>(NNIConnectedData.getInstance().getSubscribeMap().values())) {
            // Entries not marked as successful get no broadcast.
            if (info.isSuccess()) {
                service.sendBroadcast(registrationIntent(info));
            }
        }
    }

    private static Intent registrationIntent(SubscribeInfo info) {
        // The package name serves as both category and target package, so only that app's receiver
        // for that category gets the intent.
        return new Intent(NNIIntent.ACTION_FROM_NNI_REGISTRATION).addCategory(info.getPackageName())
                .setPackage(info.getPackageName()).putExtra("targetId", info.getTargetId())
                .putExtra("serviceId", info.getServiceId());
    }

    public int getRandomAccessTimeInSec() {
        // nextInt(51) yields 0 to 50, so the result lies between 10 and 60 seconds inclusive.
        return 10 + random.nextInt(51);
    }

    void onFrame(Socket socket, NNISocketChannel.Frame frame) {
        // Frames from a socket that has since been closed or replaced are dropped, so they cannot
        // reach the new session's routing.
        if (!NNISocketChannel.getInstance().isCurrent(socket)) {
            return;
        }
        try {
            // decode passes bytes through until a session key is switched in, so frames before
            // then are read as plain UTF-8 JSON.
            JSONObject json = new JSONObject(new String(AesPacket.getInstance().decode(frame.body), StandardCharsets.UTF_8));
            routing.onRoutePacket(frame.commandId, frame.transId, json);
        } catch (Exception e) {
            // A bad packet is logged and skipped; the connection stays open.
            Logger.error("NNINetworkController: bad packet " + frame.commandId, e);
        }
    }

    void onConnectionLost(Socket socket) {
        // Only the current socket's loss triggers a reconnect; a stale socket closing late does
        // not tear down a newer connection.
        if (NNISocketChannel.getInstance().isCurrent(socket)) {
            Logger.w("NNINetworkController: connection lost");
            disconnectNPushServer();
            scheduleBackoff();
        }
    }
}
