/*
 * Part of the HSP server stand-in (see HSPServer): the requests of profiles, my profile, the social graph, games and
 * play logs. Everything is answered from the in-memory state below: each member's profile data, follows and blocks,
 * played games, profile image and punishments, the platform's games, and every SMS and e-mail the server sends (the
 * certification SMS also printed as the phone shows it). It also serves the profile images at GET /profileImage/<memberNo>.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.server.HSPServer.Fault;
import com.ixrorio.hsp.server.HSPServer.Member;
import com.ixrorio.hsp.server.HSPServer.Request;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public final class ProfileHandlers {
    public static final int INVALID = 400, PUNISHED = 403, IMAGE_TOO_LARGE = 61447, IMAGE_REFUSED = 61448;
    public static final int MAX_IMAGE_BYTES = 256 * 1024;
    private static final String[] IDP_CODES = {"HSP_IDP_ME2DAY", "HSP_IDP_TWITTER"};
    private static final String[] FLAGS = {"onlineExposed", "ageExposed", "genderExposed", "useAddressBook", "idpExposed.HSP_IDP_ME2DAY",
            "idpExposed.HSP_IDP_TWITTER"};

    /** What the server keeps of one member beside the sign-in data. */
    static final class Profile {
        /** nickname, todayWords, birthDate (yyyyMMdd), gender, phoneNo, idpId.<code>, the exposure and address-book flags. */
        final Map<String, Object> data = new HashMap<String, Object>();
        final Map<Integer, String> gameUserData = new HashMap<Integer, String>();
        final Set<Long> following = new LinkedHashSet<Long>(), blocking = new LinkedHashSet<Long>();
        /** Per game played: first and last login time. */
        final Map<Integer, long[]> played = new LinkedHashMap<Integer, long[]>();
        /** Per punishment type: count and end time. */
        final Map<String, long[]> punishments = new HashMap<String, long[]>();
        long lastLogin;
        int currentGameNo;
        byte[] image;
        String certifyingPhoneNo;
        int certificationNo;
    }

    static final Map<Long, Profile> profiles = new HashMap<Long, Profile>();
    /** The platform's games by number. */
    public static final Map<Integer, Map<String, Object>> games = new LinkedHashMap<Integer, Map<String, Object>>();
    /** Every SMS and e-mail the server sent: "kind" plus its fields. */
    public static final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
    private static final Random random = new Random();
    private static String base;

    private ProfileHandlers() {}

    public static void addGame(int gameNo, String gameID, String gameName, String bundleID, String customURL, long adminMemberNo) {
        synchronized (HSPServer.class) {
            games.put(gameNo, HSPServer.answer("gameNo", gameNo, "gameID", gameID, "gameName", gameName, "gameIconURL", base + "/image/game/" + gameNo + ".png",
                    "statusCode", "OPEN", "adminMemberNo", adminMemberNo, "redirectionURL", base + "/web/game/" + gameNo, "bundleID", bundleID,
                    "customURL", customURL));
        }
    }

    /** Punishes a member (type HSP_PUNISHTYPE_TODAYWORDS or HSP_PUNISHTYPE_PROFILEIMAGE) for some days, as the operators would. */
    public static void punish(long memberNo, String type, int days) {
        synchronized (HSPServer.class) {
            long[] p = profile(memberNo).punishments.computeIfAbsent(type, k -> new long[2]);
            p[0]++;
            p[1] = System.currentTimeMillis() + days * 86400000L;
        }
    }

    static void register(String address) {
        base = address;
        HSPServer.Handler login = HSPServer.handlers.get("login");
        HSPServer.handle("login", r -> {
            Map<String, Object> ans = login.handle(r);
            Profile p = profile(((Number) ans.get("memberNo")).longValue());
            p.lastLogin = System.currentTimeMillis();
            p.currentGameNo = r.gameNo();
            p.played.computeIfAbsent(r.gameNo(), k -> new long[] {p.lastLogin, 0})[1] = p.lastLogin;
            return ans;
        });
        HSPServer.handle("loadProfiles", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Long no : longs(r.get("memberNos"))) {
                list.add(profileOf(no, r.me(), r.gameNo(), false));
            }
            return HSPServer.answer("profiles", list);
        });
        HSPServer.handle("loadDetailedProfile", r -> {
            Member viewer = r.me();
            long no = r.number("memberNo");
            if (!HSPServer.members.containsKey(no)) {
                throw new Fault(HSPServer.UNKNOWN, "unknown member " + no);
            }
            return HSPServer.answer("profile", profileOf(no, viewer, r.gameNo(), true));
        });
        HSPServer.handle("requestProfileImageUrls", r -> {
            List<String> urls = new ArrayList<String>();
            for (Long no : longs(r.get("memberNos"))) {
                urls.add(profile(no).image == null ? null : base + "/profileImage/" + no + (Boolean.TRUE.equals(r.get("thumbnail")) ? "?thumbnail=true" : ""));
            }
            return HSPServer.answer("urls", urls);
        });
        HSPServer.handle("queryCurrentGameNos", r -> {
            r.me();
            Map<String, Object> gameNos = new LinkedHashMap<String, Object>();
            for (Long no : longs(r.get("memberNos"))) {
                Member m = HSPServer.members.get(no);
                if (m != null && m.online && profile(no).currentGameNo != 0) {
                    gameNos.put(String.valueOf(no), profile(no).currentGameNo);
                }
            }
            return HSPServer.answer("gameNos", gameNos);
        });
        HSPServer.handle("updateMyProfile", ProfileHandlers::update);
        HSPServer.handle("requestCertificationNo", r -> {
            Profile p = profile(r.me().memberNo);
            String phoneNo = (String) r.get("phoneNo");
            if (phoneNo == null || !phoneNo.matches("\\+?[0-9]{6,15}")) {
                throw new Fault(INVALID, "not a phone number: " + phoneNo);
            }
            p.certifyingPhoneNo = phoneNo;
            p.certificationNo = 100000 + random.nextInt(900000);
            sent.add(HSPServer.answer("kind", "certificationSMS", "phoneNo", phoneNo, "certificationNo", p.certificationNo));
            System.out.println("SMS to " + phoneNo + ": \"Your certification number is " + p.certificationNo + "\"");
            return null;
        });
        HSPServer.handle("reportPhoneNo", r -> {
            Profile p = profile(r.me().memberNo);
            if (p.certifyingPhoneNo == null || p.certificationNo != r.number("certificationNo")) {
                throw new Fault(INVALID, "wrong certification number");
            }
            p.data.put("phoneNo", p.certifyingPhoneNo);
            p.certifyingPhoneNo = null;
            return HSPServer.answer("phoneNo", p.data.get("phoneNo"));
        });
        HSPServer.handle("uploadProfileImage", r -> {
            Profile p = profile(r.me().memberNo);
            byte[] image = Base64.getDecoder().decode((String) r.get("image"));
            if (punished(p, "HSP_PUNISHTYPE_PROFILEIMAGE")) {
                throw new Fault(IMAGE_REFUSED, "profile image punished");
            }
            if (image.length > MAX_IMAGE_BYTES) {
                throw new Fault(IMAGE_TOO_LARGE, "image over " + MAX_IMAGE_BYTES + " bytes");
            }
            p.image = image;
            return null;
        });
        HSPServer.handle("deleteProfileImage", r -> {
            profile(r.me().memberNo).image = null;
            return null;
        });
        registerSocial();
        registerGames();
    }

    /** GET /profileImage/<memberNo> (the thumbnail too): the member's stored image, 404 without one. */
    static void serveImage(HttpExchange exchange) throws IOException {
        String no = exchange.getRequestURI().getPath().substring("/profileImage/".length());
        byte[] image;
        synchronized (HSPServer.class) {
            Profile p = no.matches("[0-9]{1,18}") ? profiles.get(Long.parseLong(no)) : null;
            image = p == null ? null : p.image;
        }
        if (image == null) {
            exchange.sendResponseHeaders(HSPServer.UNKNOWN, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        }
        exchange.close();
    }

    private static Map<String, Object> update(Request r) {
        Member me = r.me();
        Profile p = profile(me.memberNo);
        String key = (String) r.get("key");
        Object value = r.get("value");
        if (key.equals("gameUserData")) {
            p.gameUserData.put(r.gameNo(), (String) value);
            return null;
        }
        boolean valid;
        if (key.equals("nickname")) {
            valid = value instanceof String && !((String) value).trim().isEmpty() && ((String) value).length() <= 20;
        } else if (key.equals("todayWords")) {
            if (punished(p, "HSP_PUNISHTYPE_TODAYWORDS")) {
                throw new Fault(PUNISHED, "today's words punished");
            }
            valid = value == null || value instanceof String;
        } else if (key.equals("birthDate")) {
            valid = value instanceof Number && birthDate(((Number) value).intValue()) != null
                    && !birthDate(((Number) value).intValue()).isAfter(LocalDate.now());
        } else if (key.equals("gender")) {
            valid = "HSP_GENDER_MALE".equals(value) || "HSP_GENDER_FEMALE".equals(value) || "HSP_GENDER_UNKNOWN".equals(value);
        } else if (key.startsWith("idpId.")) {
            valid = Arrays.asList(IDP_CODES).contains(key.substring(6)) && value instanceof String;
        } else {
            valid = Arrays.asList(FLAGS).contains(key) && value instanceof Boolean;
        }
        if (!valid) {
            throw new Fault(INVALID, "invalid " + key + ": " + value);
        }
        p.data.put(key, value);
        return null;
    }

    private static void registerSocial() {
        HSPServer.handle("followMembers", r -> relate(r, (me, no) -> !profile(me).blocking.contains(no) && profile(me).following.add(no)));
        HSPServer.handle("unfollowMembers", r -> relate(r, (me, no) -> profile(me).following.remove(no)));
        HSPServer.handle("blockMembers", r -> relate(r, (me, no) -> {
            profile(me).following.remove(no);
            return profile(me).blocking.add(no);
        }));
        HSPServer.handle("unblockMembers", r -> relate(r, (me, no) -> profile(me).blocking.remove(no)));
        HSPServer.handle("queryMembers", r -> {
            long me = r.me().memberNo;
            Profile p = profile(me);
            int gameNo = (int) r.number("gameNo");
            String nickname = (String) r.get("nickname");
            Predicate<Long> played = no -> profile(no).played.containsKey(gameNo);
            Collection<Long> found;
            switch ((String) r.get("list")) {
            case "following": found = p.following; break;
            case "blocking": found = p.blocking; break;
            case "followers": found = members(no -> profile(no).following.contains(me)); break;
            case "recommended": found = members(no -> no != me && played.test(no) && !p.following.contains(no) && !p.blocking.contains(no)); break;
            case "nickname": found = members(no -> nickname != null && nickname.equals(profile(no).data.get("nickname"))); break;
            case "playedGame": found = members(played); break;
            case "followingPlayedGame": found = members(no -> p.following.contains(no) && played.test(no)); break;
            default: throw new Fault(INVALID, "unknown list " + r.get("list"));
            }
            return HSPServer.answer("memberNos", page(new ArrayList<Long>(found), r));
        });
        HSPServer.handle("queryFollowingMemberIDs", r -> {
            String key = "idpId." + r.get("idpCode");
            List<Long> memberNos = new ArrayList<Long>();
            List<Object> ids = new ArrayList<Object>();
            for (Long no : page(members(no -> profile(r.me().memberNo).following.contains(no) && profile(no).data.get(key) != null), r)) {
                memberNos.add(no);
                ids.add(profile(no).data.get(key));
            }
            return HSPServer.answer("memberNos", memberNos, "idpIds", ids);
        });
        HSPServer.handle("queryHSPMemberNos", r -> {
            r.me();
            Map<String, Object> memberNos = new LinkedHashMap<String, Object>();
            for (Object id : (List<?>) r.get("idpIds")) {
                List<Long> owners = members(no -> idpId(no) != null && idpId(no).equals(id));
                memberNos.put((String) id, owners.isEmpty() ? null : owners.get(0));
            }
            return HSPServer.answer("memberNos", memberNos);
        });
        HSPServer.handle("queryIdpIds", r -> {
            r.me();
            Map<String, Object> ids = new LinkedHashMap<String, Object>();
            for (Long no : longs(r.get("memberNos"))) {
                ids.put(String.valueOf(no), idpId(no));
            }
            return HSPServer.answer("idpIds", ids);
        });
        HSPServer.handle("sendRecommendingSMS", r -> recommend(r, "receiverPhoneNo", "recommendingSMS"));
        HSPServer.handle("sendRecommendingEmail", r -> recommend(r, "receiverEmail", "recommendingEmail"));
    }

    private static void registerGames() {
        HSPServer.handle("loadGames", r -> {
            List<Object> list = new ArrayList<Object>();
            if (r.get("gameNos") != null) {
                for (Object no : (List<?>) r.get("gameNos")) {
                    if (games.containsKey(((Number) no).intValue())) {
                        list.add(games.get(((Number) no).intValue()));
                    }
                }
            } else {
                list.addAll(page(new ArrayList<Map<String, Object>>(games.values()), r));
            }
            return HSPServer.answer("games", list);
        });
        HSPServer.handle("loadGameLogs", r -> {
            r.me();
            Profile p = profile(r.number("memberNo"));
            List<Object> logs = new ArrayList<Object>();
            for (Object no : (List<?>) r.get("gameNos")) {
                long[] times = p.played.get(((Number) no).intValue());
                if (times != null) {
                    logs.add(HSPServer.answer("gameNo", no, "firstPlayedDate", times[0], "lastPlayedDate", times[1]));
                }
            }
            return HSPServer.answer("gameLogs", logs);
        });
    }

    private interface Change {
        boolean apply(long me, long memberNo);
    }

    /** Changes the signed-in member's relation to each known other member; answers those it changed. */
    private static Map<String, Object> relate(Request r, Change change) {
        long me = r.me().memberNo;
        List<Long> changed = new ArrayList<Long>();
        for (Long no : longs(r.get("memberNos"))) {
            if (no != me && HSPServer.members.containsKey(no) && change.apply(me, no)) {
                changed.add(no);
            }
        }
        return HSPServer.answer("memberNos", changed);
    }

    private static Map<String, Object> recommend(Request r, String receiver, String kind) {
        r.me();
        Object to = r.get(receiver);
        if (to == null || ((String) to).trim().isEmpty()) {
            throw new Fault(INVALID, "no " + receiver);
        }
        Map<String, Object> mail = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : r.body.entrySet()) {
            if (!"header".equals(e.getKey())) {
                mail.put((String) e.getKey(), e.getValue());
            }
        }
        mail.put("kind", kind);
        mail.put("gameNo", r.gameNo());
        sent.add(mail);
        return null;
    }

    /** The profile as the viewer may see it: age, gender and IdP ids of others only where they expose them. */
    private static Map<String, Object> profileOf(long memberNo, Member viewer, int gameNo, boolean detailed) {
        Profile p = profile(memberNo);
        Map<String, Object> f = HSPServer.answer("memberNo", memberNo, "valid", HSPServer.members.containsKey(memberNo), "nickname", p.data.get("nickname"),
                "onlineExposed", Boolean.TRUE.equals(p.data.get("onlineExposed")), "lastLoginDate", p.lastLogin == 0 ? null : p.lastLogin,
                "recentPlayedGameNo", p.currentGameNo, "hasImage", p.image != null);
        if (!detailed) {
            return f;
        }
        boolean me = viewer.memberNo == memberNo;
        Profile mine = profile(viewer.memberNo);
        Map<String, Object> game = games.get(gameNo);
        f.put("admin", game != null && ((Number) game.get("adminMemberNo")).longValue() == memberNo);
        f.put("relationFromMe", relation(mine, memberNo));
        f.put("relationToMe", relation(p, viewer.memberNo));
        f.put("nicknameChanged", p.data.containsKey("nickname"));
        f.put("todayWords", p.data.get("todayWords"));
        for (String flag : FLAGS) {
            f.put(flag, Boolean.TRUE.equals(p.data.get(flag)));
        }
        Object birth = p.data.get("birthDate");
        if (birth != null && (me || Boolean.TRUE.equals(p.data.get("ageExposed")))) {
            f.put("age", Period.between(birthDate(((Number) birth).intValue()), LocalDate.now()).getYears());
        }
        if (me || Boolean.TRUE.equals(p.data.get("genderExposed"))) {
            f.put("gender", p.data.get("gender"));
        }
        for (String code : IDP_CODES) {
            if (me || Boolean.TRUE.equals(p.data.get("idpExposed." + code))) {
                f.put("idpId." + code, p.data.get("idpId." + code));
            }
        }
        Map<String, Object> punishments = new HashMap<String, Object>();
        for (Map.Entry<String, long[]> e : p.punishments.entrySet()) {
            punishments.put(e.getKey(), HSPServer.answer("count", e.getValue()[0], "endDate", e.getValue()[1]));
        }
        f.put("punishments", punishments);
        f.put("playedGameNos", new ArrayList<Integer>(p.played.keySet()));
        f.put("gameUserData", p.gameUserData.get(gameNo));
        if (me) {
            Member m = HSPServer.members.get(memberNo);
            f.put("ixrorioID", m.idps.get("IXRORIO"));
            f.put("phoneNo", p.data.get("phoneNo"));
            f.put("birthDate", birth);
        }
        return f;
    }

    private static String relation(Profile from, long to) {
        return from.following.contains(to) ? "HSP_RELATIONTYPE_FOLLOW" : from.blocking.contains(to) ? "HSP_RELATIONTYPE_BLOCK" : null;
    }

    private static boolean punished(Profile p, String type) {
        long[] punishment = p.punishments.get(type);
        return punishment != null && punishment[1] > System.currentTimeMillis();
    }

    /** A member's first reported IdP id. */
    private static String idpId(long memberNo) {
        for (String code : IDP_CODES) {
            if (profile(memberNo).data.get("idpId." + code) != null) {
                return (String) profile(memberNo).data.get("idpId." + code);
            }
        }
        return null;
    }

    private static LocalDate birthDate(int yyyyMMdd) {
        try {
            return LocalDate.parse(String.format("%08d", yyyyMMdd), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Profile profile(long memberNo) {
        return profiles.computeIfAbsent(memberNo, k -> new Profile());
    }

    private static List<Long> members(Predicate<Long> test) {
        List<Long> list = new ArrayList<Long>();
        for (Long no : HSPServer.members.keySet()) {
            if (test.test(no)) {
                list.add(no);
            }
        }
        return list;
    }

    /** The part of a list from the request's index (from 0), at most count long. */
    private static <T> List<T> page(List<T> list, Request r) {
        int from = (int) Math.min(Math.max(0, r.number("index")), list.size());
        return list.subList(from, (int) Math.min(list.size(), from + Math.max(0, r.number("count"))));
    }

    private static List<Long> longs(Object json) {
        List<Long> list = new ArrayList<Long>();
        for (Object o : (List<?>) json) {
            list.add(((Number) o).longValue());
        }
        return list;
    }
}
