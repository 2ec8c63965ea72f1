package com.ixrorio.hsp.unityPlugin;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity{
	private final static String TAG = "HSP UnityPlugin Android";
	
	private static Handler shandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the window background leaves drawing entirely to the Unity surface.
		getWindow().setBackgroundDrawable(null);
		
		// The handler is static and created only once, on the thread that runs the first onCreate.
		// A recreated activity keeps the first Handler.
		if(shandler == null)
		{
			shandler = new Handler();
		}
	}
	
	// Function for marshalling between C# and Java.	 
	public static String addByteValue(byte byteValue) 
	{
		// Every add*Value appends a '$' terminator. Concatenating calls builds a field list that
		// the C# side splits in call order.
		return String.valueOf(byteValue) + "$";
	}
	
	public static String addIntValue(int intValue) 
	{		
		return String.valueOf(intValue) + "$";
	}
	
	public static String addLongValue(long longValue) 
	{
		return String.valueOf(longValue) + "$";
	}
	
	public static String addDoubleValue(double doubleValue) 
	{
		return String.valueOf(doubleValue) + "$";
	}
	
	public static String addStringValue(String stringValue) 
	{
		if(stringValue == null) {stringValue = "";}
		// Strings are length-prefixed because the text itself may contain '$'. For "a$b" the
		// output is "3$a$b$", so the reader takes the next 3 characters instead of splitting on
		// '$'. A null value is sent as an empty string, "0$$", so C# cannot tell null from "".
		return String.valueOf(stringValue.length()) + "$" + stringValue + "$";
	}
	
	public static String addBooleanValue(boolean boolValue) 
	{
		String value = "false";
		// Booleans travel as the words "true" and "false", not as 1 and 0.
		if(boolValue) {value = "true";}
		
		return value + "$";
	}

	static String _cbGameObject = "";
	
	// Maintain Object map. (object & number)
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();
	
	private static int sObjectNum = 0;	
	/**
	 * Numbers only ever increase and are never reused. After 2^31 calls the int wraps to negative
	 * values and can then collide with live keys. This counter and objectMap are touched from SDK
	 * callbacks without any locking.
	 */
	static int getObjectNum()
	{
		return sObjectNum++;
	}
	
	public static void hsp_global_releaseObject(int objectNum)
	{
		unity_android_log(TAG, "hsp_global_releaseObject : " + objectNum);
		
		// An unknown or already released number only logs a message. Releasing the same number
		// twice is harmless.
		Object obj = objectMap.remove(objectNum);
		if(obj != null)
		{
			unity_android_log(TAG, "object removed." );
		}
		else
		{
			unity_android_log(TAG, "no object exist." );
		}
	}	
	
	public static void unity_android_log(String tag, String msg)
	{
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			// Before HSPCore exists, the configuration is read through the current Unity activity
			// instead.
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
				
		// Logging happens only when the debug level is exactly "HIGH". Any other value, including
		// a lowercase one, is silent.
		if(config.getDebugLevel().equals("HIGH")){
			Log.i(tag, msg);
		}		
	}
	
	// hsp_achievement
	public static String hsp_achievement_toString(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_toString");
		
		String res = null;
		// All getters below return null, 0 or false when the number is unknown, released, or maps
		// to an object that is not an HSPAchievement. These defaults look the same as real values.
		Object obj = objectMap.get(achievementNum);		
			
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				res = entity.toString();
			}
		}
			
		return res;
	}
	
	public static String hsp_achievement_getAchievementID(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getAchievementID");
		
		String res = null;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getAchievementID();
			}
		}
		
		return res;
	}
	
	public static String hsp_achievement_getTitle(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getTitle");
		
		String res = null;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getTitle();
			}
		}
		
		return res;
	}
	
	public static String hsp_achievement_getDetail(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getDetail");
		
		String res = null;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getDetail();
			}
		}
		
		return res;
	}
	
	public static int hsp_achievement_getScore(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getScore");
		
		int res = 0;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getScore();
			}
		}
		
		return res;
	}
	
	public static String hsp_achievement_getAchievedIconURL(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getAchievedIconURL");
		
		String res = null;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getAchievedIconURL();
			}
		}
		
		return res;
	}
	
	public static String hsp_achievement_getUnachievedIconURL(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_getUnachievedIconURL");
		
		String res = null;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.getUnachievedIconURL();
			}
		}
		
		return res;
	}
	
	public static boolean hsp_achievement_isAchieved(int achievementNum)
	{		
		unity_android_log(TAG, "hsp_achievement_isAchieved");
		
		boolean res = false;
		Object obj = objectMap.get(achievementNum);		
		
		if( obj != null )
		{
			if( obj instanceof HSPAchievement )
			{			
				HSPAchievement entity = (HSPAchievement)obj;
				
				res = entity.isAchieved();
			}
		}
		
		return res;
	}
	
	
	public static void hsp_achievement_loadAchievements(int gameNo, long memberNo, int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_achievement_loadAchievements");
		
		final int fHandlerNum = handlerNum;
		
		// Each result is sent as one '$'-joined string: handler number, the achievement count,
		// that many object numbers, the four totals, then the result's object number. Nothing is
		// written on the C# side here, so it must read the fields in exactly this order. For two
		// achievements with handler 7 the string starts "7$2$<n1>$<n2>$".
		HSPAchievement.loadAchievements(gameNo, memberNo, new HSPAchievement.HSPLoadAchievementsCB(){
			@Override
			public void onAchievementsLoad(final List<HSPAchievement> achievements,
					int totalScore, int totalCount, int totalAchievedScore,
					int totalAchievedCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				if(achievements != null) {				
					res += addIntValue(achievements.size());
					
					for(HSPAchievement achievement : achievements) {
						// Each achievement gets a fresh object number and stays in objectMap until
						// hsp_global_releaseObject is called with that number. Entries are never
						// removed otherwise, so every load grows the map.
						int achievementNum = getObjectNum();
						objectMap.put(achievementNum, achievement);
						res += addIntValue(achievementNum);
					}
				} else {
					// A null list is sent as a count of 0, which keeps the field layout the same
					// as for an empty list.
					res += addIntValue(0);
				}
				
				res += addIntValue(totalScore);
				res += addIntValue(totalCount);
				res += addIntValue(totalAchievedScore);
				res += addIntValue(totalAchievedCount);
				
				// The HSPResult is handed over by object number rather than by value. The receiver
				// must release it like the achievements, or it stays in the map.
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_achievement_loadAchievements_onAchievementsLoad : " + res);
				
				// The method name string is the receiver name on the Unity side. Renaming it here
				// breaks delivery without any error. _cbGameObject is never set in this class, so
				// it stays "" unless other code assigns it.
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_achievement_loadAchievements_onAchievementsLoad", res);
			}			
		});		
	}
	
	public static void hsp_achievement_loadAchievedInfo(int gameNo, long memberNo, int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_achievement_loadAchievedInfo");
		
		final int fHandlerNum = handlerNum;
		
		HSPAchievement.loadAchievedInfo(gameNo, memberNo, new HSPAchievement.HSPLoadAchievedInfoCB(){
			@Override
			public void onAchievedInfoLoad(int totalAchievedScore,
					int totalAchievedCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(totalAchievedScore);
				res += addIntValue(totalAchievedCount);
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_achievement_loadAchievedInfo_onAchievedInfoLoad : " + res);
				
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_achievement_loadAchievedInfo_onAchievedInfoLoad", res);
			}			
		});	
	}
	
	public static void hsp_achievement_reportAchievement(String achievementID, int handlerNum)	
	{
		unity_android_log(TAG, "hsp_achievement_reportAchievement");
		
		final int fHandlerNum = handlerNum;
		
		HSPAchievement.reportAchievement(achievementID, new HSPAchievement.HSPReportAchievementCB(){
			@Override
			public void onAchievementReport(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_achievement_reportAchievement_onAchievementReport : " + res);
				
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_achievement_reportAchievement_onAchievementReport", res);			
			}			
		});		
	}
	
	// hsp_bip
	public static void hsp_bip_reportGameMetaInfo(String type, String[] keys, String[] values, int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_bip_reportGameMetaInfo");
		
		final int fHandlerNum = handlerNum;
		
		Map<String, String> data = new HashMap<String, String>();
		// keys and values are paired by index, so values must be at least as long as keys. A
		// repeated key keeps the last value.
		for(int i=0; i<keys.length; i++)
		{
			data.put(keys[i], values[i]);
		}
		
		HSPBip.reportGameMetaInfo(type, data, new HSPBip.HSPReportGameMetaInfoCB(){
			@Override
			public void onGameMetaInfoReport(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_bip_reportGameMetaInfo_onGameMetaInfoReport : " + res);
				
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_bip_reportGameMetaInfo_onGameMetaInfoReport", res);
			}			
		});		
	}
	
	public static void hsp_bip_reportInflowStep(int step, int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_bip_reportInflowStep");
		
		final int fHandlerNum = handlerNum;
		
		HSPBip.reportInflowStep(step, new HSPBip.HSPReportInflowStepCB(){
			@Override
			public void onInflowStepReport(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_bip_reportInflowStep_onInflowStepReport : " + res);
				
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_bip_reportInflowStep_onInflowStepReport", res);
			}			
		});		 
	}
	
	public static void hsp_bip_reportConnectedInfo(int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_bip_reportConnectedInfo");
		
		final int fHandlerNum = handlerNum;
		
		HSPBip.reportConnectedInfo(new HSPBip.HSPReportConnectedInfoCB(){
			@Override
			public void onConnectedInfoReport(HSPResult result) {
				String res = "";				
				res += addIntValue(fHandlerNum);
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log(TAG, "hsp_bip_reportConnectedInfo_onConnectedInfoReport : " + res);
				
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_bip_reportConnectedInfo_onConnectedInfoReport", res);
			}			
		});			 
	}
	
	private static HSPBip.HSPNeloLogLevel getNeloLogLevel(int neloLogLevelValue)
	{
		// Levels 0 to 4 map to DEBUG through FATAL. Any other number falls back to ERROR rather
		// than failing.
		if( neloLogLevelValue == 0 )
		{
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
		}
		else if( neloLogLevelValue == 1 )
		{
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO;
		}
		else if( neloLogLevelValue == 2 )
		{
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_WARN;
		}
		else if( neloLogLevelValue == 3 )
		{
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		}
		else if( neloLogLevelValue == 4 )
		{
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_FATAL;
		}
		else
		{
			// default
			return HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		}
	}
	
	public static void hsp_bip_reportNeloStabilityIndex(int neloLogLevel, String stabilityCode, String errorCode)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloStabilityIndex");
						
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloStabilityIndex(level, stabilityCode, errorCode);			
	}
	
	public static void hsp_bip_reportNeloLogMessage(int neloLogLevel, String message)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloLogMessage");
		
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloLog(level, message);			
	} 
	
	public static void hsp_bip_reportNeloLog(int neloLogLevel, String stabilityCode, String message, String errorCode, String location)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloLog");
		
		
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloLog(level, stabilityCode, message, errorCode, location);			
	}
	 
	public static boolean hsp_configuration_isEnforcedDeviceLogin(){ 
		unity_android_log(TAG, "hsp_configuration_isEnforcedDeviceLogin");		
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.isEnforcedDeviceLogin();
	}	
	
	public static boolean hsp_configuration_isRealLaunchingZone(){
		unity_android_log(TAG, "hsp_configuration_isRealLaunchingZone");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.isRealLaunchingZone();
	}		
	
	public static String hsp_configuration_getAddressLaunching(){
		unity_android_log(TAG, "hsp_configuration_getAddressLaunching");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getAddressLaunching();
	}
	
	public static String hsp_configuration_getConfigurationItem(String key){
		unity_android_log(TAG, "hsp_configuration_getConfigurationItem");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getConfigurationItem(key);
	}
	
	public static String hsp_configuration_getDebugLevel(){
		unity_android_log(TAG, "hsp_configuration_getDebugLevel");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getDebugLevel();
	}
	
	/**
	 * Unlike the other configuration accessors this one is an instance method, so it cannot be
	 * called statically like its neighbours.
	 */
	public long hsp_configuration_getHeartBeatTimeInterval(){
		unity_android_log(TAG, "hsp_configuration_getHeartBeatTimeInterval");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getHeartBeatTimeInterval();
	}
	
	public static String hsp_configuration_getLaunchingZone(){
		unity_android_log(TAG, "hsp_configuration_getLaunchingZone");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getLaunchingZone();
	}
	 
	public static long hsp_configuration_getLncRefreshTimeInterval(){
		unity_android_log(TAG, "hsp_configuration_getLncRefreshTimeInterval");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getLncRefreshTimeInterval();
	}
	 
	public static String hsp_configuration_getLocale(){		
		unity_android_log(TAG, "hsp_configuration_getLocale");
		
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return config.getLocale();
	}
   }
