/*
 * Forwards login events to a LoginListener and catches any exception the listener throws, so a
 * throwing callback does not propagate into the SDK code that called the helper. Such exceptions
 * are logged only when debug logging is enabled for the "LineSDK" tag. The success, failure and
 * cancel methods skip a null listener. The hooks around launching the external app fire only for
 * an A2ALoginListener, which also excludes null. notifyLoginFailed additionally sets a default
 * error message that carries the failing step's code.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.content.Intent;
import android.util.Log;

import jp.quatenex.line.android.sdk.auth.A2ALoginListener;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.LoginStep;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;
import jp.quatenex.line.android.sdk.auth.util.ResourceLanguage;
import jp.quatenex.line.android.sdk.commons.StringUtils;

public final class LoginListenerHelper {

    private LoginListenerHelper() {
        // Utility class
    }

    /**
     * The listener's onCancel is called at most once here, and whatever it throws is caught rather
     * than passed back to the caller.
     */
    public static final void notifyLoginCanceled(LoginListener listener) {
        if (listener == null) {
            return;
        }

        try {
            listener.onCancel();
        } catch (Exception e) {
            if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                Log.d("LineSDK",
                        "failed LoginListener#onCancel()", e);
            }
        }
    }

    public static final void notifyLoginFailed(LoginListener listener,
            AuthException ae, LoginStep step, String otpId) {
        if (listener == null) {
            return;
        }

        if (ae != null) {
            // For a step whose code is 1 and an otpId of "x", the suffix is " (1:x)". When
            // StringUtils.isNotEmpty(otpId) is false, only " (1)" is appended.
            String otpIdMSg = (StringUtils.isNotEmpty(otpId)
                    ? String.format(" (%d:%s)", step.code, otpId)
                    : String.format(" (%d)", step.code));
            // The localized "linesdk_err_login_fail" text plus the suffix goes to
            // setDefaultErrorMessage. A null ae skips this step but is still passed to onFail.
            ae.setDefaultErrorMessage(ResourceLanguage
                    .getString("linesdk_err_login_fail") + otpIdMSg);
        }

        try {
            listener.onFail(ae);
        } catch (Exception e) {
            if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                Log.d("LineSDK",
                        "failed LoginListener#onFail()", e);
            }
        }
    }

    public static final void notifyLoginSuccess(LoginListener listener,
            LineAuth lineAuth) {
        if (listener == null) {
            return;
        }

        try {
            listener.onSuccess(lineAuth);
        } catch (Exception e) {
            if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                Log.d("LineSDK", 
                        "failed LoginListener#onSuccess()", e);
            }
        }
    }

    public static final void notifyPostStartLine(LoginListener listener) {
        // instanceof is false for null, so no separate null check is needed; the same holds for
        // the other A2A hooks.
        if (listener instanceof A2ALoginListener) {
            try {
                ((A2ALoginListener) listener).onPostStartLine();
            } catch (Exception e) {
                if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                    Log.d("LineSDK",
                            "failed A2ALoginListener#onPostStartLine()", e);
                }
            }
        }
    }

    public static final void notifyPreStartLine(LoginListener listener,
            Intent intent) {
        if (listener instanceof A2ALoginListener) {
            try {
                ((A2ALoginListener) listener).onPreStartLine(intent);
            } catch (Exception e) {
                if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                    Log.d("LineSDK",
                            "failed A2ALoginListener#onPreStartLine()", e);
                }
            }
        }
    }

    public static final void notifyReceiveResultFromLine(
            LoginListener listener, LineAuthInfo lineAuthInfo) {
        // Delivers the parsed result from the external app to A2A listeners; plain LoginListeners
        // are not called at all.
        if (listener instanceof A2ALoginListener) {
            try {
                ((A2ALoginListener) listener)
                        .onReceiveResultFromLine(lineAuthInfo);
            } catch (Exception e) {
                if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                    Log.d("LineSDK",
                            "failed A2ALoginListener#onPostStartLine()", e);
                }
            }
        }
    }
}
