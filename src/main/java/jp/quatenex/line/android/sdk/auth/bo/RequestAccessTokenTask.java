/*
 * Exchanges a request token and an OTP for a LineAuth in doInBackground, then reports the result
 * to an AccessTokenListener from onPostExecute. doInBackground records either the result or an
 * AuthException in fields that onPostExecute reads afterwards. Every failure path ends with onFail
 * receiving a non-null exception.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.content.Context;

import java.io.IOException;

import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.api.LoginAPIs;
import jp.quatenex.line.android.sdk.commons.LogObject;

/**
 * アクセストークンを取得します.
 * 
 * 
 */
public class RequestAccessTokenTask extends SimpleProgressAsyncTask {
    private static final LogObject LOG = LineSdkConst.LOG;

    private final String channelId;
    private final String requestToken;
    private final String otp;
    private final AccessTokenListener listener;

    /**
     * These package-private fields hand results from doInBackground to onPostExecute.
     */
    LineAuth lineAuth;
    // エラーハンドリング用
    AuthException ae = null;

    public RequestAccessTokenTask(Context context, String channelId,
            String requestToken, String otp, AccessTokenListener listener
            , boolean useProgress ) {
        super(context , useProgress );
        this.channelId = channelId;
        this.requestToken = requestToken;
        this.otp = otp;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            lineAuth = LoginAPIs.requestAccessToken(channelId, requestToken,
                    otp);
            return true;

        } catch (IOException e) {
            LOG.error("requestAccessToken IOException", e);
            // An IOException maps to NETWORK_ERROR and any other exception to INTERNAL_ERROR; both
            // keep the original cause.
            ae = new AuthException(AuthException.Type.NETWORK_ERROR, e);

        } catch (Exception e) {
            LOG.error("requestAccessToken Exception", e);
            ae = new AuthException(AuthException.Type.INTERNAL_ERROR, e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The base class's post-execute handling runs before the listener is called.
        super.onPostExecute(result);

        // Checking for null before unboxing avoids a NullPointerException; a null result counts as
        // failure.
        if (result != null && result) {

            listener.onSuccess(lineAuth);

        } else {

            // Guarantees onFail never receives null, for example when the result is false or null
            // without ae having been set.
            if (ae == null) {
                ae = new AuthException(AuthException.Type.INTERNAL_ERROR);
            }

            listener.onFail(ae);

        }
    }

    public interface AccessTokenListener {

        /**
         * アクセストークンのリクエストが成功したら、呼ばれます.
         * 
         * @param auth
         *            LineAuthインスタンス
         */
        void onSuccess(LineAuth auth);

        /**
         * アクセストークンのリクエストが失敗したら、呼ばれます.
         * 
         * @param e
         *            例外
         */
        void onFail(AuthException e);

    }

}
