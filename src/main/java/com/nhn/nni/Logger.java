package com.nhn.nni;

import android.util.Log;

/**
 * Logcat output of the NPush/NNI SDK under one tag. Debug and verbose lines appear only while
 * DEBUG_MODE is on; info, warning and error lines always appear.
 */
public class Logger {
    private static final String TAG = "NNI";

    public static boolean DEBUG_MODE = false;

    public static void verbose(String msg) {
        if (DEBUG_MODE) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (DEBUG_MODE) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
