/*
 * Keeps one process-wide table from identity provider name to its LncIdpInfo. setIdpInfos replaces
 * the whole table and getIdpInfo reads it, both synchronized on the class.
 */
package com.ixrorio.hsp.auth.lnc;

import java.util.HashMap;
import java.util.Map;

/** The identity providers that the last launching info named. */
public final class LncInfoManager {
    private static final Map<String, LncIdpInfo> sIdps = new HashMap<String, LncIdpInfo>();

    private LncInfoManager() {}

    public static synchronized LncIdpInfo getIdpInfo(String idp) {
        return sIdps.get(idp);
    }

    static synchronized void setIdpInfos(Map<String, Object> idps) {
        sIdps.clear();
        for (Map.Entry<String, Object> e : idps.entrySet()) {
            // The value's string form is kept, so a null value becomes the text "null".
            sIdps.put(e.getKey(), new LncIdpInfo(String.valueOf(e.getValue())));
        }
    }
}
