package com.nhn.nni;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Persistent state of the NNI client: the NPush server address ("host:port", set by whoever
 * installs the client on this machine), this device's target id, and the reconnect backoff, which
 * doubles after each failed connection up to MAX_BACKOFF_MS.
 */
public class NNIPreferences {
    private static final String PREF_NAME = "com.nhn.nni";
    private static final String KEY_SERVER = "serverAddress";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_BACKOFF = "backoff";
    static final long INITIAL_BACKOFF_MS = 3000;
    static final long MAX_BACKOFF_MS = 30 * 60 * 1000;

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getServerAddress(Context context) {
        return get(context).getString(KEY_SERVER, null);
    }

    public static void setServerAddress(Context context, String hostAndPort) {
        get(context).edit().putString(KEY_SERVER, hostAndPort).commit();
    }

    public static synchronized String getDeviceId(Context context) {
        String id = get(context).getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            get(context).edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static void resetBackoff(Context context) {
        get(context).edit().putLong(KEY_BACKOFF, INITIAL_BACKOFF_MS).commit();
    }

    /** Returns the delay before the next attempt and doubles the one after it. */
    public static long nextBackoff(Context context) {
        long backoff = get(context).getLong(KEY_BACKOFF, INITIAL_BACKOFF_MS);
        get(context).edit().putLong(KEY_BACKOFF, Math.min(backoff * 2, MAX_BACKOFF_MS)).commit();
        return backoff;
    }
}
