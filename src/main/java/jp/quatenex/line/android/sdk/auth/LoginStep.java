/*
 * The three steps of a login, numbered as the logs count them: (1) OTP, (2) request token from
 * LINE, (3) access token. The code goes into the default error message of a failure.
 */
package jp.quatenex.line.android.sdk.auth;

public enum LoginStep {
    OTP(1),
    REQUEST_TOKEN_LINE(2),
    ACCESS_TOKEN(3);

    public final int code;

    LoginStep(final int code) {
        this.code = code;
    }
}
