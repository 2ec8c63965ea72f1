package com.ixrorio.hsp.core;

/** Where the sign-in chain stands, and a lock held while a login runs or a login screen is up. */
public enum HSPInternalState {
    HSP_STATE_INIT, HSP_STATE_LNC_ONLINE, HSP_STATE_MASHUP_OFFLINE, HSP_STATE_MASHUP_ONLINE, HSP_STATE_UNAVAILABLE, HSP_STATE_INVALID;

    private static volatile HSPInternalState sCurrent = HSP_STATE_INIT;
    private static volatile boolean sLock;

    public static HSPInternalState getCurrentState() {
        return sCurrent;
    }

    public static void setCurrentState(HSPInternalState state) {
        sCurrent = state;
    }

    public static void setCurrentStateWithUnlock(HSPInternalState state) {
        sCurrent = state;
        sLock = false;
    }

    public static boolean isOnline() {
        return sCurrent == HSP_STATE_MASHUP_ONLINE;
    }

    public static boolean isLock() {
        return sLock;
    }

    public static void lock() {
        sLock = true;
    }

    public static void unlock() {
        sLock = false;
    }
}
