/*
 * Holds the server addresses, web page URLs, launching state and maximum ranking size from the
 * launching info. loadServiceProperties runs HSPLaunchingService.requestLaunchingInfo on a pool
 * thread and reports its result on the UI thread. When that request succeeds, it fills the core's
 * properties through set. set and every getter synchronize on the instance, so a single getter
 * call sees the values from before or after a whole set call, never a mix.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.HashMap;
import java.util.Map;

/** What the launching server says about this game: server addresses, web pages, launching state, ranking size. */
public class HSPServiceProperties {
    public interface HSPLoadServicePropertiesCB {
        void onServicePropertiesLoad(HSPResult result);
    }

    public enum HSPWebName {
        HSP_WEBNAME_PRIVACY_URL("privacyUrl"), HSP_WEBNAME_TERMS_URL("termsUrl"), HSP_WEBNAME_SMART_TERMS_URL("smartTermsUrl"),
        HSP_WEBNAME_DOWNLOAD_URL("downloadUrl"), HSP_WEBNAME_SMS_CERT_HELP_URL("smsCertHelpUrl"), HSP_WEBNAME_FAQ_URL("faqUrl"),
        HSP_WEBNAME_PUNISH_INFO_URL("punishInfoUrl"), HSP_WEBNAME_MINI_BANNER_URL("miniBannerUrl"), HSP_WEBNAME_WEB_CS_URL("webCSUrl"),
        HSP_WEBNAME_GAME_REDIRECTION("gameRedirectionUrl"), HSP_WEBNAME_WEBUIBASE("webUiBase");

        /**
         * The key this page's URL is stored under in the webs map.
         */
        private final String key;

        HSPWebName(String key) {
            this.key = key;
        }
    }

    public enum HSPServerName {
        HSP_SERVERNAME_NOTICE, HSP_SERVERNAME_GAME_INDICATOR_BIP, HSP_SERVERNAME_MFS, HSP_SERVERNAME_CS, HSP_SERVERNAME_IMAGE,
        HSP_SERVERNAME_IMAGE_RESIZE, HSP_SERVERNAME_GAME_PLUS, HSP_SERVERNAME_STABILITY_BIP, HSP_SERVERNAME_SILOS, HSP_SERVERNAME_LOGIN,
        HSP_SERVERNAME_GAMESVR, HSP_SERVERNAME_NOMAD, HSP_SERVERNAME_RTA_BIP, HSP_SERVERNAME_PHOTO, HSP_SERVERNAME_LCS;

        /** The name the launching info uses: NOTICE, GAME_INDICATOR_BIP, ... */
        String key() {
            // Strips the enum prefix, so HSP_SERVERNAME_LOGIN becomes "LOGIN", which is the key
            // looked up in the servers map.
            return name().substring("HSP_SERVERNAME_".length());
        }
    }

    /** Launching states with the result code a login fails with in that state. */
    public enum HSPLaunchingState {
        HSP_LAUNCHINGSTATE_OK(0), HSP_LAUNCHINGSTATE_GAME_INFO_FAIL(1), HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL(2),
        HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST(3), HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION(4), HSP_LAUNCHINGSTATE_GAME_INSPECTION(8),
        HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION(10), HSP_LAUNCHINGSTATE_BLOCKED_DEVICE(91), HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE(92),
        HSP_LAUNCHINGSTATE_INTERNAL_ERROR(99), HSP_LAUNCHINGSTATE_ACCESS_DENIED(255);

        private final int code;

        HSPLaunchingState(int code) {
            this.code = code;
        }

        public int getResultCode() {
            return code;
        }

        /**
         * Linear search over the declared codes, returning the first match.
         */
        static HSPLaunchingState of(int code) {
            for (HSPLaunchingState s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            // Any code that is not listed falls back here; for example, 5 or 100 both become
            // HSP_LAUNCHINGSTATE_INTERNAL_ERROR.
            return HSP_LAUNCHINGSTATE_INTERNAL_ERROR;
        }
    }

    /**
     * Owned copies of the launching info's maps, replaced wholesale by each set call.
     */
    private final Map<String, String> servers = new HashMap<String, String>();
    private final Map<String, String> webs = new HashMap<String, String>();
    /**
     * Null until the first set call.
     */
    private HSPLaunchingState launchingState;
    /**
     * Zero until the first set call.
     */
    private int maxRankingSize;

    /** Fetches the launching info again. */
    public void loadServiceProperties(final HSPLoadServicePropertiesCB cb) {
        // The network request stays off the UI thread, while the callback is posted back to it.
        HSPThreadPoolManager.execute(() -> {
            final HSPResult result = HSPLaunchingService.requestLaunchingInfo();
            UiThreadUtil.runOnUiThread(() -> cb.onServicePropertiesLoad(result));
        });
    }

    /** Takes the launching info's values. */
    public synchronized void set(Map<String, String> servers, Map<String, String> webs, int launchingState, int maxRankingSize) {
        // Clearing before putAll drops keys that the new info no longer names, instead of keeping
        // stale entries from the previous info.
        this.servers.clear();
        this.servers.putAll(servers);
        this.webs.clear();
        this.webs.putAll(webs);
        this.launchingState = HSPLaunchingState.of(launchingState);
        this.maxRankingSize = maxRankingSize;
    }

    public synchronized String getWebURL(HSPWebName name) {
        // Null for a page the latest info did not list, or before any set call.
        return webs.get(name.key);
    }

    public synchronized String getServerAddress(HSPServerName name) {
        return servers.get(name.key());
    }

    public synchronized HSPLaunchingState getLaunchingState() {
        return launchingState;
    }

    public synchronized int getMaxRankingSize() {
        return maxRankingSize;
    }
}
