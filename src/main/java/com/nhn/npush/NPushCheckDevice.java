/*
 * Static checks that report whether the device and this app's manifest can support the two push
 * channels, returning small int codes: 0 for success, 1 to 5 for which kind of check failed.
 * gcmCheckDevice looks at the OS level and whether the Google Services Framework package is
 * installed. gcmCheckManifest and nniCheckManifest each verify, in order, a package-scoped
 * permission, then receivers, then services, stopping at the first failure. They rely on private
 * helpers that query the PackageManager for components in this package that answer a given action.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIIntent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NPushCheckDevice {
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	/**
	 * Callers compare against 0 for success; code 3 is returned only by the NNI path and code 4
	 * only by the GCM path.
	 */
	private static final int CHECK_SUCCESS = 0;
	private static final int MANIFEST_EXCEPTION_PERMISSION = 1;
	private static final int MANIFEST_EXCEPTION_RECEIVER = 2;
	private static final int MANIFEST_EXCEPTION_INTENTSERVICE = 3;
    private static final int MANIFEST_EXCEPTION_SERVICE = 4;

    private static final int UNSUPPORTED_OPERATION_EXCEPTION = 5;

	/**
	 * Returns 5 below Froyo or when the services framework package is not installed, otherwise 0;
	 * only the package's presence is checked.
	 */
	public static int gcmCheckDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return UNSUPPORTED_OPERATION_EXCEPTION;
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(GSF_PACKAGE, 0);
                return CHECK_SUCCESS;
            } catch (PackageManager.NameNotFoundException e) {
                return UNSUPPORTED_OPERATION_EXCEPTION;
            }
        }
	}

    public static int gcmCheckManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // The permission name comes from the package; for com.example,
        // com.example.permission.C2D_MESSAGE must be known to the package manager or the result is
        // 1.
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        // check permission
        try {
            packageManager.getPermissionInfo(permissionName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return MANIFEST_EXCEPTION_PERMISSION;
        }

        //check receiver permission
        PackageInfo receiversInfo;
        try {
            receiversInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        ActivityInfo[] receivers = receiversInfo.receivers;
        if (receivers == null || receivers.length == 0) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        Logger.verbose("[GCMRegistrar] number of receivers for " + packageName + ": "
                + receivers.length);
        Set<String> allowedReceivers = new HashSet<String>();
        // Only receivers protected by the GCM SEND permission go into the allowed set; receivers
        // without it are left out.
        for (ActivityInfo receiver : receivers) {
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                allowedReceivers.add(receiver.name);
            }
        }

        if (allowedReceivers.isEmpty()) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        // check receiver registration
        if( checkReceiver(context, allowedReceivers, "com.google.android.c2dm.intent.REGISTRATION") != CHECK_SUCCESS ) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }
        // check receiver receive
        if (checkReceiver(context, allowedReceivers, "com.google.android.c2dm.intent.RECEIVE") != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        // check intent service
        PackageInfo servicesInfo;
        try {
            servicesInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return MANIFEST_EXCEPTION_SERVICE;
        }

        ServiceInfo[] services = servicesInfo.services;
        if (services == null || services.length == 0) {
            return MANIFEST_EXCEPTION_SERVICE;
        }

        Logger.verbose("[GCMRegistrar] number of services for " + packageName + ": "
                + services.length);
        Set<String> allowedServices = new HashSet<String>();
        // Only the two library service classes are accepted for GCM, matched by exact fully
        // qualified name.
        for (ServiceInfo service : services) {
            if ("com.nhn.npush.gcm.GcmService".equals(service.name)
                    || ("com.nhn.npush.gcm.GcmInstanceIDService".equals(service.name))) {
                allowedServices.add(service.name);
            }
        }

        if (allowedServices.isEmpty()) {
            return MANIFEST_EXCEPTION_SERVICE;
        }

        if (checkService(context, allowedServices, "com.google.android.c2dm.intent.RECEIVE") != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_SERVICE;
        }

        // The RECEIVE action and the InstanceID action must both resolve to allowed services, or
        // the result is 4.
        if (checkService(context, allowedServices, "com.google.android.gms.iid.InstanceID") != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_SERVICE;
        }

        return CHECK_SUCCESS;
    }


    /**
     * Success needs at least one matching service in this package, with every match in the allowed
     * set; for example, if GcmService and one other class both answer RECEIVE, the other class
     * makes the result 4.
     */
    private static int checkService(Context context, Set<String> allowedServices, String action) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        final List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
        if (!resolveInfos.isEmpty()) {
            Logger.verbose(
                    "[GCMRegistrar] Found " + resolveInfos.size() + " services for action "
                            + action
            );
            for (ResolveInfo resolveInfo : resolveInfos) {
                String className = resolveInfo.serviceInfo.name;
                if (!allowedServices.contains(className)) {
                    return MANIFEST_EXCEPTION_SERVICE;
                }
            }
            return CHECK_SUCCESS;
        }

        // no service handles the action
        return MANIFEST_EXCEPTION_SERVICE;
    }


	/**
	 * Mirrors checkService for broadcast receivers and returns 2 on failure: an empty result or
	 * any match outside the allowed set fails.
	 */
	private static int checkReceiver(Context context, Set<String> allowedReceivers, String action) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
        intent.setPackage(packageName);
		final List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		if (!resolveInfos.isEmpty()) {
			Logger.verbose("[GCMRegistrar] Found " + resolveInfos.size() + " receivers for action " + action);
			for (ResolveInfo resolveInfo : resolveInfos) {
				String className = resolveInfo.activityInfo.name;
				if (!allowedReceivers.contains(className)) {
					return MANIFEST_EXCEPTION_RECEIVER;
				}
			}
			return CHECK_SUCCESS;
		}
		// no receiver handles the action
		return MANIFEST_EXCEPTION_RECEIVER;
	}

    /**
     * Checks the NNI_MESSAGE permission, that receivers exist, that the registration and message
     * actions reach a receiver, and that the default intent service exists. Unlike the GCM check,
     * no permission filter is applied: any receiver matching an action is enough.
     */
    static int nniCheckManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permissionName = packageName + ".permission.NNI_MESSAGE";
        // check permission
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return MANIFEST_EXCEPTION_PERMISSION;
        }
        //check receiver permission
        PackageInfo receiversInfo;
        try {
            receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        ActivityInfo[] receivers = receiversInfo.receivers;

        if (receivers == null || receivers.length == 0) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        Logger.debug("number of receivers for " + packageName + ": " + receivers.length);

        // Logging only; this loop does not affect the result.
        for( int i=0; i< receivers.length; i++) {
            Logger.debug("receivers name : " + receivers[i].name );
        }

        if (nniCheckReceiver(context, receivers, NNIIntent.ACTION_FROM_NNI_REGISTRATION) != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }
        if (nniCheckReceiver(context, receivers, NNIIntent.ACTION_FROM_NNI_MESSAGE) != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_RECEIVER;
        }

        if (nniCheckService(context) != CHECK_SUCCESS) {
            return MANIFEST_EXCEPTION_INTENTSERVICE;
        }

        return CHECK_SUCCESS;
    }

    /**
     * Looks up the service by explicit component, package plus .NPushIntentService, and any match
     * counts; the class name stored in NPushSettings is not consulted here.
     */
    private static int nniCheckService(Context context) {
        boolean found = false;
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + BaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
        if (!resolveInfos.isEmpty()) {
            found = true;
        }

        if (!found) {
            return MANIFEST_EXCEPTION_INTENTSERVICE;
        }

        return CHECK_SUCCESS;
    }

    private static int nniCheckReceiver(Context context, ActivityInfo[] receivers, String action) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // The category is set to the package name, so only receivers whose filter lists that
        // category match.
        Intent intent = new Intent(action).addCategory(packageName);
        intent.setPackage(packageName);
        final List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (!resolveInfos.isEmpty()) {
            Logger.debug("Found " + resolveInfos.size() + " receivers for action " + action);
            return CHECK_SUCCESS;
        }

        // On failure, every declared receiver name is logged before 2 is returned.
        String receivers_list = "";
        for (ActivityInfo receiver : receivers) {
            receivers_list += " [Name : " + receiver.name + "]\n";
        }

        Logger.debug("Receiver List \n" + receivers_list);

        return MANIFEST_EXCEPTION_RECEIVER;
    }
}
