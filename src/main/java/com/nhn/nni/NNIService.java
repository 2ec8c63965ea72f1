/*
 * onCreate starts a HandlerThread, hands its Looper to the NNINetworkController singleton and
 * registers a connectivity receiver. onStartCommand reads each request's extras on the main thread
 * and posts the work to the controller's handler, so subscribe, unsubscribe and connect all run on
 * the NNI thread beside packet routing. The controller has to be started before anything is
 * posted, because post uses the handler that start creates. onDestroy undoes the steps of
 * onCreate: it unregisters the receiver, shuts the controller down and ends the thread.
 */
package com.nhn.nni;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.IBinder;

import com.nhn.nni.network.NNINetworkController;
import com.nhn.nni.network.NetworkConnectivityReceiver;

/**
 * The NNI service: it runs the NNI client on its own Looper thread and takes the apps' requests
 * (NNIIntent.ACTION_REGISTER with a "requestCode", the caller named by its "app" PendingIntent):
 * subscribe a service id, unsubscribe, connect (the retry alarm), and the app's receipt of a
 * message.
 */
public class NNIService extends Service {
    private HandlerThread thread;
    private NetworkConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("NNI");
        thread.start();
        // The handler behind controller.post is created here; onCreate always runs before
        // onStartCommand, so later posts have a handler to use.
        NNINetworkController.getInstance().start(this, thread.getLooper());
        connectivityReceiver = new NetworkConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; that and any action other than REGISTER are
        // ignored, and the service still asks to be kept running.
        if (intent == null || !NNIIntent.ACTION_REGISTER.equals(intent.getAction())) {
            return START_STICKY;
        }
        // A missing "requestCode" reads as 0, which matches no case and ends in the
        // unknown-request warning.
        final int requestCode = intent.getIntExtra("requestCode", 0);
        final String serviceId = intent.getStringExtra("serviceId");
        PendingIntent app = intent.getParcelableExtra("app");
        // With no "app" PendingIntent the request counts as this package's own, as with the retry
        // alarm from setRetryConnectAlarmManager, which carries none.
        final String packageName = app == null ? getPackageName() : app.getCreatorPackage();
        final NNINetworkController controller = NNINetworkController.getInstance();
        controller.post(new Runnable() {
            public void run() {
                switch (requestCode) {
                case NNIIntent.REQUEST_SUBSCRIBE:
                    controller.subscribe(serviceId, packageName);
                    break;
                case NNIIntent.REQUEST_UNSUBSCRIBE:
                    controller.unsubscribe();
                    break;
                case NNIIntent.REQUEST_CONNECT:
                    controller.connectNPushServer();
                    break;
                case NNIIntent.REQUEST_RESPONSE_EVENT:
                    Logger.d("NNIService: " + packageName + " received event " + intent.getStringExtra("eventId"));
                    break;
                default:
                    Logger.w("NNIService: unknown request " + requestCode);
                }
            }
        });
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        NNINetworkController.getInstance().shutdown();
        // The controller's shutdown has already cleared the handler's queue, so quitSafely only
        // lets work that is already running finish before the thread ends.
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
