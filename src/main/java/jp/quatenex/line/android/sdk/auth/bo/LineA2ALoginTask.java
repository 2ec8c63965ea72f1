/*
 * The app-to-app login: after the OTP, the request token comes from the LINE app, which is started
 * here and answers through LineAuthCompleteActivity. That activity takes this task from
 * LineAuthManager and asks for the access token with the values read through the getters.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.LoginStep;

public class LineA2ALoginTask extends LineLoginTask {

    private final String authScheme;

    public LineA2ALoginTask(final Activity activity, final LoginListener listener, final String channelId,
            final String authScheme) {
        super(activity, listener, channelId);
        this.authScheme = authScheme;
    }

    @Override
    protected void acquireRequestToken() {
        super.acquireRequestToken();
        try {
            LineConnector.startLine(activity, authScheme, channelId, otpData.getOtpId(), otpData.getOtp(), listener);
        } catch (final Exception e) {
            LOG.debug("[LineA2ALoginTask] (2) RequestToken : failed to start LINE", e);
            LoginListenerHelper.notifyLoginFailed(listener, new AuthException(AuthException.Type.INTERNAL_ERROR, e),
                    LoginStep.REQUEST_TOKEN_LINE, otpData.getOtpId());
        }
    }

    public Context getContext() {
        return activity;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getOtp() {
        return otpData == null ? null : otpData.getOtp();
    }

    public LoginListener getLoginListener() {
        return listener;
    }

}
