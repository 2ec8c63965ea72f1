/*
 * Stand-in for a native analytics SDK that cannot be had: each call logs and records the event it
 * gets.
 */
package com.linecorp.air.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Api {
	public static final List<String> events = new ArrayList<String>();

	private static void event(String name) {
		events.add(name);
		Log.i("AirApi", name);
	}

	public static void AirInitialize(Context context, Object option, int flags) {
		event("AirInitialize " + context.getPackageName() + " " + flags);
	}

	public static void AirActive() {
		event("AirActive");
	}

	public static void AirInactive() {
		event("AirInactive");
	}

	public static void AirForeground() {
		event("AirForeground");
	}

	public static void AirBackground() {
		event("AirBackground");
	}
}
