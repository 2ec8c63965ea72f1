package com.ixrorio.hsp.core;

import com.ixrorio.hsp.auth.login.HSPSilosService;

/** The service domain the launching server puts this game in (e.g. LINEGAME), and what it permits. */
public final class HSPServiceDomain {
    private static volatile String sDomain = "";
    private static volatile boolean sSendNeloBi;

    private HSPServiceDomain() {}

    public static void set(String domain, boolean sendNeloBi) {
        sDomain = domain == null ? "" : domain;
        sSendNeloBi = sendNeloBi;
    }

    public static String getServiceDomain() {
        return sDomain;
    }

    public static boolean isLineGame() {
        return "LINEGAME".equalsIgnoreCase(sDomain);
    }

    public static boolean isKakaoGame() {
        return "KAKAOGAME".equalsIgnoreCase(sDomain);
    }

    public static boolean isNeGame() {
        return "NEGAME".equalsIgnoreCase(sDomain);
    }

    /** True when the member signed in through the given identity provider. */
    public static boolean isIdpLogin(String idp) {
        return idp != null && idp.equalsIgnoreCase(HSPSilosService.getOAuthInfo().getProvider());
    }

    public static final class HSPServiceDomainPermission {
        private HSPServiceDomainPermission() {}

        public static boolean sendNeloBi() {
            return sSendNeloBi;
        }
    }
}
