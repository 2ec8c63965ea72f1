/*
 * Stand-in for the billing gateway, a billing server that can't be had: a loopback HTTP server on
 * a port chosen at start, answering confirm, cancel, restore and log from its own state. It signs
 * the receipts it issues (an HMAC of the purchase token under a key made at start) and refuses any
 * receipt it did not sign. The client reaches it through the "linebilling.gateway" property.
 */
package com.linecorp.billing.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingGatewayServer {
	private static final String ALREADY_PROCESSED_INAPP = "12204007";
	private static final String ALREADY_PROCESSED_SUBS = "12302005";

	/** The bodies that reached /register/log. */
	public final List<String> logs = new CopyOnWriteArrayList<String>();

	private final Map<String, String> confirmedTokens = new ConcurrentHashMap<String, String>();
	private final Set<String> cancelledOrders = ConcurrentHashMap.newKeySet();
	private final Mac mac;
	private final HttpServer server;

	public BillingGatewayServer() throws IOException, GeneralSecurityException {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** Issues the signature of a receipt with this purchase token. */
	public synchronized String sign(String purchaseToken) {
		return Base64.getEncoder().encodeToString(mac.doFinal(purchaseToken.getBytes(StandardCharsets.UTF_8)));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// "/purchase/{id}/confirm" splits into "", "purchase", id, "confirm"
		String[] path = exchange.getRequestURI().getPath().split("/");
		JSONObject reply;
		try {
			if (path.length == 3 && path[1].equals("register") && path[2].equals("log")) {
				logs.add(body);
				reply = new JSONObject().put("status", "0");
			} else if (path.length == 4) {
				reply = answer(path[1] + "/" + path[3], path[2], form(body));
			} else {
				reply = null;
			}
		} catch (JSONException | RuntimeException e) {
			reply = refuse("10000000", "bad request");
		}
		byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String call, String orderId, Map<String, String> form) throws JSONException {
		switch (call) {
			case "purchase/confirm":
				return confirm(orderId, form, ALREADY_PROCESSED_INAPP);
			case "subscription/confirm":
				return confirm(orderId, form, ALREADY_PROCESSED_SUBS);
			case "subscription/cancel":
				return cancel(orderId, form);
			case "restore/confirm":
				return restore(form);
			default:
				return null;
		}
	}

	private JSONObject confirm(String orderId, Map<String, String> form, String alreadyProcessed) throws JSONException {
		String token = issuedToken(form.get("receipt"), form.get("signature"));
		if (token == null) return refuse("10000001", "receipt not verified");
		if (cancelledOrders.contains(orderId)) return refuse("10000002", "subscription cancelled");
		String confirmed = confirmedTokens.putIfAbsent(orderId, token);
		if (confirmed == null) return new JSONObject().put("status", "0");
		return confirmed.equals(token) ? refuse(alreadyProcessed, "already processed")
				: refuse("10000003", "order belongs to another purchase");
	}

	private JSONObject cancel(String orderId, Map<String, String> form) throws JSONException {
		String token = new JSONObject(form.get("receipt")).getString("purchaseToken");
		if (!token.equals(confirmedTokens.get(orderId)) || !cancelledOrders.add(orderId)) {
			return refuse("10000004", "no such subscription");
		}
		return new JSONObject().put("status", "0").put("orderId", orderId);
	}

	private JSONObject restore(Map<String, String> form) throws JSONException {
		String[] receipts = form.get("receipts").split(",");
		String[] signatures = form.get("signatures").split(",", -1);
		JSONArray products = new JSONArray();
		for (int i = 0; i < receipts.length; i++) {
			JSONObject receipt = new JSONObject(decode(receipts[i]));
			boolean verified = issuedToken(receipt, signatures[i]) != null;
			products.put(new JSONObject().put("status", verified ? "0" : "1")
					.put("originalStoreOrderNo", receipt.optString("orderId"))
					.put("purchaseState", String.valueOf(receipt.optInt("purchaseState")))
					.put("productId", receipt.optString("productId"))
					.put("msg", verified ? "" : "receipt not verified"));
		}
		return new JSONObject().put("status", "0").put("products", products);
	}

	/** The purchase token of a receipt that this gateway signed, or null. */
	private String issuedToken(String receipt, String signature) throws JSONException {
		return issuedToken(new JSONObject(receipt), signature);
	}

	private String issuedToken(JSONObject receipt, String signature) throws JSONException {
		String token = receipt.getString("purchaseToken");
		return sign(token).equals(signature) ? token : null;
	}

	private static JSONObject refuse(String errorCode, String msg) {
		try {
			return new JSONObject().put("status", "1").put("errorCode", errorCode).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) form.put(decode(keyValue[0]), decode(keyValue[1]));
		}
		return form;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
