/*
 * Stand-in for a free-coin tracker SDK whose server cannot be had: startTracker keeps the context,
 * and sendInstallEvent logs and records the install event with the package that installed the app.
 */
package jp.quatenex.line.freecoin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LineTracker {
	public static final List<String> installEvents = new ArrayList<String>();
	private static boolean showLog = false;
	private static LineTracker instance;
	private final Context context;

	private LineTracker(Context context) {
		this.context = context;
	}

	public static void showLog(boolean show) {
		showLog = show;
	}

	public static void startTracker(Context context) {
		instance = new LineTracker(context.getApplicationContext());
	}

	public static LineTracker getInstance() {
		return instance;
	}

	public void sendInstallEvent() {
		String packageName = context.getPackageName();
		String event = packageName + " installed by " + context.getPackageManager().getInstallerPackageName(packageName);
		installEvents.add(event);
		if (showLog) {
			Log.i("LineTracker", "install event: " + event);
		}
	}
}
