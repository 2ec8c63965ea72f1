/*
 * Runs HttpUtil's GET, POST and DELETE helpers against a JDK HttpServer on a loopback port,
 * checking status codes, string and bitmap decoding, gzip handling and failures. startServer binds
 * a fresh server before each test and stopServer ends it after, so each test gets its own port.
 */
package com.ixrorio.hsp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private HttpServer server;
	private String base;

	/** Answers /image with a PNG, /gzip with gzipped text, /missing with 404, else the method, body and X-Name header. */
	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for a free port; base is built from the bound address once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			if (path.equals("/image")) {
				Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				body = png.toByteArray();
			} else if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write("packed".getBytes(StandardCharsets.UTF_8));
				}
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				body = zipped.toByteArray();
			} else {
				// The echo joins method, request body and X-Name header with single spaces; an
				// empty body leaves two spaces together and a missing header prints "null", as in
				// "GET  hsp" and "POST hello null".
				status = path.equals("/missing") ? 404 : 200;
				body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						+ " " + exchange.getRequestHeaders().getFirst("X-Name")).getBytes(StandardCharsets.UTF_8);
			}
			// A positive length sends a fixed Content-Length; 0 would switch to chunked, but every
			// body here has bytes.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getPostAndDeleteReturnTextAndImages() throws Exception {
		// The pair is sent as a request header, which the echo shows as "hsp" after the empty
		// body.
		HttpUtil.HttpResult get = HttpUtil.queryRESTUrlWithGET(base + "/text",
				Collections.singletonList(new BasicNameValuePair("X-Name", "hsp")), HttpUtil.ResponseType.STRING);
		assertEquals(200, get.getStatusCode());
		assertEquals("GET  hsp", get.getContent());
		assertEquals("POST hello null", HttpUtil.queryRESTUrlWithPOST(base + "/text", new StringEntity("hello")).getContent());
		assertEquals("DELETE  null", HttpUtil.queryRESTUrlWithDELETE(base + "/text").getContent());
		// A 3x2 PNG decodes back to a width of 3.
		Bitmap image = (Bitmap) HttpUtil.queryRESTUrlWithGET(base + "/image", null, HttpUtil.ResponseType.BITMAP).getContent();
		assertEquals(3, image.getWidth());
		// The gzipped body comes back as the plain text "packed".
		assertEquals("packed", HttpUtil.queryRESTUrlWithGET(base + "/gzip", null, HttpUtil.ResponseType.STRING).getContent());
	}

	@Test
	public void failuresGiveTheStatusTextOrNull() throws Exception {
		// On 404 the body comes back as text even though BITMAP was asked for.
		HttpUtil.HttpResult missing = HttpUtil.queryRESTUrlWithGET(base + "/missing", null, HttpUtil.ResponseType.BITMAP);
		assertEquals(404, missing.getStatusCode());
		assertEquals("GET  null", missing.getContent());
		// With the server stopped the connection fails and the helper returns null instead of a
		// result.
		server.stop(0);
		assertNull(HttpUtil.queryRESTUrlWithDELETE(base + "/text"));
	}
}
