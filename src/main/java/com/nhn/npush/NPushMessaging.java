package com.nhn.npush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIIntent;
import com.nhn.npush.gcm.GcmInstanceHelper;

/**
 * Registers the app for push through GCM (the id is the sender's project number) or NNI (the id
 * is the NNI service name), keeps the app's NNI data, and asks the NNI service for its work.
 * Results come back to the app's intent service as REGISTRATION intents.
 */
public class NPushMessaging {
    public static final int PUSH_TYPE_NNI = 16;
    public static final int PUSH_TYPE_GCM = 17;

    private static final String PREF_NAME = "com.nhn.npush";

    /** A null value removes the key. */
    public static void setData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key).commit();
        } else {
            editor.putString(key, value).commit();
        }
    }

    public static String getData(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /** GCM fails (false) on a device without Google services; NNI logs its manifest check only. */
    public static boolean register(Context context, String id, int type) {
        if (type == PUSH_TYPE_GCM) {
            int check = NPushCheckDevice.gcmCheckDevice(context);
            if (check != 0) {
                Logger.e("NPushMessaging.register: GCM not supported, code " + check);
                return false;
            }
            Logger.i("NPushMessaging.register: GCM manifest check " + NPushCheckDevice.gcmCheckManifest(context));
            GcmInstanceHelper.getGcmTokenInBackground(context, id);
            return true;
        }
        setData(context, "NNI Service Name", id);
        Logger.i("NPushMessaging.register: NNI manifest check " + NPushCheckDevice.nniCheckManifest(context));
        NNIMessaging.request(context, NNIIntent.REQUEST_SUBSCRIBE, id);
        return true;
    }

    public static void unregister(Context context, int type) {
        if (type == PUSH_TYPE_GCM) {
            GcmInstanceHelper.deleteGcmTokeInBackground(context);
        } else {
            NNIMessaging.request(context, NNIIntent.REQUEST_UNSUBSCRIBE, getData(context, "NNI Service Name"));
        }
    }

    public static class NNIMessaging {
        /** Makes sure the service is subscribed on a live connection, subscribing again if needed. */
        public static void requestCheckKeepAlive(Context context, String serviceName, String targetId) {
            request(context, NNIIntent.REQUEST_SUBSCRIBE, serviceName);
        }

        static void request(Context context, int requestCode, String serviceId) {
            Intent app = new Intent().setPackage(context.getPackageName());
            int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            Intent intent = new Intent(NNIIntent.ACTION_REGISTER).setPackage(context.getPackageName())
                    .putExtra("app", PendingIntent.getBroadcast(context, 0, app, pendingFlags))
                    .putExtra("requestCode", requestCode).putExtra("serviceId", serviceId);
            context.startService(intent);
        }
    }
}
