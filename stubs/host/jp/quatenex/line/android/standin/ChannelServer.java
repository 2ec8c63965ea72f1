/*
 * Stand-in for the LINE channel server (a sign-in service that cannot be had): a small HTTP server
 * on a loopback port chosen at start, answering the calls of the SDK's LoginAPIs from in-memory
 * state. It issues OTPs (POST /api/otp), gives the LINE app a request token for an OTP it issued
 * (authorize, called by the messenger app stand-in), exchanges a request token and its OTP for an
 * access token (POST /api/accessToken; a wrong OTP, an unknown or expired request token is
 * refused with 401) and revokes an access token (POST /api/logout with X-Line-ChannelToken; an
 * unknown token is refused). Started once by the Unity host driver, which points LineSdkConfig's hosts at url().
 */
package jp.quatenex.line.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ChannelServer {
	/** How long a request token from the LINE app can be exchanged, in milliseconds. */
	public long requestTokenLifetimeMillis = 60000;
	private final HttpServer server;
	/** otpId to {channelId, otp}. */
	private final Map<String, String[]> otps = new HashMap<String, String[]>();
	/** request token to {channelId, otpId, mid, issued at}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token to mid. */
	private final Map<String, String> accessTokens = new HashMap<String, String>();

	private static ChannelServer running;

	private ChannelServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ChannelServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized ChannelServer start() throws IOException {
		if (running == null) {
			running = new ChannelServer();
		}
		return running;
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** The LINE app's side: a request token for an OTP issued to the channel, or null. */
	public synchronized String authorize(String channelId, String otpId, String mid) {
		String[] otp = otps.get(otpId);
		if (otp == null || !otp[0].equals(channelId)) {
			return null;
		}
		String requestToken = UUID.randomUUID().toString();
		requestTokens.put(requestToken, new String[] { channelId, otpId, mid, String.valueOf(System.currentTimeMillis()) });
		return requestToken;
	}

	/** The account an access token signs in, or null when it is unknown or revoked. */
	public synchronized String midOf(String accessToken) {
		return accessTokens.get(accessToken);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject answer = new JSONObject();
		int status;
		try {
			synchronized (this) {
				status = answer(exchange.getRequestURI().getPath(), form, exchange.getRequestHeaders().getFirst("X-Line-ChannelToken"), answer);
			}
		} catch (Exception e) {
			status = 500;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private int answer(String path, Map<String, String> form, String channelToken, JSONObject answer) throws Exception {
		switch (path) {
		case "/api/otp": {
			String channelId = form.get("channelId");
			if (channelId == null || channelId.isEmpty()) {
				answer.put("error", "no channel");
				return 400;
			}
			String otpId = UUID.randomUUID().toString();
			String otp = UUID.randomUUID().toString().substring(0, 8);
			otps.put(otpId, new String[] { channelId, otp });
			answer.put("otpId", otpId).put("otp", otp);
			return 200;
		}
		case "/api/accessToken": {
			String[] grant = requestTokens.remove(form.get("requestToken"));
			if (grant == null || System.currentTimeMillis() - Long.parseLong(grant[3]) > requestTokenLifetimeMillis) {
				answer.put("error", "unknown request token");
				return 401;
			}
			String[] otp = otps.get(grant[1]);
			if (!grant[0].equals(form.get("channelId")) || otp == null || !otp[1].equals(form.get("otp"))) {
				answer.put("error", "wrong otp");
				return 401;
			}
			otps.remove(grant[1]);
			String accessToken = UUID.randomUUID().toString();
			accessTokens.put(accessToken, grant[2]);
			answer.put("mid", grant[2]).put("accessToken", accessToken).put("refreshToken", UUID.randomUUID().toString())
					.put("expire", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
			return 200;
		}
		case "/api/logout":
			if (channelToken == null || accessTokens.remove(channelToken) == null) {
				answer.put("error", "unknown access token");
				return 401;
			}
			return 200;
		default:
			answer.put("error", "unknown call");
			return 404;
		}
	}
}
