/*
 * Static logging helper that gates each message by a level index from 0 to 4 through enabledLevels
 * and prints it at the android.util.Log priority stored for that level. The public helpers fix the
 * level, and most also fix the tag "SPen".
 */
package com.samsung.sdraw;

import android.util.Log;

class SPenLog {
    // Only level 4 is enabled; each level maps to an android.util.Log priority.
    private static final boolean[] enabledLevels;
    /**
     * Values 2 to 6 are Log.VERBOSE, DEBUG, INFO, WARN and ERROR, so level 4 prints as ERROR and
     * level 2, used by logVerbose, as INFO.
     */
    private static final int[] priorities;

    /**
     * A level outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static void printLog(int level, String tag, String message) {
        if (enabledLevels[level]) {
            Log.println(priorities[level], tag, message);
        }
    }

    public static void printFormatted(int level, String tag, String format, Object ... args) {
        if (enabledLevels[level]) {
            Log.println(priorities[level], tag, String.format(format, args));
        }
    }

    /**
     * With a single String argument and a format string without "%", the format string becomes
     * the tag and the argument the message; example: logInfo("Canvas", "ready") logs "ready" under
     * tag "Canvas". Anything else is formatted under "SPen".
     */
    private static void dispatchLog(int level, String format, Object ... args) {
        if (enabledLevels[level]) {
            if (args.length == 1 && args[0] instanceof String && !format.contains("%")) {
                SPenLog.printLog(level, format, (String)args[0]);
            } else {
                SPenLog.printFormatted(level, "SPen", format, args);
            }
        }
    }

    public static void logVerbose(String message) {
        SPenLog.printLog(2, "SPen", message);
    }

    public static void logDebug(String tag, String format, Object ... args) {
        SPenLog.printFormatted(1, tag, format, args);
    }

    public static void logInfo(String format, Object ... args) {
        SPenLog.dispatchLog(4, format, args);
    }

    public static void logInfoMessage(String message) {
        SPenLog.printLog(4, "SPen", message);
    }

    public static void logVerboseFormat(String tag, String format, Object ... args) {
        SPenLog.printFormatted(2, tag, format, args);
    }

    public static void logInfoFormat(String tag, String format, Object ... args) {
        SPenLog.printFormatted(4, tag, format, args);
    }

    static {
        enabledLevels = new boolean[]{false, false, false, false, true};
        priorities = new int[]{Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
    }
}
