package com.nhn.nni.network;

import com.nhn.nni.NNIConstant;
import com.nhn.nni.library.PermissionManager.WakeLockWrapper;
import com.nhn.nni.library.RsaCrypto;
import com.nhn.nni.network.NNIConnectedData.SubscribeInfo;

import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests from the NNI client to the NPush server. The server answers a request with its
 * command id | 0x8000 and the same transaction id (key exchange 2589 → 35357, use new key
 * 3591 → 36359, subscribe 3587 → 36355, unsubscribe 3588 → 36356, ping 3589 → 36357,
 * time 2129 → 34897); the client acks a push event (3589 from the server) with 36357. A subscribe,
 * unsubscribe, ping or time request holds a wake lock reference, which the reply's routing releases.
 */
public class NNIRequestApi {
    public static final int KEY_EXCHANGE = 2589;
    public static final int USE_NEW_KEY = 3591;
    public static final int SUBSCRIBE = 3587;
    public static final int UNSUBSCRIBE = 3588;
    public static final int PING = 3589;
    public static final int TIME = 2129;
    public static final int PUSH_EVENT_ACK = 36357;

    private static final AtomicInteger transIds = new AtomicInteger();

    public static void sessionKeyExchange() throws JSONException {
        RSAPublicKey key = RsaCrypto.getInstance().getPublicKey();
        JSONObject json = new JSONObject();
        json.put("modulus", key.getModulus().toString(16));
        json.put("exponent", key.getPublicExponent().toString(16));
        json.put("radix", 16);
        NNISocketChannel.getInstance().send(KEY_EXCHANGE, transIds.incrementAndGet(), json);
    }

    public static void useNewSessionKey() throws JSONException {
        NNISocketChannel.getInstance().send(USE_NEW_KEY, transIds.incrementAndGet(), new JSONObject());
    }

    public static void subscribeAllService() throws JSONException {
        sendServices(SUBSCRIBE);
    }

    public static void unsubscribeAllService() throws JSONException {
        sendServices(UNSUBSCRIBE);
    }

    /** Sends every service in the subscribe map under one new transaction id; nothing when empty. */
    private static void sendServices(int commandId) throws JSONException {
        int transId = transIds.incrementAndGet();
        JSONArray parameter = new JSONArray();
        synchronized (NNIConnectedData.getInstance()) {
            for (SubscribeInfo info : NNIConnectedData.getInstance().getSubscribeMap().values()) {
                info.setTransId(transId);
                parameter.put(new JSONArray().put(info.getServiceId()).put(info.getTargetId()).put(info.getPackageName()));
            }
        }
        if (parameter.length() > 0) {
            request(commandId, transId, new JSONObject().put("parameter", parameter));
        }
    }

    public static void ping() {
        request(PING, transIds.incrementAndGet(), new JSONObject());
    }

    public static void requestTime() {
        NNINetworkController.getInstance().sendTime = System.currentTimeMillis();
        request(TIME, transIds.incrementAndGet(), new JSONObject());
    }

    public static void responseNotiPushEvent(String eventId, String serviceId, int categoryId, String targetId) throws JSONException {
        JSONArray parameter = new JSONArray().put(eventId).put(serviceId).put(categoryId).put(targetId);
        NNISocketChannel.getInstance().send(PUSH_EVENT_ACK, transIds.incrementAndGet(), new JSONObject().put("parameter", parameter));
    }

    private static void request(int commandId, int transId, JSONObject json) {
        WakeLockWrapper wakeLock = WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
        wakeLock.acquire();
        if (!NNISocketChannel.getInstance().send(commandId, transId, json)) {
            NNIConstant.wakeLockRefCount.decrementAndGet();
            wakeLock.release();
        }
    }
}
