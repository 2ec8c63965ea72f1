/*
 * Stand-in for the GCM server's delivery to a device: a message for a token (one the InstanceID
 * stand-in handed out) arrives at that app as the RECEIVE broadcast with the data as extras, as
 * Google Play services sends it.
 */
package com.google.android.gms.gcm.host;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import org.robolectric.RuntimeEnvironment;

public final class GcmServer {
    private GcmServer() {}

    /** False when no app holds the token (never handed out, or deleted). */
    public static boolean send(String token, String from, Bundle data) {
        String packageName = InstanceID.getPackageOfToken(token);
        if (packageName == null) {
            return false;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(packageName)
                .putExtras(data).putExtra("from", from);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return true;
    }
}
