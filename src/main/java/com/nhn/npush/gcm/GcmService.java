package com.nhn.npush.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nhn.nni.Logger;
import com.nhn.npush.BaseIntentService;
import com.nhn.npush.NPushSettings;

/**
 * The app's GCM listener: a GCM message (the RECEIVE intent, its data as extras) goes on to the
 * app's push intent service with the data as "gcm_bundle".
 */
public class GcmService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Logger.d("GCM message from " + intent.getStringExtra("from"));
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm_bundle", intent.getExtras());
            BaseIntentService.runIntentInService(this, message, NPushSettings.getIntentServiceClassName(this));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
