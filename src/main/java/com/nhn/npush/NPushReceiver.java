package com.nhn.npush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver for what the NNI service broadcasts to it (registration, messages, events):
 * each intent goes on to the app's push intent service.
 */
public class NPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseIntentService.runIntentInService(context, intent, NPushSettings.getIntentServiceClassName(context));
    }
}
