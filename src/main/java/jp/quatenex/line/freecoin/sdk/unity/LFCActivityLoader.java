/*
 * Loading this class creates the eager static instance, whose init turns tracker logging on,
 * starts tracking with the current Unity activity's application context and sends an install
 * event.
 */
package jp.quatenex.line.freecoin.sdk.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.quatenex.line.freecoin.sdk.LineTracker;

public class LFCActivityLoader{

	public static LFCActivityLoader __instance__ = new LFCActivityLoader();
	
	private LFCActivityLoader(){
		init();
	}
	
	private void init(){
		try {
			Activity activity = UnityPlayer.currentActivity;
			LineTracker.showLog(true);
			LineTracker.startTracker(activity.getApplicationContext());
			LineTracker.getInstance().sendInstallEvent();
		}catch(Exception e) {
			// Failures, such as a null current activity, are only printed, so they do not escape
			// class initialization.
			e.printStackTrace(System.err);
		}
	}
}
