package com.ixrorio.hsp.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push for the HSP SDK: turns this device's push registration on and off through NPushBroker (GCM
 * when the configuration names a GCM project number, else NNI), hands the device's token or NNI
 * target id to the HSP server, and passes a push that arrives in the foreground to HSPMessage's
 * push listeners.
 */
public class HSPPushManager {
    private static final String TAG = "HSPPushManager";

    /** Which push library NPushBroker found. */
    public enum NPushType { LINE, IXRORIO, GLOBAL }

    private static HSPPushManager sInstance;

    public static synchronized HSPPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new HSPPushManager();
        }
        return sInstance;
    }

    /** The NNI service this game subscribes to: one per game. */
    static String getNNIServiceId() {
        HSPCore core = HSPCore.getInstance();
        return "hsp." + (core == null ? 0 : core.getGameNo());
    }

    /**
     * Registers or unregisters this device and keeps the setting ("usePush", which
     * NPushIntentService reads): on once the registration succeeded, off at once; false when the
     * push library refuses. The GCM project number is saved for NPushIntentService, so both read
     * pushes as NPushBroker registered them.
     */
    public boolean setPushNotification(boolean enable) {
        Context context = ResourceUtil.getContext();
        String gcmProjectNum = HSPConfiguration.getInstance(context).getGcmProjectNum();
        PreferenceUtil.savePreferenceWithString(context, "GCM_PROJECT_NUM", "GCM_PROJECT_NUM", StringUtil.isEmpty(gcmProjectNum) ? "" : gcmProjectNum);
        if (enable) {
            boolean registered = NPushBroker.getInstance().requestSubscribe(context, getNNIServiceId());
            if (registered) {
                PreferenceUtil.savePreferenceWithPackg("usePush", true);
            }
            return registered;
        }
        PreferenceUtil.savePreferenceWithPackg("usePush", false);
        MashupMessageUtil.call("unregisterPushClient", new HashMap<String, Object>(), null);
        return NPushBroker.getInstance().requestUnsubscribe(context, getNNIServiceId());
    }

    /** The "usePush" setting as NPushIntentService reads it: a missing one counts as on. */
    public boolean isEnablePushNotification() {
        return PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean("usePush", true);
    }

    /** Tells the HSP server where this member's pushes go: a GCM token or an NNI target id. */
    public void registerPushClient(Context context, String registrationId) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("pushType", StringUtil.isEmpty(HSPConfiguration.getInstance(context).getGcmProjectNum()) ? "NNI" : "GCM");
        req.put("token", registrationId);
        req.put("serviceId", getNNIServiceId());
        MashupMessageUtil.call("registerPushClient", req, (answer, result) -> Log.i(TAG, "registerPushClient: " + result));
    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public void notifyPushNotificationEvent(final Map<String, Object> pushData) {
        UiThreadUtil.runOnUiThread(() -> HSPMessage.notifyPushNotificationReceive(pushData));
    }

    /** What a tap on a push notification opens: the game. */
    public Intent getLaunchIntentForPush(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
