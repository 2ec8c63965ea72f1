/*
 * The channel server calls of a login, over HTTP: form-encoded POSTs answered with JSON.
 * The OTP and access-token calls go to LineSdkConfig's channel host; the logout call goes to its
 * gateway host and is the only one that carries the access token, in the X-Line-ChannelToken
 * header. An answer other than 2xx is an IOException carrying the server's status and text.
 */
package jp.quatenex.line.android.sdk.auth.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.model.OTPData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static calls; the private constructor blocks instances.
 */
public final class LoginAPIs {

    /**
     * Used for both connecting and reading, so each phase of a call may wait up to ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static OTPData requestOTP(final String channelId) throws IOException, JSONException {
        final JSONObject answer = post(LineSdkConfig.getChannelHost() + "/api/otp", "channelId=" + encode(channelId), null);
        // An answer without otpId or otp throws JSONException.
        return new OTPData(answer.getString("otpId"), answer.getString("otp"));
    }

    public static LineAuth requestAccessToken(final String channelId, final String requestToken, final String otp)
            throws IOException, JSONException {
        final JSONObject answer = post(LineSdkConfig.getChannelHost() + "/api/accessToken", "channelId="
                + encode(channelId) + "&requestToken=" + encode(requestToken) + "&otp=" + encode(otp), null);
        final LineAuth lineAuth = new LineAuth();
        lineAuth.setMid(answer.getString("mid"));
        lineAuth.setAccessToken(answer.getString("accessToken"));
        // All four keys must be present; a missing one throws JSONException and no LineAuth is
        // returned.
        lineAuth.setExpire(answer.getLong("expire"));
        lineAuth.setRefreshToken(answer.getString("refreshToken"));
        return lineAuth;
    }

    public static void logout(final Context context, final String accessToken) throws IOException, JSONException {
        // The body is empty; passing the token adds the channel token header, which the two other
        // calls leave out by passing null.
        post(LineSdkConfig.getChannelGatewayHost() + "/api/logout", "", accessToken);
    }

    private static JSONObject post(final String url, final String form, final String accessToken)
            throws IOException, JSONException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (accessToken != null) {
                connection.setRequestProperty(LineSdkConst.HEADER_ACCESS_TOKEN, accessToken);
            }
            final OutputStream out = connection.getOutputStream();
            // The form goes out as UTF-8 bytes before getResponseCode, which then waits for the
            // answer.
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            final int status = connection.getResponseCode();
            // Integer division keeps the first digit: 200 or 204 pass, 302 gives 3 and 404 gives
            // 4, both thrown. A 2xx answer with an empty body still reaches new JSONObject(""),
            // which throws JSONException.
            if (status / 100 != 2) {
                throw new IOException("channel server answered " + status + ": " + read(connection.getErrorStream()));
            }
            return new JSONObject(read(connection.getInputStream()));
        } finally {
            // Runs on every path, including a thrown IOException or JSONException.
            connection.disconnect();
        }
    }

    private static String read(final InputStream in) throws IOException {
        // getErrorStream can return null, which gives an empty text in the error message.
        if (in == null) {
            return "";
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Copies until read returns -1 at the end; with a non-empty buffer read blocks until at
        // least one byte comes, so it does not return 0 early.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String encode(final String value) throws IOException {
        // A null value becomes an empty field; otherwise "a b&c" turns into "a+b%26c", so & and =
        // inside a value cannot split the form.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private LoginAPIs() {
    }

}
