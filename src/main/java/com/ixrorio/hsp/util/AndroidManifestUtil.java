/*
 * Reports whether the manifest declares each activity in a list by asking the package manager
 * about each class name under the context that ResourceUtil holds, so ResourceUtil.initialize must
 * have run first.
 */
package com.ixrorio.hsp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.List;

/** Checks the app's manifest. */
public final class AndroidManifestUtil {
    private AndroidManifestUtil() {}

    /** True when every named activity is declared. */
    public static boolean checkActivities(List<String> classNames) {
        Context context = ResourceUtil.getContext();
        for (String name : classNames) {
            try {
                context.getPackageManager().getActivityInfo(new ComponentName(context, name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The first undeclared name ends the check, and an empty list yields true.
                return false;
            }
        }
        return true;
    }
}
