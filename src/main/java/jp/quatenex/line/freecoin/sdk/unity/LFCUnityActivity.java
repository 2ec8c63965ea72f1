/*
 * Runs the Unity player with its window shrunk to zero size at the origin. Each time the activity
 * starts, it turns tracker logging on, starts the tracker with this activity and sends an install
 * event.
 */
package jp.quatenex.line.freecoin.sdk.unity;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.meltavia.android.UnityPlayerActivity;

import jp.quatenex.line.freecoin.sdk.LineTracker;

public class LFCUnityActivity extends UnityPlayerActivity{
	 static String LOG_TAG = "LFCUnity";
	 
	// Setup activity layout
	@Override public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// make the unity view invisible.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.x = 0;
		attributes.height = 0;
		attributes.width = 0;
		attributes.y = 0;
		// Writing the attributes back is what applies them, because editing the returned fields
		// alone does not resize the window.
		getWindow().setAttributes(attributes);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Debug log
		Log.d(LOG_TAG, "onStart!!");
		Log.e(LOG_TAG, "onStart!!");
		
		// Tracker setting
		LineTracker.showLog(true);
		// This runs on every onStart, not once, so sendInstallEvent is called each time the
		// activity is started again.
		LineTracker.startTracker(this);
		LineTracker.getInstance().sendInstallEvent();
	}
	
	public void testCall_native()
	{
		// Debug log
		Log.d(LOG_TAG, "testCall!!");
	}

}
