/*
 * Adapts the outcome of an access token request to a LoginListener. A failure is logged and
 * reported through LoginListenerHelper, tagged with the ACCESS_TOKEN step. A success passes the
 * LineAuth on unchanged.
 */
package jp.quatenex.line.android.sdk.auth;

import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.bo.LoginListenerHelper;
import jp.quatenex.line.android.sdk.auth.bo.RequestAccessTokenTask;

/**
 * {@link RequestAccessTokenTask.AccessTokenListener} を実装しています。
 * <p>
 * 結果を {@link LoginListener} にコールバックします。
 * </p>
 */
public class AccessTokenListenerForLonginListener implements RequestAccessTokenTask.AccessTokenListener {

    private final LoginListener loginListener;

    public AccessTokenListenerForLonginListener(final LoginListener listener) {
        loginListener = listener;
    }

    /**
     * Logging happens only when the LineSDK tag is loggable at DEBUG, so release builds normally
     * skip the string work.
     */
    @Override
    public void onFail(final AuthException exception) {
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            Log.d(LineSdkConst.LOG_TAG, "[LineLoginTask] (3) AccessToken : fail", exception);
        }
        LoginListenerHelper.notifyLoginFailed(loginListener, exception, LoginStep.ACCESS_TOKEN, null);
    }

    @Override
    public void onSuccess(final LineAuth lineAuth) {
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            Log.d(LineSdkConst.LOG_TAG, "[LineLoginTask] (3) AccessToken : success");
        }
        // Subclasses such as LineAuthCompleteActivity.RequestAccessTokenListener call this first,
        // then do their own cleanup.
        LoginListenerHelper.notifyLoginSuccess(loginListener, lineAuth);
    }

}
