/*
 * Fetches a game's achievements and reports one as achieved, through MashupMessageUtil.call. Each
 * static method builds a request map, sends it and passes the answer to its callback.
 * loadAchievements wraps each map in the answer's "achievements" list in an HSPAchievement, whose
 * getters read their values from that map. loadAchievedInfo sends the same "loadAchievements"
 * request but keeps only the achieved totals. Totals read as 0 when the answer is null.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One of a game's achievements as a member sees it: its definition and whether the member achieved it. */
public class HSPAchievement {
    public interface HSPLoadAchievementsCB {
        void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount, int totalAchievedScore, int totalAchievedCount, HSPResult result);
    }

    public interface HSPLoadAchievedInfoCB {
        void onAchievedInfoLoad(int totalAchievedScore, int totalAchievedCount, HSPResult result);
    }

    public interface HSPReportAchievementCB {
        void onAchievementReport(HSPResult result);
    }

    private final Map<String, Object> fields;

    private HSPAchievement(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** A member's achievements in a game with the game's and the member's totals. */
    @SuppressWarnings("unchecked")
    public static void loadAchievements(int gameNo, long memberNo, final HSPLoadAchievementsCB cb) {
        // The list is built only when there is an answer, so a null answer gives the callback a
        // null list and 0 for every total, along with the result.
        MashupMessageUtil.call("loadAchievements", request(gameNo, memberNo), (ans, result) -> {
            List<HSPAchievement> list = null;
            if (ans != null) {
                list = new ArrayList<HSPAchievement>();
                // Each item is taken as the field map of one achievement and wrapped as is, in the
                // answer's order.
                for (Object item : (List<Object>) ans.get("achievements")) {
                    list.add(new HSPAchievement((Map<String, Object>) item));
                }
            }
            cb.onAchievementsLoad(list, number(ans, "totalScore"), number(ans, "totalCount"), number(ans, "totalAchievedScore"),
                    number(ans, "totalAchievedCount"), result);
        });
    }

    public static void loadAchievedInfo(int gameNo, long memberNo, final HSPLoadAchievedInfoCB cb) {
        // Reuses the "loadAchievements" request and ignores its list, so the caller gets only the
        // two achieved totals.
        MashupMessageUtil.call("loadAchievements", request(gameNo, memberNo),
                (ans, result) -> cb.onAchievedInfoLoad(number(ans, "totalAchievedScore"), number(ans, "totalAchievedCount"), result));
    }

    /** Reports that the signed-in member achieved an achievement of this game. */
    public static void reportAchievement(String achievementID, final HSPReportAchievementCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("achievementID", achievementID);
        MashupMessageUtil.call("reportAchievement", req, (ans, result) -> cb.onAchievementReport(result));
    }

    private static Map<String, Object> request(int gameNo, long memberNo) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("gameNo", gameNo);
        req.put("memberNo", memberNo);
        return req;
    }

    /**
     * Gives 0 for a null map. A present map must hold the key as a Number, because a missing key
     * gives null and unboxing it throws NullPointerException.
     */
    private static int number(Map<String, Object> map, String key) {
        return map == null ? 0 : ((Number) map.get(key)).intValue();
    }

    public String getAchievementID() { return (String) fields.get("achievementID"); }
    public String getTitle() { return (String) fields.get("title"); }
    public String getDetail() { return (String) fields.get("detail"); }
    public int getScore() { return number(fields, "score"); }
    public String getAchievedIconURL() { return (String) fields.get("achievedIconURL"); }
    public String getUnachievedIconURL() { return (String) fields.get("unachievedIconURL"); }
    /**
     * Anything other than Boolean.TRUE, including a missing key, reads as not achieved.
     */
    public boolean isAchieved() { return Boolean.TRUE.equals(fields.get("achieved")); }

    @Override
    public String toString() {
        return "HSPAchievement " + fields;
    }
}
