/*
 * Stand-in for a native crash reporter that cannot be had: Init logs and counts its calls.
 */
package com.linecorp.air.crashmanager;

import android.util.Log;

public class CrashUtil {
	public static int initCount = 0;

	public static void Init() {
		initCount++;
		Log.i("CrashUtil", "Init");
	}
}
