package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.HandleResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

    public static HSPResult silosLogin(Activity activity, boolean requestUiOnFail) {
        return loginByOAuth(null, null);
    }

    public static HSPResult login(Activity activity, String provider) {
        return loginByOAuth(provider, null);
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
        }
        return result;
    }

    /** Maps the signed-in member to an account of the given provider or type. */
    public static HSPResult mapByOAuth(String provider, OAuthData data) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("type", provider);
        req.put("accountId", data == null ? getDeviceId() : data.getAccessToken());
        return MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_SILOS, DOMAIN, "mapToAccount", req, new HashMap<String, Object>());
    }

    public static HSPResult silosMappingToAccount(HSPMappingType type) {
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
