/*
 * Sends game indicators and stability logs to the log servers through MashupMessageUtil.call. The
 * three BIP reports go to the game-indicator server under the "BIP" category and hand only the
 * result to their callbacks. Both Nelo shortcuts funnel into the five-argument reportNeloLog,
 * which sends to the stability server under "NELO" with no callback. Values that a shortcut leaves
 * out still go into the request, as null.
 */
package com.ixrorio.hsp;

import android.os.Build;

import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.HashMap;
import java.util.Map;

/** Game indicators (BIP) and stability logs (Nelo) sent to the log servers. */
public class HSPBip {
    public enum HSPNeloLogLevel { HSP_NELOLOGLEVEL_DEBUG, HSP_NELOLOGLEVEL_INFO, HSP_NELOLOGLEVEL_WARN, HSP_NELOLOGLEVEL_ERROR, HSP_NELOLOGLEVEL_FATAL }

    public interface HSPReportGameMetaInfoCB { void onGameMetaInfoReport(HSPResult result); }
    public interface HSPReportInflowStepCB { void onInflowStepReport(HSPResult result); }
    public interface HSPReportConnectedInfoCB { void onConnectedInfoReport(HSPResult result); }

    public static void reportGameMetaInfo(String type, Map<String, String> data, final HSPReportGameMetaInfoCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("type", type);
        req.put("data", data);
        MashupMessageUtil.call(HSPServerName.HSP_SERVERNAME_GAME_INDICATOR_BIP, "BIP", "reportGameMetaInfo", req, (ans, result) -> cb.onGameMetaInfoReport(result));
    }

    public static void reportInflowStep(int step, final HSPReportInflowStepCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("step", step);
        MashupMessageUtil.call(HSPServerName.HSP_SERVERNAME_GAME_INDICATOR_BIP, "BIP", "reportInflowStep", req, (ans, result) -> cb.onInflowStepReport(result));
    }

    /** Reports the device the member plays on. */
    public static void reportConnectedInfo(final HSPReportConnectedInfoCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("model", Build.MODEL);
        req.put("osVersion", Build.VERSION.RELEASE);
        // HSPConfiguration.getInstance does not use its context, so passing null still returns the
        // process-wide settings.
        req.put("locale", HSPConfiguration.getInstance(null).getLocale());
        MashupMessageUtil.call(HSPServerName.HSP_SERVERNAME_GAME_INDICATOR_BIP, "BIP", "reportConnectedInfo", req, (ans, result) -> cb.onConnectedInfoReport(result));
    }

    /**
     * Sends only the level, the stability code and the error code; the message and location go as
     * null.
     */
    public static void reportNeloStabilityIndex(HSPNeloLogLevel level, String stabilityCode, String errorCode) {
        reportNeloLog(level, stabilityCode, null, errorCode, null);
    }

    public static void reportNeloLog(HSPNeloLogLevel level, String message) {
        reportNeloLog(level, null, message, null, null);
    }

    public static void reportNeloLog(HSPNeloLogLevel level, String stabilityCode, String message, String errorCode, String location) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("level", level);
        req.put("stabilityCode", stabilityCode);
        req.put("message", message);
        req.put("errorCode", errorCode);
        req.put("location", location);
        // Passes no callback, so the outcome of the send never reaches the caller.
        MashupMessageUtil.call(HSPServerName.HSP_SERVERNAME_STABILITY_BIP, "NELO", "reportNeloLog", req, null);
    }
}
