/*
 * Entry point of the LINE login for one channel. login runs the app-to-app login (OTP, LINE app,
 * access token) and keeps the task where LineAuthCompleteActivity picks it up; the LineAuth of
 * the last login, however it finished, is kept so that logout can revoke it. The static members
 * serve LineAuthCompleteActivity, the logout handler and the activity that takes the result after
 * the process was killed.
 */
package jp.quatenex.line.android.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask;
import jp.quatenex.line.android.sdk.auth.bo.LogoutHandler;
import jp.quatenex.line.android.sdk.auth.bo.RequestAccessTokenTask;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

public class LineAuthManager {

    /**
     * The intent extra that carries the LineAuthFuture key to the activity started after the
     * process was killed.
     */
    private static final String EXTRA_FUTURE_KEY = "jp.quatenex.line.android.sdk.futureKey";

    private static volatile LineAuthManager currentInstance;

    /**
     * The login waiting for the LINE app's answer; LineAuthCompleteActivity takes it and clears it.
     */
    LineA2ALoginTask a2aLoginTask;

    private final String channelId;

    private final String authScheme;

    private Activity activity;

    /**
     * The token of the last login, from LineAuthCompleteActivity, after the process was killed too.
     */
    static volatile LineAuth lineAuth;

    private LogoutHandler handler;

    public LineAuthManager(final Activity activity, final String channelId, final String authScheme) {
        this.activity = activity;
        this.channelId = channelId;
        this.authScheme = authScheme;
        currentInstance = this;
    }

    public static LineAuthManager getCurrentInstance() {
        return currentInstance;
    }

    public void login(final Activity activity, final LoginListener listener) {
        currentInstance = this;
        this.activity = activity;
        a2aLoginTask = new LineA2ALoginTask(activity, listener, channelId, authScheme);
        a2aLoginTask.execute();
    }

    /**
     * Revokes the access token of the last login on the channel server; without one it does
     * nothing.
     */
    public void logout() {
        if (lineAuth == null) {
            return;
        }
        handler = new LogoutHandler(activity, channelId, lineAuth.getAccessToken(), new LogoutListener() {
            @Override
            public void onCancel() {
                Log.d(LineSdkConst.LOG_TAG, "logout canceled");
            }

            @Override
            public void onFail(final AuthException authException) {
                Log.e(LineSdkConst.LOG_TAG, "logout failed", authException);
            }

            @Override
            public void onSuccess() {
                Log.d(LineSdkConst.LOG_TAG, "logout done");
            }
        });
        lineAuth = null;
        handler.execute();
    }

    public static void disposeCurrentInstanceHandler() {
        final LineAuthManager manager = currentInstance;
        if (manager != null) {
            manager.handler = null;
        }
    }

    public static void requestAccessToken(final Context context, final String channelId, final String otp,
            final LineAuthInfo lineAuthInfo, final RequestAccessTokenTask.AccessTokenListener listener) {
        new RequestAccessTokenTask(context, channelId, lineAuthInfo.getRequestToken(), otp, listener,
                LineSdkConfig.isUseProgress()).execute();
    }

    public static Intent createIntentIfKilledProcess(final Context context, final Class<?> activityClass,
            final long key) {
        return new Intent(context, activityClass).putExtra(EXTRA_FUTURE_KEY, key);
    }

    /**
     * Hands the result of the login that LineAuthCompleteActivity resumed after the process was
     * killed to the listener: later, if it is still running (onProcessing tells so), or now.
     */
    public static void setOrExecuteLoginListenerIfKilledProcess(final Intent intent, final LoginListener listener,
            final OnProcessingIfKilledProcessListener processingListener) {
        final long key = intent.getLongExtra(EXTRA_FUTURE_KEY, -1);
        final LineAuthFuture future = LineAuthFuture.getCurrentFuture(key);
        if (future == null) {
            return;
        }
        if (future.setLoginListenerIfProcessing(listener)) {
            processingListener.onProcessing();
            return;
        }
        LineAuthFuture.clearCurrentFuture(key);
        if (future.isSuccess()) {
            listener.onSuccess(future.getLineAuth());
        } else if (future.isFailed()) {
            listener.onFail(future.getAuthException());
        } else if (future.isCanceled()) {
            listener.onCancel();
        }
    }

}
