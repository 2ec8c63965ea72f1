/*
 * A ranking is one game factor's field map. Static methods load rankings, query a member's scores
 * and report a score. Instance methods fetch ranked pages of scores for this ranking. Every
 * instance query starts from request(period, previous), which copies gameNo and factor from this
 * ranking; queryByScope or queryAround then add their own parameters. The public methods come in
 * pairs that differ only in the previous flag, and the by-scope ones differ again in whether a
 * scope or a member list chooses whose scores are ranked. Score entries in each answer become
 * HSPScore objects.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One ranking of a game: the scores of one factor, ranked per period (daily, weekly, monthly, total). */
public class HSPRanking {
    public enum HSPRankingPeriod { HSP_RANKINGPERIOD_DAILY, HSP_RANKINGPERIOD_WEEKLY, HSP_RANKINGPERIOD_MONTHLY, HSP_RANKINGPERIOD_TOTAL }

    /** Whose scores a query ranks: everyone's, the members I follow, or the members who follow me back. */
    public enum HSPRankingScope { HSP_RANKINGSCOPE_ALL, HSP_RANKINGSCOPE_FRIEND, HSP_RANKINGSCOPE_GAMEMATE }

    /** A ranking's factor in one period. */
    public static class HSPRankingKey {
        /**
         * These fields are private, but the enclosing class can read them; queryScores does so to
         * build its request.
         */
        private final int factor;
        private final HSPRankingPeriod period;

        private HSPRankingKey(int factor, HSPRankingPeriod period) {
            this.factor = factor;
            this.period = period;
        }

        /**
         * No checks are made; a null period is sent as null.
         */
        public static HSPRankingKey getRankingKey(int factor, HSPRankingPeriod period) {
            return new HSPRankingKey(factor, period);
        }
    }

    public interface HSPLoadRankingsCB {
        void onRankingsLoad(List<HSPRanking> rankings, int representativeFactor, HSPRankingPeriod representativePeriod, HSPResult result);
    }

    public interface HSPLoadRankingCB { void onRankingLoad(HSPRanking ranking, HSPResult result); }
    public interface HSPQueryScoresCB { void onScoresReceive(List<HSPScore> scores, HSPResult result); }
    public interface HSPReportRankingCB { void onRankingReport(HSPResult result); }
    public interface HSPQueryScoresByScopeCB { void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result); }
    public interface HSPQueryScoresAroundMemberNoCB { void onScoresReceive(List<HSPScore> scores, HSPResult result); }

    private final Map<String, Object> fields;

    private HSPRanking(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** The game's rankings, with the one the game shows first (its factor and period). */
    public static void loadRankings(int gameNo, final HSPLoadRankingsCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("gameNo", gameNo);
        MashupMessageUtil.call("loadRankings", req, (ans, result) -> {
            // The representative period may be absent, in which case the callback gets null
            // instead of valueOf failing. The factor, by contrast, is read unconditionally.
            Object period = ans == null ? null : ans.get("representativePeriod");
            cb.onRankingsLoad(MashupMessageUtil.list(ans, "rankings", HSPRanking::new), MashupMessageUtil.number(ans, "representativeFactor").intValue(),
                    period == null ? null : HSPRankingPeriod.valueOf((String) period), result);
        });
    }

    @SuppressWarnings("unchecked")
    public static void loadRanking(int gameNo, int factor, final HSPLoadRankingCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("gameNo", gameNo);
        req.put("factor", factor);
        MashupMessageUtil.call("loadRanking", req,
                (ans, result) -> cb.onRankingLoad(ans == null ? null : new HSPRanking((Map<String, Object>) ans.get("ranking")), result));
    }

    /** A member's scores in the given rankings (factor and period) of a game. */
    public static void queryScores(long memberNo, int gameNo, List<HSPRankingKey> keys, final HSPQueryScoresCB cb) {
        List<Map<String, Object>> keyList = new ArrayList<Map<String, Object>>();
        for (HSPRankingKey key : keys) {
            // Each key becomes a small map of factor and period enum, kept in the caller's order.
            Map<String, Object> k = new HashMap<String, Object>();
            k.put("factor", key.factor);
            k.put("period", key.period);
            keyList.add(k);
        }
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("memberNo", memberNo);
        req.put("gameNo", gameNo);
        req.put("keys", keyList);
        MashupMessageUtil.call("queryScores", req, (ans, result) -> cb.onScoresReceive(MashupMessageUtil.list(ans, "scores", HSPScore::new), result));
    }

    /** Reports the signed-in member's score of a factor of this game; each period of its ranking keeps the member's best. */
    public static void reportRankingScore(double score, int factor, String extraData, final HSPReportRankingCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        // No game number is sent. The score goes as a double, and extraData is passed as is, even
        // when null.
        req.put("score", score);
        req.put("factor", factor);
        req.put("extraData", extraData);
        MashupMessageUtil.call("reportRankingScore", req, (ans, result) -> cb.onRankingReport(result));
    }

    public int getFactor() { return MashupMessageUtil.number(fields, "factor").intValue(); }
    public String getName() { return (String) fields.get("name"); }
    public String getUnit() { return (String) fields.get("unit"); }

    @SuppressWarnings("unchecked")
    public List<HSPRankingPeriod> getPeriods() {
        List<HSPRankingPeriod> periods = new ArrayList<HSPRankingPeriod>();
        // Each period name goes through valueOf, so an unknown name throws
        // IllegalArgumentException.
        for (Object name : (List<Object>) fields.get("periods")) {
            periods.add(HSPRankingPeriod.valueOf((String) name));
        }
        return periods;
    }

    /** When the period's scores start anew; null for the total period, which never resets. */
    @SuppressWarnings("unchecked")
    public Date getResetDate(HSPRankingPeriod period) {
        // The reset dates sit in a nested map keyed by the period's enum name.
        return MashupMessageUtil.date((Map<String, Object>) fields.get("resetDates"), period.name());
    }

    public void queryScoresByScope(HSPRankingScope scope, HSPRankingPeriod period, int index, int count, HSPQueryScoresByScopeCB cb) {
        // Scope queries send memberNos as null, and the member-list variants send scope as null.
        // queryByScope always puts both keys into the request.
        queryByScope(scope, null, period, false, index, count, cb);
    }

    public void queryPreviousScoresByScope(HSPRankingScope scope, HSPRankingPeriod period, int index, int count, HSPQueryScoresByScopeCB cb) {
        queryByScope(scope, null, period, true, index, count, cb);
    }

    /** Ranks the given members (and me) among themselves. */
    public void queryScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int index, int count, HSPQueryScoresByScopeCB cb) {
        queryByScope(null, memberNos, period, false, index, count, cb);
    }

    public void queryPreviousScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int index, int count, HSPQueryScoresByScopeCB cb) {
        queryByScope(null, memberNos, period, true, index, count, cb);
    }

    /** The member's score with up to upCount scores ranked above it and downCount below it. */
    public void queryScoresAroundMemberNo(long memberNo, HSPRankingPeriod period, int upCount, int downCount, HSPQueryScoresAroundMemberNoCB cb) {
        queryAround(memberNo, period, false, upCount, downCount, cb);
    }

    public void queryPreviousScoresAroundMemberNo(long memberNo, HSPRankingPeriod period, int upCount, int downCount, HSPQueryScoresAroundMemberNoCB cb) {
        queryAround(memberNo, period, true, upCount, downCount, cb);
    }

    private Map<String, Object> request(HSPRankingPeriod period, boolean previous) {
        Map<String, Object> req = new HashMap<String, Object>();
        // gameNo is copied raw from the fields, not through number(), so it is sent in whatever
        // form the answer had it.
        req.put("gameNo", fields.get("gameNo"));
        req.put("factor", getFactor());
        // The period enum goes into the request as the object itself, not as its name.
        req.put("period", period);
        req.put("previous", previous);
        return req;
    }

    @SuppressWarnings("unchecked")
    private void queryByScope(HSPRankingScope scope, List<Long> memberNos, HSPRankingPeriod period, boolean previous, int index, int count,
            final HSPQueryScoresByScopeCB cb) {
        Map<String, Object> req = request(period, previous);
        req.put("scope", scope);
        req.put("memberNos", memberNos);
        req.put("index", index);
        req.put("count", count);
        MashupMessageUtil.call("queryRankingScores", req, (ans, result) -> {
            // A missing myScore gives null instead of an HSPScore. The scores list is still
            // converted.
            Object mine = ans == null ? null : ans.get("myScore");
            cb.onScoresReceive(mine == null ? null : new HSPScore((Map<String, Object>) mine), MashupMessageUtil.list(ans, "scores", HSPScore::new), result);
        });
    }

    private void queryAround(long memberNo, HSPRankingPeriod period, boolean previous, int upCount, int downCount, final HSPQueryScoresAroundMemberNoCB cb) {
        Map<String, Object> req = request(period, previous);
        req.put("memberNo", memberNo);
        // With upCount 2 and downCount 3, at most 2 + 1 + 3 = 6 scores come back.
        req.put("upCount", upCount);
        req.put("downCount", downCount);
        MashupMessageUtil.call("queryScoresAroundMemberNo", req, (ans, result) -> cb.onScoresReceive(MashupMessageUtil.list(ans, "scores", HSPScore::new), result));
    }

    @Override
    public String toString() {
        // Prints the raw field map, including gameNo, which has no getter.
        return "HSPRanking " + fields;
    }
}
