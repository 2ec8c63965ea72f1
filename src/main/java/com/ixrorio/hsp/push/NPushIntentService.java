/*
 * Receives the push library's callbacks for registration, errors, messages, unregistration and
 * events, and is registered by name as its intent service by NPushBroker. A registration id is
 * passed to HSPPushManager, and the library logger is switched on when the debug level is HIGH. A
 * message is dropped when the usePush preference is false; otherwise onNotification reads it
 * either as an NNI JSON string or as a GCM bundle, sets the static mIsGcmPush flag that getString
 * uses to cast the payload, and then either forwards the fields to HSPPushManager as an event or
 * posts a notification built through NotificationUtil.
 */
package com.ixrorio.hsp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.push.util.NotificationUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.ixrorio.hsp.util.StringUtil;
import com.nhn.nni.Logger;
import com.nhn.npush.BaseIntentService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * service intent implementation
 */
public class NPushIntentService extends BaseIntentService {

    private static final String TAG = "NPushIntentService";

    /**
     * Static state shared by onNotification and the static getString; it must be set for the
     * current message before any getString call, because getString casts the payload to Bundle or
     * JSONObject by it.
     */
    private static boolean mIsGcmPush	= false;

    @Override
    public void onRegistered(Context context, String registrationId, int type) {
        Log.i(TAG, "onRegistered(): registrationId : "+registrationId + " pushType : " + type);

        registerPushClient(context, registrationId);
        
        String debuglevel = HSPConfiguration.getInstance(context).getDebugLevel();
        
        //NNI Log 설정        
        if ("HIGH".equalsIgnoreCase(debuglevel)) {
        	// A static flag on the library logger; nothing in this class ever sets it back to
        	// false.
        	Logger.DEBUG_MODE = true;
		}  		
    }

    @Override
	protected void onError(Context context, String errorId, int type) {
		Log.i(TAG, "onError() errorId: " + errorId + ", message: " + errorId);
	}
    
    @Override
	protected void onMessage(Context context, Intent intent, String message, int type) {
		Log.i(TAG, "onMessage(): "+message + "::" + intent.toString());		
		// usePush defaults to true, so pushes are shown until the preference is stored as false.
		boolean usePush	= PreferenceUtil.getPreferencesWithPackageNm(context).getBoolean(
				"usePush", true);
		if (!usePush) {
			Log.i(TAG,"Receive push but usePush :: "+ String.valueOf(usePush));
			return;
		}
		onNotification(context, intent, message);	
	}

    @Override
    protected void onUnregistered(Context context, String registrationId, int type) {
        Log.i(TAG, "onUnregistered(): registrationId : "+registrationId);
    }    

	@Override
	protected void onEvent(Context context, Intent intent, int type){
		String eventId = intent.getStringExtra("id");
		// Only the "NNI Information" event carries a state; a missing state reads as -1 and logs
		// as STAT_UNKNOWN.
		if("NNI Information".equals(eventId)){
			int state	= intent.getIntExtra("state", -1);
			String stateStr	= getStateString(state);
			Log.i(TAG, "onEvent()\teventId: "+eventId+", state: "+stateStr);
		}
		else {
			Log.i(TAG, "onEvent()\teventId: "+eventId);
		}
	}
   
	private void registerPushClient(Context context, String registrationId){
		Log.i(TAG, "registerPushClient");
		HSPPushManager.getInstance().registerPushClient(context, registrationId);
	}
   
    /**
     * The payload kind is chosen by the stored GCM project number, not by the intent. A foreground
     * app with the screen on gets an event and no notification; in every other case a notification
     * is posted only when the app has a launch intent. An NNI payload that is missing or not JSON is
     * dropped.
     */
    protected void onNotification(Context context, Intent intent, String message) {
    	Log.i(TAG, "onNotification");
	
    	String title = null;
    	String titleColor = null;
    	String bodyColor = null;
    	String backGroundColor = null;
    	String icon_url	= null;
    	String small_icon_label = null;
    	String small_icon_url	= null;
    	String big_picture_url	= null;
    	int badge	= 0;
		int notificationId = 0;
		String messageBody = null;
		String soundFileNm	= null;
		
		Map<String, Object> inputMsg = new HashMap<String, Object>();
		// get push type from gcm project num 
		String gcmProjectNum = PreferenceUtil.getValPreferenceWithString(context, "GCM_PROJECT_NUM", "GCM_PROJECT_NUM");
		// An empty or missing stored GCM project number means the payload is an NNI JSON string in
		// the "message" extra.
		if(StringUtil.isEmpty(gcmProjectNum)) {
			Log.i(TAG, "NNI_TYPE");
			mIsGcmPush	= false;
			String pushMsg = intent.getStringExtra("message");
	    	if (pushMsg == null) {
	    		Log.i(TAG, "Receive payload is Null!!");
	    		return;
	    	}
	    	
	    	
	    	try {
	    		// A malformed pushMsg makes json2Map or the JSONObject constructor throw, and the push
	    		// is then dropped without a notification. A missing "content" reads as "", as over GCM.
	    		inputMsg = SimpleJsonParser.json2Map(pushMsg);
	    		JSONObject jsonObj = new JSONObject(pushMsg);
	    		
				messageBody = jsonObj.optString("content", "");
				title = getString("hsp_title_text", AppUtil.getDefaultAppName(context), jsonObj);
				titleColor = getString("hsp_title_color", null, jsonObj);
				bodyColor = getString("hsp_body_color", null, jsonObj);
				backGroundColor = getString("hsp_bg_color", null, jsonObj);
				icon_url = getString("hsp_icon_url", null, jsonObj);
				small_icon_label = getString("hsp_mini_icon_label", null, jsonObj);
				small_icon_url = getString("hsp_mini_icon_url", null, jsonObj);
				big_picture_url = getString("hsp_big_picture_url", null, jsonObj);

				try {
					// getString throws JSONException when "sound" is absent; the exception is
					// swallowed, soundFileNm stays null and becomes "default" below.
					soundFileNm		= jsonObj.getString("sound");
				} catch (Exception e) {
				}

				if(StringUtil.isEmpty(soundFileNm))	soundFileNm	= "default";
				Log.i(TAG, "sound File nm : "+soundFileNm);
				
				
				inputMsg.put("content", messageBody);
				if (jsonObj.has("badge")) {
					// getInt throws JSONException for a non-numeric badge, which drops the whole
					// push at the outer catch.
					badge = jsonObj.getInt("badge");
				}
				// inputMsg gets the payload's map plus content, badge and id, in both paths.
				inputMsg.put("badge", badge);
				
				if (jsonObj.has("id")) {
					notificationId = jsonObj.getInt("id");
				}
				inputMsg.put("id", notificationId);
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}
    	} else {
    		mIsGcmPush	= true;
    		Log.i(TAG, "GCM_TYPE");
    		Bundle gcmBundle	= intent.getBundleExtra("gcm_bundle");
    		
    		messageBody	= getString("content", "", gcmBundle);
			title = getString("hsp_title_text", AppUtil.getDefaultAppName(context), gcmBundle);
			titleColor = getString("hsp_title_color", null, gcmBundle);
			bodyColor = getString("hsp_body_color", null, gcmBundle);
			backGroundColor = getString("hsp_bg_color", null, gcmBundle);
			icon_url = getString("hsp_icon_url", null, gcmBundle);
			small_icon_label = getString("hsp_mini_icon_label", null, gcmBundle);
			small_icon_url = getString("hsp_mini_icon_url", null, gcmBundle);
			big_picture_url = getString("hsp_big_picture_url", null, gcmBundle);
			
			try {
				soundFileNm		= getString("sound", "", gcmBundle);
			} catch (Exception e) {
			}

			if(StringUtil.isEmpty(soundFileNm))	soundFileNm	= "default";
			Log.i(TAG, "sound File nm : "+soundFileNm);

			// Every key of the GCM bundle is copied so event listeners see the full payload; badge
			// and id are then overwritten with int values.
			for (String key : gcmBundle.keySet()) {
				inputMsg.put(key, gcmBundle.get(key));
			}
			try {
				// Both values parse in one try: badge "3" with id "x" gives badge 3 and id 0,
				// while a non-numeric badge leaves both 0 because id is never parsed.
				badge = Integer.parseInt(getString("badge", "0", gcmBundle));
				notificationId = Integer.parseInt(getString("id", "0", gcmBundle));
			} catch (NumberFormatException e) {
			}
			inputMsg.put("badge", badge);
			inputMsg.put("id", notificationId);
    	}
    
    	
    	/**
		 * Foreground 이고 화면이 켜진 경우 inputMsg 를 push 이벤트로 전달한다.
		 * 그 외의 경우 Notification 을 생성 한다.  
		 */		
		
		if (HSPPushManager.isForeground(context) && HSPPushManager.isScreenOn(context)) {
    		HSPPushManager.getInstance().notifyPushNotificationEvent(inputMsg);
    	}else {
    		Bundle notificationInfo = new Bundle();
    		notificationInfo.putString("title", title);
    		notificationInfo.putString("message", messageBody);
    		notificationInfo.putInt("notificationId", notificationId);
    		notificationInfo.putBoolean("foreground", HSPPushManager.isForeground(context));
    		
    		// In order to get icon in this module
    		if(ResourceUtil.getContext() == null){
    			ResourceUtil.initialize(context);
    		}

    		NotificationUtil.initializeNotificationChannel(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            Intent notificationIntent = HSPPushManager.getInstance().getLaunchIntentForPush(context);
            
            // Check exist intent
            if (notificationIntent != null) {
            	// Set have to fresh flag for running from push
            	intent.putExtra("isRunFromPush", true);
            	// The received intent's extras, now including isRunFromPush, are copied onto the
            	// launch intent so the launched activity gets the raw payload.
            	notificationIntent.putExtras(intent);
            	
            	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);            	
                
            	
            	// NotificationUtil is fetched through getInstance for every field; the color and
            	// icon fields below are set only when non-empty, so for an absent key they keep
            	// whatever inputContentClear left.
            	NotificationUtil.getInstance(context).inputContentClear();
            	NotificationUtil.getInstance(context).setNotificationIntent(notificationIntent);
            	NotificationUtil.getInstance(context).mTitle = title;
            	NotificationUtil.getInstance(context).mMessage = messageBody;
            	
            	try{
            		// The extension is stripped, so "bell.mp3" becomes "bell"; with no dot indexOf
            		// returns -1, substring throws, and the name such as "default" is kept
            		// unchanged.
            		soundFileNm = soundFileNm.substring( 0, soundFileNm.indexOf("."));
            	}catch(Exception e){
            
            	}
            	
				NotificationUtil.getInstance(context).mSoundFileNm = soundFileNm;	
				
				if (!StringUtil.isEmpty(titleColor))
					NotificationUtil.getInstance(context).mTitleColor =
							titleColor;

				if (!StringUtil.isEmpty(bodyColor))
					NotificationUtil.getInstance(context).mMessageColor =
							bodyColor;

				if (!StringUtil.isEmpty(backGroundColor))
					NotificationUtil.getInstance(context).mBackgoundColor =
							backGroundColor;

				if (!StringUtil.isEmpty(icon_url))
					NotificationUtil.getInstance(context).mLargeIcon_url =
							icon_url;

				if (!StringUtil.isEmpty(small_icon_label))
					NotificationUtil.getInstance(context).mSmall_icon_label =
							small_icon_label;

				if (!StringUtil.isEmpty(small_icon_url))
					NotificationUtil.getInstance(context).mSmall_icon_url =
							small_icon_url;
				
				if (!StringUtil.isEmpty(big_picture_url))
					NotificationUtil.getInstance(context).mBig_picture_url =
							big_picture_url;
            	// Cancelling and notifying with the same id replaces any earlier notification with
            	// that id; pushes without an id all use 0 and replace one another.
            	notificationManager.cancel(notificationId);
            	notificationManager.notify(notificationId, NotificationUtil.getInstance(context).build());	
            }
    	}
    }
    
    // Reads a value from the GCM bundle or the NNI JSON payload, falling back to defaultValue
    private static String getString(String key, String defaultValue, Object payload) {
		String ret = defaultValue;
		if (mIsGcmPush) {
			Bundle bundle	= (Bundle)payload;
			Object value		= bundle.get(key);
			// In the GCM path an empty string also falls back to defaultValue; in the JSON path a
			// missing key makes getString throw and keep the default, and a non-string value comes
			// back as its text.
			if (value!=null && !StringUtil.isEmpty((String)value)) {
				ret	= (String)value;	
			}
		} else {
			try {
				JSONObject jsonObj	= (JSONObject)payload;
				ret	= jsonObj.getString(key);
			} catch (Exception e) {}
		}
		return ret;
	}
    
    private String getStateString(int state) {
		String stateStr = "STAT_UNKNOWN"; 
    	// State codes 0 to 4 map to names; any other code, including the -1 default from onEvent,
    	// stays STAT_UNKNOWN.
    	switch (state){
		case 0:
			stateStr = "STAT_NNI_CONNECTED";
			break;
		case 1:
			stateStr = "STAT_NNI_DISCONNECTED";
			break;
		case 2:
			stateStr = "STAT_UPGRADE_STARTED";
			break;
		case 3:	
			stateStr = "STAT_UPGRADE_FINISHED";
			break;
		case 4:
			stateStr = "STAT_UPGRADE_FAILED";
			break;
		default:
			break;
		}
    	return stateStr;
    }
}
