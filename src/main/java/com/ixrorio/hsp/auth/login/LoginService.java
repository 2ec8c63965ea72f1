/*
 * Holds a single process-wide LoginService that setLoginService installs and getLoginService
 * reads; callers treat null as no provider. appLogin and appMapping both route to the
 * three-argument appLogin, passing LOGIN or MAPPING.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;

/** An identity provider's login, installed by the provider (e.g. LINE); without one the HSP sign-in logs in the device. */
public abstract class LoginService {
    public enum HSPAuthType { LOGIN, MAPPING }

    private static volatile LoginService sLoginService;

    /**
     * Both fields are left for subclasses to use; this class only reports isLoginProcessing and
     * never sets it.
     */
    protected Object lock = new Object();
    protected boolean isLoginProcessing;

    public static void setLoginService(LoginService loginService) {
        sLoginService = loginService;
    }

    public static LoginService getLoginService() {
        return sLoginService;
    }

    public boolean isLoginProcessing() {
        return isLoginProcessing;
    }

    public void appLogin(Activity activity, HSPResHandler handler) {
        appLogin(activity, HSPAuthType.LOGIN, handler);
    }

    public void appMapping(Activity activity, HSPResHandler handler) {
        appLogin(activity, HSPAuthType.MAPPING, handler);
    }

    public abstract HSPResult login(Activity activity, boolean requestUiOnFail);

    public abstract HSPResult logout();

    public abstract HSPResult mappingToAccount();

    /**
     * HSPSilosService calls this after appLogin and blocks on it until the app sign-in that
     * appLogin started has ended.
     */
    public abstract void waitLoginResult();

    public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler handler);

    public abstract String getUserId();
}
