/*
 * The LINE app's answer to an app-to-app login, read from the query of the URI it opens
 * (<authScheme>://authorize?status=...&requestToken=...&otpId=...), or rebuilt from saved values.
 * The status is "success", "cancel", or anything else for a failure.
 */
package jp.quatenex.line.android.sdk.auth.model;

import android.net.Uri;

import jp.quatenex.line.android.sdk.auth.AuthException;

public final class LineAuthInfo {

    public enum A2ALoginResult {
        SUCCESS,
        CANCEL,
        FAIL
    }

    private final String status;

    private final String requestToken;

    private final String otpId;

    public LineAuthInfo(final Uri uri) {
        this(uri.getQueryParameter("status"), uri.getQueryParameter("requestToken"), uri.getQueryParameter("otpId"));
    }

    public LineAuthInfo(final String status, final String reqToken, final String otpId) {
        this.status = status;
        this.requestToken = reqToken;
        this.otpId = otpId;
    }

    public String getStatus() {
        return status;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public String getOtpId() {
        return otpId;
    }

    public A2ALoginResult getA2ALoginResult() {
        if ("success".equals(status)) {
            return A2ALoginResult.SUCCESS;
        }
        return "cancel".equals(status) ? A2ALoginResult.CANCEL : A2ALoginResult.FAIL;
    }

    /**
     * @return the failure to report, or null when LINE did not fail
     */
    public AuthException getAuthException() {
        if (getA2ALoginResult() != A2ALoginResult.FAIL) {
            return null;
        }
        return new AuthException(AuthException.Type.LINE_AUTH_FAIL, "LINE answered status=" + status);
    }

    @Override
    public String toString() {
        return "LineAuthInfo{status=" + status + ", requestToken=" + (requestToken == null ? null : "***")
                + ", otpId=" + otpId + "}";
    }

}
