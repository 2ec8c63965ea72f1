/*
 * Bridges a C# game script to the HSP library on Android through static methods that the C# side
 * calls by name. Library objects handed back to C# are stored in objectMap under integer handles
 * from getObjectNum, and the many getter methods take such a handle, check its type, and return a
 * default when it is unknown or of another type. Asynchronous requests take a caller-chosen
 * handlerNum and, when the library answers, build a '$'-delimited message with the add*Value
 * helpers. They send that message through UnityPlayer.UnitySendMessage to the GameObject named by
 * _cbGameObject, using a fixed method name per event. hsp_core_createInstance has to run first: it
 * stores that GameObject name and registers the core, message, profile and UI listeners. Each
 * handle stays in objectMap until the C# side passes it to hsp_global_releaseObject.
 */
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
import com.ixrorio.hsp.HSPGameMail;
import com.ixrorio.hsp.HSPGameMail.HSPGameMailBoxType;
import com.ixrorio.hsp.HSPGameMail.HSPLoadGameMailsForPageCB;
import com.ixrorio.hsp.HSPGameMail.HSPModifyGameMailCB;
import com.ixrorio.hsp.HSPGameMail.HSPQueryNewGameMailCountCB;
import com.ixrorio.hsp.HSPGameMail.HSPRemoveGameMailCB;
import com.ixrorio.hsp.HSPGameMail.HSPSendGameMailCB;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMemberDataStorage;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPLoadServicePropertiesCB;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLine.HSPSendAppLinkMessageCB;
import com.ixrorio.hsp.line.HSPLineProfile;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.meltavia.android.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPGameLog;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeAgeCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeGenderCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeIdpIDCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeOnlineCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToUseAddressbookCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportGameUserDataCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportIdpIDCB;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPSocial.HSPBlockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPFollowMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryBlockingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnblockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnfollowMembersCB;
import com.ixrorio.hsp.coin.HSPCoin;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery.RequestItemDeliveryCallback;
import com.ixrorio.hsp.itemdelivery.model.ItemInfo;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.HSPPayment.HSPRedeemCB;
import com.ixrorio.hsp.payment.HSPPayment.PurchaseCB;
import java.util.Iterator;

/**
 * Extends the project's UnityPlayerActivity, so the game starts in this class and every static
 * bridge method below lives in it.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity{
	/**
	 * Used as the log tag by some methods; others pass the same text as a literal, so both kinds
	 * appear under one tag in logcat.
	 */
	private final static String TAG = "HSP UnityPlugin Android";
	
	/**
	 * A static Handler, so one instance outlives activity recreation; it is bound to the looper of
	 * the thread that first runs onCreate.
	 */
	private static Handler shandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the window's background drawable, so nothing is painted behind the player view
		// that covers the activity.
		getWindow().setBackgroundDrawable(null);
		
		// The null check keeps the first Handler when the activity is recreated, because the field
		// is static and survives the old instance.
		if(shandler == null)
		{
			shandler = new Handler();
		}
	}
	
	// Function for marshalling between C# and Java.	 
	public static String addByteValue(byte byteValue) 
	{
		// A byte is printed as a signed decimal, so (byte)0xFF becomes "-1$". Every add*Value
		// helper ends its value with '$', and a message is the plain concatenation of such pieces
		// read back in the same order.
		return String.valueOf(byteValue) + "$";
	}
	
	public static String addIntValue(int intValue) 
	{		
		// Used for handler numbers, counts and object handles alike. For example 42 becomes "42$"
		// and the sentinel -1 becomes "-1$", so the reader splits on '$' and parses an int.
		return String.valueOf(intValue) + "$";
	}
	
	public static String addLongValue(long longValue) 
	{
		// Member numbers, balances and transaction ids go through here; 1234567890123L becomes
		// "1234567890123$", with no suffix to tell it apart from an int on the wire.
		return String.valueOf(longValue) + "$";
	}
	
	public static String addDoubleValue(double doubleValue) 
	{
		// String.valueOf on a double gives Java's text form, so 1.5 becomes "1.5$", 1e10 becomes
		// "1.0E10$" and NaN becomes "NaN$"; the reader must accept those forms.
		return String.valueOf(doubleValue) + "$";
	}
	
	public static String addStringValue(String stringValue) 
	{
		// A null string is turned into an empty one first, so null and "" both encode as "0$$" and
		// the receiver cannot tell them apart.
		if(stringValue == null) {stringValue = "";}
		// The length prefix lets the reader take exactly that many characters, so a '$' inside the
		// text does no harm: "a$b" encodes as "3$a$b$". The count is String.length(), that is
		// UTF-16 units, so a character outside the BMP counts as two.
		return String.valueOf(stringValue.length()) + "$" + stringValue + "$";
	}
	
	public static String addBooleanValue(boolean boolValue) 
	{
		// Booleans go out as the words true and false, not as 1 and 0, so the reader compares
		// text.
		String value = "false";
		if(boolValue) {value = "true";}
		
		// Only the two literals "true$" and "false$" can come out of this helper.
		return value + "$";
	}

	/**
	 * The name of the receiving GameObject, read by every callback at the moment it fires.
	 * Changing it redirects all later messages, including replies to requests that were started
	 * before the change.
	 */
	static String _cbGameObject = "";
	
	// Maintain Object map. (object & number)
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();
	
	/**
	 * Counter behind getObjectNum. It starts at 0 and is shared by every handle type, so a result
	 * handle and an achievement handle come from the same sequence.
	 */
	private static int sObjectNum = 0;	
	/**
	 * Returns the current value and then increments it, so the first call gives 0, the next 1, and
	 * so on. Callbacks take numbers in order: with the counter at 10, a load of two achievements
	 * gives them 10 and 11 and the HSPResult 12. No number is handed out twice until the int
	 * counter wraps past Integer.MAX_VALUE.
	 */
	static int getObjectNum()
	{
		return sObjectNum++;
	}
	
	public static void hsp_global_releaseObject(int objectNum)
	{
		// The only place in this class that removes entries from objectMap. Each handle the C#
		// side receives, including result handles and every element handle in a list reply, stays
		// referenced here until it is passed to this method.
		unity_android_log(TAG, "hsp_global_releaseObject : " + objectNum);
		
		// remove returns the old value, so releasing an unknown or already released handle does
		// nothing but log "no object exist.".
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
		// Picks the core's configuration when HSPCore exists and otherwise the instance from
		// HSPConfiguration.getInstance for the current activity, so logging works before
		// hsp_core_createInstance. Almost every bridge method calls this first.
		HSPCore core = HSPCore.getInstance();
		HSPConfiguration config;
		if (core != null) {
			config = core.getConfiguration();
		} else {
			config = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		}
				
		// The debug level is compared by exact, case-sensitive equality with "HIGH"; any other
		// value, such as "high", keeps these Log.i calls silent.
		if(config.getDebugLevel().equals("HIGH")){
			Log.i(tag, msg);
		}		
	}
	
	// hsp_achievement
	public static String hsp_achievement_toString(int achievementNum)
	{		
		// Returns toString of the stored HSPAchievement. An unknown, released or differently typed
		// handle returns null, which the C# side receives as a null string.
		unity_android_log(TAG, "hsp_achievement_toString");
		
		String res = null;
		// get returns null for a missing key, and the null check below makes that case fall
		// through to the default.
		Object obj = objectMap.get(achievementNum);		
			
		if( obj != null )
		{
			// The instanceof test guards the cast, so a handle that holds, for example, an
			// HSPResult yields the default instead of a ClassCastException.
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
		// Same lookup as hsp_achievement_toString, returning the achievement's ID, or null when
		// the handle does not hold an HSPAchievement.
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
		// Returns the title of the stored achievement, or null for a handle that does not hold
		// one.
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
		// Returns the detail text of the stored achievement, or null for a handle that does not
		// hold one.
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
		// Returns the achievement's score. A bad handle gives 0, the same value as a real zero
		// score, so the C# side cannot tell the two cases apart.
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
		// Returns the icon URL for the achieved state, or null for a handle that does not hold an
		// achievement.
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
		// Returns the icon URL for the unachieved state, or null for a handle that does not hold
		// an achievement.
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
		// Returns whether the achievement is achieved. A bad handle reads as false, the same as
		// "not achieved".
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
	
	
	/**
	 * Asks the library for one member's achievements and answers on
	 * hsp_achievement_loadAchievements_onAchievementsLoad. The message is handlerNum, the list
	 * count, one handle per achievement, the four totals in the order score, count, achieved
	 * score, achieved count, and the result handle. With handlerNum 7, two achievements and the
	 * counter at 10, it reads "7$2$10$11$" followed by the four totals and "12$".
	 */
	public static void hsp_achievement_loadAchievements(int gameNo, long memberNo, int handlerNum)
	{ 
		unity_android_log(TAG, "hsp_achievement_loadAchievements");
		
		// The anonymous callback can only capture a final or effectively final local, so the
		// parameter is copied into a final variable first.
		final int fHandlerNum = handlerNum;
		
		HSPAchievement.loadAchievements(gameNo, memberNo, new HSPAchievement.HSPLoadAchievementsCB(){
			@Override
			public void onAchievementsLoad(final List<HSPAchievement> achievements,
					int totalScore, int totalCount, int totalAchievedScore,
					int totalAchievedCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				// A null list is written as count 0 and no handles, so the totals still sit at the
				// position right after the count.
				if(achievements != null) {				
					res += addIntValue(achievements.size());
					
					for(HSPAchievement achievement : achievements) {
						// Each achievement gets its own handle, and the C# side must release each
						// of them separately from the result handle.
						int achievementNum = getObjectNum();
						objectMap.put(achievementNum, achievement);
						res += addIntValue(achievementNum);
					}
				} else {
					res += addIntValue(0);
				}
				
				res += addIntValue(totalScore);
				res += addIntValue(totalCount);
				res += addIntValue(totalAchievedScore);
				res += addIntValue(totalAchievedCount);
				
				// The result handle is always the last field in the message, after the totals.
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
	
	/**
	 * Answers on hsp_achievement_loadAchievedInfo_onAchievedInfoLoad with handlerNum, the achieved
	 * score, the achieved count and the result handle, in that order.
	 */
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
	
	/**
	 * Reports one achievement ID and replies with handlerNum and a result handle only; success or
	 * failure must be read through the hsp_result_* getters.
	 */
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
		
		// Builds the map from two parallel arrays: keys[i] is paired with values[i]. values must
		// be at least as long as keys or the loop throws ArrayIndexOutOfBoundsException, extra
		// values are ignored, and a repeated key keeps the last value.
		Map<String, String> data = new HashMap<String, String>();
		for(int i=0; i<keys.length; i++)
		{
			data.put(keys[i], values[i]);
		}
		
		// The reply carries handlerNum and a result handle on
		// hsp_bip_reportGameMetaInfo_onGameMetaInfoReport.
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
	
	/**
	 * Passes the step number through unchanged and replies with handlerNum and a result handle.
	 */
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
	
	/**
	 * Takes no input besides handlerNum; the reply carries handlerNum and a result handle.
	 */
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
	
	/**
	 * Maps the integer level from C#: 0 DEBUG, 1 INFO, 2 WARN, 3 ERROR, 4 FATAL. Any other value,
	 * such as -1 or 7, becomes ERROR, the same as 3, so an out-of-range level is never rejected.
	 */
	private static HSPBip.HSPNeloLogLevel getNeloLogLevel(int neloLogLevelValue)
	{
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
	
	/**
	 * Fire-and-forget: the library call takes no callback, so nothing is sent back to the C# side.
	 */
	public static void hsp_bip_reportNeloStabilityIndex(int neloLogLevel, String stabilityCode, String errorCode)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloStabilityIndex");
						
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloStabilityIndex(level, stabilityCode, errorCode);			
	}
	
	/**
	 * The two-argument reportNeloLog overload; like the stability index report, it sends no reply.
	 */
	public static void hsp_bip_reportNeloLogMessage(int neloLogLevel, String message)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloLogMessage");
		
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloLog(level, message);			
	} 
	
	/**
	 * The five-argument reportNeloLog overload, passing stability code, message, error code and
	 * location in that order; no reply is sent.
	 */
	public static void hsp_bip_reportNeloLog(int neloLogLevel, String stabilityCode, String message, String errorCode, String location)	
	{
		unity_android_log(TAG, "hsp_bip_reportNeloLog");
		
		
		HSPBip.HSPNeloLogLevel level = getNeloLogLevel(neloLogLevel);
		HSPBip.reportNeloLog(level, stabilityCode, message, errorCode, location);			
	}
	 
	/**
	 * Every configuration accessor from here on uses the same lookup: the live core's
	 * configuration if HSPCore exists, otherwise HSPConfiguration.getInstance for the current
	 * activity. Values can therefore be read before hsp_core_createInstance runs.
	 */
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
	
	/**
	 * Returns the library's flag for the real launching zone, through the same core-or-fallback
	 * lookup.
	 */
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
	
	/**
	 * Returns the configured launching address string, as the library reports it.
	 */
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
	
	/**
	 * Looks up one configuration item by key; the key string is passed through unchanged.
	 */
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
	
	/**
	 * Returns the same debug level string that unity_android_log compares with "HIGH".
	 */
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
	 * Declared without static, so calling it needs an instance of this activity, unlike the
	 * neighbouring accessors.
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
	
	/**
	 * Returns the configured launching zone string.
	 */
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
	 
	/**
	 * Returns the refresh interval as a long, in whatever unit the library uses.
	 */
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
	 
	/**
	 * Returns the configured locale as a string.
	 */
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
		// Passes the same text as TAG as a literal tag; the lookup and the fallback match the
		// accessors above.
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
	
	/**
	 * Returns the HTTP timeout, read from the configuration chosen by the lookup.
	 */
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
	
	/**
	 * Returns the TCP timeout, read from the configuration chosen by the lookup.
	 */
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
	
	/**
	 * Returns whether failed data is to be resent.
	 */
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
	
	/**
	 * Returns whether the maintenance UI is to be shown.
	 */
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
	
	/**
	 * Returns whether the version-check UI is to be shown.
	 */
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
	
	/**
	 * Returns whether the welcome-message UI is to be shown.
	 */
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
	
	/**
	 * Returns whether push is enabled in the configuration. This is separate from
	 * hsp_message_isEnablePushNotification, which asks HSPMessage.
	 */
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
	 * Setters write to whichever configuration instance the lookup returns at call time, so before
	 * hsp_core_createInstance they change the fallback instance.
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
	
	/**
	 * Stores the launching address string as given, with no check in this bridge.
	 */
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
	
	/**
	 * Stores one configuration item under key; the key and value strings pass through unchanged.
	 */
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
	
	/**
	 * Changing this to "HIGH" turns on every unity_android_log call from the next call onward,
	 * because each log call reads the level again.
	 */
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
	
	/**
	 * Stores the heartbeat interval as the long received from C#.
	 */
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
	
	/**
	 * Stores the push flag by calling the library's setIsUsePush.
	 */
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
	
	/**
	 * Stores the launching zone string as given.
	 */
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
	
	/**
	 * Stores the refresh interval as the long received from C#.
	 */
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
	
	/**
	 * Stores the locale string as given; this bridge does not parse it.
	 */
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
	
	/**
	 * Stores the market code string as given.
	 */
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
	
	/**
	 * Stores the resend-failed-data flag.
	 */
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
	
	/**
	 * Stores whether the maintenance UI is shown.
	 */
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
	
	/**
	 * Stores whether the version-check UI is shown.
	 */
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
	
	/**
	 * Stores the HTTP timeout as the long received from C#.
	 */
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
	
	/**
	 * Stores the TCP timeout as the long received from C#.
	 */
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
	
	/**
	 * Stores whether the welcome message is shown by calling the library's setUiWelcomeMessage.
	 */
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
		// Has to run before any asynchronous call, because every reply is addressed to the
		// GameObject stored here.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_createInstance");
		// The receiver name is stored before the core is created, so it is kept even when creation
		// fails and false is returned.
		_cbGameObject = cbGameObject;
		// The core is created with the current activity; the listeners below are added only when
		// this returns true.
		boolean res = HSPCore.createInstance(UnityPlayer.currentActivity, gameNo, gameID, gameVersion);
		if (res) {
			// The lifecycle listeners send an empty payload: the Unity method name alone
			// identifies the event, so these messages carry no handlerNum.
			HSPCore.getInstance().addAfterLoginListener(new HSPCore.HSPAfterLoginListener() {
				@Override
				public void onAfterLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLoginListener_onAfterLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLoginListener_onAfterLogin", res);
				}
				
			});
			// Fires after logout; the payload is empty and the method name identifies the event.
			HSPCore.getInstance().addAfterLogoutListener(new HSPCore.HSPAfterLogoutListener() {
				@Override
				public void onAfterLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLogoutListener_onAfterLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLogoutListener_onAfterLogout", res);
				}
				
			});
			// Fires after an account reset, with an empty payload.
			HSPCore.getInstance().addAfterResetAccountListener(new HSPCore.HSPAfterResetAccountListener() {
				@Override
				public void onAfterResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterResetAccountListener_onAfterResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterResetAccountListener_onAfterResetAccount", res);
				}
				
			});
			// Fires after mapping to an account, with an empty payload.
			HSPCore.getInstance().addAfterMappingToAccountListener(new HSPCore.HSPAfterMappingToAccountListener() {
				@Override
				public void onAfterMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount", res);
				}
				
			});
			// Fires before login, with an empty payload.
			HSPCore.getInstance().addBeforeLoginListener(new HSPCore.HSPBeforeLoginListener() {
				@Override
				public void onBeforeLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLoginListener_onBeforeLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLoginListener_onBeforeLogin", res);
				}
				
			});
			// Fires before logout, with an empty payload.
			HSPCore.getInstance().addBeforeLogoutListener(new HSPCore.HSPBeforeLogoutListener() {
				@Override
				public void onBeforeLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLogoutListener_onBeforeLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLogoutListener_onBeforeLogout", res);
				}
				
			});
			// Fires before an account reset, with an empty payload.
			HSPCore.getInstance().addBeforeResetAccountListener(new HSPCore.HSPBeforeResetAccountListener() {
				@Override
				public void onBeforeResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount", res);
				}
				
			});
			// Fires before mapping to an account, with an empty payload.
			HSPCore.getInstance().addBeforeMappingToAccountListener(new HSPCore.HSPBeforeMappingToAccountListener() {
				@Override
				public void onBeforeMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount", res);
				}
				
			});
			
			// Each pushed message is stored in objectMap and only its handle is sent.
			// hsp_message_addMessageReceiveListener adds a listener that uses the same Unity
			// method name.
			HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
				@Override
				public void onMessageReceive(HSPMessage message) {
					String res = "";
					// A handle is taken for each incoming message, so the C# side has to release
					// these or they stay in objectMap.
					int messageNum = getObjectNum();
					objectMap.put(messageNum, message);
					res += addIntValue(messageNum);
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener_onMessageReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addMessageReceiveListener_onMessageReceive", res);
				}
				
			});
			
			// The payload is gameNo, type, sender member number and the packet bytes as a
			// length-prefixed Base64 string, in that order; no handlerNum is sent, since the event
			// was not requested.
			HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
				@Override
				public void onPacketReceive(int gameNo, int type, long senderMemberNo, byte data[]) {
					String res = "";
					res += addIntValue(gameNo);
					res += addIntValue(type);
					res += addLongValue(senderMemberNo);
					// Base64.DEFAULT wraps lines with newlines. The payload can therefore contain
					// line breaks that the Unity side must tolerate.
					res += addStringValue(Base64.encodeToString(data, Base64.DEFAULT));
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener_onPacketReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addPacketReceiveListener_onPacketReceive", res);
				}
			});
			
			// Sends the count of forwarded pairs followed by the pairs themselves. For
			// {"title":"Hi","badge":3} only the string entry qualifies and the payload is
			// "1$5$title$2$Hi$", with pairs in the map's own iteration order.
			HSPMessage.addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
				@Override
				public void onPushNotificationReceive(Map<String, Object> pushData) {
					String res = "";
					// The count is kept apart from the map size because non-string entries are
					// skipped, and the pairs are buffered so that the count can be written before
					// them.
					int stringCount = 0;
					String stringRes = "";
					// Only string values are forwarded, as key/value pairs
					for (Map.Entry<String, Object> entry : pushData.entrySet()) {
					    String key = entry.getKey();
					    Object value = entry.getValue();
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
			
			// Each profile field change has its own Unity method name; the payload is the new
			// value where the callback provides one and empty otherwise.
			HSPMyProfile.addMyProfileChangeListener(new HSPMyProfile.HSPChangeMyProfileListener() {

				@Override
				public void onMyProfileAllPropertiesChange() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange", res);
				}

				@Override
				public void onMyProfileBirthDateChange(int date) {
					// The birth date goes out as the raw int the library passes, with no
					// reformatting.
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
					// The new exposure flag is sent as "true$" or "false$".
					String res = "";
					res += addBooleanValue(exposeGender);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeGenderChange", res);
				}

				@Override
				public void onMyProfileExposeIdpIDChange() {
					// The callback carries no value, so an empty payload is sent and the C# side
					// has to reload the profile to see the change.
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
					// addStringValue turns a null value into an empty string, so a cleared field
					// arrives as "0$$".
					String res = "";
					res += addStringValue(gameUserData);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileGameUserDataChange", res);
				}

				@Override
				public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender) {
					// Gender is sent as the 0/1/2 code from getGenderValue, not as the enum name.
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
					// The new image is not forwarded; only the event arrives, with an empty
					// payload.
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileImageChange", res);
				}

				@Override
				public void onMyProfileNicknameChange(String nickName) {
					// Sent as a length-prefixed string, so nicknames that contain '$' stay intact.
					String res = "";
					res += addStringValue(nickName);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileNicknameChange", res);
				}

				@Override
				public void onMyProfilePhoneNoChange(String phoneNo) {
					// The new phone number is sent as a length-prefixed string.
					String res = "";
					res += addStringValue(phoneNo);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange", res);
				}

				@Override
				public void onMyProfileTodayWordsChange(String todayWords) {
					// The new today-words text is sent as a length-prefixed string.
					String res = "";
					res += addStringValue(todayWords);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange", res);
				}

				@Override
				public void onMyProfileUseAddressBookChange(
						boolean useAddressBook) {
					// The address-book flag is sent as "true$" or "false$".
					String res = "";
					res += addBooleanValue(useAddressBook);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange", res);
				}
				
			});
			
			// Forwards show, hide and close of the library's UI with empty payloads; the other two
			// events are only logged.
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

				@Override
				public void onUserInteraction() {
					// No message is sent for this event, so the C# side never sees user
					// interaction.
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onUserInteraction");
				}

				@Override
				public void onRotate(int orientation) {
					// The orientation value is dropped; only a log line is written.
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onRotate.");
				}
				
			});
			
			
		}
		// Returns the createInstance result; false means the receiver name was stored but no
		// listener was added.
		return res;
	}

	/**
	 * Returns 0 when the core exists and has service properties, and -1 otherwise; the properties
	 * themselves are read through the hsp_serviceProperties_* methods.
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
	 * Without a core this returns 0 instead of throwing, and the string getters below return null.
	 */
	public static int hsp_core_getGameNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameNo() : 0;
	}
	
	/**
	 * Returns the game ID given to hsp_core_createInstance, or null when there is no core.
	 */
	public static String hsp_core_getGameID() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameID() : null;
	}
	
	/**
	 * Returns the game version given to hsp_core_createInstance, or null when there is no core.
	 */
	public static String hsp_core_getGameVersion() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameVersion() : null;
	}
	
	/**
	 * Returns the core's ticket string, or null when there is no core.
	 */
	public static String hsp_core_getTicket() {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_getTicket");
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getTicket() : null;
	}
	
	/**
	 * Maps the core state to INIT 0, ONLINE 1, OFFLINE 2, UNAVAILABLE 3; any other value,
	 * including null, falls back to 0, the same as INIT.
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
	 * Without a core this returns 0, which the C# side cannot tell apart from the INIT state.
	 */
	public static int hsp_core_getState() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getStateValue(core.getState()) : 0;
	}
	
	/**
	 * Returns the logged-in member number, or 0 when there is no core.
	 */
	public static long hsp_core_getMemberNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getMemberNo() : 0;
	}
	
	private static int getLoginType(HSPCore.HSPLoginType type) {
		return 0;
	}
	
	public static int hsp_core_getLoginType() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getLoginType(core.loginType()) : 0;
	}
	
	/**
	 * Returns the OAuth access token, or null when there is no core.
	 */
	public static String hsp_core_getOAuthAccessToken() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getOAuthAccessToken() : null;
	}
	
	/**
	 * Starts a login and answers on hsp_core_login_onLogin with handlerNum, the result handle and
	 * the login flag. Without a core nothing is sent, so the C# handler for handlerNum is never
	 * called.
	 */
	public static void hsp_core_login(final boolean manualLogin, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login");
		final int fHandlerNum = handlerNum;
		HSPCore core = HSPCore.getInstance();
		if (core != null) {
			// Login is given the current activity, because the library may show its own screens
			// during login.
			core.login(UnityPlayer.currentActivity, manualLogin, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult result, boolean isLogin) {
					String res = "";
					res += addIntValue(fHandlerNum);
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					res += addBooleanValue(isLogin);
					unity_android_log("HSP UnityPlugin Android", "hsp_core_login_onLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_login_onLogin", res);
				}
				
			});
		}
		else {
			// This path only logs, so a caller waiting for the reply keeps waiting.
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}
	}
	

	public static void hsp_core_login_oauthprovider(int oauthProviderCode, int handlerNum)
	{
		// Answers on the same hsp_core_login_onLogin method as hsp_core_login, with the same field
		// order, so the C# side can only match the two by handlerNum.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login_oauthprovider");
		final int fHandlerNum = handlerNum;
		HSPCore core = HSPCore.getInstance();
		// IXRORIO is the fallback, so a code outside 0..18 logs in with IXRORIO rather than
		// failing.
		HSPOAuthProvider oauthProvider = HSPOAuthProvider.IXRORIO;

		// Each code selects one provider, for example 2 gives FACEBOOK and 8 gives KAKAO, so the
		// C# side must use the same numbering.
		switch (oauthProviderCode) {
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
			// The provider-based login overload, again with the current activity and the same
			// reply layout as hsp_core_login.
			core.login(UnityPlayer.currentActivity, oauthProvider,
					new HSPCore.HSPLoginCB() {
						@Override
						public void onLogin(HSPResult res, boolean isPlayable) {
							String result = "";
							result += addIntValue(fHandlerNum);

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

	/**
	 * Answers on hsp_core_logout_onLogout with handlerNum and a result handle; without a core it
	 * only logs.
	 */
	public static void hsp_core_logout(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_logout");
		final int fHandlerNum = handlerNum;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.logout(new HSPCore.HSPLogoutCB() {
				@Override
				public void onLogout(HSPResult res) {
					String result = "";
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

	/**
	 * Suspends the session and answers on hsp_core_suspend_onSuspend with handlerNum and a result
	 * handle.
	 */
	public static void hsp_core_suspend(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_suspend");
		final int fHandlerNum = handlerNum;

		HSPCore core = HSPCore.getInstance();
		// Unlike login and logout, a missing core here is neither logged nor answered.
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
	public static void hsp_core_resetAccount(int handlerNum) {
		// Replies with handlerNum and a result handle on hsp_core_resetAccount_onAccountReset;
		// without a core nothing happens.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_resetAccount");
		final int fHandlerNum = handlerNum;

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
	public static void hsp_core_withdrawAccount(int handlerNum) {
		// Replies with handlerNum and a result handle on
		// hsp_core_withdrawAccount_onAccountWithdraw; without a core nothing happens.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_withdrawAccount");
		final int fHandlerNum = handlerNum;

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
	public static void hsp_core_requestMappingToAccount(int handlerNum) {
		// Maps the current account without naming a type; the reply carries handlerNum and a
		// result handle on hsp_core_requestMappingToAccount_onIdpIDMap.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		final int fHandlerNum = handlerNum;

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
	
	/**
	 * Logs the same label and replies on the same Unity method as the untyped request, so the two
	 * can only be told apart by handlerNum.
	 */
	public static void hsp_core_requestMappingToAccountByType(int mappingType, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		// IXRORIO is also the fallback for mapping codes outside 0..3, since this switch has no
		// default.
		HSPMappingType type = HSPMappingType.IXRORIO;
		// 0 IXRORIO, 1 EMAIL, 2 FACEBOOK, 3 TWITTER; for example 1 maps the account by EMAIL.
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
		final int fHandlerNum = handlerNum;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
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
	public static void hsp_core_requestServerUTC(int handlerNum) {
		// Answers on hsp_core_requestServerUTC_onServerUTCReceive with handlerNum, the time as a
		// string and a result handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestServerUTC");
		final int fHandlerNum = handlerNum;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.requestServerUTC(new HSPCore.HSPRequestServerUTCCB() {
				@Override
				public void onServerUTCReceive(Date serviceTime, HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					if (null != serviceTime) {
						// The date is formatted as a 14-digit yyyyMMddHHmmss string.
						// SimpleDateFormat uses the device's default time zone, so the server
						// instant comes out in local time without any zone marker.
						result += addStringValue(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(serviceTime));
					} else {
						// A missing time is sent as an empty string, "0$$", so the field position
						// stays the same.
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
	 * MALE gives 1, FEMALE 2, and anything else, including null, gives 0.
	 * hsp_myProfile_reportGender uses the same numbers in the other direction.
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
		// Result getters all take a handle from a callback message; an unknown or released handle
		// gives null here.
		unity_android_log("HSP UnityPlugin Android", "hsp_result_toString");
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
		// Returns the result's domain string, or null for a bad handle.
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
		// Returns the result code, or 0 for a bad handle, the same number as a real code of 0.
		unity_android_log("HSP UnityPlugin Android", "hsp_result_getCode");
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
		// Returns the result's detail text, or null for a bad handle.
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
		// Returns whether the result is a success; a bad handle reads as false, the same as a
		// failure.
		unity_android_log("HSP UnityPlugin Android", "hsp_result_isSuccess");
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
		// Nothing is sent when resultNum does not hold an HSPResult, so the C# handler waits in
		// that case.
		unity_android_log("HSP UnityPlugin Android", "hsp_result_requestResultPageURL");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(resultNum);
		if( obj != null && obj instanceof HSPResult) {
			HSPResult result = (HSPResult)obj;
			// The reply registers the callback's result under a new handle, different from
			// resultNum, and sends handlerNum, the URL and that handle.
			result.requestResultPageURL(new HSPResult.HSPRequestResultPageURLCB() {
				@Override
				public void onResultPageURLReceive(String resultPageURL, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					res += addStringValue(resultPageURL);
					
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
		// Calls HSPCore.getInstance() without a null check, so hsp_core_createInstance must have
		// succeeded first or the call throws NullPointerException.
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_loadServiceProperties");
		final int fHandlerNum = handlerNum;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		// The reply carries handlerNum and a result handle; the loaded values are read later
		// through the hsp_serviceProperties_* getters.
		instance.loadServiceProperties(new HSPLoadServicePropertiesCB() {

			public void onServicePropertiesLoad(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad : "
								+ res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad", res);
			}
		});
	}

	/**
	 * Matches the C# key by exact, case-sensitive equals, for example "faqUrl" gives FAQ_URL. An
	 * unknown key falls back to PRIVACY_URL, and a null key throws, because equals is called on
	 * it.
	 */
	private static HSPServiceProperties.HSPWebName getWebName(
			String webNameValue) {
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
	
	/**
	 * Requires a live core, since getInstance() is dereferenced directly; returns null only when
	 * the core has no service properties.
	 */
	public static String hsp_serviceProperties_getWebURL(String webName) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getWebURL");
		String result = null;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getWebURL(getWebName(webName));
		}
		return result;
	}

	/**
	 * Matches upper-case names exactly, for example "MFS" gives MFS; an unknown name such as "mfs"
	 * falls back to NOTICE.
	 */
	private static HSPServiceProperties.HSPServerName getServerName(
			String serverNameValue) {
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
	
	/**
	 * Resolves the server name through getServerName and returns its address, or null when there
	 * are no service properties.
	 */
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

	/**
	 * Turns the launching state into the integer codes the C# side expects: OK 0, GAME_INFO_FAIL
	 * 1, CLIENT_VERSION_FAIL 2, LATESET_VERSION_EXIST 3, IXRORIO_INSPECTION 4, GAME_INSPECTION 8,
	 * PLATFORM_INSPECTION 10, BLOCKED_DEVICE 91, NOT_USABLE_DEVICE 92, INTERNAL_ERROR 99,
	 * ACCESS_DENIED 255. Any other state gives 0.
	 */
	private static int getLaunchingStateValue(HSPLaunchingState launchingState) {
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
	
	/**
	 * With no service properties this returns 0, the same code as OK.
	 */
	public static int hsp_serviceProperties_getLaunchingState() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getLaunchingState");
		int result = 0;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			HSPLaunchingState launchingState = instance.getLaunchingState();
			result = getLaunchingStateValue(launchingState);
		}
		return result;
	}
	
	/**
	 * Returns -1 when there are no service properties, so -1 is the "not loaded" signal for the
	 * ranking size.
	 */
	public static int hsp_serviceProperties_getMaxRankingSize() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getMaxRankingSize");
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
		// Synchronous pass-through; it does not log.
		return HSPUtil.getHSPVersion();
	}


	//
	// HSPCoin
	public static String hsp_coin_toString(int coinObjNum) {
		// Returns toString of the stored HSPCoin, or null for a handle that does not hold one.
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_toString");
		String coinString = null;
		
		Object coinObj = objectMap.get(coinObjNum);
		if(coinObj != null && coinObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinObj;
			coinString = coin.toString();
		}
		
		return coinString;
	}
	
	public static int hsp_coin_createCoinInstance(
				String[] keyString, String[] objString
			,	String[] keyInt, int[] objInt
			, 	String[] keyLong, long[] objLong) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createCoinInstance");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		// C# 에서 넘어온 코인 데이터를 HashMap 형태로 변환
		Map<String, Object> coinData = new HashMap<String, Object>();
		// Three pairs of parallel arrays fill one map: strings first, then ints boxed as Integer,
		// then longs boxed as Long. A key present in two arrays keeps the value from the later
		// loop, so a long overrides an int, which overrides a string.
		for(int i = 0; i<keyString.length; i++) {
			coinData.put(keyString[i], objString[i]);
		}
		for(int i = 0; i<keyInt.length; i++) {
			coinData.put(keyInt[i], objInt[i]);
		}
		for(int i = 0; i<keyLong.length; i++) {
			coinData.put(keyLong[i], objLong[i]);
		}
		
		// A handle is allocated only when the library returns a coin; otherwise -1 goes back to
		// C#.
		coinPtr = HSPCoin.createCoinInstance(coinData);
		if(coinPtr != null) {
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * Encodes the coin data in three sections, each a count followed by key/value pairs: strings,
	 * then ints, then longs. {"code":"X","n":3,"t":9L} gives "1$4$code$1$X$1$1$n$3$1$1$t$9$".
	 * Entries of any other type, or with null values, are dropped and not counted.
	 */
	public static String hsp_coin_getCoinDataMap(int coinObjNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_getCoinDataMap");
		Map<String, Object> coinData = null;
		Object coinDataObj = objectMap.get(coinObjNum);
		if(coinDataObj != null && coinDataObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinDataObj;
			String retString = "";
			
			int coinDatSizeStr = 0;
			int coinDataSizeInt = 0;
			int coinDataSizeLong = 0;
			
			String coinDataListStr = "";
			String coinDataListInt = "";
			String coinDataListLong = "";
			coinData = coin.getCoinDataMap();
			// The raw Iterator and Entry types are cast item by item, and every key is cast to
			// String.
			Iterator iterator = coinData.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry item = (Entry)iterator.next();
				String key = (String)item.getKey();
				Object value = item.getValue();
				
				// value 의 object 형에 맞게 분류
				if(value != null && value instanceof String) {
					coinDatSizeStr++;
					coinDataListStr += addStringValue(key);
					coinDataListStr += addStringValue((String)value);
				} else if (value != null && value instanceof Integer) {
					coinDataSizeInt++;
					coinDataListInt += addStringValue(key);
					coinDataListInt += addIntValue(((Integer)value).intValue());
				} else if (value != null && value instanceof Long) {
					coinDataSizeLong++;
					coinDataListLong += addStringValue(key);
					coinDataListLong += addLongValue(((Long)value).longValue());
				} else {
					// object 형이 정해져있지 않은 data 에 대한 처리는 일단 하지 않는다.
				}
			}
			
			// Each section's count is written right before its pairs, so the reader alternates
			// count and pairs three times.
			retString += addIntValue(coinDatSizeStr);
			retString += coinDataListStr;
			retString += addIntValue(coinDataSizeInt);
			retString += coinDataListInt;
			retString += addIntValue(coinDataSizeLong);
			retString += coinDataListLong;
			
			return retString;
		} else {
			// A handle that does not hold an HSPCoin returns null, not an empty encoding.
			return null;
		}
	}

	/**
	 * Only logTypeCode HSPCoin.LOG_TYPE_ADD (2968) creates a coin; any other code returns -1
	 * without calling HSPCoin.
	 */
	public static int hsp_coin_cac(int logTypeCode, String coinTypeCode, long amount, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createAddCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		// The switch has one case, LOG_TYPE_ADD; the coin type, amount and order ID are passed
		// straight to createAddCoin.
		switch(logTypeCode) {
		case HSPCoin.LOG_TYPE_ADD :
			
			// coin.add
			coinPtr= HSPCoin.createAddCoin(coinTypeCode, amount, orderID);
			// As in the other factories, a handle is allocated only for a non-null coin; otherwise
			// -1 is returned.
			if(coinPtr != null) {
				coinObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
			}
			
			break;
		
		default :
		}
		
		return coinObjNum;
	}
	
	/**
	 * Builds a remove-coin object and returns its handle, or -1 when the library returns null.
	 */
	public static int hsp_coin_createRemoveCoin(String coinTypeCode, String itemTypeCode, long balance, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createRemoveCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		coinPtr = HSPCoin.createRemoveCoin(coinTypeCode, itemTypeCode, balance, orderID);
		if(coinPtr != null) {
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * Builds a send-coin object for another member and returns its handle, or -1 when the library
	 * returns null.
	 */
	public static int hsp_coin_createSendCoin(long receiveMemberNo, String coinTypeCode, long amount, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createSendCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		coinPtr = HSPCoin.createSendCoin(receiveMemberNo, coinTypeCode, amount, orderID);
		if(coinPtr != null) {
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * handlerNum is a handler number chosen by the caller and sent back unchanged as the first field
	 * of the callback message, so the C# side can find the matching handler. Nothing is sent when
	 * the handle is unknown or not an HSPCoin.
	 */
	public static void hsp_coin_requestCoinAction(int coinObjNum, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_requestCoinAction");
		
		final int fHandlerNum = handlerNum;
		
		Object coinDataObj = objectMap.get(coinObjNum);
		if(coinDataObj != null && coinDataObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinDataObj;
			// The reply on hsp_coin_requestCoinAction_onCoinAction is handlerNum, the new balance
			// as a long, and the result handle.
			coin.requestCoinAction(new HSPCoin.HSPCoinActionCB() {
				@Override
				public void onCoinAction(long balance, HSPResult result) {
					String retString = "";
					
					retString += addIntValue(fHandlerNum);
					retString += addLongValue(balance);
					int ResultObjNum = getObjectNum();
					HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
					retString += addIntValue(ResultObjNum);
					unity_android_log("HSP UnityPlugin Android", "hsp_coin_requestCoinAction_onCoinAction : " + retString);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_requestCoinAction_onCoinAction", retString);
				}
			});
		}
	}
	
	/**
	 * Static call with no coin handle; it uses the same callback type as requestCoinAction but
	 * replies on hsp_coin_resetCoin_onCoinAction.
	 */
	public static void hsp_coin_resetCoin(String marketCode, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_resetCoin");
		
		final int fHandlerNum = handlerNum;
		
		HSPCoin.resetCoin(marketCode, new HSPCoin.HSPCoinActionCB() {
			@Override
			public void onCoinAction(long balance, HSPResult result) {
				String retString = "";
				retString += addIntValue(fHandlerNum);
				retString += addLongValue(balance);
				int ResultObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
				retString += addIntValue(ResultObjNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_coin_resetCoin_onCoinAction : " + retString);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_resetCoin_onCoinAction", retString);
			}
		});
	}
	
	/**
	 * Answers with handlerNum, the free, paid and total balances, then the result handle.
	 */
	public static void hsp_coin_migrateCoin(String marketCode, long paidCoinBalance, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_migrateCoin");
		final int fHandlerNum = handlerNum;
		
		HSPCoin.migrateCoin(marketCode, paidCoinBalance, new HSPCoin.HSPMigrateCoinCB() {
			
			@Override
			public void onCoinMigration(long freeCoinBalance, long paidCoinBalance,
					long totalCoinBalance, HSPResult result) {
				String retString = "";
				retString += addIntValue(fHandlerNum);
				// Inside the callback, paidCoinBalance is the callback's parameter, which shadows
				// the method argument of the same name.
				retString += addLongValue(freeCoinBalance);
				retString += addLongValue(paidCoinBalance);
				retString += addLongValue(totalCoinBalance);
				int ResultObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
				retString += addIntValue(ResultObjNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_coin_migrateCoin_onCoinMigration : " + retString);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_migrateCoin_onCoinMigration", retString);
				
			}
		});
	}
    /**
     * Answers on hsp_coin_queryCoinBalance_onQueryCoinBalance with handlerNum, free, paid and
     * total balances, and the result handle.
     */
    public static void hsp_coin_queryCoinBalance(String coinTypeCode, int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinBalance");
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCoinBalance(coinTypeCode, new HSPCoin.HSPQueryCoinBalanceCB() {
            public void onQueryCoinBalance(long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                String res = "";
                res += addIntValue(fHandlerNum);

                res += addLongValue(freeCoinBalance);
                res += addLongValue(paidCoinBalance);
                res += addLongValue(totalCoinBalance);

                int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinBalance_onQueryCoinBalance : " + res);
                UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCoinBalance_onQueryCoinBalance", res);
            }
        });
    }

    /**
     * Same message layout as hsp_coin_queryCoinBalance, but it asks for the cached balance and
     * replies on its own method name.
     */
    public static void hsp_coin_queryCachedCoinBalance(String coinTypeCode,
        int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCachedCoinBalance");
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCachedCoinBalance(coinTypeCode,
            new HSPCoin.HSPQueryCoinBalanceCB() {
                public void onQueryCoinBalance(long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                    String res = "";
                    res += addIntValue(fHandlerNum);

                    res += addLongValue(freeCoinBalance);
                    res += addLongValue(paidCoinBalance);
                    res += addLongValue(totalCoinBalance);

                    int resultNum = getObjectNum();
                    objectMap.put(resultNum, result);
                    res += addIntValue(resultNum);

                    unity_android_log("HSP UnityPlugin Android",
                        "hsp_coin_queryCachedCoinBalance_onQueryCoinBalance : " +
                        res);
                    UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCachedCoinBalance_onQueryCoinBalance",
                        res);
                }
            });
    }

    /**
     * Answers with handlerNum, the history count, one handle per history entry, the free, paid and
     * total balances, and the result handle.
     */
    public static void hsp_coin_queryCoinHistory(String coinTypeCode,
        int historyTypeCode, long sequenceOffset, int count, int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinHistory");
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCoinHistory(coinTypeCode, historyTypeCode,
            sequenceOffset, count,
            new HSPCoin.HSPQueryCoinHistoryCB() {
                public void onQueryCoinHistory(
                    List<HSPCoin.HSPCoinHistory> coinHistoryList,
                    long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                    String res = "";
                    res += addIntValue(fHandlerNum);

                    // A null history list becomes count 0, which keeps the balances at a fixed
                    // position after the count.
                    if (coinHistoryList != null) {
                        res += addIntValue(coinHistoryList.size());

                        for (HSPCoin.HSPCoinHistory coinHistory : coinHistoryList) {
                            int coinHistoryNum = getObjectNum();
                            objectMap.put(coinHistoryNum, coinHistory);
                            res += addIntValue(coinHistoryNum);
                        }
                    } else {
                        res += addIntValue(0);
                    }

                    res += addLongValue(freeCoinBalance);
                    res += addLongValue(paidCoinBalance);
                    res += addLongValue(totalCoinBalance);

                    int resultNum = getObjectNum();
                    objectMap.put(resultNum, result);
                    res += addIntValue(resultNum);

                    unity_android_log("HSP UnityPlugin Android",
                        "hsp_coin_queryCoinHistory_onQueryCoinHistory : " +
                        res);
                    UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCoinHistory_onQueryCoinHistory", res);
                }
            });
    }


	// HSPCoinHistory
    public static String hsp_coinHistory_toString(int coinHistoryNum) {
        // History getters read an entry handle from hsp_coin_queryCoinHistory; a bad handle
        // returns null here.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_toString");

        String coinHistoryString = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            coinHistoryString = coinHistory.toString();
        }

        return coinHistoryString;
    }

    public static long hsp_coinHistory_getSequence(int coinHistoryNum) {
        // Returns the entry's sequence, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getSequence");

        long sequence = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            sequence = coinHistory.getSequence();
        }

        return sequence;
    }

    public static String hsp_coinHistory_getCheckSum(int coinHistoryNum) {
        // Returns the entry's checksum string, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCheckSum");

        String checkSum = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            checkSum = coinHistory.getCheckSum();
        }

        return checkSum;
    }

    public static int hsp_coinHistory_getGameNo(int coinHistoryNum) {
        // Returns the entry's game number, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getGameNo");

        int gameNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            gameNo = coinHistory.getGameNo();
        }

        return gameNo;
    }

    public static long hsp_coinHistory_getMemberNo(int coinHistoryNum) {
        // Returns the entry's member number, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getMemberNo");

        long memberNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            memberNo = coinHistory.getMemberNo();
        }

        return memberNo;
    }

    public static String hsp_coinHistory_getCoinTypeCode(int coinHistoryNum) {
        // Returns the entry's coin type code, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCoinTypeCode");

        String coinTypeCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            coinTypeCode = coinHistory.getCoinTypeCode();
        }

        return coinTypeCode;
    }

    public static String hsp_coinHistory_getItemTypeCode(int coinHistoryNum) {
        // Returns the entry's item type code, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getItemTypeCode");

        String itemTypeCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            itemTypeCode = coinHistory.getItemTypeCode();
        }

        return itemTypeCode;
    }

    public static long hsp_coinHistory_getAmount(int coinHistoryNum) {
        // Returns the entry's amount, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getAmount");

        long amount = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            amount = coinHistory.getAmount();
        }

        return amount;
    }

    public static long hsp_coinHistory_getTotalCoinBalance(int coinHistoryNum) {
        // Returns the total balance recorded on the entry, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getTotalCoinBalance");

        long totalCoinBalance = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            totalCoinBalance = coinHistory.getTotalCoinBalance();
        }

        return totalCoinBalance;
    }

    public static long hsp_coinHistory_getSenderMemberNo(int coinHistoryNum) {
        // Returns the sender's member number, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getSenderMemberNo");

        long senderMemberNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            senderMemberNo = coinHistory.getSenderMemberNo();
        }

        return senderMemberNo;
    }

    public static String hsp_coinHistory_getCountryCode(int coinHistoryNum) {
        // Returns the entry's country code, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCountryCode");

        String countryCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            countryCode = coinHistory.getCountryCode();
        }

        return countryCode;
    }

    public static int hsp_coinHistory_getReasonTypeCode(int coinHistoryNum) {
        // Returns the reason type code, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getReasonTypeCode");

        int reasonTypeCode = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            reasonTypeCode = coinHistory.getReasonTypeCode();
        }

        return reasonTypeCode;
    }

    public static String hsp_coinHistory_getMemo(int coinHistoryNum) {
        // Returns the memo text, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getMemo");

        String memo = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            memo = coinHistory.getMemo();
        }

        return memo;
    }

    public static long hsp_coinHistory_getRefundSequence(int coinHistoryNum) {
        // Returns the refund sequence, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getRefundSequence");

        long refundSequence = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            refundSequence = coinHistory.getRefundSequence();
        }

        return refundSequence;
    }

    public static long hsp_coinHistory_getRegisterTime(int coinHistoryNum) {
        // Returns the registration time as the raw long from the library, not as a formatted
        // string.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getRegisterTime");

        long registerTime = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            registerTime = coinHistory.getRegisterTime();
        }

        return registerTime;
    }

    public static String hsp_coinHistory_getReserved(int coinHistoryNum) {
        // Returns the reserved field, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getReserved");

        String reserved = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            reserved = coinHistory.getReserved();
        }

        return reserved;
    }


	// HSPItemDelivery
	public static void hsp_itemDelivery_requestItemDelivery(final int handlerNum)
	{
		// Answers with handlerNum, the result handle, the transaction ID, the item count, five
		// fields per item, and the receipt. Here the result handle comes second, unlike most
		// replies where it comes last.
		unity_android_log("HSP UnityPlugin Android", "hsp_itemDelivery_requestItemDelivery");
		final int fHandlerNum = handlerNum;
		HSPItemDelivery.requestItemDelivery(new RequestItemDeliveryCallback() {
			
			@Override
			public void onRequestItemDelivery(HSPResult result, long transactionId, List<ItemInfo> itemInfoList,
					String receipt) {
				
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				res += addLongValue(transactionId);
				// Each item adds five fields in a fixed order: item ID string, item sequence long,
				// quantity int, store ID string and sender member number long. The reader steps
				// through them five at a time.
				if(itemInfoList != null){
					res += addIntValue(itemInfoList.size());
					for(ItemInfo itemInfo : itemInfoList)
					{
						res += addStringValue(itemInfo.getItemId());
						res += addLongValue(itemInfo.getItemSequence());
						res += addIntValue(itemInfo.getQuantity());
						res += addStringValue(itemInfo.getStoreId());
						res += addLongValue(itemInfo.getSentMemberNo());
					}
				}
				else {
					res += addIntValue(0);
				}
				// The receipt always closes the message; a null receipt is sent as an empty
				// string.
				res += addStringValue(receipt);
				
		        unity_android_log("HSP UnityPlugin Android", "hsp_itemDelivery_requestItemDelivery_onRequestItemDelivery : " + res);
		        UnityPlayer.UnitySendMessage(_cbGameObject,
		                "hsp_itemDelivery_requestItemDelivery_onRequestItemDelivery", res);
			}
		});
	}
	
	/**
	 * Boxes the sequences into a List<Long> and returns the library's boolean at once, with no
	 * callback; an empty array sends an empty list.
	 */
	public static boolean hsp_itemDelivery_finishItemDelivery(long transactionId, long[] itemSequenceList)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_itemDelivery_finishItemDelivery");
		List<Long> itemSequenceArray = new ArrayList<Long>();
		for(long itemSequence : itemSequenceList)
		{
			itemSequenceArray.add(itemSequence);
		}
        return HSPItemDelivery.finishItemDelivery(transactionId, itemSequenceArray);
	}
	
	
// HSP Payment Start
    public static void hsp_payment_initialize() {
        // Initialises payment with the current activity; this has to come before
        // hsp_payment_purchase.
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_initialize");
        HSPPayment.initialize(UnityPlayer.currentActivity);
    }
    
    /**
     * Calls the library's uninitialize; no reply is sent.
     */
    public static void hsp_payment_uninitialize() {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_uninitialize");
        HSPPayment.uninitialize();
    }
    
    /**
     * Replies with handlerNum and a result handle on hsp_payment_redeem_onRedeem.
     */
    public static void hsp_payment_redeem(String code, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_redeem");
        final int fHandlerNum = handlerNum;
        HSPPayment.redeem(code, new HSPRedeemCB(){
			@Override
			public void onRedeem(HSPResult result) {

	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_redeem_onRedeem : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_redeem_onRedeem", res);
				
			}
        });
    }
    
    /**
     * Returns the library's immediate boolean and later sends handlerNum and a result handle; the
     * callback's data object is not forwarded.
     */
    public static boolean hsp_payment_purchase(String productId, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase");
        final int fHandlerNum = handlerNum;
        return HSPPayment.purchase(UnityPlayer.currentActivity, productId, new PurchaseCB(){
			@Override
			public void onPurchase(HSPResult result, Object data) {
				
	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase_onPurchase : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_purchase_onPurchase", res);
				
			}
        });
    }
    
    /**
     * Purchases on behalf of receiverMemberNo and replies on the same
     * hsp_payment_purchase_onPurchase method as hsp_payment_purchase, so only handlerNum tells the
     * two apart.
     */
    public static boolean hsp_payment_purchase2(String productId, long receiverMemberNo, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase2");
        final int fHandlerNum = handlerNum;
        return HSPPayment.purchase(UnityPlayer.currentActivity, productId, receiverMemberNo, new PurchaseCB(){
			@Override
			public void onPurchase(HSPResult result, Object data) {

	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase_onPurchase : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_purchase_onPurchase", res);
				
			}
        });
    }
    
    /**
     * Synchronous; returns the library's boolean with no callback.
     */
    public static boolean hsp_payment_closePaymentService() {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_closePaymentService");
        return HSPPayment.closePaymentService();
    }
// HSP Payment End

	/* GameMail */
	
	public static String hsp_gameMail_toString(int gameMailNum) {
		// Game-mail getters use a handle from a load or send reply; this one returns null when the
		// handle does not hold an HSPGameMail.
		String result = null;
		unity_android_log(TAG, "hsp_gameMail_toString");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.toString();
		}		
		return result;
	}
	
	/**
	 * Returns the mail number, or 0 for a bad handle.
	 */
	public static long hsp_gameMail_getMailNo(int gameMailNum) {
		long result = 0;
		unity_android_log(TAG, "hsp_gameMail_getMailNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.getMailNo();
		}		
		return result;
	}
	
	/**
	 * Returns the sender's member number, or 0 for a bad handle.
	 */
	public static long hsp_gameMail_getSenderMemberNo(int gameMailNum) {
		long result = 0;
		unity_android_log(TAG, "hsp_gameMail_getSenderMemberNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.getSenderMemberNo();
		}		
		return result;
	}
	
	/**
	 * Returns the receiver's member number, or 0 for a bad handle.
	 */
	public static long hsp_gameMail_getReceiverMemberNo(int gameMailNum) {
		long result = 0;
		unity_android_log(TAG, "hsp_gameMail_getReceiverMemberNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.getReceiverMemberNo();
		}		
		return result;
	}
	
	/**
	 * Returns whether the sender is an admin; a bad handle reads as false.
	 */
	public static boolean hsp_gameMail_isSenderAdmin(int gameMailNum) {
		boolean result = false;
		unity_android_log(TAG, "hsp_gameMail_isSenderAdmin");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.isSenderAdmin();
		}		
		return result;
	}

	/**
	 * Returns whether the receiver is an admin; a bad handle reads as false.
	 */
	public static boolean hsp_gameMail_isReceiverAdmin(int gameMailNum) {
		boolean result = false;
		unity_android_log(TAG, "hsp_gameMail_isReceiverAdmin");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail gameMail = (HSPGameMail)targetObject;
			result = gameMail.isReceiverAdmin();
		}		
		return result;
	}

	/**
	 * Returns the content type int as the library gives it, or 0 for a bad handle.
	 */
	public static int hsp_gameMail_getContentType(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getContentType");
    	int contentType = 0;
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		contentType = gameMail.getContentType();
    	}
   		return contentType;
    }

	/**
	 * Returns the mail content, or null for a bad handle.
	 */
	public static String hsp_gameMail_getContent(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getContent");
    	String content = null;
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		content = gameMail.getContent();
    	}
   		return content;
    }
	
	/**
	 * Returns a 14-digit yyyyMMddHHmmss string in the device time zone, or an empty string (not
	 * null) when the handle is bad or the date is missing.
	 */
	public static String hsp_gameMail_getSentDate(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getSentDate");
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
        	Date date = gameMail.getSentDate();
        	if(date != null) {
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        		return sdf.format(date);
        	}
    	}
   		return "";
    }
	
	/**
	 * Same formatting and empty-string default as hsp_gameMail_getSentDate, applied to the
	 * received date.
	 */
	public static String hsp_gameMail_getReceivedDate(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getReceivedDate");
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
        	Date date = gameMail.getReceivedDate();
        	if(date != null) {
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        		return sdf.format(date);
        	}
    	}
   		return "";
    }
	
	/**
	 * Returns the reserved field, or null for a bad handle.
	 */
	public static String hsp_gameMail_getReserved(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getReserved");
    	String reserved = null;
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		reserved = gameMail.getReserved();
    	}
   		return reserved;
    }

	
	public static void hsp_gameMail_loadGameMails(final int contentType, final int targetMailBox, final String strStartTime, final int pageNo, final int size,
			final boolean includeReadenTime, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_loadGameMails");
		final int fHandlerNum = handlerNum;
		// Mailbox code 0 is OUTGOING and 1 is INCOMING; any other number also gives OUTGOING.
		HSPGameMailBoxType targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
		if(targetMailBox == 0)
		{
			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
		}
		else if(targetMailBox == 1)
		{
			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
		}
		
		Date time = null;
		// The start time must be yyyyMMddHHmmss. If parsing throws, for example on "" or "abc",
		// the stack trace is printed and time stays null and is passed on as null.
		// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
		// over instead of failing.
		try {
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		    time = sdf.parse(strStartTime);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The reply is handlerNum, the mail count, one handle per mail, the total count and the
		// result handle.
		HSPGameMail.loadGameMails(contentType, targetMailBoxType, time, pageNo, size, includeReadenTime, new HSPLoadGameMailsForPageCB() {
			
			@Override
			public void onGameMailsLoad(List<HSPGameMail> gameMails,
					int totalCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if(gameMails != null)
				{
					res += addIntValue(gameMails.size());
					for(HSPGameMail gameMail : gameMails)
					{
						int gameMailNum = getObjectNum();
	                    objectMap.put(gameMailNum, gameMail);
						res += addIntValue(gameMailNum);
					}
				}
				else
				{
					res += addIntValue(0);
				}
				// totalCount comes from the library and can be larger than the number of handles
				// in this page.
				res += addIntValue(totalCount);
				int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
		        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_loadGameMails_onGameMailsLoad : " + res);
		        UnityPlayer.UnitySendMessage(_cbGameObject,
		                "hsp_gameMail_loadGameMails_onGameMailsLoad", res);
			}
		});
	}
	
	/**
	 * Replies with handlerNum, the new-mail count and the result handle.
	 */
	public static void hsp_gameMail_queryNewGameMailCount(final int contentType, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_queryNewGameMailCount");
		final int fHandlerNum = handlerNum;
		HSPGameMail.queryNewGameMailCount(contentType, new HSPQueryNewGameMailCountCB() {
			
			@Override
			public void onGameMailCountReceive(int count, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(count);
				int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
		        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_queryNewGameMailCount_onGameMailCountReceive : " + res);
		        UnityPlayer.UnitySendMessage(_cbGameObject,
		                "hsp_gameMail_queryNewGameMailCount_onGameMailCountReceive", res);
			}
		});
	}

	/**
	 * Replies with handlerNum, a handle for the sent mail and a result handle. The mail is
	 * registered even when it is null; getters on that handle then return their defaults.
	 */
	public static void hsp_gameMail_sendGameMail(final long receiver, final int contentType, final String content, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_sendGameMail");
		final int fHandlerNum = handlerNum;
		HSPGameMail.sendGameMail(receiver, contentType, content, new HSPSendGameMailCB() {
			
			@Override
			public void onGameMailSend(HSPGameMail sentMail, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int sentMailNum = getObjectNum();
                objectMap.put(sentMailNum, sentMail);
				res += addIntValue(sentMailNum);
				int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
		        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_sendGameMail_onGameMailSend : " + res);
		        UnityPlayer.UnitySendMessage(_cbGameObject,
		                "hsp_gameMail_sendGameMail_onGameMailSend", res);
			}
		});
	}
	
	
	public static void hsp_gameMail_removeGameMail(final int gameMailNum, final int targetMailBox, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_removeGameMail");
		final int fHandlerNum = handlerNum;
		// When gameMailNum does not hold a mail, nothing is sent, so the C# handler waits.
		Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		HSPGameMailBoxType targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
    		if(targetMailBox == 0)
    		{
    			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING; 
    		}
    		else if(targetMailBox == 1)
    		{
    			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
    		}
    		// Uses the same 0 OUTGOING, 1 INCOMING mapping as loading, with OUTGOING for any other
    		// number; the reply is handlerNum and a result handle.
    		gameMail.removeGameMail(targetMailBoxType, new HSPRemoveGameMailCB() {
				
				@Override
				public void onGameMailRemove(HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
			        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_removeGameMail_onGameMailRemove : " + res);
			        UnityPlayer.UnitySendMessage(_cbGameObject,
			                "hsp_gameMail_removeGameMail_onGameMailRemove", res);
				}
			});
    	}
	}
	
	/**
	 * Changes the mail behind the handle in place; a bad handle sends no reply. The reply is
	 * handlerNum and a result handle.
	 */
	public static void hsp_gameMail_modifyGameMail(final int gameMailNum, final int contentType, final String content, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_modifyGameMail");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		gameMail.modifyGameMail(contentType, content, new HSPModifyGameMailCB() {
				
    			@Override
				public void onGameMailModify(HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
			        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_modifyGameMail_onGameMailModify : " + res);
			        UnityPlayer.UnitySendMessage(_cbGameObject,
			                "hsp_gameMail_modifyGameMail_onGameMailModify", res);
				}
			});
    	}
	}

	/**
	 * Message getters take handles from received or loaded messages; a bad handle gives null here.
	 */
	public static String hsp_message_toString(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_toString");
		String res = null;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.toString();
		}
		
		return res;
	}

	/**
	 * Returns the message number, or 0 for a bad handle.
	 */
	public static long hsp_message_getMessageNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getMessageNo");
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getMessageNo();
		}
		
		return res;
	}

	/**
	 * Returns the sender's member number, or 0 for a bad handle.
	 */
	public static long hsp_message_getSenderMemberNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getSenderMemberNo");
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getSenderMemberNo();
		}
		
		return res;
	}

	/**
	 * Returns the receiver's member number, or 0 for a bad handle.
	 */
	public static long hsp_message_getReceiverMemberNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getReceiverMemberNo");
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getReceiverMemberNo();
		}
		
		return res;
	}

	// Returns 2 for image content, 1 otherwise.
	public static int hsp_message_getContentType(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getContentType");
		// The default is 1, so a bad handle reads as a non-image message.
		int res = 1;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			HSPMessage.HSPMessageContentType contentType = message.getContentType();
			if(contentType == HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE) {
				res = 2;
			}
		}
		return res;
	}

	/**
	 * Returns the message content, or null for a bad handle.
	 */
	public static String hsp_message_getContent(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getContent");
		String res = null;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getContent();
		}
		
		return res;
	}


	/**
	 * Formats the sent date as yyyyMMddHHmmss in the device time zone; a bad handle or missing
	 * date gives "".
	 */
	public static String hsp_message_getSendedDate(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getSendedDate");
		String res = "";
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			Date date = message.getSendedDate();
			if(date != null) {
				res = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
			}
		}
		
		return res;
	}

	/**
	 * Returns whether the sender is an admin; a bad handle reads as false.
	 */
	public static boolean hsp_message_isSenderAdmin(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isSenderAdmin");
		boolean res = false;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.isSenderAdmin();
		}
		return res;
	}

	/**
	 * Returns whether the receiver is an admin; a bad handle reads as false.
	 */
	public static boolean hsp_message_isReceiverAdmin(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isReceiverAdmin");
		boolean res = false;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.isReceiverAdmin();
		}
		return res;
	}

	/**
	 * Adds a listener that sends to the same Unity method as the one hsp_core_createInstance adds;
	 * each added listener stores its own handle for a message.
	 */
	public static void hsp_message_addMessageReceiveListener() {

		unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener");
		HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
			
			@Override
			public void onMessageReceive(HSPMessage message) {
				String res = "";
				int messageNum = getObjectNum();
				objectMap.put(messageNum, message);
				res += addIntValue(messageNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener_onMessageReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_addMessageReceiveListener_onMessageReceive", res);
			}
		});
		
	}

	/**
	 * Adds a packet listener with the same payload layout and Unity method as the one added in
	 * hsp_core_createInstance.
	 */
	public static void hsp_message_addPacketReceiveListener() {
		
		unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener");
		HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
			
			@Override
			public void onPacketReceive(int gameNo, int type, long senderMemberNo,
					byte[] data) {
				String res = "";
				res += addIntValue(gameNo);
				res += addIntValue(type);
				res += addLongValue(senderMemberNo);
				// Packet bytes go out Base64-encoded inside a length-prefixed string, so binary
				// data survives the text channel.
				res += addStringValue(Base64.encodeToString(data, Base64.DEFAULT));
				unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener_onPacketReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_addPacketReceiveListener_onPacketReceive", res);
				
			}
		});
	}

	/**
	 * Loads up to count messages starting at messageNo; the reply is handlerNum, the count,
	 * message handles and the result handle.
	 */
	public static void hsp_message_loadMessagesFromMessageNo(long messageNo, int count, int handlerNum) {

		unity_android_log("HSP UnityPlugin Android", "hsp_message_loadMessagesFromMessageNo");
		final int fHandlerNum = handlerNum;
		HSPMessage.loadMessagesFromMessageNo(messageNo, count, new HSPMessage.HSPLoadMessagesCB() {
			@Override
			public void onMessagesLoad(List<HSPMessage> messages,
					HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if(messages != null) {
					res += addIntValue(messages.size());
					for (HSPMessage message : messages) {
						int messageNum = getObjectNum();
						objectMap.put(messageNum, message);
						res += addIntValue(messageNum);
					}
				} else {
					res += addIntValue(0);
				}
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_loadMessagesFromMessageNo_onMessagesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_loadMessagesFromMessageNo_onMessagesLoad", res);
				
			}
		});
	}

	/**
	 * Replies with handlerNum, the new-message count and the result handle.
	 */
	public static void hsp_message_queryNewMessageCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewMessageCount");
		final int fHandlerNum = handlerNum;
		HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
			
			@Override
			public void onNewMessageCountReceive(int messageCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(messageCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewMessageCount_onNewMessageCountReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_queryNewMessageCount_onNewMessageCountReceive", res);
				
			}
		});
	}

	/**
	 * Replies with handlerNum, the new-notice count and the result handle.
	 */
	public static void hsp_message_queryNewNoticeCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewNoticeCount");
		final int fHandlerNum = handlerNum;
		HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {
			
			@Override
			public void onNewNoticeCountReceive(int noticeCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(noticeCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewNoticeCount_onNewNoticeCountReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_queryNewNoticeCount_onNewNoticeCountReceive", res);
				
			}
		});
	}

	/**
	 * int handlerNum,
	 * long memberNo,
	 * String text
	 * ==> handlerNum, messageNum and resultNum sent to Unity
	 */
	public static void hsp_message_sendTextMessage(long memberNo, String text, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_sendTextMessage");
		
		final int fHandlerNum = handlerNum;
		HSPMessage.sendTextMessage(memberNo, text, new HSPMessage.HSPSendTextMessageCB() {
            @Override
            public void onMessageSend(HSPMessage message, HSPResult result) {
            	String res = "";
            	res += addIntValue(fHandlerNum);
            	int messageNum = getObjectNum();
                objectMap.put(messageNum, message);
                res += addIntValue(messageNum);
                
                int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_message_sendTextMessage_onMessageSend : "+res);
                UnityPlayer.UnitySendMessage(
                		_cbGameObject,
                		"hsp_message_sendTextMessage_onMessageSend", 
                		res);
            }
        });
	}
	
	/**
	 * The bytes are passed to the library as received from C#; Base64 is used only for incoming
	 * packets. The reply is handlerNum and a result handle.
	 */
	public static void hsp_message_sendPacket(long memberNo, int type, byte[] data, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_sendPacket");
		
		final int fHandlerNum = handlerNum;
		HSPMessage.sendPacket(memberNo, type, data, new HSPMessage.HSPSendPacketCB() {
            @Override
            public void onPacketSend(HSPResult result) {
            	String res = "";
            	res += addIntValue(fHandlerNum);
            	
                int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_message_sendPacket_onPacketSend : "+res);
                UnityPlayer.UnitySendMessage(
                		_cbGameObject,
                		"hsp_message_sendPacket_onPacketSend", 
                		res);
            }
        });
	}
	
	/**
	 * keys and values are paired by index, as in the other map builders; values must be at least
	 * as long as keys.
	 */
	public static void hsp_message_sendPushNotification(long memberNo, String message, String[] keys, String[] values, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_sendPushNotification");
		
		final int fHandlerNum = handlerNum;

		Map<String, String> data = new HashMap<String, String>();
		for(int i=0; i<keys.length; i++){
			data.put(keys[i], values[i]);
		}
		
        HSPMessage.sendPushNotification(memberNo, message, data, new HSPMessage.HSPSendPushNotificationCB() {
            @Override
            public void onPushNotificationSend(HSPResult result) {
            	String res = "";
            	res += addIntValue(fHandlerNum);
            	
                int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_message_sendPushNotification_onPushNotificationSend : "+res);
                UnityPlayer.UnitySendMessage(
                		_cbGameObject,
                		"hsp_message_sendPushNotification_onPushNotificationSend", 
                		res);
            }
        });
	}
	
	public static void hsp_message_setPushNotification(boolean enable, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_setPushNotification");
		
		final int fHandlerNum = handlerNum;
		// Synchronous, but it still answers through UnitySendMessage so that the C# side can use
		// the same handler path as the asynchronous calls.
		boolean ret = HSPMessage.setPushNotification(enable);
		
		String res = "";
    	res += addIntValue(fHandlerNum);
    	
    	// The bridge builds the HSPResult itself: a success result for domain "MASHUP" when the
    	// call returns true, otherwise code 61441 in that domain.
    	HSPResult result;
        if(ret){
        	result = HSPResult.getSuccessResult("MASHUP");
        }else{
        	result = HSPResult.getResult("MASHUP", 61441);
        }
        
        int resultNum = getObjectNum();
        objectMap.put(resultNum, result);
        res += addIntValue(resultNum);

        unity_android_log("HSP UnityPlugin Android", "hsp_message_setPushNotification_onPushNotificationSet : "+res);
        // The message is sent on the calling thread before this method returns.
        UnityPlayer.UnitySendMessage(
        		_cbGameObject,
        		"hsp_message_setPushNotification_onPushNotificationSet", 
        		res);
	}
	
	/**
	 * Asks HSPMessage directly; this is separate from the configuration's isUsePush flag.
	 */
	public static boolean hsp_message_isEnablePushNotification(){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isEnablePushNotification");
		return HSPMessage.isEnablePushNotification();
	}

	/**
	 * Ranking getters take a handle from a ranking load; a bad handle returns null here.
	 */
	public static String hsp_ranking_toString(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getName");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.toString();
	}

	/**
	 * Returns the ranking's factor, or 0 for a bad handle.
	 */
	public static int hsp_ranking_getFactor(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getFactor");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return 0;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getFactor();
	}

	/**
	 * Returns the ranking's name, or null for a bad handle.
	 */
	public static String hsp_ranking_getName(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getName");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getName();
	}

	/**
	 * Period enum to code: DAILY 0, WEEKLY 1, MONTHLY 2, TOTAL 3; anything else, including null,
	 * gives 0.
	 */
	private static int getRankingPeriodValue(HSPRanking.HSPRankingPeriod rankingPeriod) {
		int returnPeriod = 0;
		if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY) {
			returnPeriod = 0;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY) {
			returnPeriod = 1;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY) {
			returnPeriod = 2;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL) {
			returnPeriod = 3;
		}		
		return returnPeriod;
	}

	/**
	 * The inverse mapping: 0 DAILY, 1 WEEKLY, 2 MONTHLY, 3 TOTAL, and any other number gives
	 * DAILY. A round trip of TOTAL goes 3 and back to TOTAL.
	 */
	private static HSPRanking.HSPRankingPeriod getRankingPeriod(int rankingPeriodValue) {
		HSPRanking.HSPRankingPeriod returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
		if (rankingPeriodValue == 0) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
		} else if (rankingPeriodValue == 1) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY;
		} else if (rankingPeriodValue == 2) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY;
		} else if (rankingPeriodValue == 3) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL;
		}
		return returnPeriod;
	}

	/**
	 * Encodes the periods as a count followed by period codes, so [WEEKLY, TOTAL] gives "2$1$3$";
	 * null for a bad handle or a null list.
	 */
	public static String hsp_ranking_getPeriods(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getPeriods");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		List<HSPRanking.HSPRankingPeriod> pList = ranking.getPeriods();
		if (pList != null) {
			String res = "";
			res += addIntValue(pList.size());
			for (int i = 0; i < pList.size(); ++i) {
				res += addIntValue(getRankingPeriodValue(pList.get(i)));
			}
			return res;
		}
		return null;
	}

	public static String hsp_ranking_getUnit(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getUnit");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getUnit();
	}

	/**
	 * The period code is turned into an enum before the lookup; a bad handle or missing date gives
	 * "", otherwise a 14-digit yyyyMMddHHmmss string in local time.
	 */
	public static String hsp_ranking_getResetDate(int handleNum, int rankingPeriodValue) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getResetDate");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return "";
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		Date date = ranking.getResetDate(getRankingPeriod(rankingPeriodValue));
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            return format.format(date);
        }
		return "";
	}

	public static void hsp_ranking_loadRankings(int gameNo, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRankings");
		// The captured local is not declared final, so the anonymous class relies on it being
		// effectively final; reassigning it would stop compilation.
		int fHandlerNum = cbId;
		HSPRanking.loadRankings(gameNo, new HSPRanking.HSPLoadRankingsCB() {
			@Override
			public void onRankingsLoad(List<HSPRanking> rankingList, int repFactor,
					HSPRanking.HSPRankingPeriod repPeriod, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (rankingList != null) {
					res += addIntValue(rankingList.size());
					for (HSPRanking ranking : rankingList) {
						int rankingNum = getObjectNum();
						objectMap.put(rankingNum, ranking);
						res += addIntValue(rankingNum);
					}
				} else {
					res += addIntValue(0);
				}
				// After the ranking handles come the representative factor and the code of the
				// representative period; a null period is sent as 0.
				res += addIntValue(repFactor);
				res += addIntValue(getRankingPeriodValue(repPeriod));
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRankings_onRankingsLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_loadRankings_onRankingsLoad", res);
	        }
		});
	}

	/**
	 * The ranking is registered even when it is null, so the reply always has a ranking handle
	 * before the result handle.
	 */
	public static void hsp_ranking_loadRanking(int gameNo, int factor, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRanking");
		int fHandlerNum = cbId;
		HSPRanking.loadRanking(gameNo, factor, new HSPRanking.HSPLoadRankingCB() {
			@Override
			public void onRankingLoad(HSPRanking ranking, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int rankingNum = getObjectNum();
				objectMap.put(rankingNum, ranking);
				res += addIntValue(rankingNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRanking_onRankingLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_loadRanking_onRankingLoad", res);
	        }
		});
	}

	public static void hsp_ranking_queryScores(long memberNo, int gameNo, int[] rankingFactorArray, int[] rankingPeriodArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScores");
		int fHandlerNum = cbId;
		List<HSPRanking.HSPRankingKey> rankingKeyList = new ArrayList<HSPRanking.HSPRankingKey>();
		// The key count comes from the factor array, so rankingPeriodArray must be at least as
		// long. Factors {1,2} with periods {0,3} give the keys (1, DAILY) and (2, TOTAL).
		int count = rankingFactorArray.length;
		for (int i = 0; i < count; i++) {
			rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(rankingFactorArray[i], getRankingPeriod(rankingPeriodArray[i])));
		}
		HSPRanking.queryScores(memberNo, gameNo, rankingKeyList, new HSPRanking.HSPQueryScoresCB() {
			@Override
			public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (scoreList != null) {
					res += addIntValue(scoreList.size());
					for (HSPScore score : scoreList) {
						int scoreNum = getObjectNum();
						objectMap.put(scoreNum, score);
						res += addIntValue(scoreNum);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScores_onScoresReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScores_onScoresReceive", res);
	        }
		});
	}

	public static void hsp_rr(int rr, double score, int factor, String extraData, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_reportRankingScore");
		// the score is only reported when the caller passes the expected key
		if (rr != 5337) {
			return;
		}
		int fHandlerNum = cbId;
		// A null extraData is replaced by an empty string before the report. The reply is
		// handlerNum and a result handle on hsp_ranking_reportRankingScore_onRankingReport.
		HSPRanking.reportRankingScore(score, factor, extraData != null ? extraData : "", new HSPRanking.HSPReportRankingCB() {
			@Override
			public void onRankingReport(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_reportRankingScore_onRankingReport : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_reportRankingScore_onRankingReport", res);
			}
		});
	}

	/**
	 * Scope codes: 0 ALL, 1 FRIEND, 2 GAMEMATE; any other number gives ALL.
	 */
	private static HSPRanking.HSPRankingScope getRankingScope(int rankingScopeValue) {
		HSPRanking.HSPRankingScope returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
		if (rankingScopeValue == 0) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
		} else if (rankingScopeValue == 1) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_FRIEND;
		} else if (rankingScopeValue == 2) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_GAMEMATE;
		}
		return returnScope;
	}

	//+=====================+
	//| HSP.Ranking |
	//+=====================+
	// rankingNum(int) / scope(int) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresByScope(int rankingNum, int scope, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScope");
		// The reply is handlerNum, the caller's own score handle or -1, the count of scores, the
		// score handles and the result handle. A bad ranking handle sends nothing.
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryScoresByScope(getRankingScope(scope), getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						// -1 marks a missing own score, so the list count always sits in the third
						// field.
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScope_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresByScope_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / scope(int) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresByScope(int rankingNum, int scope, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScope");
		// Same layout as hsp_ranking_queryScoresByScope, applied to the previous period's scores.
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresByScope(getRankingScope(scope), getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScope_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresByScope_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNo(long) / period(int) / upCount(int) / downCount(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresAroundMemberNo(int rankingNum, long memberNo, int period, int upCount, int downCount, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresAroundMemberNo");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			// This reply has no own-score field: handlerNum, count, score handles, result handle.
			ranking.queryScoresAroundMemberNo(memberNo, getRankingPeriod(period), upCount, downCount, new HSPRanking.HSPQueryScoresAroundMemberNoCB() {
				@Override
				public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresAroundMemberNo_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresAroundMemberNo_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNo(long) / period(int) / upCount(int) / downCount(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresAroundMemberNo(int rankingNum, long memberNo, int period, int upCount, int downCount, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresAroundMemberNo");
		// Same layout as hsp_ranking_queryScoresAroundMemberNo, applied to the previous period.
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresAroundMemberNo(memberNo, getRankingPeriod(period), upCount, downCount, new HSPRanking.HSPQueryScoresAroundMemberNoCB() {
				@Override
				public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresAroundMemberNo_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresAroundMemberNo_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNos(long[]) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresByScopeInMembers(int rankingNum, long[] memberNos, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScopeInMembers");
		final int fHandlerNum = handlerNum;
		// The member numbers are boxed before the ranking handle is checked, so a bad handle still
		// copies the array and then sends nothing.
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryScoresByScopeInMembers(memberNoArray, getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScopeInMembers_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresByScopeInMembers_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNos(long[]) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresByScopeInMembers(int rankingNum, long[] memberNos, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScopeInMembers");
		// Same layout as the in-members query, with -1 for a missing own score, applied to the
		// previous period.
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresByScopeInMembers(memberNoArray, getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScopeInMembers_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresByScopeInMembers_onScoresReceive", res);
				}
			});
		}
	}

	//+=====================+
	//| HSP.HSPScore |
	//+=====================+
	public static String hsp_score_toString(int scoreNum)
	{
		// Score getters take handles from ranking replies; a bad handle gives null here.
		unity_android_log("HSP UnityPlugin Android", "hsp_score_toString");
		String res = null;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.toString();
		}
		return res;
	}

	public static double hsp_score_getScore(int scoreNum)
	{
		// Returns the score as a double, or 0 for a bad handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getScore");
		double res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getScore();
		}
		return res;
	}
	
	public static int hsp_score_getGrade(int scoreNum)
	{
		// Returns the grade, or 0 for a bad handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getGrade");
		int res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getGrade();
		}
		return res;
	}

	public static int hsp_score_getChangeGrade(int scoreNum)
	{
		// Returns the grade change, or 0 for a bad handle, which is the same as no change.
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getChangeGrade");
		int res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getChangeGrade();
		}
		return res;
	}

	// HSPScore 기능 구현
	public static long hsp_score_getMemberNo(int scoreNum) {
		// Unlike the other score getters, this one does not log; a bad handle gives 0.
		long result = 0;
		Object obj = objectMap.get(scoreNum);
		if (obj != null) {
			if (obj instanceof HSPScore) {
				HSPScore score = (HSPScore) obj;
				result = score.getMemberNo();
			}
		}
		return result;
	}
	
	public static String hsp_score_getExtraData(int scoreNum) {
		// Returns the extra data string, or null for a bad handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getExtraData");
		String result = null;
		Object obj = objectMap.get(scoreNum);
		if (obj != null) {
			if (obj instanceof HSPScore) {
				HSPScore score = (HSPScore) obj;
				result = score.getExtraData();
			}
		}
		return result;
	}

	public static void hsp_memberDataStorage_loadMemberData(String[] keys, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberData");
		final int fHandlerNum = handlerNum;
		
		// The keys are copied into a List in array order before the library call.
		List<String> keyList = new ArrayList<String>();
		for(int i = 0; i < keys.length; i++) {
			keyList.add(keys[i]);
		}
		
		// The reply is handlerNum, the count of pairs, the key/value pairs, and the result handle.
		// {"lv":"3"} gives "1$2$lv$1$3$" between handlerNum and the result handle.
		HSPMemberDataStorage.loadMemberData(keyList, new HSPMemberDataStorage.HSPLoadMemberDataCB() {
			@Override
			public void onMemberDataLoad(Map<String, String> dataMap,
					HSPResult result) {
				
				String res = "";
				res += addIntValue(fHandlerNum);
				int stringCount = 0;
				String stringRes = "";
				for(Map.Entry<String, String> entry : dataMap.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Entries with a null value are skipped and not counted, so the count can be
					// smaller than the number of requested keys.
					if(value != null && value instanceof String) {
						stringCount++;
						stringRes += addStringValue(key);
						stringRes += addStringValue(value);
					}
				}
				res += addIntValue(stringCount);
				res += stringRes;
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberData_onMemberDataLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_loadMemberData_onMemberDataLoad", res);
			}
		});
	}
	
	public static void hsp_memberDataStorage_saveMemberData(String[] keys, String[] values, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_saveMemberData");
		final int fHandlerNum = handlerNum;
		
		// Parallel arrays again: keys[i] stores values[i], and a repeated key keeps the last
		// value.
		Map<String, String> dataMap = new HashMap<String, String>();
		for(int i = 0; i < keys.length; i++) {
			dataMap.put(keys[i], values[i]);
		}
		
		HSPMemberDataStorage.saveMemberData(dataMap, new HSPMemberDataStorage.HSPSaveMemberDataCB() {
			@Override
			public void onMemberDataSave(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_saveMemberData_onMemberDataSave : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_saveMemberData_onMemberDataSave", res);
			}
		});
	}
	
	/**
	 * Removes the listed keys; the reply is handlerNum and a result handle.
	 */
	public static void hsp_memberDataStorage_removeMemberData(String[] keys, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_removeMemberData");
		final int fHandlerNum = handlerNum;
		
		List<String> keyList = new ArrayList<String>();
		for(int i = 0; i < keys.length; i++) {
			keyList.add(keys[i]);
		}
		
		HSPMemberDataStorage.removeMemberData(keyList, new HSPMemberDataStorage.HSPRemoveMemberDataCB() {
			@Override
			public void onMemberDataRemove(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_removeMemberData_onMemberDataRemove : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_removeMemberData_onMemberDataRemove", res);
			}
		});
	}
	
	/**
	 * Same reply layout as hsp_memberDataStorage_loadMemberData, but it reads another member's
	 * data.
	 */
	public static void hsp_memberDataStorage_loadMemberDataFromMemberNo(long memberNo, String[] keys, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberDataFromMemberNo");
		final int fHandlerNum = handlerNum;
		
		List<String> keyList = new ArrayList<String>();
		for(int i = 0; i < keys.length; i++) {
			keyList.add(keys[i]);
		}
		
		HSPMemberDataStorage.loadMemberDataFromMemberNo(memberNo, keyList, new HSPMemberDataStorage.HSPLoadMemberDataCB() {
			@Override
			public void onMemberDataLoad(Map<String, String> dataMap, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int stringCount = 0;
				String stringRes = "";
				for(Map.Entry<String, String> entry : dataMap.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if(value != null && value instanceof String) {
						stringCount++;
						stringRes += addStringValue(key);
						stringRes += addStringValue(value);
					}
				}
				res += addIntValue(stringCount);
				res += stringRes;
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberDataFromMemberNo_onMemberDataLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_loadMemberDataFromMemberNo_onMemberDataLoad", res);
				
			}
		});
	}


	/**
	 * Replies with handlerNum, the cracked flag as "true$" or "false$", and the result handle.
	 */
	public static void hsp_util_checkCrackedDevice(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCrackedDevice");
		
		final int fHandlerNum = handlerNum;
		
		HSPUtil.checkCrackedDevice(new HSPUtil.HSPCheckCrackedDeviceCB() {
			@Override
			public void onCrackedDeviceCheck(boolean isCracked, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addBooleanValue(isCracked);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCrackedDevice_onCrackedDeviceCheck : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_util_checkCrackedDevice_onCrackedDeviceCheck", res);
			}
		});
	}
	
	/**
	 * Same layout as the cracked-device check: handlerNum, the flag, then the result handle.
	 */
	public static void hsp_util_checkCheating(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCheating");
		
		final int fHandlerNum = handlerNum;
		
		HSPUtil.checkCheating(new HSPUtil.HSPCheckCheatingCB() {
			@Override
			public void onCheatingCheck(boolean isCheated, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addBooleanValue(isCheated);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCheating_onCheatingCheck : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_util_checkCheating_onCheatingCheck", res);
			}
		});
	}
	
	/**
	 * Synchronous pass-through of the library's device ID string.
	 */
	public static String hsp_util_getUniqueDeviceID() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getUniqueDeviceID");
		return HSPUtil.getUniqueDeviceID();
	}
	
	/**
	 * Synchronous pass-through of the library's country code.
	 */
	public static String hsp_util_getCountryCode() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCountryCode");
		return HSPUtil.getCountryCode();
	}
	
	/**
	 * Synchronous pass-through of the carrier name.
	 */
	public static String hsp_util_getCarrierName() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCarrierName");
		return HSPUtil.getCarrierName();
	}
	
	/**
	 * Synchronous pass-through of the carrier code.
	 */
	public static String hsp_util_getCarrierCode() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCarrierCode");
		return HSPUtil.getCarrierCode();
	}

	/**
	 * Detailed-profile getters take a handle from hsp_profile_getDetailedProfile or a
	 * detailed-profile load reply; a bad handle gives null here.
	 */
	public static String hsp_detailedProfile_toString(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_toString");

		Object profile = objectMap.get(detailedProfileNum);
		String result = null;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.toString();
		}

		return result;
	}

	/**
	 * Returns whether the profile is an admin's; a bad handle reads as false.
	 */
	public static boolean hsp_detailedProfile_isAdmin(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isAdmin");

		Object profile = objectMap.get(detailedProfileNum);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isAdmin();
		}
		return result;
	}

	/**
	 * Relation codes: FOLLOW 1, BLOCK 2; any other relation, or a bad handle, gives 0.
	 */
	public static int hsp_detailedProfile_getRelationTypeFromMe(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getRelationTypeFromMe");

		Object profile = objectMap.get(detailedProfileNum);
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPRelationType relationType = detailedProfile.getRelationTypeFromMe();
			if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
				result = 1;
			} else if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
				result = 2;
			}
		}

		return result;
	}

	/**
	 * Uses the same 1/2/0 coding as getRelationTypeFromMe, for the relation in the other
	 * direction.
	 */
	public static int hsp_detailedProfile_getRelationTypeToMe(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getRelationTypeToMe");

		Object profile = objectMap.get(detailedProfileNum);
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPRelationType relationType = detailedProfile.getRelationTypeToMe();
			if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
				result = 1;
			} else if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Returns whether the nickname has changed; a bad handle reads as false.
	 */
	public static boolean hsp_detailedProfile_isNicknameChanged(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isNicknameChanged");

		Object profile = objectMap.get(detailedProfileNum);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isNicknameChanged();
		}
		return result;
	}

	/**
	 * Returns the age, or 0 for a bad handle.
	 */
	public static int hsp_detailedProfile_getAge(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getAge");

		Object profile = objectMap.get(detailedProfileNum);
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.getAge();
		}
		return result;
	}


	/**
	 * Gender is coded through getGenderValue: 1 male, 2 female, 0 otherwise or for a bad handle.
	 */
	public static int hsp_detailedProfile_getGender(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getGender");

		Object profile = objectMap.get(detailedProfileNum);
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPGender gender = detailedProfile.getGender();
			result = getGenderValue(gender);
		}
		return result;
	}

	/**
	 * Returns the today-words text, or null for a bad handle.
	 */
	public static String hsp_detailedProfile_getTodayWords(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getTodayWords");

		Object profile = objectMap.get(detailedProfileNum);
		String result = null;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.getTodayWords();
		}
		return result;
	}

	/**
	 * Returns whether the age is exposed; a bad handle reads as false.
	 */
	public static boolean hsp_detailedProfile_isAgeExposed(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isAgeExposed");

		Object profile = objectMap.get(detailedProfileNum);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isAgeExposed();
		}
		return result;
	}

	/**
	 * Returns whether the gender is exposed; a bad handle reads as false.
	 */
	public static boolean hsp_detailedProfile_isGenderExposed(int detailedProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isGenderExposed");

		Object profile = objectMap.get(detailedProfileNum);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isGenderExposed();
		}
		return result;
	}

	/**
	 * A punishmentType of 0 means the today-words count and 1 means the profile-image count. Any
	 * other type, or no profile, returns 0.
	 */
	public static int hsp_detailedProfile_getPunishmentCount(int detailedProfileNum, int punishmentType) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getPunishmentCount");

		Object profile = objectMap.get(detailedProfileNum);

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			if (punishmentType == 0) {
				return detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
			} else if(punishmentType == 1){
				return detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
			}
		}
		return 0;
	}

	/**
	 * A bad handle or missing end date gives ""; otherwise the date is formatted as yyyyMMddHHmmss
	 * in local time.
	 */
	public static String hsp_detailedProfile_getPunishmentEndDate(int detailedProfileNum, int punishmentType) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getPunishmentEndDate");

		Object profile = objectMap.get(detailedProfileNum);

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			// Here any punishmentType other than 0 selects the profile-image type. This is broader
			// than getPunishmentCount, which only accepts 1.
			Date endDate = detailedProfile.getPunishmentEndDate(punishmentType == 0 ? HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS : HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
			if( endDate != null ) {
				return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(endDate);
			}
		}
		return "";
	}
	public static boolean hsp_detailedProfile_isIdpIDExposed(int detailedProfileNum, int code) {
		boolean result = false;
		unity_android_log(TAG, "hsp_detailedProfile_isIdpIDExposed");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile)targetObject;
			// Code 0 asks about ME2DAY and any other code about TWITTER.
			result = detailedProfile.isIdpIDExposed(code==0?HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY:HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		}		
		return result;
	}
	
	public static String hsp_detailedProfile_getIdpID(int detailedProfileNum, int code) {
		String result = null;
		unity_android_log(TAG, "hsp_detailedProfile_getIdpID");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile)targetObject;
			// Stricter than hsp_detailedProfile_isIdpIDExposed: only 0 and 1 are looked up, and
			// any other code returns null.
			if(code == 0)
				result = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			else if(code == 1)
				result = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		}		
		return result;
	}
	
	/**
	 * Encodes the played game numbers as a count followed by each number, so [3, 7] gives
	 * "2$3$7$"; null for a bad handle or a null list.
	 */
	public static String hsp_detailedProfile_getPlayedGameNoList(int detailedProfileNum) {
		String result = null;
		unity_android_log(TAG, "hsp_detailedProfile_getPlayedGameNoList");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile)targetObject;
			List<Integer> playedGameNos = detailedProfile.getPlayedGameNoList();
			if(playedGameNos != null) {
				result = "";
				result += addIntValue(playedGameNos.size());
				for(int i=0; i<playedGameNos.size(); i++) {
					result += addIntValue(playedGameNos.get(i));
				}
			}
		}		
		return result;
	}
	
	/**
	 * Returns the stored game user data, or null for a bad handle.
	 */
	public static String hsp_detailedProfile_getGameUserData(int detailedProfileNum) {
		String result = null;
		unity_android_log(TAG, "hsp_detailedProfile_getGameUserData");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile)targetObject;
			result = detailedProfile.getGameUserData();
		}		
		return result;
	}

	/* Game */
	
	public static String hsp_game_toString(int gameNum) {
		// Game getters take handles from hsp_game_loadGames; a bad handle gives null here.
		String result = null;
		unity_android_log(TAG, "hsp_game_toString");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.toString();
		}		
		return result;
	}
	
	/**
	 * Returns the game number, or 0 for a bad handle.
	 */
	public static int hsp_game_getGameNo(int gameNum) {
		int result = 0;
		unity_android_log(TAG, "hsp_game_getGameNo");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getGameNo();
		}		
		return result;
	}
	
	/**
	 * Returns the game ID, or null for a bad handle.
	 */
	public static String hsp_game_getGameID(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getGameID");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getGameID();
		}		
		return result;
	}
	
	/**
	 * Returns the game name, or null for a bad handle.
	 */
	public static String hsp_game_getGameName(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getGameName");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getGameName();
		}		
		return result;
	}
	
	/**
	 * Returns the icon URL, or null for a bad handle.
	 */
	public static String hsp_game_getGameIconURL(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getGameIconURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getGameIconURL();
		}		
		return result;
	}
	
	/**
	 * Returns the status code string, or null for a bad handle.
	 */
	public static String hsp_game_getStatusCode(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getStatusCode");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getStatusCode();
		}		
		return result;
	}
	
	/**
	 * Returns the admin's member number, or 0 for a bad handle.
	 */
	public static long hsp_game_getAdminMemberNo(int gameNum) {
		long result = 0;
		unity_android_log(TAG, "hsp_game_getAdminMemberNo");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getAdminMemberNo();
		}		
		return result;
	}
	
	/**
	 * Returns the redirection URL, or null for a bad handle.
	 */
	public static String hsp_game_getRedirectionURL(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getRedirectionURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getRedirectionURL();
		}		
		return result;
	}
	
	/**
	 * Returns the bundle ID, or null for a bad handle.
	 */
	public static String hsp_game_getBundleID(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getBundleID");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getBundleID();
		}		
		return result;
	}
	
	/**
	 * Returns the custom URL, or null for a bad handle.
	 */
	public static String hsp_game_getCustomURL(int gameNum) {
		String result = null;
		unity_android_log(TAG, "hsp_game_getCustomURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.getCustomURL();
		}		
		return result;
	}
	
	/**
	 * Returns whether the game is supported; a bad handle reads as false.
	 */
	public static boolean hsp_game_isSupported(int gameNum) {
		boolean result = false;
		unity_android_log(TAG, "hsp_game_isSupported");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.isSupported();
		}		
		return result;
	}
	
	/**
	 * Returns whether the game is installed; a bad handle reads as false.
	 */
	public static boolean hsp_game_isInstalled(int gameNum) {
		boolean result = false;
		unity_android_log(TAG, "hsp_game_isInstalled");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.isInstalled();
		}		
		return result;
	}
	
	/**
	 * Launches the app with the requester URI and returns the library's boolean; a bad handle
	 * returns false without launching.
	 */
	public static boolean hsp_game_launchApp(int gameNum, String requesterURI) {
		boolean result = false;
		unity_android_log(TAG, "hsp_game_launchApp");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.launchApp(requesterURI);
		}		
		return result;
	}
	
	/**
	 * Opens the store entry with the requester URI; a bad handle returns false.
	 */
	public static boolean hsp_game_launchStore(int gameNum, String requesterURI) {
		boolean result = false;
		unity_android_log(TAG, "hsp_game_launchStore");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			result = game.launchStore(requesterURI);
		}		
		return result;
	}
	
	public static boolean hsp_game_launchAppOrStore(int gameNum, String requesterURI) {
		boolean result = false;
		unity_android_log(TAG, "hsp_game_launchAppOrStore");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame game = (HSPGame)targetObject;
			// Of the three launch methods, only this one passes the current activity to the
			// library.
			result = game.launchAppOrStore(UnityPlayer.currentActivity,requesterURI);
		}		
		return result;
	}
	
	/**
	 * Both loadGames overloads reply on hsp_game_loadGames_onGamesLoad with handlerNum, the count,
	 * game handles and the result handle, so only handlerNum tells them apart.
	 */
	public static void hsp_game_loadGames(int index, int count, final int handlerNum) {
		unity_android_log(TAG, "hsp_game_loadGames");
		HSPGame.loadGames(index, count, new HSPGame.HSPLoadGamesCB() {

			@Override
			public void onGamesLoad(List<HSPGame> list, HSPResult result) {
				String res = "";
				res += addIntValue(handlerNum);
				if(list != null) {
					res += addIntValue(list.size());
					for(HSPGame game : list) {
						int num = getObjectNum();
						objectMap.put(num, game);
						res += addIntValue(num);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log(TAG, "hsp_game_loadGames_onGamesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_game_loadGames_onGamesLoad", res);
			}
		});
	}

	/**
	 * Loads games by number; the callback's list parameter shadows the local list of game numbers.
	 */
	public static void hsp_game_loadGames(int[] gameNoArray, final int handlerNum) {
		unity_android_log(TAG, "hsp_game_loadGames");
		List<Integer> list = new ArrayList<Integer>();
		for(int i : gameNoArray) {
			list.add(i);
		}
		HSPGame.loadGames(list, new HSPGame.HSPLoadGamesCB() {

			@Override
			public void onGamesLoad(List<HSPGame> list, HSPResult result) {
				String res = "";
				res += addIntValue(handlerNum);
				if(list != null) {
					res += addIntValue(list.size());
					for(HSPGame game : list) {
						int num = getObjectNum();
						objectMap.put(num, game);
						res += addIntValue(num);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log(TAG, "hsp_game_loadGames_onGamesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_game_loadGames_onGamesLoad", res);
			}
		});		
	}

	/* GameLog */
	
	public static String hsp_gameLog_toString(int gameLogNum) {
		// Game-log getters take handles from hsp_gameLog_loadGameLogs; a bad handle gives null
		// here.
		String result = null;
		unity_android_log(TAG, "hsp_gameLog_toString");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog gameLog = (HSPGameLog)targetObject;
			result = gameLog.toString();
		}		
		return result;
	}
	
	/**
	 * Returns the game number of the log entry, or 0 for a bad handle.
	 */
	public static int hsp_gameLog_getGameNo(int gameLogNum) {
		int result = 0;
		unity_android_log(TAG, "hsp_gameLog_getGameNo");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog gameLog = (HSPGameLog)targetObject;
			result = gameLog.getGameNo();
		}		
		return result;
	}
	
	/**
	 * Formats the first played date as yyyyMMddHHmmss in local time; a bad handle or missing date
	 * gives "".
	 */
	public static String hsp_gameLog_getFirstPlayedDate(int gameLogNum) {
		unity_android_log(TAG, "hsp_gameLog_getFirstPlayedDate");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog gameLog = (HSPGameLog)targetObject;
			Date date = gameLog.getFirstPlayedDate();
			if(date != null) {
				return (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(date);
			}
		}		
		return "";
	}
	
	/**
	 * Same formatting and empty-string default as the first played date.
	 */
	public static String hsp_gameLog_getLastPlayedDate(int gameLogNum) {
		unity_android_log(TAG, "hsp_gameLog_getLastPlayedDate");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog gameLog = (HSPGameLog)targetObject;
			Date date = gameLog.getLastPlayedDate();
			if(date != null) {
				return (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(date);
			}
		}		
		return "";
	}
	
	/**
	 * The reply is handlerNum, the count, one handle per game log and the result handle.
	 */
	public static void hsp_gameLog_loadGameLogs(int[] gameNoArray, long memberNo, final int handlerNum) {
		unity_android_log(TAG, "hsp_gameLog_loadGameLogs");
		List<Integer> list = new ArrayList<Integer>();
		for(int i : gameNoArray) {
			list.add(i);
		}
		HSPGameLog.loadGameLogs(list, memberNo, new HSPGameLog.HSPLoadGameLogsCB() {

			@Override
			public void onGameLogsLoad(List<HSPGameLog> list, HSPResult result) {
				String res = "";
				res += addIntValue(handlerNum);
				if(list != null) {
					res += addIntValue(list.size());
					for(HSPGameLog gameLog : list) {
						int num = getObjectNum();
						objectMap.put(num, gameLog);
						res += addIntValue(num);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log(TAG, "hsp_gameLog_loadGameLogs_onGameLogsLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_gameLog_loadGameLogs_onGameLogsLoad", res);				
			}
		});
	}

	/**
	 * HSPMyProfile myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_toString(int myProfileNum) {
		// My-profile getters take the handle sent by hsp_myProfile_loadMyProfile; a bad handle
		// gives null here.
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_toString");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.toString();
		}
		return null;
	}

	/**
	 * HSPObject myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_getIxrorioID(int myProfileNum) {
		// Returns the ID string of the loaded profile, or null for a bad handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_getIxrorioID");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.getIxrorioID();
		}
		return null;
	}

	/**
	 * HSPObject myProfile (int)
	 * return boolean
	 */
	public static boolean hsp_myProfile_useAddressBook(int myProfileNum) {
		// Returns the address-book flag; a bad handle reads as false.
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_useAddressBook");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.useAddressBook();
		}
		return false;
	}

	/**
	 * HSPObject myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_getPhoneNo(int myProfileNum) {
		// Returns the stored phone number, or null for a bad handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_getPhoneNo");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.getPhoneNo();
		}
		return null;
	}

	/**
	 * The reply is handlerNum, a profile handle and a result handle. That profile handle is what
	 * every other hsp_myProfile_* method expects.
	 */
	public static void hsp_myProfile_loadMyProfile(final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_loadMyProfile");
		
		final int fHandlerNum = handlerNum;
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
            	String res = "";
            	res += addIntValue(fHandlerNum);
            	
            	int myProfileNum = getObjectNum();
                objectMap.put(myProfileNum, myProfile);
                res += addIntValue(myProfileNum);

            	int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_loadMyProfile_onMyProfileLoad : "+res);
                UnityPlayer.UnitySendMessage(
                		_cbGameObject,
                		"hsp_myProfile_loadMyProfile_onMyProfileLoad",
                		res);
            }
        });
	}

	/**
	 * Sends a new nickname for the profile behind the handle; a bad handle sends no reply.
	 */
	public static void hsp_myProfile_reportNickname(int myProfileNum, String nickname, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportNickname");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			
			myProfile.reportNickname(nickname, new HSPMyProfile.HSPReportNicknameCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportNickname_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportNickname_onReport",
	                		res);
	            }
	        });
		}
	}

	/**
	 * Sends new today-words text for the profile; a bad handle sends no reply.
	 */
	public static void hsp_myProfile_reportTodayWords(int myProfileNum, String todayWords, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportTodayWords");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			
			myProfile.reportTodayWords(todayWords, new HSPMyProfile.HSPReportTodayWordsCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportTodayWords_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportTodayWords_onReport",
	                		res);
	            }
	        });
		}
	}
	
	/**
	 * Works in two stages: the gallery picker runs first, and only an image that comes back is
	 * uploaded. The profile handle is looked up when the image arrives, not when this is called,
	 * so releasing it in between leaves the upload without a reply.
	 */
	public static void hsp_myProfile_uploadProfileImage(int myProfileNum, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage");
		
		final int fHandlerNum = handlerNum;
		final int fMyProfileNum = myProfileNum;
		// 갤러리에서 사진을 선택 받는다.
		HSPUtil.getSelectedImageFromGallery(new HSPUtil.HSPGetImageCB(){
			@Override
			public void onImageSelected(Bitmap bitmap){
				// 선택한 사진이 없거나 이미지 얻어오는 데 실패하는 경우 null 이 넘어옴.
				if(bitmap == null){
					// With no image, the message is handlerNum and -1 and the method returns at
					// once, with no result handle.
					String res = "";
		        	res += addIntValue(fHandlerNum);
		        	res += addIntValue(-1);// 에러인 경우.. 값이 없음
		        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : "+res);
		        	UnityPlayer.UnitySendMessage(
		            		_cbGameObject,
		            		"hsp_myProfile_uploadProfileImage_onUpload",
		            		res);
					return ;
				}
				
				Object obj = objectMap.get(fMyProfileNum);
				if(obj != null && obj instanceof HSPMyProfile){
					HSPMyProfile myProfile = (HSPMyProfile)obj;
					// 선택한 이미지를 업로드 한다.
					myProfile.uploadProfileImage(bitmap, new HSPMyProfile.HSPUploadImageCB(){
			            @Override
			            public void onUpload(HSPResult result){
			            	// No result handle is registered for the upload; the message holds
			            	// handlerNum and at most one code from the switch.
			            	String res = "";
				        	res += addIntValue(fHandlerNum);
				        	switch(result.getResultCode()){
				        	case 0:
				        		res += addIntValue(-1);
				        		break;
				        	case 61447:
				        		res += addIntValue(-2);
				        		break;
				        	case 61448:
				        		res += addIntValue(-3);
				        		break;			        				        		
				        	}
				        	
				        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : "+res);
				        	UnityPlayer.UnitySendMessage(
				            		_cbGameObject,
				            		"hsp_myProfile_uploadProfileImage_onUpload",
				            		res);
			            }
					});        
				}
			}
		});
	}
	
	/**
	 * Deletes the profile image; the reply is handlerNum and a result handle, and a bad handle
	 * sends nothing.
	 */
	public static void hsp_myProfile_deleteProfileImage(int myProfileNum, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_deleteProfileImage");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
	        myProfile.deleteProfileImage(new HSPMyProfile.HSPDeleteProfileImageCB(){        	
	            @Override
	            public void onDelete(HSPResult result){
	            	String res = "";
		        	res += addIntValue(fHandlerNum);
		        	
		        	int resultNum = getObjectNum();
				    objectMap.put(resultNum, result);
				    res += addIntValue(resultNum);

		        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_deleteProfileImage_onDelete : "+res);
		        	UnityPlayer.UnitySendMessage(
		            		_cbGameObject,
		            		"hsp_myProfile_deleteProfileImage_onDelete",
		            		res);
	            }
	        });
		}
	}

	/**
	 * Requests a certification number for phoneNo; the reply is handlerNum and a result handle on
	 * hsp_myProfile_requestCertificationNo_onReport.
	 */
	public static void hsp_myProfile_requestCertificationNo(int myProfileNum, String phoneNo, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_requestCertificationNo_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	public static void hsp_myProfile_requestCertificationNo(int myProfileNum, String phoneNo, String email, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_requestCertificationNo_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	/**
	 * The certification number arrives as an int and is passed through; the reply is handlerNum
	 * and a result handle.
	 */
	public static void hsp_myProfile_reportPhoneNo(int myProfileNum, int certificationNo, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportPhoneNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			myProfile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportPhoneNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportPhoneNo_onReport", 
	                		res);
	            }
	        });
		}
	}
	
	/**
	 * Year, month and day are passed as separate ints with no checking here; the reply is
	 * handlerNum and a result handle.
	 */
	public static void hsp_myProfile_reportBirthDate(int myProfileNum, int year, int month, int day, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportBirthDate");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        myProfile.reportBirthDate(year, month, day, new HSPMyProfile.HSPReportBirthDateCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportBirthDate_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportBirthDate_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	public static void hsp_myProfile_reportGender(int myProfileNum, int gender, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGender");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

			// 1 MALE, 2 FEMALE, and anything else UNKNOWN, the reverse of getGenderValue; so 0
			// round-trips to UNKNOWN and back to 0.
			HSPDetailedProfile.HSPGender genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_UNKNOWN;
			if(gender == 1){
				genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_MALE;
			}else if(gender == 2){
				genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE;
			}
			
	        myProfile.reportGender(genderType, new HSPMyProfile.HSPReportGenderCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGender_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportGender_onReport", 
	                		res);
	            }
	        });
		}
	}
	
// HSP MyProfile Start
    public static void hsp_myProfile_reportIdpID(final int myProfileNum, int idpCode, String id, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportIdpID");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            // 0 ME2DAY, 1 TWITTER, and any other code also ME2DAY.
            HSPIDPCode idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            if (idpCode == 0) {
            	idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            } else if (idpCode == 1) {
            	idpCodeType = HSPIDPCode.HSP_IDP_TWITTER;
            }
            
            myProfile.reportIdpID(idpCodeType, id, new HSPReportIdpIDCB()
            {
				@Override
				public void onReport(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportIdpID_onReport : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_reportIdpID_onReport", res);
				}
            });
        }
    }
    
    /**
     * Sends the game user data string; the reply is handlerNum and a result handle, and a bad
     * handle sends nothing.
     */
    public static void hsp_myProfile_reportGameUserData(int myProfileNum, String gameUserData, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGameUserData");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.reportGameUserData(gameUserData, new HSPReportGameUserDataCB()
            {
				@Override
				public void onReport(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGameUserData_onReport : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_reportGameUserData_onReport", res);  
				}
            });
        }
    }
    
    /**
     * Sends the online-exposure consent; the reply is handlerNum and a result handle.
     */
    public static void hsp_myProfile_confirmToExposeOnline(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeOnline");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeOnline(confirm, new HSPConfirmToExposeOnlineCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeOnline_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeOnline_onConfirm", res);  
				}
            });
        }	
    }
    
    /**
     * Sends the age-exposure consent; the reply is handlerNum and a result handle.
     */
    public static void hsp_myProfile_confirmToExposeAge(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeAge");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeAge(confirm, new HSPConfirmToExposeAgeCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeAge_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeAge_onConfirm", res);  
				}
            });
        }
    }
    
    /**
     * Sends the gender-exposure consent; the reply is handlerNum and a result handle.
     */
    public static void hsp_myProfile_confirmToExposeGender(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeGender");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeGender(confirm, new HSPConfirmToExposeGenderCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeGender_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeGender_onConfirm", res);  
				}
            });
        }
    }
    
    public static void hsp_myProfile_confirmToExposeIdpID(int myProfileNum, int idpCode, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeIdpID");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;

            // Same IDP mapping as hsp_myProfile_reportIdpID: 1 gives TWITTER, everything else
            // ME2DAY.
            HSPIDPCode idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            if (idpCode == 0) {
            	idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            } else if (idpCode == 1) {
            	idpCodeType = HSPIDPCode.HSP_IDP_TWITTER;
            }
            
            myProfile.confirmToExposeIdpID(idpCodeType, confirm, new HSPConfirmToExposeIdpIDCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeIdpID_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeIdpID_onConfirm", res);  
				}
            });
        }
    }
    
    /**
     * Sends the address-book consent; the reply is handlerNum and a result handle.
     */
    public static void hsp_myProfile_confirmToUseAddressbook(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToUseAddressbook");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToUseAddressbook(confirm, new HSPConfirmToUseAddressbookCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToUseAddressbook_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToUseAddressbook_onConfirm", res);  
				}
            });
        }	
    }
// HSP MyProfile End

// HSP Profile Start
    public static String hsp_profile_toString(int profileNum) {
        // Profile getters take handles from hsp_profile_loadProfiles; a bad handle gives null
        // here.
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_toString");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.toString(); 
        }
        return result;
    }
    
    public static long hsp_profile_getMemberNo(int profileNum) {
        // Returns the member number, or 0 for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getMemberNo");
        long result = 0;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getMemberNo();
        }
        return result;
    }
    
    public static String hsp_profile_getNickname(int profileNum) {
        // Returns the nickname, or null for a bad handle.
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getNickname");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getNickname(); 
        }
        return result;
    }
    
    public static boolean hsp_profile_isValid(int profileNum) {
        // Returns the library's validity flag; a bad handle reads as false.
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_isValid");
        boolean result = false;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.isValid();
        }
        return result;
    }
    
    public static boolean hsp_profile_isOnlineExposed(int profileNum) {
        // Returns whether online status is exposed; a bad handle reads as false.
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_isOnlineExposed");
        boolean result = false;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.isOnlineExposed();
        }
        return result;
    }
    
    /**
     * Formats the last login date as yyyyMMddHHmmss in local time; a bad handle or missing date
     * gives "".
     */
    public static String hsp_profile_getLastLoginDate(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getLastLoginDate");
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            Date date = profile.getLastLoginDate(); 
            if (date != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				return dateFormat.format(date);
            }
        }
        return "";
    }
    
    /**
     * Returns the most recently played game number, or 0 for a bad handle.
     */
    public static int hsp_profile_getRecentPlayedGameNo(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getRecentPlayedGameNo");
        int result = 0;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getRecentPlayedGameNo(); 
        }
        return result;
    }
    
    /**
     * Returns -1 only for a bad profile handle. A valid handle always yields a new handle, even
     * when the detailed profile is null, and each call creates another one to release.
     */
    public static int hsp_profile_getDetailedProfile(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getDetailedProfile");
        int result = -1;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            HSPDetailedProfile detailedProfile = profile.getDetailedProfile();
            result = getObjectNum();
            objectMap.put(result, detailedProfile);
        }
        return result;
    }
    
    /**
     * Returns the image URL, or the thumbnail URL when isThumbnail is true; null for a bad handle.
     */
    public static String hsp_profile_getProfileImageURL(int profileNum, boolean isThumbnail) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getProfileImageURL");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getProfileImageURL(isThumbnail);
        }
        return result;
    }
    
    /**
     * Needs no handle: it asks HSPProfile by member number directly.
     */
    public static String hsp_profile_getProfileImageURL2(long memberNo, boolean isThumbnail) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getProfileImageURL2");
        return HSPProfile.getProfileImageURL(memberNo, isThumbnail);
    }
// HSP Profile End
	public static void hsp_profile_requestProfileImageUrls(long[] memberNoArray, boolean isThumbnail, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_requestProfileImageUrls");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		// The reply is handlerNum, the URL count, each URL as a length-prefixed string, and the
		// result handle.
		HSPProfile.requestProfileImageUrls(memberNoList, isThumbnail, new HSPProfile.HSPRequestProileImageUrlsCB() {
			@Override
			public void onProfileImageUrlsReceive(List<String> imageUrls, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (imageUrls != null) {
					res += addIntValue(imageUrls.size());
					for (String imageUrl : imageUrls) {
						res += addStringValue(imageUrl);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive", res);
	        }
		});
	}
	
	public static void hsp_profile_loadProfiles(long[] memberNoArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadProfiles");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		// The reply is handlerNum, the profile count, one handle per profile and the result
		// handle.
		HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
			@Override
			public void onProfilesLoad(List<HSPProfile> profileList, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (profileList != null) {
					res += addIntValue(profileList.size());
					for (HSPProfile profile : profileList) {
						int profileNum = getObjectNum();
						objectMap.put(profileNum, profile);
						res += addIntValue(profileNum);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadProfiles_onProfilesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_loadProfiles_onProfilesLoad", res);
	        }
		});
	}

	public static void hsp_profile_queryCurrentGameNos(long[] memberNoArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_queryCurrentGameNos");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		// The reply is handlerNum, the pair count, member number/game number pairs, and the result
		// handle; entries with a null game number are skipped and not counted.
		HSPProfile.queryCurrentGameNos(memberNoList, new HSPProfile.HSPQueryCurrentGameNosCB() {
			@Override
			public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int gameNum = 0;
				String gameStr = "";
				for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
					Long key = entry.getKey();
					Integer value = entry.getValue();
					if (value == null || !(value instanceof Integer)) {
						continue;
					}
					gameNum++;
					gameStr += addLongValue(key);
					gameStr += addIntValue(value);
				}
				res += addIntValue(gameNum);	
				res += gameStr;
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_queryCurrentGameNos_onCurrentGameNosReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_queryCurrentGameNos_onCurrentGameNosReceive", res);
	        }
		});
	}

	public static void hsp_profile_loadDetailedProfile(int profileNum, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadDetailedProfile");
		int fHandlerNum = cbId;
		Object objProfile = objectMap.get(profileNum);
		// A bad profile handle returns before any request, so no reply is ever sent.
		if (objProfile == null || !(objProfile instanceof HSPProfile)) {
			return;
		}
		HSPProfile profile = (HSPProfile)objProfile;
		profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
			@Override
			public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				// A null detailed profile is sent as -1 instead of a handle, unlike
				// hsp_profile_getDetailedProfile, which registers nulls.
				if (detailedProfile != null) {
					int profileNum = getObjectNum();
					objectMap.put(profileNum, detailedProfile);
					res += addIntValue(profileNum);
				} else {
					res += addIntValue(-1);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadDetailedProfile_onDetailedProfileLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_loadDetailedProfile_onDetailedProfileLoad", res);
			}
		});
	}

	// HSPSocial 기능 구현
	public static void hsp_social_followMembers(long[] memberNos, int handlerNum) {
		// Sends the member numbers to follow; the reply lists the followed member numbers as longs
		// after their count, then the result handle.
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_followMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.followMembers(memberNoArray, new HSPFollowMembersCB() {

			public void onMembersFollow(List<Long> memberNoList,
					HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				if (memberNoList != null) {
					res += addIntValue(memberNoList.size());
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo);
					}
				} else {
					res += addIntValue(0);
				}

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_followMembers_onMembersFollow : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_followMembers_onMembersFollow", res);

			}
		});
	}

	/**
	 * Same reply layout as follow: handlerNum, count, member numbers, result handle.
	 */
	public static void hsp_social_blockMembers(long[] memberNos, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_blockMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.blockMembers(memberNoArray, new HSPBlockMembersCB() {

			public void onMembersBlock(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				if (memberNoList != null) {
					res += addIntValue(memberNoList.size());
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo);
					}
				} else {
					res += addIntValue(0);
				}

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_blockMembers_onMembersBlock : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_blockMembers_onMembersBlock", res);

			}
		});
	}

	/**
	 * The reply has no member list: handlerNum and a result handle only.
	 */
	public static void hsp_social_unfollowMembers(long[] memberNos,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_unfollowMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.unfollowMembers(memberNoArray, new HSPUnfollowMembersCB() {

			public void onMembersUnfollow(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_unfollowMembers_onMembersUnfollow : "
								+ res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_unfollowMembers_onMembersUnfollow", res);

			}
		});
	}

	/**
	 * Like unfollow, the reply is handlerNum and a result handle only.
	 */
	public static void hsp_social_unblockMembers(long[] memberNos,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_unblockMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.unblockMembers(memberNoArray, new HSPUnblockMembersCB() {

			public void onMembersUnblock(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_unblockMembers_onMembersUnblock : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_unblockMembers_onMembersUnblock", res);

			}
		});
	}

	/**
	 * The reply is handlerNum, the following count and the result handle.
	 */
	public static void hsp_social_queryFollowingMemberCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryFollowingMemberCount");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowingMemberCount(new HSPQueryFollowingMemberCountCB() {

			public void onMemberCountReceive(int count, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				res += addIntValue(count);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_social_queryFollowingMemberCount_onMemberCountReceive : "
								+ res);
				UnityPlayer
						.UnitySendMessage(
								_cbGameObject,
								"hsp_social_queryFollowingMemberCount_onMemberCountReceive",
								res);

			}
		});
	}

	/**
	 * The reply is handlerNum, the blocking count and the result handle.
	 */
	public static void hsp_social_queryBlockingMemberCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryBlockingMemberCount");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryBlockingMemberCount(new HSPQueryBlockingMemberCountCB() {

			public void onMemberCountReceive(int count, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				res += addIntValue(count);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_social_queryBlockingMemberCount_onMemberCountReceive : "
								+ res);
				UnityPlayer
						.UnitySendMessage(
								_cbGameObject,
								"hsp_social_queryBlockingMemberCount_onMemberCountReceive",
								res);

			}
		});
	}

	/**
	 * Pages through followed members from index for count entries; the reply is handlerNum, the
	 * count, member numbers as longs, and the result handle.
	 */
	public static void hsp_social_queryFollowingMembers(int index, int count,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryFollowingMembers");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowingMembers(index, count,
				new HSPQueryFollowingMembersCB() {

					public void onMembersReceive(List<Long> memberNoList,
							HSPResult result) {
						String res = "";

						res += addIntValue(fHandlerNum);

						if (memberNoList != null) {
							res += addIntValue(memberNoList.size());
							for (Long memberNo : memberNoList) {
								res += addLongValue(memberNo);
							}
						} else {
							res += addIntValue(0);
						}

						int resultNum = getObjectNum();
						objectMap.put(resultNum, result);
						res += addIntValue(resultNum);

						unity_android_log(
								"HSP UnityPlugin Android",
								"hsp_social_queryFollowingMembers_onMembersReceive : "
										+ res);
						UnityPlayer
								.UnitySendMessage(
										_cbGameObject,
										"hsp_social_queryFollowingMembers_onMembersReceive",
										res);
					}
				});
	}

	/***** A.3 Social *****/
	
	/**
	 * @brief Function to query a list of members whom are blocked by the current logged-in user 
	 * @param index the start position of search
	 * @param count the number of records
	 */
	public static void hsp_social_queryBlockingMembers(int index, int count, int handlerNum) {
		// Same reply layout as hsp_social_queryFollowingMembers, on
		// hsp_social_queryBlockingMembers_onMembersReceive.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryBlockingMembers");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryBlockingMembers(index, count, new HSPSocial.HSPQueryBlockingMembersCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryBlockingMembers_onMembersReceive : " + res);
				// メッセージ送信 BlockingMembers
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryBlockingMembers_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of followers for the current logged-in user 
	 * @param index the start position of search
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowers(int index, int count, int handlerNum) {
		// Same count-then-member-numbers layout, sent on
		// hsp_social_queryFollowers_onMembersReceive.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowers");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowers(index, count, new HSPSocial.HSPQueryFollowersCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowers_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowers_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of recommended members  
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersRecommended(int gameNo, int index, int count, int handlerNum) {
		// Same reply layout, on its own method name; gameNo is passed through as given.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersRecommended");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersRecommended(gameNo, index, count, new HSPSocial.HSPQueryMembersRecommendedCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersRecommended_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersRecommended_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of members by nickname
	 * @param nickname the name of the user 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersWithNickname(String nickname, int index, int count, int handlerNum) {
		// The nickname is passed to the library unchanged; the reply uses the
		// count-then-member-numbers layout.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersWithNickname");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersWithNickname(nickname, index, count, new HSPSocial.HSPQueryMembersWithNicknameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersWithNickname_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersWithNickname_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of members who played the specified game
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersPlayedGame(int gameNo, int index, int count, int handlerNum) {
		// Same reply layout, listing members who played gameNo.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersPlayedGame");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersPlayedGame(gameNo, index, count, new HSPSocial.HSPQueryMembersPlayedGameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersPlayedGame_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersPlayedGame_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to get memberNos, who the current logged-in user is following and who also played the specified game
	 *
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowingMembersPlayedGame(int gameNo, int index, int count, int handlerNum) {
		// Same reply layout, restricted to followed members who played gameNo.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMembersPlayedGame");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowingMembersPlayedGame(gameNo, index, count, new HSPSocial.HSPQueryFollowingMembersPlayedGameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMembersPlayedGame_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowingMembersPlayedGame_onMembersReceive", res);
				
			}
		});
	}
	
	// Maps the integer IDP code from Unity to HSPIDPCode; unknown values fall back to ME2DAY
	private static HSPDetailedProfile.HSPIDPCode getIDPCode(int idpCodeValue){
		HSPDetailedProfile.HSPIDPCode res;
		if (idpCodeValue == 0) {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY;
		} else if (idpCodeValue == 1) {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER;
		} else {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY;
		}
		return res;
	}
	
	/**
	 * @brief Function to get a list of social IDs who the current logged-in user is following within the same IDP
	 *
	 * @param idpCode the IDP code value 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowingMemberIDs(int idpCode, int index, int count, int handlerNum) {
		// The reply is handlerNum, the member-number count and member numbers, then a separate
		// count and the ID strings, then the result handle; each list has its own count.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMemberIDs");
		final int fHandlerNum = handlerNum;
		final HSPDetailedProfile.HSPIDPCode fIdpCode = getIDPCode(idpCode);
		HSPSocial.queryFollowingMemberIDs(fIdpCode, index, count, new HSPSocial.HSPQueryFollowingMemberIDsCB() {
			@Override
			public void onMemberIDsReceive(List<Long> memberNoList, List<String> idpIds, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}

				if (idpIds != null) {
					// 値の個数
					res += addIntValue(idpIds.size());
					// 値 x n個
					for (String idp : idpIds) {
						res += addStringValue(idp);
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}

				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMemberIDs_onMemberIDsReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowingMemberIDs_onMemberIDsReceive", res);
			}
		});
	}
	/**
	 * @brief Function to send SMS to the user in order to recommend and promote to play your game
	 *
	 * @param senderPhoneNo sender's phone number 
	 * @param receiverPhoneNo receiver's phone number 
	 * @param receiverName receiver's name 
	 */
	public static void hsp_social_sendRecommendingSMS(String senderPhoneNo, String receiverPhoneNo, String receiverName, int handlerNum) {
		// Passes the three strings through; the reply is handlerNum and a result handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingSMS");
		final int fHandlerNum = handlerNum;
		HSPSocial.sendRecommendingSMS(senderPhoneNo, receiverPhoneNo, receiverName, new HSPSocial.HSPSendRecommendingSMSCB() {
			@Override
			public void onSMSSend(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingSMS_onSMSSend : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_sendRecommendingSMS_onSMSSend", res);
			}
		});
	}
	/**
	 * @brief Function to send email to the user in order to recommend and promote to play your game
	 *
	 * @param senderEmail sender's email address 
	 * @param receiverEmail receiver's email address 
	 */
	public static void hsp_social_sendRecommendingEmail(String senderEmail, String receiverEmail, int handlerNum) {
		// Passes both addresses through; the reply is handlerNum and a result handle.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingEmail");
		final int fHandlerNum = handlerNum;
		HSPSocial.sendRecommendingEmail(senderEmail, receiverEmail, new HSPSocial.HSPSendRecommendingEmailCB() {
			@Override
			public void onEmailSend(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingEmail_onEmailSend : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_sendRecommendingEmail_onEmailSend", res);
			}
		});
	}
	/**
	 * @brief Query the memberNos for the specified social IDs.
	 *
	 * @param idpIds
	 *            A list of social IDs
	 */
	public static void hsp_social_queryHSPMemberNos(String[] idpIds, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryHSPMemberNos");
		final int fHandlerNum = handlerNum;
		// The IDs are copied into a List in array order before the request.
		List<String> idpIdArray = new ArrayList<String>();
		for (String idpId : idpIds ){
			idpIdArray.add(idpId);
		}
		HSPSocial.queryHSPMemberNos(idpIdArray, new HSPSocial.HSPQueryHSPMemeberNosCB() {
			@Override
			public void onHSPMemberNosReceive(Map<String, Long> memberNoMap, HSPResult result) {
				String res = "";
				
				res += addIntValue(fHandlerNum);

				int stringCount = 0;
				String stringRes = "";

				// Each pair is an ID string followed by a member number as a long; entries with
				// null values are skipped and not counted.
				for(Map.Entry<String, Long> entry : memberNoMap.entrySet()) {
					String key = entry.getKey();
					Long value = entry.getValue();
					if(value != null){
						++stringCount;
						stringRes += addStringValue(key);
						stringRes += addLongValue(value.longValue());
					}
				}
			
				res += addIntValue(stringCount);
				res += stringRes;
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
			
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryHSPMemberNos_onHSPMemberNosReceive" + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryHSPMemberNos_onHSPMemberNosReceive", res);
			}
		});
	}
	/**
	 * @brief Query the social I Ds for the specified member numbers.
	 *
	 * @param memberNos
	 *            A list of member numbers
	 */
	public static void hsp_social_queryIdpIds(long[] memberNos, int handlerNum) {
		// The reply pairs are a member number as a long followed by the ID string, the reverse of
		// queryHSPMemberNos; null values are skipped.
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryIdpIds");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		
		HSPSocial.queryIdpIds(memberNoArray, new HSPSocial.HSPQueryIdpIdsCB() {
			@Override
			public void onOauthIDsReceive(Map<Long, String> oauthIDMap, HSPResult result) {
				String res = "";
				
				res += addIntValue(fHandlerNum);
				int stringCount = 0;
				String stringRes = "";

				for(Map.Entry<Long, String> entry : oauthIDMap.entrySet()) {
					Long key = entry.getKey();
					String value = entry.getValue();
					if(value != null){
						++stringCount;
						stringRes += addLongValue(key.longValue());
						stringRes += addStringValue(value);
					}
				}
				
				res += addIntValue(stringCount);
				res += stringRes;
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryIdpIds_onOauthIDsReceive" + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryIdpIds_onOauthIDsReceive", res);
			}
		});
	}

	// UI launcher, UI URIs and the UI factory
	public static boolean hsp_uiLauncher_launch(int uiUriNum) {
		// Launches synchronously and returns isSuccess of the HSPResult returned by launch; a bad
		// handle returns false without launching.
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_launch");
		boolean success = false;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_launch : " + uiUri);
			
			HSPResult result = HSPUiLauncher.getInstance().launch(uiUri);
			success = result.isSuccess();
		}
		
		return success;
	}
	
	/**
	 * A new handle is taken on each call, even when the current view is null, so each returned
	 * handle has to be released.
	 */
	public static int hsp_uiLauncher_getCurrentView() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_getCurrentView");
		HSPUiUri uiUri = HSPUiLauncher.getInstance().getCurrentView();
		int uiUriNum = getObjectNum();
		objectMap.put(uiUriNum, uiUri);
		
		return uiUriNum;
	}
	
	/**
	 * Closes every view the launcher shows; no reply is sent.
	 */
	public static void hsp_uiLauncher_closeAllView() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_closeAllView");
		HSPUiLauncher.getInstance().closeAllView();
	}
	
	/**
	 * Returns the launcher's isShow flag directly.
	 */
	public static boolean hsp_uiLauncher_isShow() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_isShow");
		return HSPUiLauncher.getInstance().isShow();
	}
	
	/**
	 * UI-URI getters take handles from the factory or the launcher; a bad handle gives null here.
	 */
	public static String hsp_uiUri_toString(int uiUriNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_toString");
		String val = null;
		
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.toString();
		}
		
		return val;
	}
	
	/**
	 * Returns the URI's action, or null for a bad handle.
	 */
	public static String hsp_uiUri_getAction(int uiUriNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_getAction");
		String val = null;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.getAction();
		}
		
		return val;
	}
	
	/**
	 * Returns the URI's class name, or null for a bad handle.
	 */
	public static String hsp_uiUri_getClassName(int uiUriNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_getClassName");
		String val = null;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.getClassName();
		}
		
		return val;
	}
	
	/**
	 * Returns whether the URI has the key; a bad handle reads as false.
	 */
	public static boolean hsp_uiUri_containsParameter(int uiUriNum, String key) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_containsParameter");
		boolean val = false;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.containsParameter(key);
		}
		
		return val;
	}
	
	/**
	 * Returns the parameter value, or null for a bad handle.
	 */
	public static String hsp_uiUri_getParameter(int uiUriNum, String key) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_getParameter");
		String val = null;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.getParameter(key);
		}
		
		return val;
	}
	
	/**
	 * Changes the URI object in place; a bad handle is ignored with no error.
	 */
	public static void hsp_uiUri_setParameter(int uiUriNum, String key, String val) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_setParameter");
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			uiUri.setParameter(key, val);
		}
	}
	
	public static void hsp_uiUri_setParameter(int uiUriNum, String[] keys, String [] vals) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_setParameter");
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			// The map is built only after the handle check; keys and vals are paired by index, so
			// vals must be at least as long as keys.
			Map<String, String> parameter = new HashMap<String, String>();
			for(int i = 0; i < keys.length; i++) {
				parameter.put(keys[i], vals[i]);
			}
			
			HSPUiUri uiUri = (HSPUiUri)obj;
			uiUri.setParameter(parameter);
		}
	}
	
	/**
	 * Registers a URI from an action, class name and a single parameter string; the object is
	 * stored even when null, and a new handle is returned.
	 */
	public static int hsp_uiFactory_registerUiUri(String action, String className, String parameter) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiFactory_registerUiUri");
		HSPUiUri uiUri = HSPUiFactory.registerUiUri(action, className, parameter);
		int uiUriNum = getObjectNum();
		objectMap.put(uiUriNum, uiUri);
		
		return uiUriNum;
	}
	
	/**
	 * The map overload of registerUiUri, with keys paired to vals by index.
	 */
	public static int hsp_uiFactory_registerUiUri(String action, String className, String[] keys, String[] vals) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiFactory_registerUiUri");
		Map<String, String> parameter = new HashMap<String, String>();
		for(int i = 0; i < keys.length; i++) {
			parameter.put(keys[i], vals[i]);
		}
		
		HSPUiUri uiUri = HSPUiFactory.registerUiUri(action, className, parameter);
		int uiUriNum = getObjectNum();
		objectMap.put(uiUriNum, uiUri);
		
		return uiUriNum;
	}
	
	public static int hsp_uiFactory_getUiUri(String action) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiFactory_getUiUri : " + action);
		int uiUriNum = -1;
		HSPUiUri uiUri = HSPUiFactory.getUiUri(action);
		// Only here is a null URI reported with Log.e, which ignores the debug level, and -1 is
		// returned instead of a handle.
		if(uiUri == null) {
			Log.e("HSP UnityPlugin Android", "hsp_uiFactory_getUiUri Fail : HSPUiUri object is null.");
		} else {
			uiUriNum = getObjectNum();
			objectMap.put(uiUriNum, uiUri);
		}
		
		return uiUriNum;
	}

	// WebClient
	public static boolean hsp_webClient_isSupportedURI(String url) {
		// Synchronous pass-through of the library's check for the URL.
		unity_android_log("HSP UnityPlugin Android", "hsp_webClient_isSupportedURI");
		return HSPWebClient.isSupportedURI(url);
	}
	
	public static void hsp_webClient_process(String url, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_webClient_process");
		final int fHandlerNum = handlerNum;
		// The reply is handlerNum, the JavaScript string from the library (empty when null), and
		// the result handle.
		HSPWebClient.process(url, new HSPWebClient.HSPWebClientCB() {
			@Override
			public void onResult(String javaScript, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addStringValue(javaScript);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_webClient_process_onResult : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_webClient_process_onResult", res);
			}
		});
	}

    // LINE
    public static boolean hsp_line_isInstalled() {
    	// Synchronous pass-through to HSPLine.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_isInstalled");
    	return HSPLine.isInstalled();
    }
    
    public static boolean hsp_line_canAuthorize() {
    	// Returns HSPLine's canAuthorize flag directly.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_canAuthorize");
    	return HSPLine.canAuthorize();
    }
    
    public static boolean hsp_line_isAccountAuthorized() {
    	// Returns HSPLine's isAccountAuthorized flag directly.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_isAccountAuthorized");
    	return HSPLine.isAccountAuthorized();
    }

    public static void hsp_line_launchLine() {
    	// Launches through HSPLine; no reply is sent.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_launchLine");
    	HSPLine.launchLine();
    }
    
    public static void hsp_line_launchLineShop(String packageId) {
    	// Opens the shop for packageId; no reply is sent.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_launchLineShop");
    	HSPLine.launchLineShop(packageId);
    }
    
    public static boolean hsp_line_sendTextMessage(String text) {
    	// Returns HSPLine's immediate boolean; no callback is involved.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendTextMessage");
    	return HSPLine.sendTextMessage(text);
    }
    
    public static boolean hsp_line_sendImageMessage(String imagePath) {
    	// Passes the image path as given and returns HSPLine's boolean.
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendImageMessage");
    	return HSPLine.sendImageMessage(imagePath);
    }
    
    public static void hsp_line_sendAppLinkMessageWithMid(String[] receiverMids , String text, String previewUrl, String subText,
    		String altText, String linkText,String iLinkUri, String aLinkUri,
    		int handlerNum) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendAppLinkMessageWithMid");
    	final int fHandlerNum = handlerNum;
    	List<String> receiverMidArray = new ArrayList<String>();
		for(String receiverMid : receiverMids)
		{
			receiverMidArray.add(receiverMid);
		}
    	
		// The C# side marks an absent argument with the literal text "null". Each such argument
		// becomes a Java null; for example "null" gives null while "Null" stays as text. An
		// argument that is a real null throws NullPointerException at equals.
		String nonNullText = null;
		String nonNullPreviewUrl = null;
		String nonNullSubText = null;
		String nonNullAltText = null;
		String nonNullLinkText = null;
		String nonNullILinkUri = null;
		String nonNullALinkUri = null;
		
		if(!text.equals("null"))
			nonNullText= text;
		if(!previewUrl.equals("null"))
			nonNullPreviewUrl= previewUrl;
		if(!subText.equals("null"))
			nonNullSubText= subText;
		if(!altText.equals("null"))
			nonNullAltText= altText;
		if(!linkText.equals("null"))
			nonNullLinkText= linkText;
		if(!iLinkUri.equals("null"))
			nonNullILinkUri= iLinkUri;
		if(!aLinkUri.equals("null"))
			nonNullALinkUri= aLinkUri;
		
    	// The reply is handlerNum and a result handle on
    	// hsp_line_sendAppLinkMessageWithMid_onMessageSend.
    	HSPLine.sendAppLinkMessageWithMid(receiverMidArray, nonNullText, nonNullPreviewUrl, nonNullSubText, nonNullAltText, nonNullLinkText, nonNullILinkUri, nonNullALinkUri,
    			new HSPSendAppLinkMessageCB() {

					@Override
					public void onMessageSend(HSPResult result) {
						String res = "";
						res += addIntValue(fHandlerNum);
						int resultNum = getObjectNum();
		                objectMap.put(resultNum, result);
						res += addIntValue(resultNum);
						 unity_android_log("HSP UnityPlugin Android", "hsp_line_sendAppLinkMessageWithMid_onMessageSend : " + res);
						UnityPlayer.UnitySendMessage(_cbGameObject,
				                "hsp_line_sendAppLinkMessageWithMid_onMessageSend", res);
					}   				
    			});
    	
    }
    
    public static void hsp_line_sendAppLinkMessageWithMemberNo(long[] receiverMemberNos , String text, String previewUrl, String subText,
    		String altText, String linkText,String iLinkUri, String aLinkUri, int handlerNum) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendAppLinkMessageWithMemberNo");
    	final int fHandlerNum = handlerNum;
    	// Each long is boxed to Long by the enhanced for loop.
    	List<Long> receiverMemberNoArray = new ArrayList<Long>();
		for(Long receiverMemberNo : receiverMemberNos)
		{
			receiverMemberNoArray.add(receiverMemberNo);
		}
		
		String nonNullText = null;
		String nonNullPreviewUrl = null;
		String nonNullSubText = null;
		String nonNullAltText = null;
		String nonNullLinkText = null;
		String nonNullILinkUri = null;
		String nonNullALinkUri = null;
		
		// Same "null"-text convention as the receiver-ID variant.
		if(!text.equals("null"))
			nonNullText= text;
		if(!previewUrl.equals("null"))
			nonNullPreviewUrl= previewUrl;
		if(!subText.equals("null"))
			nonNullSubText= subText;
		if(!altText.equals("null"))
			nonNullAltText= altText;
		if(!linkText.equals("null"))
			nonNullLinkText= linkText;
		if(!iLinkUri.equals("null"))
			nonNullILinkUri= iLinkUri;
		if(!aLinkUri.equals("null"))
			nonNullALinkUri= aLinkUri;
		
    	// The reply is handlerNum and a result handle on
    	// hsp_line_sendAppLinkMessageWithMemberNo_onMessageSend.
    	HSPLine.sendAppLinkMessageWithMemberNo(receiverMemberNoArray, nonNullText,nonNullPreviewUrl, nonNullSubText, nonNullAltText, 
    			nonNullLinkText, nonNullILinkUri, nonNullALinkUri,
    			new HSPSendAppLinkMessageCB() {
					
					@Override
					public void onMessageSend(HSPResult result) {
						String res = "";
						res += addIntValue(fHandlerNum);
						int resultNum = getObjectNum();
		                objectMap.put(resultNum, result);
						res += addIntValue(resultNum);
						 unity_android_log("HSP UnityPlugin Android", "hsp_line_sendAppLinkMessageWithMemberNo_onMessageSend : " + res);
						UnityPlayer.UnitySendMessage(_cbGameObject,
				                "hsp_line_sendAppLinkMessageWithMemberNo_onMessageSend", res);
					}
					
				});
    }

	public static void hsp_line_queryLineFriends(int offset, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_queryLineFriends");
		final int fHandlerNum = handlerNum;
		// The reply is handlerNum, the friend count, five fields per friend, the total friend
		// count and the result handle.
		HSPLine.queryLineFriends(offset, count, new HSPLine.HSPQueryLineFriendsCB() {

			@Override
			public void onFriendsReceive(List<HSPLineProfile> lineFriends,
					int totalLineFriendCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if(lineFriends != null) {
					res += addIntValue(lineFriends.size());
					// Per friend: display name, ID, thumbnail photo URL (getPhotoUrl(true)), full
					// photo URL (getPhotoUrl(false)) and member number, read five at a time.
					for (HSPLineProfile lineFriend : lineFriends) {
						res += addStringValue(lineFriend.getDisplayName());
						res += addStringValue(lineFriend.getMid());
						res += addStringValue(lineFriend.getPhotoUrl(true));
						res += addStringValue(lineFriend.getPhotoUrl(false));
						res += addLongValue(lineFriend.getMemberNo());
					}
				} else {
					res += addIntValue(0);
				}
				// The total comes from the library and can exceed the number of friends in this
				// page.
				res += addIntValue(totalLineFriendCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_line_queryLineFriends_onFriendsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject , "hsp_line_queryLineFriends_onFriendsReceive", res);
			}
		});
	}

	public static void hsp_line_queryMids(long[] memberNos,int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_queryMids");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}

		HSPLine.queryMids(memberNoArray, new HSPLine.HSPQueryMidsCB() {
			@Override
			public void onMidsReceive(Map<Long, String> midMap,
					HSPResult result) {

				String res = "";
				res += addIntValue(fHandlerNum);
				// Unlike the social map replies, the count is the full map size and no entry is
				// skipped; a null value goes out as an empty string.
				if (midMap != null) {
					res += addIntValue(midMap.size());

					for (Map.Entry<Long, String> entry : midMap.entrySet()) {
						res += addLongValue(entry.getKey());
						res += addStringValue(entry.getValue());
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_line_queryMids_onMidsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_queryMids_onMidsReceive", res);

			}
		});
	}

	public static void hsp_line_registerLineTimelineActivity(long templateId, 
			long[] objIds, 
			String[] dynamicObjKey, 
			String[] dynamicObjVal, 
			String title, 
			String text, 
			String subText, 
			String aTargetUrl, 
			String iTargetUrl, 
			String aMarketUrl, 
			String iMarketUrl, 
			String thumbnailUrl, 
			int thumbnailWidth, 
			int thumbnailHeight, 
			int handlerNum) {

		// With debug level "HIGH" every argument is logged before the request, including all
		// dynamic key/value pairs.
		unity_android_log("HSP UnityPlugin Android", "hsp_line_registerLineTimelineActivity");
		
		unity_android_log("HSP UnityPlugin Android", "TempleteId : " + templateId);
		for (long objId : objIds) {
			unity_android_log("HSP UnityPlugin Android", "objId: " + objId);
		}
		for (int i = 0;i < dynamicObjKey.length;i++) {
			unity_android_log("HSP UnityPlugin Android", "key : " + dynamicObjKey[i] + ", value : " + dynamicObjVal[i]);
		}
		unity_android_log("HSP UnityPlugin Android", "title : " + title);
		unity_android_log("HSP UnityPlugin Android", "text : " + text);
		unity_android_log("HSP UnityPlugin Android", "subText : " + subText);
		unity_android_log("HSP UnityPlugin Android", "aTargetUrl : " + aTargetUrl);
		unity_android_log("HSP UnityPlugin Android", "iTargetUrl : " + iTargetUrl);
		unity_android_log("HSP UnityPlugin Android", "aMarketUrl : " + aMarketUrl);
        unity_android_log("HSP UnityPlugin Android", "iMarketUrl : " + iMarketUrl);
        unity_android_log("HSP UnityPlugin Android", "thumbnailUrl : " + thumbnailUrl);
        unity_android_log("HSP UnityPlugin Android", "thumbnailWidth : " + thumbnailWidth);
        unity_android_log("HSP UnityPlugin Android", "handlerNum : " + handlerNum);
		
        final int fHandlerNum = handlerNum; 

		// Set Object Id
		List<Long> objIdArray = new ArrayList<Long>();
		// The object IDs are boxed into a List in array order.
		for (long objId : objIds) {
			objIdArray.add(objId);
		}

		// Set Dynamic Objects
		Map<String , String> dynamicObjMap = new HashMap<String, String>();
		// Dynamic keys and values are paired by index, so dynamicObjVal must be at least as long
		// as dynamicObjKey; a repeated key keeps the last value.
		for (int i = 0;i < dynamicObjKey.length;i++) {
			dynamicObjMap.put(dynamicObjKey[i], dynamicObjVal[i]);
		}

		// The reply is handlerNum and a result handle on
		// hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered.
		HSPLine.registerLineTimelineActivity(
				templateId, 
				objIdArray, 
				dynamicObjMap, 
				title, 
				text, 
				subText, 
				aTargetUrl, 
				iTargetUrl, 
				aMarketUrl, 
				iMarketUrl, 
				thumbnailUrl, 
				thumbnailWidth, 
				thumbnailHeight, 
				new HSPLine.HSPRegisterLineTimelineActivityCB() {
					
					@Override
					public void onLineTimelineActivityRegistered(HSPResult result) {
						String res = "";
						res += addIntValue(fHandlerNum);
						int resultNum = getObjectNum();
						objectMap.put(resultNum, result);
						res += addIntValue(resultNum);
						unity_android_log("HSP UnityPlugin Android", "hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered : " + res);
						UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered", res);
						
					}
				});
	}

	/**
	 * Requests the sticker for packageId; the reply is handlerNum and a result handle.
	 */
	public static void hsp_line_requestMissionSticker(String packageId, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_requestMissionSticker");
		final int fHandlerNum = handlerNum;
		HSPLine.requestMissionSticker(packageId, new HSPLine.HSPRequestMissionStickerCB() {
			
			@Override
			public void onMissionStickerRequest(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_line_requestMissionSticker_onMissionStickerRequest : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_requestMissionSticker_onMissionStickerRequest", res);
				
			}
		});
	}
   }
