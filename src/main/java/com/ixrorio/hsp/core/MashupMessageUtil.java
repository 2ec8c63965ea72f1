/*
 * Requests take one of two paths, and both go through toJson and post. request sends a struct and
 * returns the raw answer bytes, which load and fill turn back into a struct. call and send take a
 * map; send adds the session header and splits the answer's header off into the HSPResult. request
 * and call run on HSPThreadPoolManager, while send blocks the calling thread. The game number
 * comes from HSPCore, and the member number and ticket come from HSPSilosService.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * The SDK's transport to the HSP servers. Every request is one HTTP POST to {@code <server address>/<request name>}
 * whose body is the request as JSON: a map as it is, a struct as its public fields (lists as arrays, maps as objects,
 * byte[] as Base64, enums by name). The answer is a JSON object of the same kind with {@code header.status}
 * (0 = success) and {@code header.message}. Server addresses come from the launching info (service properties).
 */
public final class MashupMessageUtil {
    private static final String TAG = "MashupMessageUtil";

    /** Answer to a named request, on the UI thread; answer is null when nothing came back. */
    public interface Answer {
        void onAnswer(Map<String, Object> answer, HSPResult result);
    }

    private MashupMessageUtil() {}

    /** Fills the asker's game, member number and ticket into a struct's header. */
    public static void makeHeader(MashupHeader header) {
        HSPCore core = HSPCore.getInstance();
        // Without an HSPCore instance the game number is sent as 0.
        header.gameNo = core != null ? core.getGameNo() : 0;
        // These are 0 and null until a login succeeds, and again after a session-ending request.
        header.memberNo = HSPSilosService.getMemberNo();
        header.ticket = HSPSilosService.getTicket();
    }

    /** Sends a request struct to the Mashup server; the handler gets the transport result and the raw answer. */
    public static void request(final Object req, final HSPResHandler handler) {
        HSPThreadPoolManager.execute(() -> {
            // The address is read when the task runs, not when request is called.
            String base = address(HSPServerName.HSP_SERVERNAME_GAMESVR);
            try {
                if (base == null) {
                    throw new IOException("no Mashup server address");
                }
                // The struct's simple class name becomes the URL path, so renaming the class
                // changes the request. Its header is sent as it stands, because toJson fills
                // nothing in.
                byte[] data = post(base, req.getClass().getSimpleName(), toJson(req));
                // Success here covers only the HTTP exchange; the server's header.status stays
                // inside data for the caller to read after load.
                HandlerDelegator.delegateEventHolder(handler, req, HSPResult.getSuccessResult("MASHUP"), data);
            } catch (IOException e) {
                Log.e(TAG, "request " + req.getClass().getSimpleName(), e);
                // On failure data is null, so a later load returns false.
                HandlerDelegator.delegateEventHolder(handler, req, HSPResult.getResult("MASHUP", 61441, e.toString()), null);
            }
        });
    }

    /** Fills an answer struct from the raw answer of request(). */
    public static boolean load(Object ans, byte[] data) {
        if (data == null) {
            return false;
        }
        // Fields that are absent from the answer keep the values they had before.
        fill(ans, SimpleJsonParser.json2Map(new String(data, StandardCharsets.UTF_8)));
        return true;
    }

    /** Sends a named request to the Mashup server in the background. */
    public static void call(String name, Map<String, Object> req, Answer cb) {
        // Defaults to the game server and reports results under the domain "MASHUP".
        call(HSPServerName.HSP_SERVERNAME_GAMESVR, "MASHUP", name, req, cb);
    }

    public static void call(final HSPServerName server, final String domain, final String name, final Map<String, Object> req, final Answer cb) {
        HSPThreadPoolManager.execute(() -> {
            // A LinkedHashMap keeps the answer's fields in the order the parser produced them.
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            // A failed result still reaches the callback, and usually with an empty answer.
            final HSPResult result = send(server, domain, name, req, answer);
            if (cb != null) {
                // Because send removes the header first, an answer holding only a header also
                // arrives as null.
                UiThreadUtil.runOnUiThread(() -> cb.onAnswer(answer.isEmpty() ? null : answer, result));
            }
        });
    }

    /** Sends a named request and waits: the answer's fields go into answer, the status into the result. */
    public static HSPResult send(HSPServerName server, String domain, String name, Map<String, Object> req, Map<String, Object> answer) {
        String base = address(server);
        if (base == null) {
            // Returns without touching the network.
            return HSPResult.getResult(domain, 61441, "no address for " + server);
        }
        return send(base, domain, name, req, answer);
    }

    @SuppressWarnings("unchecked")
    public static HSPResult send(String base, String domain, String name, Map<String, Object> req, Map<String, Object> answer) {
        // req must be a non-null map: toJson returns a JSONObject only for a Map, and for null it
        // returns null.
        JSONObject body = (JSONObject) toJson(req);
        JSONObject header = new JSONObject();
        HSPCore core = HSPCore.getInstance();
        header.put("gameNo", core != null ? core.getGameNo() : 0);
        header.put("memberNo", HSPSilosService.getMemberNo());
        header.put("ticket", HSPSilosService.getTicket());
        // Any "header" key in req is replaced by the session header.
        body.put("header", header);
        try {
            Map<String, Object> ans = SimpleJsonParser.json2Map(new String(post(base, name, body), StandardCharsets.UTF_8));
            Map<String, Object> ansHeader = (Map<String, Object>) ans.remove("header");
            // Fields are copied before the status is checked, so a failing status still fills
            // answer.
            answer.putAll(ans);
            // A missing header counts as status 0. For example,
            // {"header":{"status":16389,"message":"m"},"x":1} gives code 16389 with detail "m",
            // and answer receives x.
            int status = ansHeader == null ? 0 : ((Number) ansHeader.get("status")).intValue();
            return status == 0 ? HSPResult.getSuccessResult(domain) : HSPResult.getResult(domain, status, (String) ansHeader.get("message"));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, name, e);
            return HSPResult.getResult(domain, 61441, e.toString());
        }
    }

    private static String address(HSPServerName server) {
        HSPCore core = HSPCore.getInstance();
        return core == null ? null : core.getServiceProperties().getServerAddress(server);
    }

    private static byte[] post(String base, String name, Object json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + name).openConnection();
        HSPCore core = HSPCore.getInstance();
        // The configured value is in seconds, and 10 is used without a core. For example, 30
        // becomes 30000 ms for both the connect and the read timeout.
        int timeout = (int) (core != null ? core.getConfiguration().getTimeoutHTTP() : 10) * 1000;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the body and waits for the status line.
        int code = conn.getResponseCode();
        // Every status but 200, other 2xx codes included, is thrown as a failure.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + name);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /** A value as JSON: maps, lists, arrays, strings, numbers, booleans, byte[] (Base64), enums (name), structs (public fields). */
    @SuppressWarnings("unchecked")
    public static Object toJson(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // This check must come before the generic array case, so byte arrays become Base64 text
        // instead of arrays of numbers.
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Enum) {
            // fromJson turns the name back with Enum.valueOf.
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings; for example, the Integer key 5 becomes "5".
                obj.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return obj;
        }
        if (value instanceof Iterable || value.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            if (value instanceof Iterable) {
                for (Object o : (Iterable<?>) value) {
                    arr.add(toJson(o));
                }
            } else {
                // Primitive arrays such as int[] are read element by element through reflection.
                for (int i = 0; i < Array.getLength(value); i++) {
                    arr.add(toJson(Array.get(value, i)));
                }
            }
            return arr;
        }
        JSONObject obj = new JSONObject();
        // getFields includes inherited public fields, so a struct extending MashupHeader sends
        // gameNo, ticket and the rest at top level.
        for (Field f : value.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    obj.put(f.getName(), toJson(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return obj;
    }

    /** Sets a struct's public fields from a JSON object. */
    @SuppressWarnings("unchecked")
    public static void fill(Object struct, Map<String, Object> json) {
        for (Field f : struct.getClass().getFields()) {
            // Only keys present in the JSON are touched; a JSON null gives v null and leaves the
            // field unchanged.
            if (Modifier.isStatic(f.getModifiers()) || !json.containsKey(f.getName())) {
                continue;
            }
            try {
                Object v = fromJson(f.getGenericType(), json.get(f.getName()));
                // Final fields are never reassigned. A final collection has the decoded items
                // appended instead, so a final list holding [a] and the JSON [b] ends as [a, b].
                if (v != null && !Modifier.isFinal(f.getModifiers())) {
                    f.set(struct, v);
                } else if (v instanceof Collection && f.get(struct) instanceof Collection) {
                    ((Collection<Object>) f.get(struct)).addAll((Collection<Object>) v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJson(Type type, Object v) {
        if (v == null) {
            return null;
        }
        // Map types are rebuilt entry by entry with their key type converted too; for example, the
        // JSON key "5" for Map<Integer, ?> becomes 5 through the number branch. Every other
        // parameterized type is read as a list.
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<Object, Object> map = new LinkedHashMap<Object, Object>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    map.put(fromJson(args[0], e.getKey()), fromJson(args[1], e.getValue()));
                }
                return map;
            }
            // Vector fields get a Vector, because an ArrayList cannot be assigned to them.
            List<Object> list = Vector.class.isAssignableFrom(raw) ? new Vector<Object>() : new ArrayList<Object>();
            for (Object o : (List<?>) v) {
                list.add(fromJson(args[0], o));
            }
            return list;
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            // Any JSON value becomes text; for example, the number 12 becomes "12".
            return String.valueOf(v);
        }
        if (c == byte[].class) {
            return Base64.getDecoder().decode((String) v);
        }
        if (c == boolean.class || c == Boolean.class) {
            // Text other than "true", ignoring case, becomes false.
            return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            // Text is parsed as a double first, then narrowed: "42" becomes 42.0 and then int 42,
            // and 3.9 becomes int 3.
            Number n = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            return n.byteValue();
        }
        if (c.isEnum()) {
            // An unknown name throws IllegalArgumentException out of fill.
            return Enum.valueOf((Class<Enum>) c, String.valueOf(v));
        }
        // Non-object values, and Map or Object targets, keep the parser's own types.
        if (!(v instanceof Map) || Map.class.isAssignableFrom(c) || c == Object.class) {
            return v;
        }
        try {
            // Nested structs need a no-argument constructor; otherwise fill throws
            // IllegalStateException.
            Object struct = c.getDeclaredConstructor().newInstance();
            fill(struct, (Map<String, Object>) v);
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items of an answer's list made into objects; null without an answer. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Map<String, Object> answer, String key, Function<Map<String, Object>, T> make) {
        if (answer == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        // The key must hold a list of JSON objects; an absent key throws NullPointerException.
        for (Object item : (List<Object>) answer.get(key)) {
            list.add(make.apply((Map<String, Object>) item));
        }
        return list;
    }

    /** A number of an answer or of one of its items; 0 when there is none. */
    public static Number number(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        // A value that is not a number throws ClassCastException.
        return value == null ? 0 : (Number) value;
    }

    /** A time (milliseconds since 1970) of an answer or item as a Date; null when there is none. */
    public static Date date(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : new Date(((Number) value).longValue());
    }
}
