/*
 * Shows one notice text, read from the intent's extra, as the whole screen of the Activity given
 * to the constructor, and finishes that Activity on BACK; only onCreate and onKeyDown do anything.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/** The notice popup: shows the notice text given as the intent's extra {@link #EXTRA_MESSAGE}; BACK closes it. */
public class NoticeNotificationActivityImpl {
    public static final String EXTRA_MESSAGE = "message";

    private final Activity activity;

    public NoticeNotificationActivityImpl(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        TextView message = new TextView(activity);
        message.setText(activity.getIntent().getStringExtra(EXTRA_MESSAGE));
        activity.setContentView(message);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return true;
        }
        // Any other key returns false, so the caller can let it take its usual path.
        return false;
    }
}
