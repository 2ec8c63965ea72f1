package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPLoadServicePropertiesCB;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.meltavia.android.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
				// breaks delivery without any error. _cbGameObject is "" until hsp_core_createInstance
				// sets it.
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

	//
	// HSPConfiguration
	//
	public static String hsp_configuration_getMarketCode() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_getMarketCode");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.getMarketCode();
	}
	
	public static long hsp_configuration_getTimeoutHTTP() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_getTimeoutHTTP");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.getTimeoutHTTP();
	}
	
	public static long hsp_configuration_getTimeoutTCP() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_getTimeoutTCP");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.getTimeoutTCP();
	}
	
	public static boolean hsp_configuration_isResendFailedData() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_isResendFailedData");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.isResendFailedData();
	}
	
	public static boolean hsp_configuration_isShowUiMaintenance() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_isShowUiMaintenance");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.isShowUiMaintenance();
	}
	
	public static boolean hsp_configuration_isShowUiVersionCheck() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_isShowUiVersionCheck");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.isShowUiVersionCheck();
	}
	
	public static boolean hsp_configuration_isShowUiWelcomeMessage() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_isShowUiWelcomeMessage");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.isShowUiWelcomeMessage();
	}
	
	public static boolean hsp_configuration_isUsePush() {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_isUsePush");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		return Configuration.isUsePush();
	}
	
	/**
	 * Setters follow the same source rule, so a value set before HSPCore exists goes to
	 * HSPConfiguration.getInstance rather than to a core's configuration.
	 */
	public static void hsp_configuration_setEnforcedDeviceLogin(boolean isEnforcedDeviceLogin) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setEnforcedDeviceLogin");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setEnforcedDeviceLogin(isEnforcedDeviceLogin);
	}
	
	public static void hsp_configuration_setAddressLaunching(String addressLaunching) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setAddressLaunching");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setAddressLaunching(addressLaunching);
	}
	
	public static void hsp_configuration_setConfigurationItem(String key, String value) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setConfigurationItem");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setConfigurationItem(key, value);
	}
	
	public static void hsp_configuration_setDebugLevel(String debugLevel) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setDebugLevel");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setDebugLevel(debugLevel);
	}
	
	public static void hsp_configuration_setHeartBeatTimeInterval(long heartBeatTimeInterval) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setHeartBeatTimeInterval");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setHeartBeatTimeInterval(heartBeatTimeInterval);
	}
	
	public static void hsp_configuration_setUsePush(boolean isUsePush) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setUsePush");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setIsUsePush(isUsePush);
	}
	
	public static void hsp_configuration_setLaunchingZone(String launchingZone) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setLaunchingZone");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setLaunchingZone(launchingZone);
	}
	
	public static void hsp_configuration_setLncRefreshTimeInterval(long lncRefreshTimeInterval) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setLncRefreshTimeInterval");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setLncRefreshTimeInterval(lncRefreshTimeInterval);
	}
	
	public static void hsp_configuration_setLocale(String locale) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setLocale");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setLocale(locale);
	}
	
	public static void hsp_configuration_setMarketCode(String marketCode) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setMarketCode");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setMarketCode(marketCode);
	}
	
	public static void hsp_configuration_setResendFailedData(boolean isResendFailedData) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setResendFailedData");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setResendFailedData(isResendFailedData);
	}
	
	public static void hsp_configuration_setShowUiMaintenance(boolean isShowUiMaintenance) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setShowUiMaintenance");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setShowUiMaintenance(isShowUiMaintenance);
	}
	
	public static void hsp_configuration_setShowUiVersionCheck(boolean isShowUiVersionCheck) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setShowUiVersionCheck");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setShowUiVersionCheck(isShowUiVersionCheck);
	}
	
	public static void hsp_configuration_setTimeoutHTTP(long timeoutHTTP) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setTimeoutHTTP");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setTimeoutHTTP(timeoutHTTP);
	}
	
	public static void hsp_configuration_setTimeoutTCP(long timeoutTCP) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setTimeoutTCP");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setTimeoutTCP(timeoutTCP);
	}
	
	public static void hsp_configuration_setUiWelcomeMessage(boolean isShowUiWelcomeMessage) {
		unity_android_log("HSP UnityPlugin Android", "hsp_configuration_setUiWelcomeMessage");
		HSPConfiguration Configuration = null;
		HSPCore corePtr = HSPCore.getInstance();
		
		if(corePtr != null) {
			Configuration = corePtr.getConfiguration();
		} else {
			Configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
		
		Configuration.setUiWelcomeMessage(isShowUiWelcomeMessage);
	}
	

	// Unity Interface - hsp_core 
	
	public static boolean hsp_core_createInstance(final int gameNo, final String gameID, final String gameVersion, final String cbGameObject) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_createInstance");
		// This is assigned before createInstance so it is already set if any callback fires during
		// or right after creation.
		_cbGameObject = cbGameObject;
		boolean res = HSPCore.createInstance(UnityPlayer.currentActivity, gameNo, gameID, gameVersion);
		// When creation fails, no listeners are attached and Unity gets only the false return
		// value.
		if (res) {
			HSPCore.getInstance().addAfterLoginListener(new HSPCore.HSPAfterLoginListener() {
				@Override
				public void onAfterLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLoginListener_onAfterLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLoginListener_onAfterLogin", res);
				}
				
			});
			HSPCore.getInstance().addAfterLogoutListener(new HSPCore.HSPAfterLogoutListener() {
				@Override
				public void onAfterLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLogoutListener_onAfterLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLogoutListener_onAfterLogout", res);
				}
				
			});
			HSPCore.getInstance().addAfterResetAccountListener(new HSPCore.HSPAfterResetAccountListener() {
				@Override
				public void onAfterResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterResetAccountListener_onAfterResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterResetAccountListener_onAfterResetAccount", res);
				}
				
			});
			HSPCore.getInstance().addAfterMappingToAccountListener(new HSPCore.HSPAfterMappingToAccountListener() {
				@Override
				public void onAfterMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount", res);
				}
				
			});
			HSPCore.getInstance().addBeforeLoginListener(new HSPCore.HSPBeforeLoginListener() {
				@Override
				public void onBeforeLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLoginListener_onBeforeLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLoginListener_onBeforeLogin", res);
				}
				
			});
			HSPCore.getInstance().addBeforeLogoutListener(new HSPCore.HSPBeforeLogoutListener() {
				@Override
				public void onBeforeLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLogoutListener_onBeforeLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLogoutListener_onBeforeLogout", res);
				}
				
			});
			HSPCore.getInstance().addBeforeResetAccountListener(new HSPCore.HSPBeforeResetAccountListener() {
				@Override
				public void onBeforeResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount", res);
				}
				
			});
			HSPCore.getInstance().addBeforeMappingToAccountListener(new HSPCore.HSPBeforeMappingToAccountListener() {
				@Override
				public void onBeforeMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount", res);
				}
				
			});
			
			HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
				@Override
				public void onMessageReceive(HSPMessage message) {
					String res = "";
					// The message object stays on the Java side. Unity gets only its map number.
					int messageNum = getObjectNum();
					objectMap.put(messageNum, message);
					res += addIntValue(messageNum);
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener_onMessageReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addMessageReceiveListener_onMessageReceive", res);
				}
				
			});
			
			HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
				@Override
				public void onPacketReceive(int gameNo, int type, long senderMemberNo, byte data[]) {
					String res = "";
					res += addIntValue(gameNo);
					res += addIntValue(type);
					res += addLongValue(senderMemberNo);
					// Flag 0 is Base64.DEFAULT, which wraps lines with newlines. The payload can
					// therefore contain line breaks that the Unity side must tolerate.
					res += addStringValue(Base64.encodeToString(data, 0));
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener_onPacketReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addPacketReceiveListener_onPacketReceive", res);
				}
			});
			
			HSPMessage.addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
				@Override
				public void onPushNotificationReceive(Map<String, Object> pushData) {
					String res = "";
					// The count has to precede the pairs in the payload, but it is known only
					// after filtering. So the pairs are built in a separate string and appended
					// after the count. For example, {"a":"x","b":5} sends count 1, then "a", "x".
					int stringCount = 0;
					String stringRes = "";
					// Only string values are forwarded, as key/value pairs
					for (Map.Entry<String, Object> entry : pushData.entrySet()) {
					    String key = entry.getKey();
					    Object value = entry.getValue();
					    // instanceof is already false for null, so null values are dropped along
					    // with non-string values.
					    if (value != null && value instanceof String) {
					    	++stringCount;
					    	stringRes += addStringValue(key);
							stringRes += addStringValue((String)value);
					    }
					}
					res += addIntValue(stringCount);
					res += stringRes;
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive", res);
				}
			});
			
			HSPMyProfile.addMyProfileChangeListener(new HSPMyProfile.HSPChangeMyProfileListener() {

				@Override
				public void onMyProfileAllPropertiesChange() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange", res);
				}

				@Override
				public void onMyProfileBirthDateChange(int date) {
					String res = "";
					res += addIntValue(date);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileBirthDateChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileBirthDateChange", res);
				}

				@Override
				public void onMyProfileExposeAgeChange(boolean exposeAge) {
					String res = "";
					res += addBooleanValue(exposeAge);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeAgeChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeAgeChange", res);
				}

				@Override
				public void onMyProfileExposeGenderChange(boolean exposeGender) {
					String res = "";
					res += addBooleanValue(exposeGender);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeGenderChange", res);
				}

				@Override
				public void onMyProfileExposeIdpIDChange() {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeIdpIDChange", res);
				}

				@Override
				public void onMyProfileExposeOnlineChange(boolean exposeOnline) {
					String res = "";
					res += addBooleanValue(exposeOnline);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeOnlineChange", res);
				}

				@Override
				public void onMyProfileGameUserDataChange(String gameUserData) {
					String res = "";
					res += addStringValue(gameUserData);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileGameUserDataChange", res);
				}

				@Override
				public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender) {
					String res = "";
					res += addIntValue(getGenderValue(gender));
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileGenderChange", res);
				}

				@Override
				public void onMyProfileIdpIDChange() {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileIdpIDChange", res);
				}

				@Override
				public void onMyProfileImageChange(Bitmap image) {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileImageChange", res);
				}

				@Override
				public void onMyProfileNicknameChange(String nickName) {
					String res = "";
					res += addStringValue(nickName);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileNicknameChange", res);
				}

				@Override
				public void onMyProfilePhoneNoChange(String phoneNo) {
					String res = "";
					res += addStringValue(phoneNo);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange", res);
				}

				@Override
				public void onMyProfileTodayWordsChange(String todayWords) {
					String res = "";
					res += addStringValue(todayWords);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange", res);
				}

				@Override
				public void onMyProfileUseAddressBookChange(
						boolean useAddressBook) {
					String res = "";
					res += addBooleanValue(useAddressBook);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange", res);
				}
				
			});
			
			HSPUiLauncher.getInstance().addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {

				@Override
				public void onShow() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onShow : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onShow", res);
				}

				@Override
				public void onHide() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onHide : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onHide", res);
				}

				@Override
				public void onClose() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onClose : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onClose", res);
				}

				// This event is only logged and never reaches Unity.
				@Override
				public void onUserInteraction() {
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onUserInteraction");
				}

				// Rotation is only logged and never reaches Unity.
				@Override
				public void onRotate(int orientation) {
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onRotate.");
				}
				
			});
			
			
		}
		return res;
	}

	/**
	 * Reports only whether service properties are available: 0 if they are, -1 if there is no core
	 * instance or no properties. The properties themselves are not passed to Unity.
	 */
	public static int hsp_core_getServiceProperties() {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_getServiceProperties");
		HSPCore core = HSPCore.getInstance();
		if (core != null) {
			HSPServiceProperties serviceProperties = core.getServiceProperties();
			if (serviceProperties != null) {
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * With no core instance this returns 0 rather than failing, so Unity cannot tell "no instance"
	 * apart from a game number of 0.
	 */
	public static int hsp_core_getGameNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameNo() : 0;
	}
	
	/**
	 * Returns null when there is no core instance.
	 */
	public static String hsp_core_getGameID() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameID() : null;
	}
	
	public static String hsp_core_getGameVersion() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameVersion() : null;
	}
	
	public static String hsp_core_getTicket() {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_getTicket");
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getTicket() : null;
	}
	
	/**
	 * Maps the SDK state to the integer code Unity expects: INIT=0, ONLINE=1, OFFLINE=2,
	 * UNAVAILABLE=3. Any other value, including null, also yields 0, the same as INIT.
	 */
	private static int getStateValue(HSPState state) {
		int res = 0;
		if (state == HSPState.HSP_STATE_INIT) {
			res = 0;
		}
		else if (state == HSPState.HSP_STATE_ONLINE) {
			res = 1;
		}
		else if (state == HSPState.HSP_STATE_OFFLINE) {
			res = 2;
		}
		else if (state == HSPState.HSP_STATE_UNAVAILABLE) {
			res = 3;
		}
		return res;
	}
	
	/**
	 * With no core instance this reports 0, which is indistinguishable from INIT.
	 */
	public static int hsp_core_getState() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getStateValue(core.getState()) : 0;
	}
	
	/**
	 * With no core instance this returns 0 instead of a member number.
	 */
	public static long hsp_core_getMemberNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getMemberNo() : 0;
	}
	
	private static int getLoginType(HSPCore.HSPLoginType type) {
		int res = 0;
		return res;
	}
	
	public static int hsp_core_getLoginType() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getLoginType(core.loginType()) : 0;
	}
	
	public static String hsp_core_getOAuthAccessToken() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getOAuthAccessToken() : null;
	}
	
	/**
	 * Starts a login. Unity identifies the reply by handlerNum, which is echoed back in the
	 * callback.
	 */
	public static void hsp_core_login(final boolean manualLogin, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login");
		final int fHandlerNum = handlerNum;
		HSPCore core = HSPCore.getInstance();
		if (core != null) {
			core.login(UnityPlayer.currentActivity, manualLogin, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult printedResult, boolean isLogin) {
					String res = "";
					// The handler number is written first so Unity can match this reply to the
					// request that started it before reading the rest.
					res += addIntValue(fHandlerNum);
					// The HSPResult is stored in objectMap, and only its number is sent, followed
					// by the login flag.
					int resultNum = getObjectNum();
					objectMap.put(resultNum, printedResult);
					res += addIntValue(resultNum);
					res += addBooleanValue(isLogin);
					unity_android_log("HSP UnityPlugin Android", "hsp_core_login_onLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_login_onLogin", res);
				}
				
			});
		}
		else {
			// No callback is sent on this path, so the Unity handler registered under handlerNum
			// is never invoked.
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}
	}
	

	public static void hsp_core_login_oauthprovider(int __oauthProvider, int __handler)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login_oauthprovider");
		final int fHandlerNum = __handler;
		HSPCore core = HSPCore.getInstance();
		// IXRORIO is the fallback, so a code outside 0..18 logs in with IXRORIO rather than
		// failing.
		HSPOAuthProvider oauthProvider = HSPOAuthProvider.IXRORIO;

		// These codes are the order Unity uses for providers. Renumbering a case silently changes
		// which provider the Unity side gets.
		switch (__oauthProvider) {
		case 0:
			oauthProvider = HSPOAuthProvider.TWITTER;
			break;
		case 1:
			oauthProvider = HSPOAuthProvider.MIXI;
			break;
		case 2:
			oauthProvider = HSPOAuthProvider.FACEBOOK;
			break;
		case 3:
			oauthProvider = HSPOAuthProvider.YAHOO;
			break;
		case 4:
			oauthProvider = HSPOAuthProvider.GOOGLE;
			break;
		case 5:
			oauthProvider = HSPOAuthProvider.IXRORIO;
			break;
		case 6:
			oauthProvider = HSPOAuthProvider.NAVER;
			break;
		case 7:
			oauthProvider = HSPOAuthProvider.LINE;
			break;
		case 8:
			oauthProvider = HSPOAuthProvider.KAKAO;
			break;
		case 9:
			oauthProvider = HSPOAuthProvider.GREE;
			break;
		case 10:
			oauthProvider = HSPOAuthProvider.IXRORIO_EX;
			break;
		case 11:
			oauthProvider = HSPOAuthProvider.GSQUARE;
			break;
		case 12:
			oauthProvider = HSPOAuthProvider.POKETROKET;
			break;
		case 13:
			oauthProvider = HSPOAuthProvider.NEID;
			break;
		case 14:
			oauthProvider = HSPOAuthProvider.GUEST;
			break;
		case 15:
			oauthProvider = HSPOAuthProvider.EMAIL;
			break;
		case 16:
			oauthProvider = HSPOAuthProvider.HANGAMEJP;
			break;
		case 17:
			oauthProvider = HSPOAuthProvider.HANGAMEJP_EMAIL;
			break;
		case 18:
			oauthProvider = HSPOAuthProvider.PAYCO;
			break;
		default:
			break;
		}

		if (null != core) {
			core.login(UnityPlayer.currentActivity, oauthProvider,
					new HSPCore.HSPLoginCB() {
						@Override
						public void onLogin(HSPResult res, boolean isPlayable) {
							String result = "";
							// The message fields go in a fixed order: handler number, result
							// object number, then isPlayable. The Unity parser relies on this
							// order.
							result += addIntValue(fHandlerNum);

							// HSPResult cannot cross to Unity, so it is parked in objectMap and
							// referenced by number.
							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);
							result += addBooleanValue(isPlayable);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_login_onLogin : " + result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_login_onLogin", result);
						}
					});
		} else {
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}

	}

	public static void hsp_core_logout(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_logout");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.logout(new HSPCore.HSPLogoutCB() {
				@Override
				public void onLogout(HSPResult res) {
					String result = "";
					// The fields are the handler number followed by the result object number, the
					// same order as the other callbacks.
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_logout_onLogout : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_logout_onLogout", result);
				}
			});
		} else {
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}
	}

	public static void hsp_core_suspend(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_suspend");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		// Unlike login and logout, a null core here is not logged. The call simply does nothing.
		if (null != core) {
			core.suspend(new HSPCore.HSPSuspendCB() {
				@Override
				public void onSuspend(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_suspend_onSuspend : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_suspend_onSuspend", result);
				}
			});
		}
	}

	/**
	 * Account의 계정 정보를 리셋한다.
	 */
	public static void hsp_core_resetAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_resetAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if(null != core){
			core.resetAccount(new HSPCore.HSPResetAccountCB() {

				@Override
				public void onAccountReset(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_resetAccount_onAccountReset : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_resetAccount_onAccountReset", result);
				}
			});
		}
	}

	/**
	 * Account를 탈퇴한다.
	 */
	public static void hsp_core_withdrawAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_withdrawAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if(null != core){
			core.withdrawAccount(new HSPCore.HSPWithdrawAccountCB() {

				@Override
				public void onAccountWithdraw(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_withdrawAccount_onAccountWithdraw : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_withdrawAccount_onAccountWithdraw", result);
				}
			});
		}
	}

	/**
	 * 현재 로그인 된 계정의 mapping을 요청한다.
	 */
	public static void hsp_core_requestMappingToAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult res) {
							String result = "";
							result += addIntValue(fHandlerNum);

							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount_onIdpIDMap : "+ result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestMappingToAccount_onIdpIDMap", result);
						}
					});
		}
	}
	
	public static void hsp_core_requestMappingToAccountByType(int mappingType, int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		// IXRORIO is also the fallback for mapping codes outside 0..3, since this switch has no
		// default.
		HSPMappingType type = HSPMappingType.IXRORIO;
		switch(mappingType) {
		case 0:
			type = HSPMappingType.IXRORIO;
			break;
		case 1:
			type = HSPMappingType.EMAIL;
			break;
		case 2:
			type = HSPMappingType.FACEBOOK;
			break;
		case 3:
			type = HSPMappingType.TWITTER;
			break;
		}
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			// This overload passes the chosen mapping type. The reply still goes to the same Unity
			// method as hsp_core_requestMappingToAccount, so both share one handler.
			core.requestMappingToAccount(type,
					new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult res) {
							String result = "";
							result += addIntValue(fHandlerNum);

							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount_onIdpIDMap : "+ result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestMappingToAccount_onIdpIDMap", result);
						}
					});
		}
	}

	/**
	 * 현재 서버 시간을 가져온다.
	 */
	public static void hsp_core_requestServerUTC(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestServerUTC");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.requestServerUTC(new HSPCore.HSPRequestServerUTCCB() {
				@Override
				public void onServerUTCReceive(Date serviceTime, HSPResult res) {
					String result = "";
					// Field order is handler number, formatted time string, then result object
					// number. The string comes before the result here, unlike the other callbacks.
					result += addIntValue(fHandlerNum);

					// A null time is sent as an empty string, so the Unity side always receives
					// three fields.
					if (null != serviceTime) {
						// The time is formatted in the device's default time zone as 14 digits.
						// For example, 5 Mar 2024 09:07:30 becomes "20240305090730".
						result += addStringValue(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(serviceTime));
					} else {
						result += addStringValue("");
					}

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_requestServerUTC_onServerUTCReceive : "+ result);
					UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestServerUTC_onServerUTCReceive", result);
				}
			});
		}
	}



	/**
	 * Gender is encoded as 1 for male and 2 for female. Any other value, including null, becomes
	 * 0.
	 */
	private static int getGenderValue(HSPDetailedProfile.HSPGender gender) {
		if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE) {
			return 1;
		} else if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE) {
			return 2;
		}
		return 0;
	}

	//+=====================+
	//| HSP.Result |
	//+=====================+
	public static String hsp_result_toString(int resultNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_result_toString");
		// A missing handle or one of the wrong type returns null rather than throwing. The Unity
		// side must treat null as "no such result".
		String res = null;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			res = result.toString();
		}
		return res;
	}

	public static String hsp_result_getDomain(int resultNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_result_getDomain");
		String res = null;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			res = result.getDomain();
		}
		return res;
	}
	
	public static int hsp_result_getCode(int resultNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_result_getCode");
		// 0 is returned for an unknown handle. It cannot be told apart from a real code of 0.
		int res = 0;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			res = result.getCode();
		}
		return res;
	}

	public static String hsp_result_getDetail(int resultNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_result_getDetail");
		String res = null;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			res = result.getDetail();
		}
		return res;
	}
	
	public static boolean hsp_result_isSuccess(int resultNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_result_isSuccess");
		// An unknown handle reads as not successful.
		boolean res = false;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			res = result.isSuccess();
		}
		return res;
	}
	
	// resultNum(int) / handlerNum(int)
	public static void hsp_result_requestResultPageURL(int resultNum, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_result_requestResultPageURL");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			result.requestResultPageURL(new HSPResult.HSPRequestResultPageURLCB() {
				@Override
				public void onResultPageURLReceive(String resultPageURL, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					// The URL is encoded as a string value between the handler and the result
					// handle. The receiver must parse the fields in that order.
					res += addStringValue(resultPageURL);
					
					// The callback's result is registered under a fresh handle, separate from the
					// resultNum passed in, so each request adds one more entry.
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_result_requestResultPageURL_onResultPageURLReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_result_requestResultPageURL_onResultPageURLReceive", res);
				}
			});
		}
	}
	

	// HSPServiceProperties 기능 구현
	public static void hsp_serviceProperties_loadServiceProperties(
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_loadServiceProperties");
		// Copied into a final local so the anonymous callback can capture it. The handler number
		// lets Unity match this reply to the call that started it.
		final int fHandlerNum = handlerNum;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		instance.loadServiceProperties(new HSPLoadServicePropertiesCB() {

			// Runs when the SDK finishes loading, not during the call above. Unity must wait for
			// this message before reading any properties.
			public void onServicePropertiesLoad(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				// The HSPResult object cannot cross into Unity, so it is parked in objectMap under
				// a fresh number and only that number is sent. The C# side passes the number back
				// to look the result up.
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad : "
								+ res);
				// Unity receives only one string per message, so the handler number comes first
				// and the stored result's key last; the C# side must read the fields in this same
				// order.
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad", res);
			}
		});
	}

	private static HSPServiceProperties.HSPWebName getWebName(
			String webNameValue) {
		// Any name not listed below, including a misspelled one, falls back to the privacy URL
		// instead of failing. Matching is exact and case-sensitive, and a null name throws on
		// equals.
		HSPWebName webName = HSPWebName.HSP_WEBNAME_PRIVACY_URL;
		if (webNameValue
				.equals("privacyUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_PRIVACY_URL;
		} else if (webNameValue
				.equals("termsUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_TERMS_URL;
		} else if (webNameValue
				.equals("smartTermsUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_SMART_TERMS_URL;
		} else if (webNameValue
				.equals("downloadUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL;
		} else if (webNameValue
				.equals("smsCertHelpUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_SMS_CERT_HELP_URL;
		} else if (webNameValue
				.equals("faqUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_FAQ_URL;
		} else if (webNameValue
				.equals("punishInfoUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_PUNISH_INFO_URL;
		} else if (webNameValue
				.equals("miniBannerUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_MINI_BANNER_URL;
		} else if (webNameValue
				.equals("webCSUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_WEB_CS_URL;
		} else if (webNameValue
				.equals("gameRedirectionUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_GAME_REDIRECTION;
		} else if (webNameValue
				.equals("webUiBase")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_WEBUIBASE;
		}
		return webName;
	}
	
	public static String hsp_serviceProperties_getWebURL(String webName) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getWebURL");
		// Stays null when there are no service properties. Unity must handle a null string.
		String result = null;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getWebURL(getWebName(webName));
		}
		return result;
	}

	private static HSPServiceProperties.HSPServerName getServerName(
			String serverNameValue) {
		// Any name not listed below falls back to NOTICE. Names must match the uppercase spelling
		// exactly.
		HSPServerName serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOTICE;
		if (serverNameValue
				.equals("NOTICE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOTICE;
		} else if (serverNameValue
				.equals("GAME_INDICATOR_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAME_INDICATOR_BIP;
		} else if (serverNameValue
				.equals("MFS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_MFS;
		} else if (serverNameValue
				.equals("CS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_CS;
		} else if (serverNameValue
				.equals("IMAGE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_IMAGE;
		} else if (serverNameValue
				.equals("IMAGE_RESIZE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_IMAGE_RESIZE;
		} else if (serverNameValue
				.equals("GAME_PLUS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAME_PLUS;
		} else if (serverNameValue
				.equals("STABILITY_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_STABILITY_BIP;
		} else if (serverNameValue
				.equals("SILOS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_SILOS;
		} else if (serverNameValue
				.equals("LOGIN")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LOGIN;
		} else if (serverNameValue
				.equals("GAMESVR")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAMESVR;
		} else if (serverNameValue
				.equals("NOMAD")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOMAD;
		} else if (serverNameValue
				.equals("RTA_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_RTA_BIP;
		} else if (serverNameValue
				.equals("PHOTO")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO;
		} else if (serverNameValue
				.equals("LCS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LCS;
		}
		return serverName;
	}
	
	public static String hsp_serviceProperties_getServerAddress(
			String serverName) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getServerAddress");
		String result = null;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getServerAddress(getServerName(serverName));
		}
		return result;
	}

	private static int getLaunchingStateValue(HSPLaunchingState launchingState) {
		// These numbers are the codes Unity receives. They are not consecutive, so Unity must
		// compare against these exact values. A state not listed below, including null, is
		// reported as 0, the same code as OK.
		int launchingStateValue = 0;
		if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_OK) {
			launchingStateValue = 0;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL) {
			launchingStateValue = 1;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL) {
			launchingStateValue = 2;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST) {
			launchingStateValue = 3;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION) {
			launchingStateValue = 4;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION) {
			launchingStateValue = 8;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
			launchingStateValue = 10;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE) {
			launchingStateValue = 91;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE) {
			launchingStateValue = 92;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR) {
			launchingStateValue = 99;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED) {
			launchingStateValue = 255;
		}
		return launchingStateValue;
	}
	
	public static int hsp_serviceProperties_getLaunchingState() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getLaunchingState");
		// If there are no service properties, this also reports 0, which Unity cannot tell apart
		// from OK.
		int result = 0;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			HSPLaunchingState launchingState = instance.getLaunchingState();
			result = getLaunchingStateValue(launchingState);
		}
		return result;
	}
	
	public static int hsp_serviceProperties_getMaxRankingSize() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getMaxRankingSize");
		// -1 tells Unity that no service properties were available, which is different from any
		// size the SDK returns.
		int result = -1;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getMaxRankingSize();
		}
		return result;
	}


	// Util
	public static String hsp_util_getHSPVersion() {
		// This returns the SDK version string directly, without going through a callback.
		return HSPUtil.getHSPVersion();
	}

	// WebClient
	public static boolean hsp_webClient_isSupportedURI(String url) {
		unity_android_log("HSP UnityPlugin Android", "hsp_webClient_isSupportedURI");
		return HSPWebClient.isSupportedURI(url);
	}
	
	public static void hsp_webClient_process(String url, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_webClient_process");
		final int fHandlerNum = handlerNum;
		HSPWebClient.process(url, new HSPWebClient.HSPWebClientCB() {
			@Override
			public void onResult(String javaScript, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				// Field order is the handler number, then the JavaScript string, then the result
				// number.
				res += addStringValue(javaScript);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_webClient_process_onResult : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_webClient_process_onResult", res);
			}
		});
	}
   }
