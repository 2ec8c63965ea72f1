/*
 * Static wrappers around MashupMessageUtil.call for the signed-in member's social requests.
 * Request maps are built by HSPProfile.request from alternating names and values, and
 * member-number lists in answers are converted by HSPProfile.longs. The seven list queries share
 * queryMembers with a list name, and the four relation changes share relate. Each public callback
 * type is adapted to the private Members shape by a method reference or a lambda. When the answer
 * map is null, lists reach the callback as null, while the two map-valued queries report an empty
 * map.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.HSPProfile.longs;
import static com.ixrorio.hsp.HSPProfile.request;

import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The signed-in member's social graph: follows, blocks, member searches, IdP ids and recommending the game. */
public class HSPSocial {
    public interface HSPQueryFollowingMembersCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryBlockingMembersCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryFollowersCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryMembersRecommendedCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryMembersWithNicknameCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryMembersPlayedGameCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPQueryFollowingMembersPlayedGameCB { void onMembersReceive(List<Long> memberNos, HSPResult result); }
    public interface HSPFollowMembersCB { void onMembersFollow(List<Long> memberNos, HSPResult result); }
    public interface HSPBlockMembersCB { void onMembersBlock(List<Long> memberNos, HSPResult result); }
    public interface HSPUnfollowMembersCB { void onMembersUnfollow(HSPResult result); }
    public interface HSPUnblockMembersCB { void onMembersUnblock(HSPResult result); }
    public interface HSPQueryFollowingMemberCountCB { void onMemberCountReceive(int count, HSPResult result); }
    public interface HSPQueryBlockingMemberCountCB { void onMemberCountReceive(int count, HSPResult result); }
    public interface HSPQueryFollowingMemberIDsCB { void onMemberIDsReceive(List<Long> memberNos, List<String> idpIds, HSPResult result); }
    public interface HSPSendRecommendingSMSCB { void onSMSSend(HSPResult result); }
    public interface HSPSendRecommendingEmailCB { void onEmailSend(HSPResult result); }
    public interface HSPQueryHSPMemeberNosCB { void onHSPMemberNosReceive(Map<String, Long> memberNos, HSPResult result); }
    public interface HSPQueryIdpIdsCB { void onOauthIDsReceive(Map<Long, String> idpIds, HSPResult result); }

    /** One page of a member list; answers the member numbers. */
    private interface Members { void onMembersReceive(List<Long> memberNos, HSPResult result); }

    /**
     * Every list kind sends the same fields; kinds that do not filter by game pass gameNo 0, and
     * all kinds except "nickname" pass a null nickname. index and count select the page.
     */
    private static void queryMembers(String list, int gameNo, String nickname, int index, int count, final Members cb) {
        MashupMessageUtil.call("queryMembers", request("list", list, "gameNo", gameNo, "nickname", nickname, "index", index, "count", count),
                (ans, result) -> cb.onMembersReceive(ans == null ? null : longs(ans.get("memberNos")), result));
    }

    public static void queryFollowingMembers(int index, int count, HSPQueryFollowingMembersCB cb) {
        // The method reference adapts the public callback to Members, so no wrapper class is
        // needed.
        queryMembers("following", 0, null, index, count, cb::onMembersReceive);
    }

    public static void queryBlockingMembers(int index, int count, HSPQueryBlockingMembersCB cb) {
        queryMembers("blocking", 0, null, index, count, cb::onMembersReceive);
    }

    public static void queryFollowers(int index, int count, HSPQueryFollowersCB cb) {
        queryMembers("followers", 0, null, index, count, cb::onMembersReceive);
    }

    public static void queryMembersRecommended(int gameNo, int index, int count, HSPQueryMembersRecommendedCB cb) {
        queryMembers("recommended", gameNo, null, index, count, cb::onMembersReceive);
    }

    public static void queryMembersWithNickname(String nickname, int index, int count, HSPQueryMembersWithNicknameCB cb) {
        // The only list kind that sends a nickname.
        queryMembers("nickname", 0, nickname, index, count, cb::onMembersReceive);
    }

    public static void queryMembersPlayedGame(int gameNo, int index, int count, HSPQueryMembersPlayedGameCB cb) {
        queryMembers("playedGame", gameNo, null, index, count, cb::onMembersReceive);
    }

    public static void queryFollowingMembersPlayedGame(int gameNo, int index, int count, HSPQueryFollowingMembersPlayedGameCB cb) {
        queryMembers("followingPlayedGame", gameNo, null, index, count, cb::onMembersReceive);
    }

    /** Changes a relation (follow, unfollow, block, unblock); answers the members it changed. */
    private static void relate(String change, List<Long> memberNos, final Members cb) {
        // The server method name is built from the change word, so "follow" calls followMembers
        // and "unblock" calls unblockMembers.
        MashupMessageUtil.call(change + "Members", request("memberNos", memberNos),
                (ans, result) -> cb.onMembersReceive(ans == null ? null : longs(ans.get("memberNos")), result));
    }

    public static void followMembers(List<Long> memberNos, HSPFollowMembersCB cb) {
        relate("follow", memberNos, cb::onMembersFollow);
    }

    public static void blockMembers(List<Long> memberNos, HSPBlockMembersCB cb) {
        relate("block", memberNos, cb::onMembersBlock);
    }

    public static void unfollowMembers(List<Long> memberNos, HSPUnfollowMembersCB cb) {
        // Unfollow and unblock callbacks take no list, so the answered member numbers are dropped
        // here.
        relate("unfollow", memberNos, (list, result) -> cb.onMembersUnfollow(result));
    }

    public static void unblockMembers(List<Long> memberNos, HSPUnblockMembersCB cb) {
        relate("unblock", memberNos, (list, result) -> cb.onMembersUnblock(result));
    }

    public static void queryFollowingMemberCount(HSPQueryFollowingMemberCountCB cb) {
        // Counts by fetching the whole following list from index 0 with count Integer.MAX_VALUE
        // and taking its size: three members give 3. A null list, as on a failed call, gives 0
        // alongside the failing result.
        queryFollowingMembers(0, Integer.MAX_VALUE, (list, result) -> cb.onMemberCountReceive(list == null ? 0 : list.size(), result));
    }

    public static void queryBlockingMemberCount(HSPQueryBlockingMemberCountCB cb) {
        queryBlockingMembers(0, Integer.MAX_VALUE, (list, result) -> cb.onMemberCountReceive(list == null ? 0 : list.size(), result));
    }

    /** The followed members that have an id of the IdP, with those ids in the same order. */
    @SuppressWarnings("unchecked")
    public static void queryFollowingMemberIDs(HSPIDPCode code, int index, int count, final HSPQueryFollowingMemberIDsCB cb) {
        // The IdP code is put in the request as the enum value itself.
        MashupMessageUtil.call("queryFollowingMemberIDs", request("idpCode", code, "index", index, "count", count),
                (ans, result) -> cb.onMemberIDsReceive(ans == null ? null : longs(ans.get("memberNos")),
                        ans == null ? null : (List<String>) ans.get("idpIds"), result));
    }

    public static void sendRecommendingSMS(String senderPhoneNo, String receiverPhoneNo, String receiverName, final HSPSendRecommendingSMSCB cb) {
        MashupMessageUtil.call("sendRecommendingSMS", request("senderPhoneNo", senderPhoneNo, "receiverPhoneNo", receiverPhoneNo,
                "receiverName", receiverName), (ans, result) -> cb.onSMSSend(result));
    }

    public static void sendRecommendingEmail(String senderEmail, String receiverEmail, final HSPSendRecommendingEmailCB cb) {
        MashupMessageUtil.call("sendRecommendingEmail", request("senderEmail", senderEmail, "receiverEmail", receiverEmail),
                (ans, result) -> cb.onEmailSend(result));
    }

    /** The member number of each IdP id; null for an id that no member reported. */
    @SuppressWarnings("unchecked")
    public static void queryHSPMemberNos(List<String> idpIds, final HSPQueryHSPMemeberNosCB cb) {
        // LinkedHashMap keeps the answer's iteration order in the map passed to the caller.
        MashupMessageUtil.call("queryHSPMemberNos", request("idpIds", idpIds), (ans, result) -> {
            Map<String, Long> map = new LinkedHashMap<String, Long>();
            if (ans != null) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) ans.get("memberNos")).entrySet()) {
                    // Any Number type in the answer is turned into a long, and a null value stays
                    // null for an id with no member.
                    map.put(e.getKey(), e.getValue() == null ? null : ((Number) e.getValue()).longValue());
                }
            }
            // Runs even when the answer is null, in which case the callback gets an empty map.
            cb.onHSPMemberNosReceive(map, result);
        });
    }

    /** The IdP id of each member; null for a member without one. */
    @SuppressWarnings("unchecked")
    public static void queryIdpIds(List<Long> memberNos, final HSPQueryIdpIdsCB cb) {
        MashupMessageUtil.call("queryIdpIds", request("memberNos", memberNos), (ans, result) -> {
            Map<Long, String> map = new LinkedHashMap<Long, String>();
            if (ans != null) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) ans.get("idpIds")).entrySet()) {
                    // Answer keys are strings and are parsed into member numbers, so "12345"
                    // becomes 12345L; a non-numeric key makes Long.valueOf throw
                    // NumberFormatException.
                    map.put(Long.valueOf(e.getKey()), (String) e.getValue());
                }
            }
            cb.onOauthIDsReceive(map, result);
        });
    }
}
