package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrorio.hsp.ui.ResourceUtil;

/** Starts other apps and reads this app's name. */
public final class AppUtil {
    private AppUtil() {}

    /** Starts the app that handles the intent; false when none does. */
    public static boolean launchApp(Intent intent) {
        Context context = ResourceUtil.getContext();
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void launchDefaultViewer(Uri uri) {
        launchApp(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static String getDefaultAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
