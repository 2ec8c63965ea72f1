/*
 * Part of the HSP server stand-in: the push registrations. It keeps each member's GCM token or NNI
 * target id, and delivers a push notification that a member sends (RankingMessageHandlers'
 * sendPushNotification) to the receiver's device through the GCM stand-in or the NPush server
 * stand-in.
 */
package com.ixrorio.hsp.server;

import android.os.Bundle;

import com.google.android.gms.gcm.host.GcmServer;
import com.nhn.nni.host.NPushServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HSPPushHandlers {
    /** memberNo → {pushType, token}. */
    public static final Map<Long, String[]> registrations = new HashMap<Long, String[]>();
    private static NPushServer npush;
    private static int eventNo;

    private HSPPushHandlers() {}

    /** Adds the push requests to the HSP server; NNI pushes go through the given NPush server. */
    public static void register(NPushServer server) {
        npush = server;
        HSPServer.handle("registerPushClient", r -> {
            registrations.put(r.me().memberNo, new String[] {(String) r.get("pushType"), (String) r.get("token")});
            return null;
        });
        HSPServer.handle("unregisterPushClient", r -> {
            registrations.remove(r.me().memberNo);
            return null;
        });
    }

    /** Delivers a push to a member's device: "content" is the message, the data's keys go beside it. */
    public static boolean push(long memberNo, String from, String message, Map<?, ?> data) {
        String[] registration = registrations.get(memberNo);
        if (registration == null) {
            return false;
        }
        try {
            if ("GCM".equals(registration[0])) {
                Bundle bundle = new Bundle();
                bundle.putString("content", message);
                for (Map.Entry<?, ?> e : data.entrySet()) {
                    bundle.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                return GcmServer.send(registration[1], from, bundle);
            }
            JSONObject payload = new JSONObject().put("content", message);
            for (Map.Entry<?, ?> e : data.entrySet()) {
                payload.put(String.valueOf(e.getKey()), e.getValue());
            }
            return npush.push(registration[1], "hsp-" + (++eventNo), from, payload.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
