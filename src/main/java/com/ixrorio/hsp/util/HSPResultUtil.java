/*
 * Shows a failed HSPResult as an alert on the game's activity, with the domain and code on one
 * line, the detail below it, and a single OK button.
 */
package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

/** Shows a failed result to the user. */
public final class HSPResultUtil {
    private HSPResultUtil() {}

    public static void showErrorAlertDialog(HSPResult result) {
        showErrorAlertDialog(result, null);
    }

    public static void showErrorAlertDialog(final HSPResult result, final DialogInterface.OnClickListener listener) {
        // The dialog is built and shown on the UI thread whatever thread calls this. A null
        // listener lets OK just close it.
        UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(ResourceUtil.getActivity())
                .setMessage(result.getDomain() + " " + result.getCode() + "\n" + result.getDetail())
                .setPositiveButton(android.R.string.ok, listener).show());
    }
}
