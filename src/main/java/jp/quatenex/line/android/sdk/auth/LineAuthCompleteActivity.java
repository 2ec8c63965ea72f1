/*
 * Receives the LINE app's login result and carries the login on to the access token request.
 * onCreate first hands the intent to LineConnector.getAndSaveLineAuthInfo, then looks for a
 * pending login in the current LineAuthManager's a2aLoginTask. If there is none, as after the
 * process was killed, it rebuilds the channel id, one-time password and listener from preferences
 * saved before LINE started. It does so only when the saved otp id matches the result's. The
 * result is then reported, the token is requested only on success, and the activity always
 * finishes inside onCreate.
 */
package jp.quatenex.line.android.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask;
import jp.quatenex.line.android.sdk.auth.bo.LineConnector;
import jp.quatenex.line.android.sdk.auth.bo.LoginListenerHelper;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

/**
 * LINEからの認証結果を受け取るActivityです。
 * <p>
 * LINEの認証結果を保存し、access tokenの取得およびコールバックを行います。
 * </p>
 * <p>
 * {@link LineAuthManager}のログイン処理が見つからない場合は、保存済みの情報と
 * {@link LoginListenerIfKilledProcess}を使用してログイン結果を受け取ります。
 * </p>
 */
public class LineAuthCompleteActivity extends Activity {

    /**
     * Used when the original login's listener is gone with the process. onStart creates a
     * LineAuthFuture keyed by the current time and passes that key to
     * LineAuthManager.createIntentIfKilledProcess before starting the app's chosen activity. The
     * other callbacks complete that future and drop the reference.
     */
    private static final class DefaultLoginListenerIfKilledProcess implements LoginListenerIfKilledProcess {

        private LineAuthFuture lineAuthFuture;

        private final String activityClassName;

        private DefaultLoginListenerIfKilledProcess(final String activityClassName) {
            this.activityClassName = activityClassName;
        }

        @Override
        public void onCancel() {
            // Relies on the future created in onStart; after completing it, the reference is
            // dropped.
            lineAuthFuture.setCanceled();
            lineAuthFuture = null;
        }

        @Override
        public void onFail(final AuthException exception) {
            lineAuthFuture.setAuthException(exception);
            lineAuthFuture = null;
        }

        @Override
        public void onStart(final LineAuthCompleteActivity activity) {
            final long currentTime = System.currentTimeMillis();
            // The same timestamp serves as the future's key and is handed to the intent, tying the
            // relaunched activity to this future.
            lineAuthFuture = LineAuthFuture.newLineAuthFuture(currentTime);
            try {
                final Intent intent =
                        LineAuthManager.createIntentIfKilledProcess(activity,
                                Class.forName(activityClassName), currentTime);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
                // target in the task, instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } catch (final ClassNotFoundException e) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.w(LineSdkConst.LOG_TAG, "activity is not found.(" + activityClassName + ")", e);
                }
            } catch (final Exception e) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.w(LineSdkConst.LOG_TAG, "failed startActivity.(" + activityClassName + ")", e);
                }
            }
        }

        @Override
        public void onSuccess(final LineAuth lineAuth) {
            lineAuthFuture.setLineAuth(lineAuth);
            lineAuthFuture = null;
        }

    }

    /**
     * プロセス破棄後に起動するActivityのクラス名を指定するactivityのmeta-dataの名前です。
     */
    private static final String META_DATA_NAME_ACTIVITY_IF_KILLED_PS = "jp.quatenex.line.android.sdk.ActivityIfKilledProcess";

    /**
     * Keeps the token for LineAuthManager's logout and clears the information saved before LINE
     * started, but only after a successful token request; a failure leaves it in place.
     */
    private static final class RequestAccessTokenListener extends AccessTokenListenerForLonginListener {

        private final Context context;

        public RequestAccessTokenListener(final Context applicationContext, final LoginListener listener) {
            super(listener);
            context = applicationContext;
        }

        @Override
        public void onSuccess(final LineAuth lineAuth) {
            LineAuthManager.lineAuth = lineAuth;
            super.onSuccess(lineAuth);
            LineConnector.clearSavedInfo(context);
        }

    }

    /**
     * activityのmeta-dataから、指定されたActivityのクラス名を取得する
     * 
     * @return 取得できない場合はnull
     */
    private final String getActivityClassNameIfKilledProcessFromMetaData() {
        // Reads the class name from this activity's meta-data. A value beginning with "." gets the
        // package name prefixed, e.g. ".Main" in package "a.b" becomes "a.b.Main". Any exception,
        // including a lookup failure, leads to null.
        try {
            final ActivityInfo info =
                    getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String classname = info.metaData.getString(META_DATA_NAME_ACTIVITY_IF_KILLED_PS);
                if (classname != null) {
                    if (classname.startsWith(".")) {
                        classname = getPackageName() + classname;
                    }
                    return classname;
                }
            }
        } catch (final Exception e) {
            if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                Log.d(LineSdkConst.LOG_TAG, "failed getActivityClassNameIfKilledProcessFromMetaData()", e);
            }
        }
        return null;
    }

    /**
     * {@link LoginListenerIfKilledProcess}のインスタンスを生成します。
     * 
     * @param activity
     *            呼び出し元のActivity
     * @param activityClassName
     *            起動対象のActivityのクラス名
     * @return 生成したインスタンス
     */
    protected LoginListenerIfKilledProcess createLoginListenerIfKilledProcess(final Activity activity,
                    final String activityClassName) {
        // Subclasses may override this to supply their own listener or return null. A null result
        // makes onCreate skip the restored login entirely.
        return new DefaultLoginListenerIfKilledProcess(activityClassName);
    }

    /**
     * LINEから受け取った認証情報の保存後に呼ばれるメソッドです。
     */
    protected void onSavedLineAuthInfo() {

    }

    /**
     * @return access tokenの取得に進まない場合はtrue
     */
    private final boolean notifyReceiveResultFromLine(final LineAuthInfo lineAuthInfo, final LoginListener listener) {
        // Every result first goes to LoginListenerHelper.notifyReceiveResultFromLine. Then SUCCESS
        // returns false so the caller goes on to request the token, and CANCEL reports a cancel.
        // Any other result reports a failure with lineAuthInfo's exception at the
        // REQUEST_TOKEN_LINE step.
        boolean failed = true;
        LoginListenerHelper.notifyReceiveResultFromLine(listener, lineAuthInfo);
        switch (lineAuthInfo.getA2ALoginResult()) {
            case SUCCESS:
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.v(LineSdkConst.LOG_TAG, "[LineA2ALoginTask] onLineAuthResult() : " + lineAuthInfo);
                }
                failed = false;
                break;
            case CANCEL:
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.e(LineSdkConst.LOG_TAG, "onLineAuthResult [CANCELLED] " + lineAuthInfo);
                }
                LoginListenerHelper.notifyLoginCanceled(listener);
                break;
            default:
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.e(LineSdkConst.LOG_TAG, "onLineAuthResult [CANCELLED] " + lineAuthInfo);
                }
                LoginListenerHelper.notifyLoginFailed(listener, lineAuthInfo.getAuthException(),
                        LoginStep.REQUEST_TOKEN_LINE, null);
                break;
        }
        return failed;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate()");
        }

        // The result is taken from the intent before anything else, and onSavedLineAuthInfo runs
        // right after, whether or not a pending login is found.
        final LineAuthInfo lineAuthInfo = LineConnector.getAndSaveLineAuthInfo(this, getIntent());
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate() : saved LineAuthInfo.");
        }

        this.onSavedLineAuthInfo();
        Context context = null;
        String savedChannelId = null;
        String savedOtp = null;
        LoginListener listener = null;
        final LineAuthManager manager = LineAuthManager.getCurrentInstance();
        if (manager != null) {
            final LineA2ALoginTask task = manager.a2aLoginTask;
            if (task != null) {
                // The task is taken out of the manager, so a later launch of this activity cannot
                // resume the same login a second time.
                manager.a2aLoginTask = null;
                context = task.getContext();
                savedChannelId = task.getChannelId();
                savedOtp = task.getOtp();
                listener = task.getLoginListener();
            }
        }
        LoginListenerIfKilledProcess killedProcessListener = null;
        if (listener == null) {
            // 実行中のログイン処理がない場合は、LINE起動前に保存した情報から復元する
            final SharedPreferences sp = LineConnector.getSavedInfoPreStartLine(this);
            // Saved SDK settings are restored only if no LineSdkConfig setter has been called in
            // this process yet. This keeps settings made after a restart from being overwritten.
            if (!LineSdkConfig.isUpdatedConfig()) {
                LineConnector.restoreSdkConfig(sp);
            }
            final String savedOtpId = LineConnector.getSavedOtpId(sp);
            if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate() : savedOtpId = " + savedOtpId
                        + ", otpIdFromLine = " + lineAuthInfo.getOtpId());
            }
            // A missing saved id, or one that differs from the id in the result, drops the result
            // without notifying any listener.
            if (savedOtpId != null && savedOtpId.equals(lineAuthInfo.getOtpId())) {
                final String classnameFromMetaData = getActivityClassNameIfKilledProcessFromMetaData();
                // A class name from this activity's meta-data takes precedence over the one saved
                // before LINE started.
                killedProcessListener =
                        createLoginListenerIfKilledProcess(this, classnameFromMetaData == null ? LineConnector
                                .getSavedActivityClassName(sp) : classnameFromMetaData);
                if (killedProcessListener != null) {
                    // The application context is used because this activity finishes at the end of
                    // onCreate.
                    context = getApplicationContext();
                    savedChannelId = LineConnector.getSavedChannelId(sp);
                    savedOtp = LineConnector.getSavedOtp(sp);
                    listener = killedProcessListener;
                }
            }
        }
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            // The otp is masked as *** in the log; only whether it is null can be seen.
            Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate() : data = " + getIntent().getDataString()
                    + ", channelId = " + savedChannelId + ", otp = " + (savedOtp == null ? null : "***"));
        }
        if (listener != null) {
            if (killedProcessListener != null) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate() : killedProcess = true");
                }
                try {
                    // A failure in onStart is logged and does not stop the result from being
                    // reported below.
                    killedProcessListener.onStart(this);
                } catch (final Exception e) {
                    if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                        Log.v(LineSdkConst.LOG_TAG,
                                        "LineAuthCompleteActivity#onCreate() : failed LoginListenerIfKilledProcess.onStart() : ",
                                        e);
                    }
                }
            }

            if (!notifyReceiveResultFromLine(lineAuthInfo, listener)) {
                if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
                    Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#onCreate() : start requestAccessToken");
                }
                // The token listener wraps whichever listener was found above, so the token
                // request's outcome reaches that same listener.
                LineAuthManager.requestAccessToken(context, savedChannelId, savedOtp, lineAuthInfo,
                                new RequestAccessTokenListener(getApplication(), listener));
            }
        }
        if (Log.isLoggable(LineSdkConst.LOG_TAG, Log.DEBUG)) {
            Log.d(LineSdkConst.LOG_TAG, "LineAuthCompleteActivity#finish()");
        }

        // The activity finishes on every path, including when no listener was found; the token
        // request does not depend on it staying open.
        finish();
    }

    /**
     * プロセス破棄後にLINEから認証結果を受け取るための{@link LoginListener}です。
     * <p>
     * 保存済みの情報からログイン処理を再開する際に{@link #onStart(LineAuthCompleteActivity)}が呼ばれます。
     * </p>
     */
    public interface LoginListenerIfKilledProcess extends LoginListener {
        /**
         * Called once from onCreate, before the LINE result is reported, so the listener can
         * prepare, e.g. by relaunching the app's own screen.
         */
        void onStart(LineAuthCompleteActivity activity);
    }

}
