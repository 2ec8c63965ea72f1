package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;

/** Logins that the HSP login screens start. */
public final class HSPLoginService {
    private static volatile boolean sWelcomeLogin;

    private HSPLoginService() {}

    /** Signs this device in as a guest, in the background. */
    public static void guestLogin(final HSPResHandler handler) {
        HSPThreadPoolManager.execute(() -> HandlerDelegator.delegateEventHolder(handler, null, HSPSilosService.loginByOAuth("guest", null)));
    }

    /** Whether the login was finished from the welcome screen. */
    public static void setWelcomeLogin(boolean welcomeLogin) {
        sWelcomeLogin = welcomeLogin;
    }
}
