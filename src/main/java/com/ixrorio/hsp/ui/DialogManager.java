/*
 * Keeps the progress dialogs it shows in a list used as a stack, so they close newest first or all
 * at once. Each read or change of that list runs inside a task posted through UiThreadUtil.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** The SDK's progress and alert dialogs over the game's activity, shown on the UI thread. */
@SuppressWarnings("deprecation")
public final class DialogManager {
    /**
     * The newest dialog sits at the end of the list.
     */
    private static final List<ProgressDialog> sProgress = new ArrayList<ProgressDialog>();

    private DialogManager() {}

    public static void showProgressDialog() {
        // The dialog is cancelable by default, and a dialog the user cancels stays in the list
        // until it is closed here.
        showProgressDialog(true);
    }

    public static void showProgressDialog(final boolean cancelable) {
        UiThreadUtil.runOnUiThread(() -> {
            ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
            dialog.setCancelable(cancelable);
            dialog.show();
            sProgress.add(dialog);
        });
    }

    /** Closes the last progress dialog shown. */
    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(() -> {
            // With no dialog shown, this does nothing.
            if (!sProgress.isEmpty()) {
                sProgress.remove(sProgress.size() - 1).dismiss();
            }
        });
    }

    public static void closeAllProgressDialog() {
        UiThreadUtil.runOnUiThread(() -> {
            for (ProgressDialog dialog : sProgress) {
                dialog.dismiss();
            }
            // The list is cleared after the loop, because removing entries inside the for-each
            // would throw ConcurrentModificationException.
            sProgress.clear();
        });
    }

    public static void showAlertDialogWithOkCancelButton(final String message, final String okText, final DialogInterface.OnClickListener ok,
            final String cancelText, final DialogInterface.OnClickListener cancel) {
        // A null listener leaves its button dismissing the dialog and doing nothing else.
        UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(ResourceUtil.getActivity()).setMessage(message)
                .setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel).show());
    }
}
