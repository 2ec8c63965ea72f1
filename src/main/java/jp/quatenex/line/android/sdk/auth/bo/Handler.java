/*
 * Runs a subclass's work on a new background thread through execute(), while a private helper
 * shows and dismisses one progress dialog for the activity, or for its parent when it has one.
 * Subclasses implement run() and call showLoadingDialog() and dissmissLoadingDialog() from that
 * worker thread. Both calls only post a Runnable, so the dialog actually changes later, on the
 * activity's UI thread. The helper's dialog field is guarded by the helper's own monitor, so a
 * show racing a dismiss still leaves at most one dialog open.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.app.ProgressDialog;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.LineSdkConst;
import jp.quatenex.line.android.sdk.auth.util.ResourceLanguage;
import jp.quatenex.line.android.sdk.commons.LogObject;

public abstract class Handler implements Runnable {
    private static final LogObject LOG = LineSdkConst.LOG;

    /**
     * There is one helper per handler, so each handler owns at most one dialog at a time.
     */
    private final DialogHelper dialogHelper = new DialogHelper();

    /**
     * Read from the worker thread and from UI-thread runnables; volatile makes any later write to
     * it visible to those threads.
     */
    protected volatile Activity activity;
    protected final String channelId;

    /**
     * コンストラクタ.
     * 
     * @param activity activity
     * @param channelId channel ID
     */
    protected Handler(Activity activity, String channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    /**
     * ローディングダイアログを閉じます.
     * 
     * activityのthreadで実行されます.
     */
    protected void dissmissLoadingDialog() {
        dialogHelper.dissmissLoadingDialog();
    }

    /**
     * 実行します.
     * 
     */
    public final void execute() {
        // Each call starts a fresh thread running this object's run(), so calling execute() twice
        // runs the work twice, concurrently.
        new Thread(this).start();
    }

    /**
     * ローディングダイアログを表示します.
     * 
     * activityのthreadで実行されます.
     */
    protected void showLoadingDialog() {
        dialogHelper.showLoadingDialog();
    }

    /**
     * ダイアログを管理します.
     * 
     */
    private class DialogHelper {
        /**
         * Only touched while holding the helper's monitor; null means no dialog is currently open.
         */
        private ProgressDialog loadingDialog;

        /**
         * ダイアログが有効か確認します.
         * 
         * @return 有効ならtrue、無効ならfalse
         */
        private boolean checkDialog() {
            return this.loadingDialog != null;
        }

        /**
         * ローディングダイアログを閉じます.
         */
        private void dissmissLoadingDialog() {
            if (LineSdkConfig.isDebug()) {
                LOG.verbose("[DialogHelper] dismissLoadingDialog() : handler=" + Handler.this);
            }

            // The dismissal goes to the same top-level activity that showLoadingDialog used, so it
            // reaches the dialog's own UI thread.
            Activity activity = getTopActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        boolean ok = false;
                        synchronized (DialogHelper.this) {
                            ok = checkDialog();
                        }

                        if (ok) {
                            // The field is checked again under this second lock because a show may
                            // run between the two synchronized blocks. Setting it to null
                            // afterwards lets the next show start fresh.
                            synchronized (DialogHelper.this) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                            }
                        }
                    }
                });
            }
        }

        /**
         * トップレベルのactivityインスタンスを返却します.
         * 
         * @return activity
         */
        private Activity getTopActivity() {
            Activity activity = Handler.this.activity;

            // 親activityがあれば親を返却する
            if (activity.getParent() != null) {
                // Only one level is climbed. Show and dismiss both use this outer activity, so
                // they always address the same window.
                activity = activity.getParent();
            }
            return activity;
        }

        /**
         * ローディングダイアログを表示します.
         * 
         */
        private void showLoadingDialog() {
            if (LineSdkConfig.isDebug()) {
                LOG.verbose("[DialogHelper] showLoadingDialog() : handler=" + Handler.this);
            }

            Activity activity = getTopActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (DialogHelper.this) {
                            // Dismissing any existing dialog first keeps dialogs from stacking:
                            // two shows in a row leave only the second one open.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            // The two true arguments make the dialog indeterminate and cancelable.
                            // No cancel listener is set, so the handler is not told when the user
                            // closes the dialog.
                            loadingDialog = ProgressDialog.show(activity, null,
                                    ResourceLanguage.getString("linesdk_loading"), true, true);
                        }
                    }
                });
            }
        }
    }
}
