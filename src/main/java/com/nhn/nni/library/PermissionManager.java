package com.nhn.nni.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.nhn.nni.NNIConstant;

/**
 * Checks before the NNI service hands a message to an app, and the wake lock the service holds
 * while a request awaits the server's reply.
 */
public class PermissionManager {

    /**
     * True when the intent's target package is installed and declares its
     * "&lt;package&gt;.permission.NNI_MESSAGE" permission, which its NNI receiver requires.
     */
    public static boolean checkAndUpdateIntent(Context context, Intent intent) {
        String packageName = intent.getPackage();
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPermissionInfo(packageName + ".permission.NNI_MESSAGE", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** One counted partial wake lock; each acquire adds a reference to NNIConstant.wakeLockRefCount. */
    public static class WakeLockWrapper {
        private static WakeLockWrapper instance;
        private final PowerManager.WakeLock wakeLock;

        private WakeLockWrapper(Context context) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NNI:request");
            wakeLock.setReferenceCounted(true);
        }

        public static synchronized WakeLockWrapper getInstance(Context context) {
            if (instance == null) {
                instance = new WakeLockWrapper(context.getApplicationContext());
            }
            return instance;
        }

        public synchronized void acquire() {
            wakeLock.acquire();
            NNIConstant.wakeLockRefCount.incrementAndGet();
        }

        /** Drops one reference; false when none was held. */
        public synchronized boolean release() {
            if (!wakeLock.isHeld()) {
                return false;
            }
            wakeLock.release();
            return true;
        }
    }
}
