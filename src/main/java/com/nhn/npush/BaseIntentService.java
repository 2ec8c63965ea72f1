/*
 * Turns GCM and NNI intents, handled on the IntentService worker thread, into subclass callbacks
 * for registration, unregistration, messages, errors and events, each tagged with its push type.
 * runIntentInService is the entry point that starts it. It lazily builds one process-wide partial
 * wake lock, acquires it when the screen is off, and aims the intent at the named service class.
 * onHandleIntent releases that shared lock in its finally block after each intent. NNI
 * registration also stores or clears the target ID through NPushMessaging.setData, and NNI
 * messages are acknowledged with a response event before the subclass sees them.
 */
package com.nhn.npush;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.npush.gcm.GcmInstanceHelper;

import java.util.List;

public abstract class BaseIntentService extends IntentService {

    /**
     * Suffix appended to the app package name to form the default service class; for example,
     * package com.example gives com.example.NPushIntentService.
     */
    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".NPushIntentService";

    private static final String WAKELOCK_KEY = "NPUSH_BASE";

    /**
     * The wake lock, power manager, counter and sender ID are static, so every instance shares
     * them; creation and release of the lock happen under LOCK.
     */
    private static PowerManager.WakeLock sWakeLock;
    private static PowerManager pm;
    private static final Object LOCK = BaseIntentService.class;
    /**
     * Incremented on each getName call so successive worker thread names differ.
     */
    private static int sCounter = 0;
    private static String mSenderId = null;

    /**
     * Names the worker thread from the cached sender ID when one has been fetched, otherwise from
     * the given fallback, plus the counter; for example, sender 123 on the third call gives
     * IntentService-123-3.
     */
    private static String getName(String senderId) {
        String componentName = "IntentService-"
                + (mSenderId != null ? mSenderId : senderId) + "-"
                + (++sCounter);
        Logger.verbose("[BaseIntentService] Intent service name: " + componentName);
        return componentName;
    }

    /**
     * The DynamicSenderIds literal appears in the name only while runIntentInService has not yet
     * cached a sender ID.
     */
    protected BaseIntentService() {
        this(getName("DynamicSenderIds"));
    }

    protected BaseIntentService(String name) {
        super(name);
    }

    protected abstract void onRegistered(Context context, String registrationId, int type);

    protected abstract void onUnregistered(Context context, String registrationId, int type);

    protected abstract void onMessage(Context context, Intent intent, String message, int type);

    protected abstract void onError(Context context, String errorId, int type);
    /**
     * Optional hooks whose defaults do nothing; subclasses override them as needed.
     */
    protected void onDeletedMessages(Context context, int total) {}
    protected void onEvent(Context context, Intent intent, int type) {}

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final Context context = getApplicationContext();
            // If the action is null, the equals call throws and the outer catch logs it; the
            // finally block still runs the wake lock release.
            String action = intent.getAction();
            // For a GCM registration result, the fail extra selects onError with the exception
            // string; otherwise the unregistered flag picks between the two registration
            // callbacks, both given registration_id.
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                if (!intent.getBooleanExtra("fail", false)) {
                    String registrationId = intent.getStringExtra("registration_id");
                    final boolean unregistered = intent.getBooleanExtra("unregistered", false);
                    if (unregistered) {
                        onUnregistered(context, registrationId, NPushMessaging.PUSH_TYPE_GCM);
                    } else {
                        onRegistered(context, registrationId, NPushMessaging.PUSH_TYPE_GCM);
                    }
                } else {
                    onError(context, intent.getStringExtra("exception"), NPushMessaging.PUSH_TYPE_GCM);
                }
            } else if(action.equals(NNIIntent.ACTION_FROM_NNI_REGISTRATION)){
                if(!intent.getBooleanExtra("isUnregistered", false)) {

                    Logger.debug(BaseIntentService.class.getSimpleName() + ".REGISTERED()" + intent.getExtras());
                    String nniTargetId = intent.getStringExtra("targetId");
                    onRegistered(context, nniTargetId, NPushMessaging.PUSH_TYPE_NNI);
                    // The target ID is stored after the subclass callback, so an onRegistered that
                    // throws leaves the stored ID unchanged.
                    NPushMessaging.setData(context, "NNI Target ID", nniTargetId);
                }else{
                    Logger.debug(BaseIntentService.class.getSimpleName() + ".UNREGISTERED()" + intent.getExtras());
                    // On unregister the stored ID is cleared before the callback runs.
                    NPushMessaging.setData(context, "NNI Target ID", null);
                    onUnregistered(context, intent.getStringExtra("targetId"), NPushMessaging.PUSH_TYPE_NNI);
                }
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                // GCM message text is read from content inside the gcm_bundle extra.
                Bundle gcmBundle = intent.getBundleExtra("gcm_bundle");
                String message = gcmBundle.getString("content");
                onMessage(context, intent, message, NPushMessaging.PUSH_TYPE_GCM);

            } else if(action.equals(NNIIntent.ACTION_FROM_NNI_MESSAGE)){
                // The acknowledgement goes out before delivery, so the sender gets a response even
                // if onMessage throws.
                responseBroadCastEvent(context, intent);
                onMessage(context, intent, getPayloadMessage(intent), NPushMessaging.PUSH_TYPE_NNI);
            } else if(action.equals(NNIIntent.ACTION_FROM_NNI_EVENT)) {
                // Events carrying an event string are handled here and never reach onEvent. A
                // Request Subscribe from another package triggers a keep-alive check with the
                // stored service name and target ID, SubscribeList stores the List extra, and any
                // exception in this block is caught without logging.
                if(intent.getStringExtra("event") != null){
                    try {
                        if (intent.getStringExtra("event").equals("Request Subscribe") &&
                                (!intent.getStringExtra("packageName").equals(context.getPackageName()))){
                            Logger.debug("getStringExtra(event) RequestSubscribe");
                            NPushMessaging.NNIMessaging.requestCheckKeepAlive(context, NPushMessaging.getData(context, "NNI Service Name"), NPushMessaging.getData(context, "NNI Target ID"));
                        }
                        else if (intent.getStringExtra("event").equals("SubscribeList")){
                            String list = intent.getStringExtra("List");
                            NPushMessaging.setData(context, "List", list);
                        }
                    }catch (Exception e){
                    }
                } else{
                    // Only NNI events without an event string reach the subclass hook.
                    onEvent(context, intent, NPushMessaging.PUSH_TYPE_NNI);
                }
            } else {
                // Any other action carrying a true boolean event extra also triggers the
                // keep-alive check.
                if (intent.getBooleanExtra("event", false)) {
                    Logger.debug("NNI Other Event");
                    NPushMessaging.NNIMessaging.requestCheckKeepAlive(context, NPushMessaging.getData(context, "NNI Service Name"), NPushMessaging.getData(context, "NNI Target ID"));
                }
            }
        } catch (Exception e) {
            Logger.error("[BaseIntentService] ", e);
        } finally {
            // Release happens under LOCK and only if the lock is held, because the shared lock is
            // not acquired when the screen was on.
            synchronized (LOCK) {
                if (sWakeLock != null) {
                    try {
                        if (sWakeLock.isHeld()) {
                            Logger.warn("[BaseIntentService] WakeLock : Releasing wakelock");
                            sWakeLock.release();
                        }
                    } catch (Exception e) {
                        Logger.error("[BaseIntentService] ", e);
                    }
                } else {
                    Logger.error("[BaseIntentService] Wakelock reference is null");
                }
            }
        }
    }

    public static void runIntentInService(Context context, Intent intent, String className) {
        try {
            // The sender ID is fetched once and then reused in worker names.
            if (mSenderId == null) {
                mSenderId = GcmInstanceHelper.getGcmSenderId(context);
            }
            // Lazy creation under LOCK gives concurrent callers one shared wake lock and
            // PowerManager.
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
                }
            }
            boolean acquired = false;
            // The lock is taken only when the screen is off; acquired records this, so the failure
            // path releases only what this call took.
            if (!pm.isScreenOn()) {
                Logger.warn("[BaseIntentService] WakeLock : Acquiring wakelock");
                sWakeLock.acquire();
                acquired = true;
            }
            // Setting the class name makes the intent explicit, targeting the given class inside
            // this app's package.
            intent.setClassName(context, className);
            try {
                context.startService(intent);
            } catch (RuntimeException e) {
                if (acquired) {
                    synchronized (LOCK) {
                        if (sWakeLock.isHeld()) {
                            sWakeLock.release();
                        }
                    }
                }
                throw e;
            }
        } catch (Exception e) {
            Logger.error("[BaseIntentService] ", e);
        }
    }

    /**
     * Builds an NNI register intent carrying the response-event request code, the incoming service
     * and event IDs, and a broadcast PendingIntent that names this package; the immutable flag is
     * used on M and later.
     */
    protected void responseBroadCastEvent(Context channelContext, Intent intent) {
        Logger.d("broadcast response");
        Intent responseIntent = new Intent(NNIIntent.ACTION_REGISTER);
        Intent appIntent = new Intent();
        appIntent.setPackage(channelContext.getPackageName());
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent intentPending = PendingIntent.getBroadcast(channelContext, 0, appIntent, pendingFlags);
        responseIntent.putExtra("app", intentPending);
        responseIntent.putExtra("serviceid", "nniclient_self");
        responseIntent.putExtra("requestCode", NNIIntent.REQUEST_RESPONSE_EVENT);
        responseIntent.putExtra("serviceId", intent.getStringExtra("serviceId"));
        responseIntent.putExtra("eventId", intent.getStringExtra("eventId"));
        // Apps targeting below Lollipop start the service implicitly; otherwise the intent is
        // first resolved to a package to make it explicit. If nothing resolves, only an error is
        // logged and no response is sent.
        if( NNIConstant.getTargetSdkVersion(channelContext) < Build.VERSION_CODES.LOLLIPOP ){
            Logger.d("broadcast response startService implict");
            channelContext.startService(responseIntent);
        } else {
            PackageManager manager = channelContext.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentServices(responseIntent, 0);
            if (infos == null || infos.size() == 0) {
                // Applications can not find the service name.
                Logger.e("Explicit Service packagename not found");
            } else {
                // resolveService picks the best match among the queried services, and its package
                // is set so the start is explicit.
                ResolveInfo resolveInfo = manager.resolveService(responseIntent, 0);
                String packageName = resolveInfo.serviceInfo.packageName;
                if (packageName.length() > 0 ) {
                    responseIntent.setPackage(packageName);
                    Logger.d("broadcast response startService explict");
                    channelContext.startService(responseIntent);// Service Explicit
                }
            }
        }
    }

    /**
     * Returns the first non-null of the message, payload, msg and content extras, in that order,
     * or null when none is present or the intent is null.
     */
    static String getPayloadMessage(Intent intent) { // NNI
        String message = null;
        if (intent != null) {
            message = intent.getStringExtra("message");
            if(message == null)
                message = intent.getStringExtra("payload");
            if(message == null)
                message = intent.getStringExtra("msg");
            if(message == null)
                message = intent.getStringExtra("content");
        }
        return message;
    }
}
