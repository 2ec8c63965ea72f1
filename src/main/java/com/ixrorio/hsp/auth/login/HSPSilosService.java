package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.HandleResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The HSP sign-in ("silos") server: logs this device's member in (by device, or by an identity provider's tokens),
 * keeps the session (member number, ticket, provider) and maps the member to accounts.
 */
public final class HSPSilosService {
    private static final String DOMAIN = "LOGINSERVICE";
    private static final String DEVICE_ID_KEY = "hsp.silos.deviceId";

    /** Which provider the current session signed in with (null for the device itself). */
    public static final class OAuthInfo {
        private final String provider;

        OAuthInfo(String provider) {
            this.provider = provider;
        }

        public String getProvider() {
            return provider;
        }
    }

    private static volatile long sMemberNo;
    private static volatile String sTicket;
    private static volatile OAuthInfo sOAuthInfo = new OAuthInfo(null);
    private static volatile OAuthData sOAuthData;
    /** The result of the login or mapping made on a login screen, which waitForUi waits for on the screen of sUiAction. */
    private static final Object UI_LOCK = new Object();
    private static HSPResult sUiResult;
    private static String sUiAction;

    static {
        // Screens closed before a login or mapping was made on them end the wait as a cancel (16389).
        HSPUiLauncher.getInstance().addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {
            @Override
            public void onClose() {
                answerUi(null, HSPResult.getResult(DOMAIN, 16389));
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onUserInteraction() {
            }

            @Override
            public void onRotate(int orientation) {
            }
        });
    }

    private HSPSilosService() {}

    public static long getMemberNo() {
        return sMemberNo;
    }

    public static String getTicket() {
        return sTicket;
    }

    public static OAuthInfo getOAuthInfo() {
        return sOAuthInfo;
    }

    public static OAuthData getOAuthData() {
        return sOAuthData;
    }

    /** This installation's id, made once and kept in the SDK's preferences. */
    public static String getDeviceId() {
        SharedPreferences prefs = PreferenceUtil.getPreferences();
        String id = prefs.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }

    public static void initialize() {
        sTicket = null;
    }

    /** Logs in through the installed provider's login service, else by this device. */
    public static HSPResult login(Activity activity, boolean manualLogin) {
        LoginService service = LoginService.getLoginService();
        return service != null ? service.login(activity, manualLogin) : silosLogin(activity, manualLogin);
    }

    /** Logs this device in; with a provider installed and UI requested, the user logs in on the provider's welcome screen instead. */
    public static HSPResult silosLogin(Activity activity, boolean requestUiOnFail) {
        if (requestUiOnFail && LoginService.getLoginService() != null) {
            return waitForUi("auth.welcome");
        }
        return loginByOAuth(null, null);
    }

    /** Shows the screen registered for the action and waits for the login or mapping made from it, then closes the screens. */
    private static HSPResult waitForUi(String action) {
        synchronized (UI_LOCK) {
            sUiResult = null;
            sUiAction = action;
            HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(action));
            try {
                while (sUiResult == null) {
                    UI_LOCK.wait();
                }
            } catch (InterruptedException e) {
                return HSPResult.getResult(DOMAIN, 61446, e.toString());
            } finally {
                HSPUiLauncher.getInstance().closeAllView();
            }
            return sUiResult;
        }
    }

    /**
     * Answers the wait on the action's screen (any screen for a null action). The first answer counts: the screens
     * closing after a login or mapping do not turn it into a cancel.
     */
    private static void answerUi(String action, HSPResult result) {
        synchronized (UI_LOCK) {
            if (sUiResult == null && (action == null || action.equals(sUiAction))) {
                sUiResult = result;
                UI_LOCK.notifyAll();
            }
        }
    }

    /** Logs in by the provider: LINE through the installed login service's app sign-in, waiting for it; else with no token. */
    public static HSPResult login(Activity activity, String provider) {
        LoginService service = LoginService.getLoginService();
        if (service == null || !"line".equals(provider)) {
            return loginByOAuth(provider, null);
        }
        final HSPResult[] answer = { HSPResult.getResult(DOMAIN, 16389) };
        service.appLogin(activity, (obj, result, data) -> answer[0] = result);
        try {
            // appLogin marks the login as running before it returns, and a cancel or failure answers on the UI thread after the wait ends.
            awaitUiThread();
            service.waitLoginResult();
            awaitUiThread();
        } catch (InterruptedException e) {
            return HSPResult.getResult(DOMAIN, 61446, e.toString());
        }
        return answer[0];
    }

    /** Waits until the UI thread has run what was posted to it before. */
    private static void awaitUiThread() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        UiThreadUtil.runOnUiThread(ran::countDown);
        ran.await();
    }

    public static HSPResult login(Activity activity, String provider, OAuthData data) {
        return loginByOAuth(provider, data);
    }

    public static HSPResult loginByOAuth(String provider, OAuthData data) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("deviceId", getDeviceId());
        req.put("provider", provider);
        req.put("accessToken", data == null ? null : data.getAccessToken());
        Map<String, Object> ans = new HashMap<String, Object>();
        HSPResult result = MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_SILOS, DOMAIN, "login", req, ans);
        if (result.isSuccess()) {
            sMemberNo = ((Number) ans.get("memberNo")).longValue();
            sTicket = (String) ans.get("ticket");
            sOAuthInfo = new OAuthInfo(provider);
            sOAuthData = data;
            answerUi("auth.welcome", result);
        }
        return result;
    }

    /** Maps the signed-in member to an account of the given provider or type. */
    public static HSPResult mapByOAuth(String provider, OAuthData data) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("type", provider);
        req.put("accountId", data == null ? getDeviceId() : data.getAccessToken());
        HSPResult result = MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_SILOS, DOMAIN, "mapToAccount", req, new HashMap<String, Object>());
        answerUi("auth.mapping", result);
        return result;
    }

    /** Maps to an account of the type; to the provider's ID (HSPMappingType.ID) on the provider's mapping screen. */
    public static HSPResult silosMappingToAccount(HSPMappingType type) {
        if (type == HSPMappingType.ID && LoginService.getLoginService() != null) {
            return waitForUi("auth.mapping");
        }
        return mapByOAuth(type.name(), null);
    }

    /** Checks that the session's ticket is still valid. */
    public static HSPResult updateLoginStatus() {
        return MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_SILOS, DOMAIN, "updateLoginStatus", new HashMap<String, Object>(), new HashMap<String, Object>());
    }

    public static HandleResponse checkLoggedIn() {
        HSPResult result = updateLoginStatus();
        return new HandleResponse(result.getCode(), result.getDetail());
    }

    /** Sends a session request (logout, suspend, resetAccount, withdrawAccount); the session ends on all but suspend. */
    public static HSPResult request(String name) {
        HSPResult result = MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_SILOS, DOMAIN, name, new HashMap<String, Object>(), new HashMap<String, Object>());
        if (result.isSuccess() && !"suspend".equals(name)) {
            sMemberNo = 0;
            sTicket = null;
            sOAuthInfo = new OAuthInfo(null);
            sOAuthData = null;
        }
        return result;
    }

    public static void showPunishAlert(Activity activity) {
        alert(activity, "This account is suspended.");
    }

    public static void showLoginAlert(Activity activity, HSPResult result) {
        alert(activity, "Login failed: " + result.getDetail());
    }

    private static void alert(final Activity activity, final String message) {
        UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show());
    }
}
