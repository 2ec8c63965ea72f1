/*
 * Stand-in for the HSP platform's servers (a game's server, which is not rebuilt): the launching (LNC) server, the
 * sign-in (silos) server, the Mashup game server and the BIP/Nelo log servers, as one HTTP server on a loopback port
 * chosen at run time. It speaks the SDK's transport (com.ixrorio.hsp.core.MashupMessageUtil): POST /<request name>
 * with the request as JSON (plus "header": gameNo, memberNo, ticket); the answer is a JSON object whose "header" holds
 * status (0 = success) and message. Every answer comes from the plain in-memory state below. Started by the Unity host
 * driver and by the tests; later areas add their requests with handle(name, handler).
 */
package com.ixrorio.hsp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jp.quatenex.line.android.standin.ChannelServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class HSPServer {
    /** Answers one request; the returned fields go into the answer. Throw a Fault to refuse it. */
    public interface Handler {
        Map<String, Object> handle(Request request);
    }

    /** A refused request: its status and message go into the answer's header. */
    public static final class Fault extends RuntimeException {
        final int status;

        public Fault(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final int NOT_SIGNED_IN = 401, UNKNOWN = 404, ALREADY_MAPPED = 409;

    /** A request's body and the header the client filled in. */
    public static final class Request {
        public final String name;
        public final Map<?, ?> body;
        public final Map<?, ?> header;

        Request(String name, Map<?, ?> body) {
            this.name = name;
            this.body = body;
            Map<?, ?> h = (Map<?, ?>) body.get("header");
            this.header = h == null ? new HashMap<Object, Object>() : h;
        }

        public Object get(String key) {
            return body.get(key);
        }

        public long number(String key) {
            return ((Number) body.get(key)).longValue();
        }

        public int gameNo() {
            return header.get("gameNo") == null ? 0 : ((Number) header.get("gameNo")).intValue();
        }

        /** The signed-in member whose ticket the header carries. */
        public Member me() {
            Object ticket = header.get("ticket");
            for (Member m : members.values()) {
                if (ticket != null && ticket.equals(m.ticket)) {
                    return m;
                }
            }
            throw new Fault(NOT_SIGNED_IN, "not signed in");
        }
    }

    /** A member and everything the server keeps about them. */
    public static final class Member {
        public final long memberNo;
        public final String deviceId;
        public String ticket;
        public String provider;
        public boolean online;
        public final Map<String, String> idps = new HashMap<String, String>();
        public final Set<String> achieved = new HashSet<String>();

        Member(long memberNo, String deviceId) {
            this.memberNo = memberNo;
            this.deviceId = deviceId;
        }
    }

    public static final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    private static final Map<String, Long> devices = new HashMap<String, Long>();
    private static long nextMemberNo = 100000001L;
    /** Per game: its achievements (achievementID, title, detail, score, icon URLs). */
    private static final Map<Integer, List<Map<String, Object>>> achievements = new HashMap<Integer, List<Map<String, Object>>>();
    /** Every BIP and Nelo report, as "name" plus the request's fields. */
    public static final List<Map<?, ?>> reports = new ArrayList<Map<?, ?>>();

    /** Launching info: the state code, service domain, identity providers (name to id), notice and inspection detail. */
    public static int launchingState = 0;
    public static String serviceDomain = "LINEGAME";
    public static int maxRankingSize = 100;
    public static final Map<String, String> idps = new HashMap<String, String>();
    /** The LINE channel server that tells which LINE account an access token signs in (set by the host driver). */
    public static ChannelServer lineChannel;
    public static String notice;
    public static Boolean inspectionDetail;

    private static final String[] SERVERS = {"NOTICE", "GAME_INDICATOR_BIP", "MFS", "CS", "IMAGE", "IMAGE_RESIZE", "GAME_PLUS", "STABILITY_BIP",
            "SILOS", "LOGIN", "GAMESVR", "NOMAD", "RTA_BIP", "PHOTO", "LCS"};
    private static final String[] WEBS = {"privacyUrl", "termsUrl", "smartTermsUrl", "downloadUrl", "smsCertHelpUrl", "faqUrl", "punishInfoUrl",
            "miniBannerUrl", "webCSUrl", "gameRedirectionUrl", "webUiBase"};

    static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private static String base;

    private HSPServer() {}

    /** Starts the server once and returns its address, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", HSPServer::serve);
            server.createContext("/profileImage/", ProfileHandlers::serveImage);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "HSPServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
            registerCore();
            RankingMessageHandlers.register(); // after the core's: its heartbeat also carries messages and packets
            ProfileHandlers.register(base);
            PaymentHandlers.register();
            LineGameHandlers.register();
        }
        return base;
    }

    public static void handle(String name, Handler handler) {
        handlers.put(name, handler);
    }

    public static synchronized void addAchievement(int gameNo, String achievementID, String title, String detail, int score) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("achievementID", achievementID);
        a.put("title", title);
        a.put("detail", detail);
        a.put("score", score);
        a.put("achievedIconURL", base + "/image/" + achievementID + "_on.png");
        a.put("unachievedIconURL", base + "/image/" + achievementID + "_off.png");
        achievements.computeIfAbsent(gameNo, k -> new ArrayList<Map<String, Object>>()).add(a);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("status", 0);
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<?, ?> body = (Map<?, ?>) JSONValue.parse(in);
            Handler handler = handlers.get(name);
            if (handler == null) {
                throw new Fault(UNKNOWN, "unknown request " + name);
            }
            synchronized (HSPServer.class) {
                Map<String, Object> fields = handler.handle(new Request(name, body == null ? new HashMap<Object, Object>() : body));
                if (fields != null) {
                    answer.putAll(fields);
                }
            }
        } catch (Fault f) {
            header.put("status", f.status);
            header.put("message", f.getMessage());
        } catch (RuntimeException e) {
            header.put("status", 500);
            header.put("message", e.toString());
        }
        answer.put("header", header);
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, Object> answer(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> signIn(Member m, String provider) {
        m.ticket = UUID.randomUUID().toString();
        m.provider = provider;
        m.online = true;
        return answer("memberNo", m.memberNo, "ticket", m.ticket);
    }

    private static Member deviceMember(String deviceId) {
        Long no = devices.get(deviceId);
        if (no == null) {
            no = nextMemberNo++;
            members.put(no, new Member(no, deviceId));
            devices.put(deviceId, no);
        }
        return members.get(no);
    }

    /** The LINE account a LINE access token signs in, as the LINE channel server tells; an unknown token is refused. */
    private static String lineMid(Object accessToken) {
        String mid = lineChannel == null || accessToken == null ? null : lineChannel.midOf((String) accessToken);
        if (mid == null) {
            throw new Fault(NOT_SIGNED_IN, "LINE access token refused");
        }
        return mid;
    }

    /** The member mapped to the LINE account; else this device's member, mapped to it now unless it has another LINE account. */
    private static Member lineMember(String mid, String deviceId) {
        for (Member m : members.values()) {
            if (mid.equals(m.idps.get("line"))) {
                return m;
            }
        }
        Member m = deviceMember(deviceId);
        if (m.idps.containsKey("line")) {
            devices.remove(deviceId);
            m = deviceMember(deviceId);
        }
        m.idps.put("line", mid);
        return m;
    }

    private static void registerCore() {
        handle("getLaunchingInfo", r -> {
            Map<String, Object> servers = new HashMap<String, Object>();
            for (String s : SERVERS) {
                servers.put(s, base);
            }
            Map<String, Object> webs = new HashMap<String, Object>();
            for (String w : WEBS) {
                webs.put(w, base + "/web/" + w);
            }
            return answer("servers", servers, "webs", webs, "launchingState", launchingState, "maxRankingSize", maxRankingSize,
                    "idps", new HashMap<String, String>(idps), "serviceDomain", serviceDomain, "sendNeloBi", true, "notice", notice,
                    "inspectionDetail", inspectionDetail);
        });
        handle("mashupInit", r -> null);
        handle("login", r -> {
            String deviceId = (String) r.get("deviceId");
            if ("line".equals(r.get("provider"))) {
                return signIn(lineMember(lineMid(r.get("accessToken")), deviceId), "line");
            }
            return signIn(deviceMember(deviceId), (String) r.get("provider"));
        });
        handle("updateLoginStatus", r -> {
            r.me().online = true;
            return null;
        });
        handle("heartbeat", r -> {
            r.me();
            return null;
        });
        handle("suspend", r -> {
            r.me().online = false;
            return null;
        });
        handle("logout", r -> {
            Member m = r.me();
            m.ticket = null;
            m.online = false;
            return null;
        });
        handle("resetAccount", r -> {
            Member m = r.me();
            devices.remove(m.deviceId);
            m.ticket = null;
            m.online = false;
            return null;
        });
        handle("withdrawAccount", r -> {
            Member m = r.me();
            devices.remove(m.deviceId);
            members.remove(m.memberNo);
            return null;
        });
        handle("mapToAccount", r -> {
            Member m = r.me();
            String type = (String) r.get("type");
            if (m.idps.containsKey(type)) {
                throw new Fault(ALREADY_MAPPED, "already mapped to " + type);
            }
            String accountId = (String) r.get("accountId");
            if ("line".equals(type)) {
                accountId = lineMid(accountId);
                for (Member other : members.values()) {
                    if (accountId.equals(other.idps.get("line"))) {
                        throw new Fault(ALREADY_MAPPED, "LINE account already mapped to " + other.memberNo);
                    }
                }
            }
            m.idps.put(type, accountId);
            return null;
        });
        handle("serverUTC", r -> answer("time", System.currentTimeMillis()));
        handle("getResultPageURL", r -> answer("url", base + "/web/result?domain=" + r.get("domain") + "&code=" + r.get("code")));
        handle("loadAchievements", r -> {
            Member m = members.get(r.number("memberNo"));
            if (m == null) {
                throw new Fault(UNKNOWN, "unknown member " + r.get("memberNo"));
            }
            int gameNo = (int) r.number("gameNo");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int totalScore = 0, achievedScore = 0, achievedCount = 0;
            for (Map<String, Object> a : achievements.getOrDefault(gameNo, new ArrayList<Map<String, Object>>())) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(a);
                boolean achieved = m.achieved.contains(gameNo + ":" + a.get("achievementID"));
                item.put("achieved", achieved);
                list.add(item);
                totalScore += (Integer) a.get("score");
                if (achieved) {
                    achievedScore += (Integer) a.get("score");
                    achievedCount++;
                }
            }
            return answer("achievements", list, "totalScore", totalScore, "totalCount", list.size(), "totalAchievedScore", achievedScore,
                    "totalAchievedCount", achievedCount);
        });
        handle("reportAchievement", r -> {
            Member m = r.me();
            String id = (String) r.get("achievementID");
            for (Map<String, Object> a : achievements.getOrDefault(r.gameNo(), new ArrayList<Map<String, Object>>())) {
                if (a.get("achievementID").equals(id)) {
                    m.achieved.add(r.gameNo() + ":" + id);
                    return null;
                }
            }
            throw new Fault(UNKNOWN, "unknown achievement " + id);
        });
        Handler report = r -> {
            Map<Object, Object> entry = new LinkedHashMap<Object, Object>(r.body);
            entry.put("name", r.name);
            reports.add(entry);
            return null;
        };
        for (String name : new String[] {"reportGameMetaInfo", "reportInflowStep", "reportConnectedInfo", "reportNeloLog"}) {
            handle(name, report);
        }
    }
}
