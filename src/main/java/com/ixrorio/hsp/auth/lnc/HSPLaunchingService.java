package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The launching (LNC) server: where the other servers are, whether this game may start, and its notice. */
public final class HSPLaunchingService {
    private static final String TAG = "HSPLaunchingService";
    private static String sNotice;

    private HSPLaunchingService() {}

    /** Asks the launching server at the configured address and takes its answer into the service properties. */
    @SuppressWarnings("unchecked")
    public static HSPResult requestLaunchingInfo() {
        HSPCore core = HSPCore.getInstance();
        HSPConfiguration config = core.getConfiguration();
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("gameID", core.getGameID());
        req.put("gameVersion", core.getGameVersion());
        req.put("marketCode", config.getMarketCode());
        req.put("locale", config.getLocale());
        req.put("launchingZone", config.getLaunchingZone());
        req.put("osVersion", Build.VERSION.RELEASE);
        Map<String, Object> ans = new HashMap<String, Object>();
        HSPResult result = MashupMessageUtil.send(config.getAddressLaunching(), "LAUNCHING", "getLaunchingInfo", req, ans);
        Log.d(TAG, "getLaunchingInfo : " + result);
        if (result.isSuccess()) {
            core.getServiceProperties().set((Map<String, String>) ans.get("servers"), (Map<String, String>) ans.get("webs"),
                    ((Number) ans.get("launchingState")).intValue(), ((Number) ans.get("maxRankingSize")).intValue());
            LncInfoManager.setIdpInfos((Map<String, Object>) ans.get("idps"));
            // The launching info decides the login provider: LINE when it names a LINE channel. The
            // service stays while the channel does, as it holds the signed-in LINE user.
            LncIdpInfo line = LncInfoManager.getIdpInfo("line");
            if (line == null) {
                LoginService.setLoginService(null);
            } else if (!(LoginService.getLoginService() instanceof LineLoginService) || !line.getId().equals(LineLoginService.getChannelId())) {
                LineLoginService.initialize(ResourceUtil.getContext());
            }
            HSPServiceDomain.set((String) ans.get("serviceDomain"), Boolean.TRUE.equals(ans.get("sendNeloBi")));
            sNotice = (String) ans.get("notice");
            if (ans.get("inspectionDetail") != null) {
                ResourceUtil.getContext().getSharedPreferences("inspection.pref", Context.MODE_PRIVATE).edit()
                        .putString("inspection.pref", String.valueOf(ans.get("inspectionDetail"))).commit();
            }
        }
        return result;
    }

    public static boolean getLaunchingInfoMap(boolean refresh) {
        return requestLaunchingInfo().isSuccess();
    }

    /** Shows the launching server's notice, if it sent one. */
    public static void showLaunchingNotice(final Activity activity) {
        final String notice = sNotice;
        if (notice != null && !notice.isEmpty()) {
            UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(notice).setPositiveButton(android.R.string.ok, null).show());
        }
    }

    /** True when the launching state lets the game log in. */
    public static boolean checkLanuchingState(Activity activity) {
        HSPLaunchingState state = HSPCore.getInstance().getServiceProperties().getLaunchingState();
        return state == HSPLaunchingState.HSP_LAUNCHINGSTATE_OK || state == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST;
    }
}
