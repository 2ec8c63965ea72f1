package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the UI thread: at once when already there, else posted to it. */
public final class UiThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiThreadUtil() {}

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
