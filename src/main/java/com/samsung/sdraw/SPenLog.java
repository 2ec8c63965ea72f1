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
    public static void printLog(int n, String string, String string2) {
        if (enabledLevels[n]) {
            Log.println(priorities[n], string, string2);
        }
    }

    public static void printFormatted(int n, String string, String string2, Object ... objectArray) {
        if (enabledLevels[n]) {
            Log.println(priorities[n], string, String.format(string2, objectArray));
        }
    }

    /**
     * With a single String argument and a format string without "%", the format string becomes
     * the tag and the argument the message; example: logInfo("Canvas", "ready") logs "ready" under
     * tag "Canvas". Anything else is formatted under "SPen".
     */
    private static void dispatchLog(int n, String string, Object ... objectArray) {
        if (enabledLevels[n]) {
            if (objectArray.length == 1 && objectArray[0] instanceof String && !string.contains("%")) {
                SPenLog.printLog(n, string, (String)objectArray[0]);
            } else {
                SPenLog.printFormatted(n, "SPen", string, objectArray);
            }
        }
    }

    public static void logVerbose(String string) {
        SPenLog.printLog(2, "SPen", string);
    }

    public static void logDebug(String string, String string2, Object ... objectArray) {
        SPenLog.printFormatted(1, string, string2, objectArray);
    }

    public static void logInfo(String string, Object ... objectArray) {
        SPenLog.dispatchLog(4, string, objectArray);
    }

    public static void logInfoMessage(String string) {
        SPenLog.printLog(4, "SPen", string);
    }

    public static void logVerboseFormat(String string, String string2, Object ... objectArray) {
        SPenLog.printFormatted(2, string, string2, objectArray);
    }

    public static void logInfoFormat(String string, String string2, Object ... objectArray) {
        SPenLog.printFormatted(4, string, string2, objectArray);
    }

    static {
        enabledLevels = new boolean[]{false, false, false, false, true};
        priorities = new int[]{2, 3, 4, 5, 6};
    }
}
