/*
 * Holds the SDK's settings in one lazily created instance per process, with defaults set on its
 * fields. Most getters and setters read and write a field directly. There are three exceptions:
 * the launching address falls back to a system property until it is set, free-form items live in a
 * string map, and the debug level rejects null. Only getInstance is synchronized.
 */
package com.ixrorio.hsp;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's settings, one set per process; readable before any core exists. The launching server's address comes
 * from the setting {@code hsp.address.launching} (a system property) until the game sets another.
 */
public class HSPConfiguration {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static HSPConfiguration sInstance;

    private boolean enforcedDeviceLogin;
    private String addressLaunching;
    /**
     * Holds free-form configuration items by key; gcmProjectNum and pushNotificationPriority are
     * read from here.
     */
    private final Map<String, String> items = new HashMap<String, String>();
    private String debugLevel = "LOW";
    private long heartBeatTimeInterval = 60;
    private boolean usePush;
    private String launchingZone = "REAL";
    private long lncRefreshTimeInterval = 3600;
    private String locale = Locale.getDefault().toString();
    private String marketCode = "GOOGLE";
    private boolean resendFailedData = true;
    private boolean showUiMaintenance = true;
    private boolean showUiVersionCheck = true;
    private boolean showUiWelcomeMessage = true;
    private long timeoutHTTP = 10;
    private long timeoutTCP = 10;

    private HSPConfiguration() {}

    /**
     * Ignores the context. Every call returns the same instance, so callers may pass null, as
     * HSPBip does.
     */
    public static synchronized HSPConfiguration getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HSPConfiguration();
        }
        return sInstance;
    }

    public boolean isEnforcedDeviceLogin() { return enforcedDeviceLogin; }
    /**
     * The comparison ignores case, so "real" also counts. With the default zone, REAL, this
     * returns true.
     */
    public boolean isRealLaunchingZone() { return "REAL".equalsIgnoreCase(launchingZone); }
    public boolean isResendFailedData() { return resendFailedData; }
    public boolean isShowUiMaintenance() { return showUiMaintenance; }
    public boolean isShowUiVersionCheck() { return showUiVersionCheck; }
    public boolean isShowUiWelcomeMessage() { return showUiWelcomeMessage; }
    public boolean isUsePush() { return usePush; }
    /**
     * An address set by the game wins. Otherwise the system property is used, or an empty string
     * when that is unset. Setting null returns to the property.
     */
    public String getAddressLaunching() { return addressLaunching != null ? addressLaunching : System.getProperty("hsp.address.launching", ""); }
    public String getConfigurationItem(String key) { return items.get(key); }
    public String getDebugLevel() { return debugLevel; }
    /** The GCM sender's project number (configuration item "gcmProjectNum"); none means push goes through NNI. */
    public String getGcmProjectNum() { return items.get("gcmProjectNum"); }
    /** The priority of push notifications (configuration item "pushNotificationPriority", -2 to 2); 0 when unset. */
    public int getPushNotificationPriority() {
        String value = items.get("pushNotificationPriority");
        // A value that is not an integer makes Integer.parseInt throw NumberFormatException. No
        // check of the -2 to 2 range is made here.
        return value == null ? 0 : Integer.parseInt(value);
    }
    public String getLaunchingZone() { return launchingZone; }
    public String getLocale() { return locale; }
    public String getMarketCode() { return marketCode; }
    public long getHeartBeatTimeInterval() { return heartBeatTimeInterval; }
    public long getLncRefreshTimeInterval() { return lncRefreshTimeInterval; }
    public long getTimeoutHTTP() { return timeoutHTTP; }
    public long getTimeoutTCP() { return timeoutTCP; }

    public void setEnforcedDeviceLogin(boolean value) { enforcedDeviceLogin = value; }
    public void setAddressLaunching(String value) { addressLaunching = value; }
    public void setConfigurationItem(String key, String value) { items.put(key, value); }
    /** A null level keeps the current one: the level is never null. */
    public void setDebugLevel(String value) { if (value != null) debugLevel = value; }
    public void setHeartBeatTimeInterval(long value) { heartBeatTimeInterval = value; }
    public void setIsUsePush(boolean value) { usePush = value; }
    public void setLaunchingZone(String value) { launchingZone = value; }
    public void setLncRefreshTimeInterval(long value) { lncRefreshTimeInterval = value; }
    public void setLocale(String value) { locale = value; }
    public void setMarketCode(String value) { marketCode = value; }
    public void setResendFailedData(boolean value) { resendFailedData = value; }
    public void setShowUiMaintenance(boolean value) { showUiMaintenance = value; }
    public void setShowUiVersionCheck(boolean value) { showUiVersionCheck = value; }
    public void setTimeoutHTTP(long value) { timeoutHTTP = value; }
    public void setTimeoutTCP(long value) { timeoutTCP = value; }
    public void setUiWelcomeMessage(boolean value) { showUiWelcomeMessage = value; }
}
