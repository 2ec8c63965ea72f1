/*
 * An AsyncTask for one server call that shows a loading dialog while it runs, when asked to and
 * when it runs for an Activity (the killed-process path passes the application context and gets
 * none). Subclasses do the call in doInBackground and call super.onPostExecute first.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import jp.quatenex.line.android.sdk.auth.util.ResourceLanguage;

public abstract class SimpleProgressAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    private final boolean useProgress;

    private ProgressDialog progressDialog;

    protected SimpleProgressAsyncTask(final Context context, final boolean useProgress) {
        this.context = context;
        this.useProgress = useProgress;
    }

    @Override
    protected void onPreExecute() {
        if (useProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, ResourceLanguage.getString("linesdk_loading"), true, false);
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
