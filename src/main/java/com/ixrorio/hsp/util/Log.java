/*
 * Passes debug, info, verbose, warning and error messages to android.util.Log under the caller's
 * tag. String.valueOf turns a null message into the text "null", so the platform call always
 * receives a string.
 */
package com.ixrorio.hsp.util;

/** The SDK's log: android.util.Log under the SDK's tags. */
public final class Log {
    private Log() {}

    public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { android.util.Log.i(tag, String.valueOf(msg)); }
    public static void v(String tag, String msg) { android.util.Log.v(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { android.util.Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, String.valueOf(msg), t); }
}
