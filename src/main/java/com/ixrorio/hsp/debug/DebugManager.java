package com.ixrorio.hsp.debug;

/** Where a call came from, for the SDK's logs. */
public final class DebugManager {
    private DebugManager() {}

    /** The method that called the caller, as "class.method(file:line)". */
    public static String getCallerTrace() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2].toString() : "";
    }
}
