/*
 * Requests an OTP for a channel in doInBackground and hands the OTPData, or an AuthException, to
 * an OtpListener from onPostExecute. It uses the same handoff through fields as the access-token
 * task. Whether progress is shown is fixed by the SDK config at the moment the task is
 * constructed.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.content.Context;

import java.io.IOException;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.api.LoginAPIs;
import jp.quatenex.line.android.sdk.auth.model.OTPData;
import jp.quatenex.line.android.sdk.commons.LogObject;

/**
 * OTP処理を担当します.
 * 
 * 
 */
public final class RequestOtpTask extends SimpleProgressAsyncTask {

    private static final LogObject LOG = LineSdkConst.LOG;

    /**
     * OTP取得リスナ.
     * 
     * 
     */
    public interface OtpListener {

        /**
         * OTPを取得するのに失敗したら、呼ばれます.
         * 
         * @param e
         *            例外
         */
        void onFail(AuthException e);

        /**
         * OTPを取得できたら、呼ばれます.
         * 
         * @param otpData
         *            OTP
         */
        void onSuccess(OTPData otpData);
    }

    ;

    private final String channelId;
    private final OtpListener listener;

    // OTPのリクエストが失敗した時の例外格納用
    AuthException ae;

    // OTPのリクエストが成功した時のレスポンス格納用
    OTPData otpData;

    public RequestOtpTask(Context context, String channelId, OtpListener listener) {
        // The progress flag is read once, here, so later config changes do not affect a task that
        // has already been built.
        super(context , LineSdkConfig.isUseProgress() );
        this.channelId = channelId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        try {
            otpData = LoginAPIs.requestOTP(channelId);
            return true;

        } catch (IOException e) {
            LOG.error("requestOTP IOException", e);
            // An IOException maps to NETWORK_ERROR and anything else to INTERNAL_ERROR, each
            // keeping its cause for the listener.
            ae = new AuthException(AuthException.Type.NETWORK_ERROR, e);

        } catch (Exception e) {
            LOG.error("requestOTP Exception", e);
            ae = new AuthException(AuthException.Type.INTERNAL_ERROR, e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // A null result is treated as failure instead of being unboxed.
        if (result != null && result) {

            listener.onSuccess(otpData);

        } else {

            // A fallback INTERNAL_ERROR ensures the listener's onFail never receives null.
            if (ae == null) {
                ae = new AuthException(AuthException.Type.INTERNAL_ERROR);
            }

            listener.onFail(ae);
        }
    }

}
