/*
 * Routes each incoming server packet by command id, moving the connection through its handshake: a
 * reconnect request, the session key exchange, switching to the new key, then subscribing every
 * registered service. Subscribe and unsubscribe results mark or remove entries in the shared
 * NNIConnectedData map. On failure they schedule a delayed retry through retryHandler. Reply
 * packets give back one wake-lock reference each. Push events are checked against lastEventIds so
 * a repeat of a service's last event is acknowledged but not broadcast again.
 */
package com.nhn.nni.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.nni.NNIPreferences;
import com.nhn.nni.library.AesPacket;
import com.nhn.nni.library.PermissionManager;
import com.nhn.nni.library.PermissionManager.WakeLockWrapper;
import com.nhn.nni.library.RsaCrypto;
import com.nhn.nni.network.NNIConnectedData.SubscribeInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NNIBaseRoutePacket implements NNINetworkController.Routing {
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds this
     * object; the retry runnables run on that thread.
     */
    Handler retryHandler = new Handler();
    /**
     * Kept as a field so removeCallbacks can cancel a pending retry before a new one is posted,
     * leaving at most one queued subscribe retry.
     */
    Runnable retrySubscribe = new Runnable() {
        public void run() {
            subscribeAll();
        }
    };
    Runnable retryUnsubscribe = new Runnable() {
        public void run() {
            unsubscribeAll();
        }
    };

    /**
     * Holds the last broadcast event id per service id, so only back-to-back repeats are dropped:
     * events A, B, A for one service broadcast all three. The map is changed only inside
     * synchronized methods.
     */
    volatile HashMap<String, String> lastEventIds = new HashMap<String, String>();


    /**
     * public: implements Routing.onRoutePacket. each packet routed by commandId.
     */
    @Override
    public synchronized void onRoutePacket(int commandId, int transId, JSONObject jsonObj) {
        // After shutdown every packet is dropped without logging.
        if (NNINetworkController.getInstance().isShutdown() == true) {
            return;
        }
        
        switch (commandId) {
        case 3401 :
            connectNPushServer();
            break;
        case 36353 :
            sessionKeyExchange();
            break;
        case 35357 :
            // If the new key decoded, ask the server to switch to it, and subscription waits for
            // that reply. Otherwise subscribe at once without switching keys.
            if(onSessionKeyExchangeResult(transId, jsonObj)){
                useNewSessionKey();
            }else{
                subscribeProcess();
            }
            break;
        case 36359 :
            onUseNewSessionKey(transId, jsonObj);
            subscribeProcess();
            break;
        case 36355 :
            onSubscribeResult(transId, jsonObj);
            // The reply branches below each give back one wake-lock reference through
            // releaseWakeLock.
            releaseWakeLock();
            break;
        case 36356 :
            onUnsubscribeResult(transId, jsonObj);
            releaseWakeLock();
            break;
        case 36357 :
            NNINetworkController.getInstance().resetScheduleCheckClientPingTimer();
            releaseWakeLock();
            break;
        case 34897 :
            // recvTime is stamped before the wake lock is released, so the release does not add to
            // the measured time.
            NNINetworkController.getInstance().recvTime = System.currentTimeMillis();
            releaseWakeLock();
            // Elapsed time between the controller's sendTime and this reply, in milliseconds:
            // sendTime 1000 and recvTime 1350 give crsTime 350.
            NNINetworkController.getInstance().crsTime = 
                NNINetworkController.getInstance().recvTime - NNINetworkController.getInstance().sendTime;
            break;
        case 3589 :
            onNotiPushEvent(transId, jsonObj);
            break;
        default :
            break;
        }
        
        // Push events are not logged here; onNotiPushEvent writes its own line, which leaves out
        // the message text.
        if (commandId != 3589) {
            Logger.i("[Recv] NniBaseRoutePacket.onRoutePacket" +
                    " commandId: " + commandId +
                    ", json: " + jsonObj.toString());
        }
    }

    /**
     * Decrements the shared count first and restores it if the wrapper reports the release failed,
     * so the count follows successful releases only.
     */
    private void releaseWakeLock(){
        NNIConstant.wakeLockRefCount.decrementAndGet();
        if(!WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext()).release()) {
            NNIConstant.wakeLockRefCount.incrementAndGet();
        }
    }
    
    private void connectNPushServer() {
        Context context = NNINetworkController.getInstance().getServiceContext();

        // 즉각접속에서 BackOff조건을 필터없이 적용해버리자
        NNIPreferences.resetBackoff(context);
        // Resets backoff before reconnecting, so the reconnect is not delayed by earlier failures.
        NNINetworkController.getInstance().resetConnectNPushServer();
    }

    private void sessionKeyExchange() {
        try {
            NNIRequestApi.sessionKeyExchange();
        } catch (JSONException e) {
            Logger.e(e);
        }
    }
    
    private void useNewSessionKey() {
        try {
            NNIRequestApi.useNewSessionKey();
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    /**
     * Order matters: success flags are cleared before the subscribe request goes out, so only
     * services confirmed by a later result read as successful.
     */
    private void subscribeProcess() {
        initSubscribe();
        subscribeAll();
        onNNIConnected();
    }

    private void initSubscribe() {
        // With no services registered the service is restarted. The loop below then has nothing to
        // clear.
        if(NNIConnectedData.getInstance().getSubscribeMap().isEmpty()) {
        	Logger.i("Subscribe ServiceId is not exist, Stop NNI Service");
            NNINetworkController.getInstance().restartService();        	
        }
        
        Iterator<SubscribeInfo> iterator = NNIConnectedData.getInstance().getSubscribeMap().values().iterator();
        while (iterator.hasNext()) {
            SubscribeInfo subscribeInfo = iterator.next();
            subscribeInfo.setSuccess(false);
        }
    }

    private void subscribeAll() {
        try {
            NNIRequestApi.subscribeAllService();
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    private void unsubscribeAll() {
        try {
            NNIRequestApi.unsubscribeAllService();
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    private void onNNIConnected() {
    }

    /**
     * Returns true only when "key" and "radix" are present and the RSA decrypt and key install
     * both succeed. Any exception sets network status 9 and returns false.
     */
    private boolean onSessionKeyExchangeResult(int transId, JSONObject jsonObj) {
        boolean result = false;

        try {
            String key = jsonObj.getString("key");
            int radix = jsonObj.getInt("radix");
            AesPacket.getInstance().setNewSecretKey(RsaCrypto.getInstance().decrypt(key, radix));
            result = true;
        }
        catch (Exception e) {
            NNISocketChannel.getInstance().setCurrentNetworkStatus(9);
        }
        return result;
    }

    private void onUseNewSessionKey(int transId, JSONObject jsonObj) {
        // The payload is not read. The new AES key is enabled and the status is set to 9.
        AesPacket.getInstance().setAesSecretKey(true);
        NNISocketChannel.getInstance().setCurrentNetworkStatus(9);
    }

    private void onSubscribeResult(int transId, JSONObject jsonObj) {
        Logger.i("NniBaseRoutePacket.onSubscribeResult(): onSubscribeResult " + jsonObj.toString());
        try {
            JSONArray parameter = jsonObj.getJSONArray("parameter");

            int i = 0;
            // The first element of "parameter" is the error code. Code 0 marks every entry sharing
            // this transId as successful, code 61 does nothing, and any other code schedules a
            // retry.
            int errorCode = parameter.getInt(i++);
            List<SubscribeInfo> subscribeInfoList = NNIConnectedData.getInstance().getSubscribeInfoListByTransId(transId);
            if (errorCode == 0) {
                for (SubscribeInfo info : subscribeInfoList) {
                    Logger.i(info.getServiceId() + " / " + info.getPackageName() + " / " +info.getTransId());
                    info.setSuccess(true);
                }
                NNISocketChannel.getInstance().setCurrentNetworkStatus(7);
                
                // The size check covers the whole map, not just this transaction's entries.
                if(NNIConnectedData.getInstance().getSubscribeMap().size() == 1) {
                    Logger.d("SubscribeList == 1, requsetSubscribeBroadcast()");
                    NNINetworkController.getInstance().requestSubscribeBroadcast();
                }
            } else if (errorCode == 61) {
                // no retry for this error code
            } else {
                // The delay is given in seconds and posted in milliseconds: 7 seconds becomes 7000
                // ms. Removing the pending runnable first means repeated failures keep only the
                // newest retry.
                int afterConnSec = NNINetworkController.getInstance().getRandomAccessTimeInSec();
                retryHandler.removeCallbacks(retrySubscribe);
                retryHandler.postDelayed(retrySubscribe, afterConnSec * 1000);
                Logger.d("retry subscribe scheduled after " + afterConnSec + " sec");
            }
        } catch (Exception e) {
            // A missing "parameter" array or a non-integer code ends up here, and no retry is
            // scheduled.
            Logger.e(e);
        }
    }

    private void onUnsubscribeResult(int transId, JSONObject jsonObj) {
        Logger.i("NniBaseRoutePacket.onUnsubscribeResult(): onUnSubscribeResult " + jsonObj.toString());
        try {
            JSONArray parameter = jsonObj.getJSONArray("parameter");

            int i = 0;
            int errorCode = parameter.getInt(i++);
            List<SubscribeInfo> subscribeInfoList = NNIConnectedData.getInstance().getSubscribeInfoListByTransId(transId);
            // On success each entry for this transId is removed from the map. Unlike subscribe,
            // any non-zero code, 61 included, schedules a retry.
            if (errorCode == 0) {
                for (SubscribeInfo info : subscribeInfoList) {
                    info.setSuccess(true);
                    NNIConnectedData.getInstance().removeSubscribeInfo(info.getServiceId());
                }
                
                // Once the last subscription is gone the service is restarted.
                if(NNIConnectedData.getInstance().getSubscribeMap().size() == 0) {
                    	NNINetworkController.getInstance().restartService();
                }
            } else {
                int afterConnSec = NNINetworkController.getInstance().getRandomAccessTimeInSec();
                retryHandler.removeCallbacks(retryUnsubscribe);
                retryHandler.postDelayed(retryUnsubscribe, afterConnSec * 1000);
                Logger.d("retry unsubscribe scheduled after " + afterConnSec + " sec");
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Also reached from the synchronized onRoutePacket; the monitor is reentrant, so the nested
     * lock does not block.
     */
    private synchronized void onNotiPushEvent(int transId, JSONObject jsonObj) {
        Service context = NNINetworkController.getInstance().getServiceContext();

        // Returning here means none of the events in this packet get an acknowledgement.
        if (context == null) {
            return;
        }

        try {
            //로그중복처리 이벤트 아이디를 확인하기위해 각 메시지(serviceId : other app), 한번수신후 각테이블에 저장
            //새로운 메시지수신시 이벤트아이디가 다를경우 브로트캐스트 전달
            //같은경우 서버에만 pushevent 응답처리하고 브로드캐스트는 미전달
            
            JSONArray parameter = jsonObj.getJSONArray("parameter");
            // Each element is an inner array read by position: ackSeq, eventId, serviceId,
            // categoryId, from, message.
            for (int paramIdx = 0, paramLen = parameter.length(); paramIdx < paramLen; paramIdx++) {
                JSONArray param = parameter.getJSONArray(paramIdx);

                int j = 0;
                int ackSeq = param.getInt(j++);
                String eventId = param.getString(j++);
                String serviceId = param.getString(j++);
                int categoryId = param.getInt(j++);
                String from = param.getString(j++);
                String msg = param.getString(j++);
                
                //targetId 어떤 계정이 수신하는지 보내주자
                String targetId = NNIConnectedData.getInstance().getServiceTargetId(serviceId);
                String lastEventId = lastEventIds.get(serviceId);
                
                // The first event for a service compares against null, which never equals, so it
                // is always broadcast.
                if(!eventId.equals(lastEventId)) {
                    //같지 않을 경우 해당 serviceId의 eventId
                    lastEventIds.put(serviceId, eventId);
                    
                    SubscribeInfo subscribeInfo = NNIConnectedData.getInstance().getSubscribeInfo(serviceId);
                    Intent intent = new Intent().setAction(NNIIntent.ACTION_FROM_NNI_MESSAGE);
                    intent.addCategory(subscribeInfo.getPackageName());
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("serviceId", serviceId);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("from", from);
                    intent.putExtra("message", msg);
                    // Lets the broadcast reach a package in the stopped state, while setPackage
                    // limits delivery to the subscribing package only.
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setPackage(subscribeInfo.getPackageName());
                    
                    // The intent is broadcast only when this check returns true; otherwise the log
                    // line is written as an error instead.
                    boolean isValid = PermissionManager.checkAndUpdateIntent(context, intent);
                    
                    String logString = "[Recv] " + getClass().getSimpleName()
                            + "Nni.onNotiPushEvent() "
                           + " eventId: " + eventId
                           + ", serviceId: " + serviceId
                           + ", categoryId: " + categoryId
                           + ", sender: " + from;

                    
                    if(isValid) {
                        context.sendBroadcast(intent);
                        Logger.i(logString);
                    }
                    else{
                        Logger.e(logString);
                    }
                }
                else{
                    Logger.w("[Recv] NPushBaseRoutePacket.onNotiPushEvent() : already Received. "
                            + " eventId: " + eventId);
                }
                
                // The acknowledgement goes out for repeats as well as new events. An exception
                // earlier in the loop stops acknowledgements for the events after it.
                NNIRequestApi.responseNotiPushEvent(eventId, serviceId, categoryId, targetId);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
