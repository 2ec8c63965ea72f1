/*
 * Stand-in for Google Play services' GcmReceiver: the broadcast receiver (guarded by the
 * c2dm SEND permission) that takes a GCM message and starts the app's service for that action.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setComponent(null).setPackage(context.getPackageName()));
    }
}
