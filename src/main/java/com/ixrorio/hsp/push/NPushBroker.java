/*
 * Wraps an optional push library that is loaded only by reflection, so the SDK has no fixed
 * dependency on it. A lazily created singleton probes three library families when it is built,
 * records the one that resolved in npushType, and keeps the resolved Class objects in fields that
 * every later call reads. Subscribe, unsubscribe and keep-alive requests, and lookups of intent
 * keys, client type, package type and version, are forwarded through reflective lookups on those
 * classes. Each forwarding method catches any exception, logs it and returns a fallback value
 * (false, "", "real" or "Not Exist") instead of throwing.
 */
package com.ixrorio.hsp.push;

import android.content.Context;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class NPushBroker {

	private static final String TAG = "NPushBroker";

	// Define intent value
	static final String RESPONSE_SUBSCRIBE_INTENT = "RESPONSE_SUBSCRIBE_INTENT";
	static final String RESPONSE_UNSUBSCRIBE_INTENT = "RESPONSE_UNSUBSCRIBE_INTENT";
	static final String NOTIFICATION_RECEIVE_INTENT = "NOTIFICATION_RECEIVE_INTENT";
	static final String PARAM_MESSAGE = "PARAM_MESSAGE";
	static final String EXTRA_TARGET_ID = "EXTRA_TARGET_ID";

	// HSPPushManager.NPushType
	private HSPPushManager.NPushType npushType;

	private Class<?> nPushMessagingClass;
	private Class<?> nPushConstantClass;
	private Class<?> nPushIntentClass;
	/**
	 * The settings and logger classes are assigned only by initGlobalNPush and stay null for LINE
	 * and IXRORIO; only the GLOBAL branch of requestSubscribe reads them.
	 */
	private Class<?> nPushSettingsClass;
	private Class<?> nPushLoggerClass;

	private static NPushBroker instance = null;
	/**
	 * Synchronized so concurrent first callers run the probe once; when the constructor throws,
	 * instance stays null, so every later call probes again and throws again.
	 */
	static synchronized NPushBroker getInstance() {
		if (instance == null) {
			instance = new NPushBroker();
		}
		return instance;
	}

	/**
	 * Probe order is LINE, then IXRORIO, then GLOBAL, and the first family whose classes all
	 * resolve wins. Each probe overwrites the class fields, so a partial load left by an earlier
	 * failed probe is replaced by the next one. If none resolve, construction throws, and
	 * getInstance propagates that failure to every caller.
	 */
	private NPushBroker() {
		boolean checkLoaded = false;

		checkLoaded = initLineNPush();

		if (checkLoaded) {
			npushType = HSPPushManager.NPushType.LINE;
			return;
		}

		checkLoaded = initIxrorioNPush();

		if (checkLoaded) {
			npushType = HSPPushManager.NPushType.IXRORIO;
			return;
		}

		checkLoaded = initGlobalNPush();

		if (checkLoaded) {
			npushType = HSPPushManager.NPushType.GLOBAL;
		} else {
			throw new RuntimeException("NPush library init failed");
		}
	}

	private boolean initIxrorioNPush() {
		boolean checkLoaded = false;

		// Class.forName throws ClassNotFoundException when a class is absent, so checkLoaded
		// becomes true only if all three lookups succeed.
		try {
			nPushMessagingClass = Class
					.forName("kr.ixrorio.android.npush.register.NPushMessaging");
			nPushConstantClass = Class
					.forName("kr.ixrorio.android.npush.common.NPushConstant");
			nPushIntentClass = Class
					.forName("kr.ixrorio.android.npush.common.NPushIntent");
			checkLoaded = true;

		} catch (Exception e) {
			Log.i(TAG, "this is not ixrorio push");
		}

		return checkLoaded;

	}

	private boolean initLineNPush() {

		boolean checkLoaded = false;

		try {
			nPushMessagingClass = Class
					.forName("jp.quatenex.android.npush.register.NPushMessaging");
			nPushConstantClass = Class
					.forName("jp.quatenex.android.npush.common.NPushConstant");
			nPushIntentClass = Class
					.forName("jp.quatenex.android.npush.common.NPushIntent");
			checkLoaded = true;

		} catch (Exception e) {
			Log.i(TAG, "this is not Line push");
		}

		return checkLoaded;
	}

	private boolean initGlobalNPush() {
		boolean checkLoaded = false;

		// The GLOBAL family must resolve five classes, including the settings and logger classes
		// the other two families do without.
		try {

			nPushMessagingClass = Class.forName("com.nhn.npush.NPushMessaging");
			nPushConstantClass = Class.forName("com.nhn.nni.NNIConstant");
			nPushIntentClass = Class.forName("com.nhn.nni.NNIIntent");
			nPushSettingsClass = Class.forName("com.nhn.npush.NPushSettings");
			nPushLoggerClass = Class.forName("com.nhn.nni.Logger");

			checkLoaded = true;
		} catch (Exception e) {
			Log.i(TAG, "this is not Global push");
		}

		return checkLoaded;
	}

	/**
	 * getClientType falls back to "real" on any reflective failure, so a library without
	 * getClientType counts as a release build.
	 */
	boolean isReleaseVersion(Context ctx) {
		String clientType = getClientType(ctx);
		return clientType.startsWith("real");
	}

	boolean requestSubscribe(Context context, String targetId) {
		Log.d(TAG, "requestSubscribe");

		boolean value = false;
		try {

			// The push type constant is read from the library itself; with a GCM project number
			// configured, targetId is replaced by that number, so the caller's target id is used
			// only for the NNI type.
			if (npushType == HSPPushManager.NPushType.GLOBAL) { // GLOBAL LIB
																// 일
																// 경우
				String gcmProjectNum = HSPConfiguration.getInstance(
						ResourceUtil.getContext()).getGcmProjectNum();
				Log.d(TAG, "requestSubscribe : " + gcmProjectNum);
				Field pushTypeField = null;
				int pushType = 0;
				if (StringUtil.isEmpty(gcmProjectNum)) {
					pushTypeField = nPushMessagingClass
							.getDeclaredField("PUSH_TYPE_NNI");
					// get(null) works because the field is static; the cast unboxes its int value.
					pushType = (Integer) pushTypeField.get(null);
					Log.d(TAG, "PUSH_TYPE_NNI");
				} else {
					pushTypeField = nPushMessagingClass
							.getDeclaredField("PUSH_TYPE_GCM");
					pushType = (Integer) pushTypeField.get(null);
					targetId = gcmProjectNum;
					Log.d(TAG, "PUSH_TYPE_GCM");
				}

				Field debugModeField = null;
				String debuglevel = HSPConfiguration.getInstance(context)
						.getDebugLevel();

				// Library debug logging is enabled only for level HIGH, compared
				// case-insensitively; for a static field the receiver argument of setBoolean and
				// get is ignored.
				if ("HIGH".equalsIgnoreCase(debuglevel)) {
					debugModeField = nPushLoggerClass
							.getDeclaredField("DEBUG_MODE");

					debugModeField.setBoolean("DEBUG_MODE", true);
					Log.d(TAG, "NNI DEBUG_MODE : " + debugModeField.get("DEBUG_MODE"));
				}

				// This service class is registered by name as the library's intent service before
				// register is invoked, so the library's callbacks are delivered to
				// NPushIntentService.
				Method setServiceClassName = nPushSettingsClass
						.getDeclaredMethod("setIntentServiceClassName",
								Context.class, String.class);
				setServiceClassName.invoke(null, context, "com.ixrorio.hsp.push.NPushIntentService");

				Method register = nPushMessagingClass.getDeclaredMethod(
						"register", Context.class, String.class, int.class);

				value = (Boolean) register.invoke(null, context, targetId,
						pushType);

			} else {
				// The LINE and IXRORIO families expose requestSubscribe(Context, String), whose
				// Boolean result is unboxed and returned as is.
				Method method = nPushMessagingClass.getDeclaredMethod(
						"requestSubscribe", Context.class, String.class);

				value = (Boolean) method.invoke(null, context, targetId);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return value;
	}

	boolean requestUnsubscribe(Context ctx, String targetId) {
		Log.d(TAG, "requestUnsubscribe");
		boolean value = false;
		try {
			if (npushType == HSPPushManager.NPushType.GLOBAL) { // GLOBAL LIB
																// 일
																// 경우

				String gcmProjectNum = HSPConfiguration.getInstance(
						ResourceUtil.getContext()).getGcmProjectNum();
				Field pushTypeField = null;
				int pushType = 0;
				// The push type is chosen from the same GCM project number as in requestSubscribe;
				// in this branch targetId is not passed to the library.
				if (StringUtil.isEmpty(gcmProjectNum)) {
					pushTypeField = nPushMessagingClass
							.getDeclaredField("PUSH_TYPE_NNI");
					pushType = (Integer) pushTypeField.get(null);
					Log.d(TAG, "PUSH_TYPE_NNI");
				} else {
					pushTypeField = nPushMessagingClass
							.getDeclaredField("PUSH_TYPE_GCM");
					pushType = (Integer) pushTypeField.get(null);
					Log.d(TAG, "PUSH_TYPE_GCM");
				}
				Method unregister = nPushMessagingClass.getDeclaredMethod(
						"unregister", Context.class, int.class);
				Log.d(TAG, "method:" + unregister.getName());
				unregister.invoke(null, ctx, pushType);
				// The return value of unregister is not read, so true means only that the
				// invocation did not throw.
				value = true;

			} else {

				Method unregister = nPushMessagingClass.getDeclaredMethod(
						"requestUnsubscribe", Context.class, String.class);

				value = (Boolean) unregister.invoke(null, ctx, targetId);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return value;
	}

	boolean requestCheckKeepAlive(Context context, String serviceId,
			String targetId) {
		Log.d(TAG, "requestCheckKeepAlive");
		boolean value = false;
		try {
			// The GLOBAL family has no keep-alive call; this branch logs and the method returns
			// false.
			if (npushType == HSPPushManager.NPushType.GLOBAL) { // GLOBAL LIB
																// 일
																// 경우
				Log.e(TAG, "Not Supported API: requestCheckKeepAlive");

			} else {

				Method checkKeepAlive = nPushMessagingClass.getDeclaredMethod(
						"requestCheckKeepAlive", Context.class, String.class,
						String.class);

				value = (Boolean) checkKeepAlive.invoke(null, context, serviceId,
						targetId);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return value;
	}

	/**
	 * field names a static String constant on the resolved intent class; "" comes back if it is
	 * missing or cannot be read.
	 */
	String getNPushIntentBundleKey(String field) {
		String value = "";
		try {
			Field bundleKeyField = nPushIntentClass.getDeclaredField(field);
			value = (String) bundleKeyField.get(null);

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return value;
	}

	String getClientType(Context ctx) {
		String value = "real";

		try {
			Method method = nPushConstantClass.getDeclaredMethod("getClientType", Context.class);
			// A null result makes toString throw NullPointerException, which the catch turns into
			// the "real" fallback.
			value = method.invoke(null, ctx).toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		return value;
	}

	String getPackageType() {
		String value = "Not Exist";

		try {
			Field packageTypeField = nPushConstantClass
					.getDeclaredField("PACKAGE_TYPE");
			value = packageTypeField.get(null).toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		return value;
	}

	String getVersion() {
		String value = "Not Exist";
		try {
			Field versionCodeField = nPushConstantClass
					.getDeclaredField("VERSION_CODE");
			// The constant's toString is returned, so a numeric VERSION_CODE comes back as its
			// decimal text; "Not Exist" means the field could not be read.
			value = versionCodeField.get(null).toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		return value;
	}

	// Check notification manager type

	HSPPushManager.NPushType getNPushType() {
		return npushType;
	}

}
