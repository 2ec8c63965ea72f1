/*
 * Part of the HSP server stand-in (see HSPServer): the requests of rankings and scores, game mail, messages, packets,
 * push notification requests and member data storage, answered from the plain in-memory state below. Messages and
 * packets wait for the receiver's next heartbeat, whose answer carries them. A push request is only recorded here
 * (pushNotifications), for the push layer to deliver. Times travel as milliseconds since 1970, enums by name.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.server.HSPServer.Fault;
import com.ixrorio.hsp.server.HSPServer.Member;
import com.ixrorio.hsp.server.HSPServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RankingMessageHandlers {
    /** Sender of notices: the game's operator, not a member. */
    public static final long ADMIN = 0;
    private static final String TOTAL = "HSP_RANKINGPERIOD_TOTAL";

    /** A game's ranking of one factor: per period the current and the previous period's best score of each member. */
    private static final class Ranking {
        final Map<String, Object> info = new LinkedHashMap<String, Object>();
        final Map<String, Long> resetDates = new LinkedHashMap<String, Long>();
        final Map<String, Map<Long, Object[]>> current = new HashMap<String, Map<Long, Object[]>>();
        final Map<String, Map<Long, Object[]>> previous = new HashMap<String, Map<Long, Object[]>>();
    }

    private static final Map<String, Ranking> rankings = new LinkedHashMap<String, Ranking>();
    private static final List<Map<String, Object>> mails = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    /** Per member: what waits for their next heartbeat ("messages" and "packets"). */
    private static final Map<Long, Map<String, List<Object>>> deliveries = new HashMap<Long, Map<String, List<Object>>>();
    /** Every push notification a member asked for: receiverMemberNo, senderMemberNo, message, data. */
    public static final List<Map<String, Object>> pushNotifications = new ArrayList<Map<String, Object>>();
    private static final Map<Long, Map<String, String>> memberData = new HashMap<Long, Map<String, String>>();
    private static long nextMailNo = 1, nextMessageNo = 1;

    private RankingMessageHandlers() {}

    /** Adds a ranking of a factor to a game, kept in the given periods (HSP_RANKINGPERIOD_DAILY, …). */
    public static void addRanking(int gameNo, int factor, String name, String unit, String[] periods) {
        synchronized (HSPServer.class) {
            Ranking r = new Ranking();
            r.info.put("gameNo", gameNo);
            r.info.put("factor", factor);
            r.info.put("name", name);
            r.info.put("unit", unit);
            r.info.put("periods", Arrays.asList(periods));
            for (String period : periods) {
                r.current.put(period, new HashMap<Long, Object[]>());
                r.previous.put(period, new HashMap<Long, Object[]>());
                if (!period.equals(TOTAL)) {
                    r.resetDates.put(period, nextReset(period, System.currentTimeMillis()));
                }
            }
            rankings.put(gameNo + ":" + factor, r);
        }
    }

    /** Ends the current period of each of a ranking's periods now, as its reset date would (the total period too). */
    public static void resetRanking(int gameNo, int factor) {
        synchronized (HSPServer.class) {
            Ranking r = rankings.get(gameNo + ":" + factor);
            for (String period : r.current.keySet()) {
                r.previous.put(period, r.current.get(period));
                r.current.put(period, new HashMap<Long, Object[]>());
            }
        }
    }

    /** Sends a notice from the operator to a member, as a message. */
    public static void sendNotice(long receiverMemberNo, String text) {
        synchronized (HSPServer.class) {
            deliver(receiverMemberNo, "messages", message(ADMIN, receiverMemberNo, "HSP_MESSAGECONTENTTYPE_TEXT", text));
        }
    }

    /** The first day, week (from Monday) or month after the given time, at midnight. */
    private static long nextReset(String period, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (period.equals("HSP_RANKINGPERIOD_WEEKLY")) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (c.getTimeInMillis() <= now) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
        } else if (period.equals("HSP_RANKINGPERIOD_MONTHLY")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
        } else {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** The ranking with each period moved on when its reset date has passed. */
    private static Ranking ranking(Object gameNo, Object factor) {
        Ranking r = rankings.get(((Number) gameNo).intValue() + ":" + ((Number) factor).intValue());
        if (r == null) {
            throw new Fault(HSPServer.UNKNOWN, "unknown ranking " + factor + " of game " + gameNo);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> reset : r.resetDates.entrySet()) {
            if (now >= reset.getValue()) {
                r.previous.put(reset.getKey(), r.current.get(reset.getKey()));
                r.current.put(reset.getKey(), new HashMap<Long, Object[]>());
                reset.setValue(nextReset(reset.getKey(), now));
            }
        }
        return r;
    }

    private static Map<String, Object> info(Ranking r) {
        Map<String, Object> info = new LinkedHashMap<String, Object>(r.info);
        info.put("resetDates", new LinkedHashMap<String, Long>(r.resetDates));
        return info;
    }

    /**
     * The scores of the given members (all when null) in a period, best first. The grade is 1 + the number of better
     * scores; the grade change is the grade in the previous period among the same members less this one (0 without one).
     */
    private static List<Map<String, Object>> ranked(Ranking r, String period, boolean previous, Collection<Long> among) {
        Map<Long, Object[]> scores = (previous ? r.previous : r.current).get(period);
        if (scores == null) {
            throw new Fault(HSPServer.UNKNOWN, "ranking " + r.info.get("factor") + " has no period " + period);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, Object[]> e : scores.entrySet()) {
            if (among == null || among.contains(e.getKey())) {
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put("memberNo", e.getKey());
                s.put("score", e.getValue()[0]);
                s.put("extraData", e.getValue()[1]);
                s.put("grade", grade(scores, among, (Double) e.getValue()[0]));
                Object[] before = previous ? null : r.previous.get(period).get(e.getKey());
                s.put("changeGrade", before == null ? 0 : grade(r.previous.get(period), among, (Double) before[0]) - (Integer) s.get("grade"));
                list.add(s);
            }
        }
        list.sort((a, b) -> Integer.compare((Integer) a.get("grade"), (Integer) b.get("grade")));
        return list;
    }

    private static int grade(Map<Long, Object[]> scores, Collection<Long> among, double score) {
        int better = 0;
        for (Map.Entry<Long, Object[]> e : scores.entrySet()) {
            if ((among == null || among.contains(e.getKey())) && (Double) e.getValue()[0] > score) {
                better++;
            }
        }
        return better + 1;
    }

    private static Map<String, Object> find(List<Map<String, Object>> scores, long memberNo) {
        for (Map<String, Object> s : scores) {
            if (s.get("memberNo").equals(memberNo)) {
                return s;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, long from, long count) {
        int start = (int) Math.max(0, Math.min(from, list.size()));
        return new ArrayList<T>(list.subList(start, (int) Math.min(list.size(), start + Math.max(0, count))));
    }

    private static Member member(Object memberNo) {
        Member m = HSPServer.members.get(((Number) memberNo).longValue());
        if (m == null) {
            throw new Fault(HSPServer.UNKNOWN, "unknown member " + memberNo);
        }
        return m;
    }

    /** Members I follow (friend) or who also follow me (game mate), with me. */
    private static Set<Long> scope(Member me, String scope) {
        Set<Long> members = new HashSet<Long>();
        for (Long no : ProfileHandlers.profile(me.memberNo).following) {
            if (scope.equals("HSP_RANKINGSCOPE_FRIEND") || HSPServer.members.containsKey(no) && ProfileHandlers.profile(no).following.contains(me.memberNo)) {
                members.add(no);
            }
        }
        members.add(me.memberNo);
        return members;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> message(long sender, long receiver, String contentType, Object content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("messageNo", nextMessageNo++);
        m.put("senderMemberNo", sender);
        m.put("receiverMemberNo", receiver);
        m.put("contentType", contentType);
        m.put("content", content);
        m.put("sendedDate", System.currentTimeMillis());
        m.put("senderAdmin", sender == ADMIN);
        m.put("receiverAdmin", false);
        messages.add(m);
        return m;
    }

    private static void deliver(long receiver, String kind, Object item) {
        deliveries.computeIfAbsent(receiver, k -> new HashMap<String, List<Object>>()).computeIfAbsent(kind, k -> new ArrayList<Object>()).add(item);
    }

    private static int unread(long receiver, boolean fromAdmin) {
        int count = 0;
        for (Map<String, Object> m : messages) {
            if (m.get("receiverMemberNo").equals(receiver) && !m.containsKey("read") && m.get("senderAdmin").equals(fromAdmin)) {
                count++;
            }
        }
        return count;
    }

    /** A mail of mine (in the given box when one is named). */
    private static Map<String, Object> mail(Request r, Member me) {
        for (Map<String, Object> m : mails) {
            if (m.get("mailNo").equals(r.number("mailNo"))
                    && (!"HSP_GAMEMAIL_BOX_OUTGOING".equals(r.get("box")) && m.get("receiverMemberNo").equals(me.memberNo) && !m.containsKey("removedByReceiver")
                    || !"HSP_GAMEMAIL_BOX_INCOMING".equals(r.get("box")) && m.get("senderMemberNo").equals(me.memberNo) && !m.containsKey("removedBySender"))) {
                return m;
            }
        }
        throw new Fault(HSPServer.UNKNOWN, "no mail " + r.get("mailNo") + " in " + r.get("box"));
    }

    @SuppressWarnings("unchecked")
    static void register() {
        HSPServer.handle("loadRankings", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Ranking ranking : rankings.values()) {
                if (ranking.info.get("gameNo").equals((int) r.number("gameNo"))) {
                    list.add(info(ranking(ranking.info.get("gameNo"), ranking.info.get("factor"))));
                }
            }
            Map<String, Object> answer = answer("rankings", list);
            answer.put("representativeFactor", list.isEmpty() ? 0 : list.get(0).get("factor"));
            answer.put("representativePeriod", list.isEmpty() ? null : ((List<String>) list.get(0).get("periods")).get(0));
            return answer;
        });
        HSPServer.handle("loadRanking", r -> answer("ranking", info(ranking(r.get("gameNo"), r.get("factor")))));
        HSPServer.handle("reportRankingScore", r -> {
            Member me = r.me();
            Ranking ranking = ranking(r.gameNo(), r.get("factor"));
            double score = ((Number) r.get("score")).doubleValue();
            for (Map<Long, Object[]> scores : ranking.current.values()) {
                Object[] best = scores.get(me.memberNo);
                if (best == null || (Double) best[0] < score) {
                    scores.put(me.memberNo, new Object[] {score, r.get("extraData")});
                }
            }
            return null;
        });
        HSPServer.handle("queryScores", r -> {
            long memberNo = member(r.get("memberNo")).memberNo;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> key : (List<Map<String, Object>>) r.get("keys")) {
                Map<String, Object> s = find(ranked(ranking(r.get("gameNo"), key.get("factor")), (String) key.get("period"), false, null), memberNo);
                if (s != null) {
                    list.add(s);
                }
            }
            return answer("scores", list);
        });
        HSPServer.handle("queryRankingScores", r -> {
            Member me = r.me();
            Collection<Long> among = null;
            if (r.get("memberNos") != null) {
                among = new HashSet<Long>((List<Long>) r.get("memberNos"));
                among.add(me.memberNo);
            } else if (!"HSP_RANKINGSCOPE_ALL".equals(r.get("scope"))) {
                among = scope(me, (String) r.get("scope"));
            }
            List<Map<String, Object>> list = ranked(ranking(r.get("gameNo"), r.get("factor")), (String) r.get("period"), (Boolean) r.get("previous"), among);
            Map<String, Object> answer = answer("myScore", find(list, me.memberNo));
            answer.put("scores", page(list, r.number("index"), r.number("count")));
            return answer;
        });
        HSPServer.handle("queryScoresAroundMemberNo", r -> {
            List<Map<String, Object>> list = ranked(ranking(r.get("gameNo"), r.get("factor")), (String) r.get("period"), (Boolean) r.get("previous"), null);
            int at = list.indexOf(find(list, r.number("memberNo")));
            return answer("scores", at < 0 ? new ArrayList<Object>() : page(list, at - r.number("upCount"), Math.min(at, r.number("upCount")) + 1 + r.number("downCount")));
        });

        HSPServer.handle("sendGameMail", r -> {
            Member me = r.me();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("mailNo", nextMailNo++);
            m.put("gameNo", r.gameNo());
            m.put("senderMemberNo", me.memberNo);
            m.put("receiverMemberNo", member(r.get("receiverMemberNo")).memberNo);
            m.put("senderAdmin", false);
            m.put("receiverAdmin", false);
            m.put("contentType", r.get("contentType"));
            m.put("content", r.get("content"));
            m.put("sentDate", System.currentTimeMillis());
            m.put("reserved", "");
            mails.add(m);
            return answer("gameMail", m);
        });
        HSPServer.handle("loadGameMails", r -> {
            Member me = r.me();
            boolean incoming = "HSP_GAMEMAIL_BOX_INCOMING".equals(r.get("box"));
            long start = r.get("start") == null ? 0 : r.number("start");
            List<Map<String, Object>> box = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : mails) {
                if (m.get("gameNo").equals(r.gameNo()) && m.get("contentType").equals(r.get("contentType")) && (Long) m.get("sentDate") >= start
                        && m.get(incoming ? "receiverMemberNo" : "senderMemberNo").equals(me.memberNo) && !m.containsKey(incoming ? "removedByReceiver" : "removedBySender")) {
                    box.add(0, m);
                }
            }
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : page(box, (r.number("pageNo") - 1) * r.number("size"), r.number("size"))) {
                if (incoming) {
                    m.putIfAbsent("receivedDate", System.currentTimeMillis());
                }
                Map<String, Object> copy = new LinkedHashMap<String, Object>(m);
                if (!(Boolean) r.get("includeReadenTime")) {
                    copy.remove("receivedDate");
                }
                page.add(copy);
            }
            Map<String, Object> answer = answer("gameMails", page);
            answer.put("totalCount", box.size());
            return answer;
        });
        HSPServer.handle("queryNewGameMailCount", r -> {
            Member me = r.me();
            int count = 0;
            for (Map<String, Object> m : mails) {
                if (m.get("gameNo").equals(r.gameNo()) && m.get("contentType").equals(r.get("contentType")) && m.get("receiverMemberNo").equals(me.memberNo)
                        && !m.containsKey("receivedDate") && !m.containsKey("removedByReceiver")) {
                    count++;
                }
            }
            return answer("count", count);
        });
        HSPServer.handle("removeGameMail", r -> {
            mail(r, r.me()).put("HSP_GAMEMAIL_BOX_INCOMING".equals(r.get("box")) ? "removedByReceiver" : "removedBySender", true);
            return null;
        });
        HSPServer.handle("modifyGameMail", r -> {
            Map<String, Object> m = mail(r, r.me());
            if (!m.get("senderMemberNo").equals(r.me().memberNo)) {
                throw new Fault(HSPServer.UNKNOWN, "only the sender modifies mail " + r.get("mailNo"));
            }
            m.put("contentType", r.get("contentType"));
            m.put("content", r.get("content"));
            return null;
        });

        HSPServer.handle("sendTextMessage", r -> {
            long receiver = member(r.get("receiverMemberNo")).memberNo;
            Map<String, Object> m = message(r.me().memberNo, receiver, "HSP_MESSAGECONTENTTYPE_TEXT", r.get("content"));
            deliver(receiver, "messages", m);
            return answer("message", m);
        });
        HSPServer.handle("sendPacket", r -> {
            Map<String, Object> packet = new LinkedHashMap<String, Object>();
            packet.put("gameNo", r.gameNo());
            packet.put("type", r.get("type"));
            packet.put("senderMemberNo", r.me().memberNo);
            packet.put("data", r.get("data"));
            deliver(member(r.get("receiverMemberNo")).memberNo, "packets", packet);
            return null;
        });
        HSPServer.handle("sendPushNotification", r -> {
            Map<String, Object> push = new LinkedHashMap<String, Object>();
            push.put("receiverMemberNo", member(r.get("receiverMemberNo")).memberNo);
            push.put("senderMemberNo", r.me().memberNo);
            push.put("message", r.get("message"));
            push.put("data", r.get("data"));
            pushNotifications.add(push);
            Map<?, ?> data = (Map<?, ?>) r.get("data");
            HSPPushHandlers.push((Long) push.get("receiverMemberNo"), String.valueOf(push.get("senderMemberNo")), (String) r.get("message"),
                    data == null ? new HashMap<Object, Object>() : data);
            return null;
        });
        HSPServer.handle("heartbeat", r -> {
            Map<String, List<Object>> waiting = deliveries.remove(r.me().memberNo);
            Map<String, Object> answer = answer("messages", waiting == null ? new ArrayList<Object>() : waiting.getOrDefault("messages", new ArrayList<Object>()));
            answer.put("packets", waiting == null ? new ArrayList<Object>() : waiting.getOrDefault("packets", new ArrayList<Object>()));
            return answer;
        });
        HSPServer.handle("loadMessages", r -> {
            long me = r.me().memberNo;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : messages) {
                if ((Long) m.get("messageNo") >= r.number("messageNo") && list.size() < r.number("count")
                        && (m.get("receiverMemberNo").equals(me) || m.get("senderMemberNo").equals(me))) {
                    list.add(m);
                    if (m.get("receiverMemberNo").equals(me)) {
                        m.put("read", true);
                    }
                }
            }
            return answer("messages", list);
        });
        HSPServer.handle("queryNewMessageCount", r -> answer("count", unread(r.me().memberNo, false)));
        HSPServer.handle("queryNewNoticeCount", r -> answer("count", unread(r.me().memberNo, true)));

        HSPServer.handle("saveMemberData", r -> {
            memberData.computeIfAbsent(r.me().memberNo, k -> new HashMap<String, String>()).putAll((Map<String, String>) r.get("data"));
            return null;
        });
        HSPServer.handle("removeMemberData", r -> {
            memberData.getOrDefault(r.me().memberNo, new HashMap<String, String>()).keySet().removeAll((List<String>) r.get("keys"));
            return null;
        });
        HSPServer.handle("loadMemberData", r -> {
            long memberNo = r.number("memberNo") == 0 ? r.me().memberNo : member(r.get("memberNo")).memberNo;
            Map<String, String> data = new LinkedHashMap<String, String>();
            for (String key : (List<String>) r.get("keys")) {
                String value = memberData.getOrDefault(memberNo, new HashMap<String, String>()).get(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
            return answer("data", data);
        });
    }
}
