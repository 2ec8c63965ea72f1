/*
 * Part of the HSP server stand-in (see HSPServer): the LINE-game requests (LINE friends, member numbers to LINE ids,
 * timeline posts, mission stickers and app-link messages), answered from the server's members. A member's LINE id is
 * the LINE account it signed in with; the name and photos LINE shows for an account are set with setProfile, as LINE
 * holds them (a message by LINE id may go to any account LINE knows so). The friends of a LINE member are the other members who signed in through LINE. Timeline posts, approved
 * stickers and sent messages are recorded (posts, stickers, messages) so a test can read them. A member number or LINE
 * id the server does not know is refused with UNKNOWN.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.server.HSPServer.Fault;
import com.ixrorio.hsp.server.HSPServer.Member;
import com.ixrorio.hsp.server.HSPServer.Request;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LineGameHandlers {
    /** LINE id to {display name, photo URL, thumbnail URL}. */
    private static final Map<String, String[]> profiles = new HashMap<String, String[]>();
    /** Every timeline post and approved sticker: the request's fields. */
    public static final List<Map<?, ?>> posts = new ArrayList<Map<?, ?>>(), stickers = new ArrayList<Map<?, ?>>();
    /** Every app-link message sent: senderMemberNo, receiverMid and the message's fields. */
    public static final List<Map<?, ?>> messages = new ArrayList<Map<?, ?>>();

    private LineGameHandlers() {}

    public static void setProfile(String mid, String displayName, String photoUrl, String thumbnailUrl) {
        synchronized (HSPServer.class) {
            profiles.put(mid, new String[] {displayName, photoUrl, thumbnailUrl});
        }
    }

    private static String mid(Member m) {
        return m.idps.get("line");
    }

    private static Member member(long memberNo) {
        Member m = HSPServer.members.get(memberNo);
        if (m == null || mid(m) == null) {
            throw new Fault(HSPServer.UNKNOWN, "no LINE member " + memberNo);
        }
        return m;
    }

    private static List<Member> lineMembers() {
        List<Member> list = new ArrayList<Member>();
        for (Member m : HSPServer.members.values()) {
            if (mid(m) != null) {
                list.add(m);
            }
        }
        return list;
    }

    private static void send(Request r, Member sender, String receiverMid) {
        Map<Object, Object> message = new LinkedHashMap<Object, Object>(r.body);
        message.remove("header");
        message.remove("receiverMemberNoList");
        message.remove("receiverMidList");
        message.put("senderMemberNo", sender.memberNo);
        message.put("receiverMid", receiverMid);
        messages.add(message);
    }

    static void register() {
        HSPServer.handle("ReqGetLineFriendList", r -> {
            Member me = member(r.number("memberNo"));
            List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            for (Member m : lineMembers()) {
                if (m != me) {
                    String[] profile = profiles.getOrDefault(mid(m), new String[3]);
                    JSONObject photo = new JSONObject();
                    photo.put("pho", profile[1]);
                    photo.put("thm", profile[2]);
                    friends.add(HSPServer.answer("displayName", profile[0], "mid", mid(m), "photoUrl", photo.toJSONString(),
                            "memberNo", m.memberNo));
                }
            }
            int from = (int) Math.min(r.number("offset"), friends.size());
            int to = (int) Math.min(from + r.number("count"), friends.size());
            return HSPServer.answer("friendList", friends.subList(from, to), "totalFriendCount", friends.size());
        });
        HSPServer.handle("ReqGetOAuthIdListByMemberNoList", r -> {
            Map<String, Object> mids = new LinkedHashMap<String, Object>();
            for (Object no : (List<?>) r.get("memberNoList")) {
                mids.put(String.valueOf(no), mid(member(((Number) no).longValue())));
            }
            return HSPServer.answer("oauthIdMap", mids);
        });
        HSPServer.handle("ReqRegisterLineTimelineActivity", r -> {
            member(r.number("targetMemberNo"));
            posts.add(r.body);
            return null;
        });
        HSPServer.handle("ReqApproveLineMissionStickerDownload", r -> {
            member(r.number("memberNo"));
            stickers.add(r.body);
            return null;
        });
        HSPServer.handle("ReqSendLineAppLinkMessageByMemberNo", r -> {
            Member sender = member(r.number("senderMemberNo"));
            List<String> receivers = new ArrayList<String>();
            for (Object no : (List<?>) r.get("receiverMemberNoList")) {
                receivers.add(mid(member(((Number) no).longValue())));
            }
            for (String mid : receivers) {
                send(r, sender, mid);
            }
            return null;
        });
        HSPServer.handle("ReqSendLineAppLinkMessageByMid", r -> {
            Member sender = member(r.number("senderMemberNo"));
            List<String> receivers = new ArrayList<String>();
            for (Object mid : (List<?>) r.get("receiverMidList")) {
                if (!profiles.containsKey(mid) && lineMembers().stream().noneMatch(m -> mid.equals(mid(m)))) {
                    throw new Fault(HSPServer.UNKNOWN, "no LINE member " + mid);
                }
                receivers.add((String) mid);
            }
            for (String mid : receivers) {
                send(r, sender, mid);
            }
            return null;
        });
    }
}
