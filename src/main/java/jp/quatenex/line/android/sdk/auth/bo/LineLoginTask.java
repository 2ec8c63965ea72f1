/*
 * Drives a three-step login: fetch an OTP, obtain a request token, then exchange it for an access
 * token, reporting the outcome to a LoginListener. execute() starts step 1. The OTP callback
 * stores otpData and calls acquireRequestToken(), which a subclass overrides to get the token, set
 * requestToken and call exchangeForAccessToken(). Each step runs as an async task whose callback
 * triggers the next, and a failure is reported with the LoginStep where it happened.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.LoginStep;
import jp.quatenex.line.android.sdk.auth.model.OTPData;
import jp.quatenex.line.android.sdk.commons.LogObject;

public abstract class LineLoginTask {
    protected static final LogObject LOG = LineSdkConst.LOG;

    protected final Activity activity;
    protected final LoginListener listener;
    protected final String channelId;

    protected String requestToken;
    protected OTPData otpData;

    protected LineLoginTask(Activity activity, LoginListener listener,
            String channelId) {
        this.activity = activity;
        this.listener = listener;
        this.channelId = channelId;
    }

    private final class AccessTokenListenerImpl implements
            RequestAccessTokenTask.AccessTokenListener {

        @Override
        public void onFail(AuthException ae) {
            LOG.debug("[LineLoginTask] (3) AccessToken : fail", ae);
            // A null otpId means the failure message carries only the step code.
            LoginListenerHelper.notifyLoginFailed(listener, ae, LoginStep.ACCESS_TOKEN, null);
        }

        @Override
        public void onSuccess(LineAuth lineAuth) {
            LOG.verbose("[LineLoginTask] (3) AccessToken : success");

            LoginListenerHelper.notifyLoginSuccess(listener, lineAuth);
        }
    }

    private final class OtpListenerImpl implements RequestOtpTask.OtpListener {

        @Override
        public void onFail(AuthException ae) {
            LOG.debug("[LineLoginTask] (1) OTP : fail", ae);
            LoginListenerHelper.notifyLoginFailed(listener, ae, LoginStep.OTP, null);
        }

        @Override
        public void onSuccess(OTPData otpData) {
            LOG.verbose("[LineLoginTask] (1) OTP : success" + " : "
                    + otpData);

            // Stored before step 2 because exchangeForAccessToken reads the OTP from this field.
            LineLoginTask.this.otpData = otpData;

            acquireRequestToken();
        }

    }

    /**
     * STEP1 : OTPの取得.
     * 
     */
    protected final void issueOTP() {
        // This check only feeds the log line below; it does not change the flow.
        boolean a2aLogin = (this instanceof LineA2ALoginTask);

        if (Log.isLoggable("LineSDK", Log.VERBOSE)) {
            LOG.verbose("[LineLoginTask] (1) OTP : start(a2aLogin="
                    + a2aLogin + ")");
        }

        new RequestOtpTask(activity, channelId, new OtpListenerImpl()).execute();
    }

    /**
     * STEP2 : request tokenの取得.
     * 
     * 継承先の処理へ. リクエストトークンを取得できたら、{@link #exchangeForAccessToken()}を呼ぶこと.
     * 
     */
    protected void acquireRequestToken() {
        // The base version only logs. An override must set requestToken and then call
        // exchangeForAccessToken, or no success or failure ever reaches the listener.
        LOG.verbose("[LineLoginTask] (2) RequestToken : start");
    }

    /**
     * STEP3 : AccessTokenを取得.
     * 
     */
    protected final void exchangeForAccessToken() {
        LOG.verbose("[LineLoginTask] (3) AccessToken : start");

        // If step 1 never succeeded, otpData is null and the method returns without notifying the
        // listener.
        if (activity == null || otpData == null) {
            LOG.verbose("[LineLoginTask] (3) activity or otpData null");
            return;
        }

        // requestToken is passed as it is currently set. Progress display follows the global
        // config at this moment.
        new RequestAccessTokenTask(activity, channelId, requestToken,
                otpData.getOtp(), new AccessTokenListenerImpl(), LineSdkConfig.isUseProgress()).execute((Void) null);
    }

    public final void execute() {

        LOG.verbose("[LineLoginTask] execute() : channelId = " + channelId);

        // step1へ
        issueOTP();
    }

}
