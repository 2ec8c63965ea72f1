/*
 * Builds the welcome text from the signed-in member number on the calling thread, then shows it as
 * a short toast on the UI thread.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.ui.UiThreadUtil;

/** The welcome toast after a login. */
final class BridgeToast {
    private BridgeToast() {}

    static void showToast(final Activity activity) {
        final String text = "Welcome! (" + HSPSilosService.getMemberNo() + ")";
        UiThreadUtil.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
}
