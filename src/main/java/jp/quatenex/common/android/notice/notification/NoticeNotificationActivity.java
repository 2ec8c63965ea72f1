/*
 * Hosts a notification screen, delegating create, resume, pause, destroy and key handling to
 * NoticeNotificationActivityImpl, which is created in onCreate. Resume, stop and focus changes go
 * to CrashHandler. Unlike the board activity, stop is not passed to the impl.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.linecorp.CrashManager.CrashHandler;

public class NoticeNotificationActivity extends Activity {
    private NoticeNotificationActivityImpl impl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.impl = new NoticeNotificationActivityImpl(this);
        this.impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        CrashHandler.sendEventOnResume();
        super.onResume();
        this.impl.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.impl.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.impl.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the impl consumes the key; otherwise the default handling runs.
        if (this.impl.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        // Back presses skip the impl and use the default behaviour.
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        CrashHandler.sendEventOnStop();
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        CrashHandler.sendEventOnFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
