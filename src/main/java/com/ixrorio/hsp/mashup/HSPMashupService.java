package com.ixrorio.hsp.mashup;

import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The Mashup (game server) session: the first contact, then a heartbeat while the member is online. */
public final class HSPMashupService {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "HSPHeartBeat");
        t.setDaemon(true);
        return t;
    });
    private static ScheduledFuture<?> sHeartBeat;

    private HSPMashupService() {}

    public static HSPResult initialize(Context context) {
        return MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_GAMESVR, "MASHUP", "mashupInit", new HashMap<String, Object>(), new HashMap<String, Object>());
    }

    /** Sends a heartbeat every configured interval; its answer brings the messages and packets sent to the member, a refused one takes the session offline. */
    public static synchronized void startHeartBeatTask() {
        if (sHeartBeat != null) {
            sHeartBeat.cancel(false);
        }
        long interval = Math.max(1, HSPCore.getInstance().getConfiguration().getHeartBeatTimeInterval());
        sHeartBeat = TIMER.scheduleWithFixedDelay(() -> {
            try {
                if (!HSPInternalState.isOnline()) {
                    return;
                }
                Map<String, Object> answer = new HashMap<String, Object>();
                if (MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_GAMESVR, "MASHUP", "heartbeat", new HashMap<String, Object>(), answer).isSuccess()) {
                    HSPMessage.receive(answer);
                } else {
                    HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_MASHUP_OFFLINE);
                }
            } catch (RuntimeException e) {
                // keep the task scheduled; the next run sends the heartbeat again
            }
        }, interval, interval, TimeUnit.SECONDS);
    }
}
