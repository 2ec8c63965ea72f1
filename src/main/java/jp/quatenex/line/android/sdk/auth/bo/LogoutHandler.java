/*
 * Logs the user out on a background thread started by execute(), optionally wrapping the call in a
 * progress dialog. It then reports success, or an AuthException, to the LogoutListener on the
 * activity's UI thread and releases the handler held by LineAuthManager.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;

import java.io.IOException;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuthManager;
import jp.quatenex.line.android.sdk.auth.LogoutListener;
import jp.quatenex.line.android.sdk.auth.api.LoginAPIs;

/**
 * ログアウト処理を担当します.
 * 
 * 
 */
public class LogoutHandler extends Handler {

    private final String accessToken;
    private final LogoutListener listener;
    /**
     * Written on the worker thread before the UI runnable is posted, and read only inside that
     * runnable.
     */
    private AuthException ae = null;

    public LogoutHandler(Activity activity, String channelId, String accessToken, LogoutListener listener) {
        super(activity, channelId);

        this.listener = listener;
        this.accessToken = accessToken;
    }

    /**
     * ログアウト処理の実行.
     * 
     * このメソッドはバックグラウンドスレッドから呼ばれ、結果はUIスレッドでリスナに通知されます.
     */
    public void run() {

        if (LineSdkConfig.isUseProgress()) {
            // ダイアログの表示
            showLoadingDialog();
        }

        try {
            // ログアウト
            LoginAPIs.logout(activity, accessToken);
        } catch (IOException e) {
            // An IOException becomes NETWORK_ERROR and any other exception becomes INTERNAL_ERROR;
            // only the message is kept.
            ae = new AuthException(AuthException.Type.NETWORK_ERROR, e
                    .getMessage());
        } catch (Exception e) {
            ae = new AuthException(AuthException.Type.INTERNAL_ERROR, e
                    .getMessage());
        } finally {
            // Placed in finally so the dialog is dismissed on both success and failure.
            if (LineSdkConfig.isUseProgress()) {
                // ダイアログの開放
                dissmissLoadingDialog();
            }
        }

        // The callback is posted rather than run here, so listener methods run on the UI thread.
        // The disposal below happens right after posting and may run before the callback does.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // コールバックを呼ぶ
                if (ae == null) {
                    listener.onSuccess();
                } else {
                    listener.onFail(ae);
                }
            }
        });

        // LineAuthManagerが持つHandlerを破棄
        LineAuthManager.disposeCurrentInstanceHandler();
    }
}
