/*
 * Hosts a Unity player as the whole content of an activity and forwards lifecycle, configuration,
 * focus and key events to it, while reporting start, stop, pause and resume to Api. Touch events
 * are relabelled as touchscreen input before normal dispatch. An S Pen listener turns the pen's
 * side button into MENU key down and up events, which travel through the activity's own key
 * dispatch and so reach the player. Unity asks for the device language through CurrLanguage, which
 * moves onto the handler's thread before the answer is sent back with UnitySendMessage.
 */
package com.meltavia.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.linecorp.air.crashmanager.CrashUtil;
import com.linecorp.air.sdk.Api;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class UnityPlayerActivity extends Activity
{
	private UnityPlayer mUnityPlayer;
	
	SPenEventLibrary mSPenEventLibrary;
	
    /**
     * Created when the activity object is constructed, so the handler is bound to that thread's
     * looper; message 0 is the only one that does anything.
     */
    public Handler handler = new Handler () {
    	
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
            	
                case 0:
                	
                	_CurrLanguage();
                	
                	break;
                	
                default:
                    break;
            }
        }
    };
	
	private void sendKeyDownEvent(final int keyCode) {
		
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
 
    private void sendKeyUpEvent(final int keyCode) {
    	
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
    
    /**
     * Posts message 0 instead of working directly, so the lookup in _CurrLanguage runs on the
     * handler's thread whichever thread calls this.
     */
    public void CurrLanguage() {
    	
        handler.sendEmptyMessage(0);
        
    }
    
    /**
     * Sends the configuration's language code, except that Chinese becomes "zh-Hant" when the
     * default locale's country, displayed in English, is "Taiwan"; for example zh with Taiwan
     * gives zh-Hant, zh with China stays zh, and ko stays ko.
     */
    public void _CurrLanguage() {
    	
    	String languageCode = getResources().getConfiguration().locale.getLanguage();

    	if ("zh".equals(languageCode)) {

    		String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

    		if ("Taiwan".equals(country)) {

    			languageCode = "zh-Hant";
    			
    		}
    	}

    	UnityPlayer.UnitySendMessage("MeltaviaPluginManager", "RecvCurrLang", languageCode);
    }
    
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
    	
        // Every touch, stylus input included, reaches the views marked as touchscreen input.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);

        return super.dispatchTouchEvent(event);
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);

    	mUnityPlayer.configurationChanged(newConfig);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {

    	// Api and CrashUtil are set up before super.onCreate, so they are ready before anything
    	// else in this activity runs.
    	Api.AirInitialize(getApplicationContext(), null, 0);
    	
    	CrashUtil.Init();
    	    	
    	super.onCreate(savedInstanceState);
    	
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mUnityPlayer = new UnityPlayer(this);
        // The status bar is hidden unless the player settings set hide_status_bar to false.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
          getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // gles_mode falls back to 1 when the setting is absent.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();

        setContentView(playerView);

        // Gives the player view focus so hardware key events are delivered to it.
        playerView.requestFocus();
        
        // Start Spen ###################################################################
        
        // Create SPenEventLibrary class
        mSPenEventLibrary = new SPenEventLibrary();
        
        // Add SPen Detachment listener
        mSPenEventLibrary.registerSPenDetachmentListener(this, new SPenDetachmentListener() {
        	
        	@Override public void onSPenDetached(boolean isDetach) {}
        });
        
        // SPen Touch Listener
        mSPenEventLibrary.setSPenTouchListener(getWindow().getDecorView().getRootView(), new SPenTouchListener() {
        	
            // Returning false from these three touch callbacks leaves those events unconsumed.
            public boolean onTouchPenEraser(View view, MotionEvent event) { return false; }
            public boolean onTouchFinger   (View view, MotionEvent event) { return false; }
            public boolean onTouchPen      (View view, MotionEvent event) { return false; }

            // Touch the Spen button (down)
            public void    onTouchButtonDown(View view, MotionEvent event) {

            	// The synthetic MENU event goes through dispatchKeyEvent, so it is handled like a
            	// hardware key press.
            	sendKeyDownEvent( KeyEvent.KEYCODE_MENU );
            }
 
            // Touch the Spen button (up)
            public void    onTouchButtonUp(View view, MotionEvent event) {

            	// Sends the matching key up, so each button press yields a complete MENU down and
            	// up pair.
            	sendKeyUpEvent( KeyEvent.KEYCODE_MENU );
}
        });
        
 		// Complete building SPenEventLibrary
 		
        // Stop Spen ###################################################################
    }    

    @Override protected void onDestroy() {

    	// The player is shut down before the activity's own teardown.
    	mUnityPlayer.quit();

    	super.onDestroy();
    }
	
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Key events are handed to the player, and its return value decides whether the event
    	// counts as handled.
    	return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
    	return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    	
      return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override protected void onPause() {
    	
    	// Api hears of the pause before the activity and the player pause; onResume mirrors this
    	// order, with the player resuming last.
    	Api.AirInactive();
    	
    	super.onPause();

    	mUnityPlayer.pause();
    }

    @Override protected void onResume() {
    	
    	Api.AirActive();
    	
    	super.onResume();

    	mUnityPlayer.resume();
    }
    
    @Override protected void onStart() {
    	
    	// onStart and onStop report foreground and background to Api, just as onResume and onPause
    	// report active and inactive.
    	Api.AirForeground();
    	
        super.onStart();
    }
    
    @Override protected void onStop() {
    	
    	Api.AirBackground();
    	
        super.onStop();
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);

    	mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
