/*
 * Reacts to connectivity broadcasts. The first connected event after construction is absorbed, and
 * later connected events are only logged by network type. On a non-connected event it checks the
 * system's active network and the controller's current status. If there is no active network, or
 * the controller is not in a status it treats as connected, it drops the current server link and
 * arranges a reconnect, taking the lookup or the push-server path by the shared connected-data
 * lookup flag.
 */
package com.nhn.nni.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIPreferences;

/**
 * BroadCastReceiver.<br>
 * Capture network events.
 *
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
    /**
     * Set true by the first connected event this instance receives; until then a connected event
     * only sets it and returns.
     */
    private boolean initializeEvent = false;

    public NetworkConnectivityReceiver() {
        initializeEvent = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the network info extra is ignored entirely, whether it reports
        // connected or not.
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }

        // if connected...
        if (networkInfo.isConnected() && networkInfo.isAvailable()) {
            // the first connected event only marks the receiver as initialized
            if(initializeEvent == false) {
                initializeEvent = true;
                return;
            }
            Logger.d("NetworkConnectivityReceiver.onReceive() network info = " + networkInfo.toString());
            // Only mobile, Wi-Fi and WiMAX types are logged; any other connected type falls
            // through with no output.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE: {
                            Logger.d("Available to 3G");
                            break;
                        }
                        case ConnectivityManager.TYPE_WIFI: {
                            Logger.d("Available to WIFI");
                            break;
                        }
                        case ConnectivityManager.TYPE_WIMAX: {
                            Logger.d("Available to WiMax");
                            break;
                        }
                    }
                    break;
            }
        }

        else
        {
            // The event's own network is down, but another network may still be active, so the
            // controller's service context is used to ask the system for the current active
            // network.
            ConnectivityManager connectivityManager = (ConnectivityManager) NNINetworkController.getInstance().getServiceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                // An active network combined with controller status 8, 2, 7 or 9 counts as still
                // connected, and the teardown below is skipped.
                int currentNetworkStatus = NNINetworkController.getInstance().getCurrentNetworkStatus();
                if (currentNetworkStatus == 8 || currentNetworkStatus == 2 || currentNetworkStatus == 7
                        || currentNetworkStatus == 9) {
                    Logger.d("NetworkConnectivityReceiver.onReceive(): already connected");
                    return;
                }
            }
            Logger.i("NetworkConnectivityReceiver.onReceive(): " + String.format("networkInfo.isConnected()->%b, networkInfo.isAvailable()->%b",
                    networkInfo.isConnected(), networkInfo.isAvailable()));
            // disconnect from the current server and schedule a reconnect
            NNINetworkController networkController = NNINetworkController.getInstance();
            // With the lookup flag false, the lookup server link is dropped and the backoff
            // preference reset before scheduleBackoff runs, so scheduling starts from the reset
            // value; with it true, the push server link is dropped, a retry alarm is set with
            // 10000, and crsTime is zeroed.
            if (!NNIConnectedData.getInstance().isLookup()) {
                networkController.disconnectLookupServer();
                NNIPreferences.resetBackoff(context);
                networkController.scheduleBackoff();
            } else {
                networkController.disconnectNPushServer();
                NNINetworkController.getInstance().setRetryConnectAlarmManager(10000L);
                networkController.crsTime = 0;
            }
        }
    }
}
