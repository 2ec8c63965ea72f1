package com.ixrorio.hsp;

/** Device and SDK information. */
public class HSPUtil {
    private static final String HSP_VERSION = "1.0.0";

    public static String getHSPVersion() {
        return HSP_VERSION;
    }
}
