package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPGameLog;
import com.ixrorio.hsp.HSPGameMail;
import com.ixrorio.hsp.HSPResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static bridge between Unity scripts and the HSP SDK. SDK objects never cross the boundary; each
 * one is stored in objectMap under an int handle, and Unity passes that handle back to read fields
 * or call methods on the object.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {
	static String _cbGameObject = "";
	/**
	 * Handle table shared by every bridge method. Entries are added in the load callbacks and
	 * never removed here, so every loaded game, log and result object stays reachable for the life
	 * of the process. HashMap is unsynchronized, so puts from SDK callback threads and gets from
	 * Unity calls are not coordinated here.
	 */
	static Map<Integer,Object> objectMap = new HashMap<Integer,Object>();
	
	public static boolean hsp_detailedProfile_isIdpIDExposed(int detailedProfileNum, int code) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_detailedProfile_isIdpIDExposed");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile objectTmp = (HSPDetailedProfile)targetObject;
			// Any code other than 0 maps to the Twitter IDP, so an out-of-range code is treated as
			// 1 rather than rejected.
			result = objectTmp.isIdpIDExposed(code==0?HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY:HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		}		
		return result;
	}
	
	public static String hsp_detailedProfile_getIdpID(int detailedProfileNum, int code) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_detailedProfile_getIdpID");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile objectTmp = (HSPDetailedProfile)targetObject;
			// Unlike isIdpIDExposed, only codes 0 and 1 are mapped; any other code leaves the
			// result null.
			if(code == 0)
				result = objectTmp.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			else if(code == 1)
				result = objectTmp.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		}		
		return result;
	}
	
	public static String hsp_detailedProfile_getPlayedGameNoList(int detailedProfileNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_detailedProfile_getPlayedGameNoList");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile objectTmp = (HSPDetailedProfile)targetObject;
			List<Integer> listTmp = objectTmp.getPlayedGameNoList();
			if(listTmp != null) {
				// Encoded as the count followed by each game number, all joined with addIntValue.
				// Empty list gives just the encoded 0; a null list or unknown handle gives null,
				// so callers can tell "no profile" from "no games".
				result = "";
				result += addIntValue(listTmp.size());
				for(int i=0; i<listTmp.size(); i++) {
					result += addIntValue(listTmp.get(i));
				}
			}
		}		
		return result;
	}
	
	public static String hsp_detailedProfile_getGameUserData(int detailedProfileNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_detailedProfile_getGameUserData");
		Object targetObject = objectMap.get(detailedProfileNum);
		if(targetObject != null && targetObject instanceof HSPDetailedProfile) {
			HSPDetailedProfile objectTmp = (HSPDetailedProfile)targetObject;
			result = objectTmp.getGameUserData();
		}		
		return result;
	}
	
	
	/* Game */
	
	public static String hsp_game_toString(int gameNum) {
		// The accessors below share one pattern: an unknown handle, or a handle that points to an
		// object of another type, returns the type's default (null, 0 or false) instead of
		// throwing. Callers cannot tell a missing object from a real zero or false value.
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_toString");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.toString();
		}		
		return result;
	}
	
	public static int hsp_game_getGameNo(int gameNum) {
		int result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getGameNo");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getGameNo();
		}		
		return result;
	}
	
	public static String hsp_game_getGameID(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getGameID");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getGameID();
		}		
		return result;
	}
	
	public static String hsp_game_getGameName(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getGameName");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getGameName();
		}		
		return result;
	}
	
	public static String hsp_game_getGameIconURL(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getGameIconURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getGameIconURL();
		}		
		return result;
	}
	
	public static String hsp_game_getStatusCode(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getStatusCode");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getStatusCode();
		}		
		return result;
	}
	
	public static long hsp_game_getAdminMemberNo(int gameNum) {
		long result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getAdminMemberNo");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getAdminMemberNo();
		}		
		return result;
	}
	
	public static String hsp_game_getRedirectionURL(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getRedirectionURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getRedirectionURL();
		}		
		return result;
	}
	
	public static String hsp_game_getBundleID(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getBundleID");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getBundleID();
		}		
		return result;
	}
	
	public static String hsp_game_getCustomURL(int gameNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_getCustomURL");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.getCustomURL();
		}		
		return result;
	}
	
	public static boolean hsp_game_isSupported(int gameNum) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_isSupported");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.isSupported();
		}		
		return result;
	}
	
	public static boolean hsp_game_isInstalled(int gameNum) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_isInstalled");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.isInstalled();
		}		
		return result;
	}
	
	public static boolean hsp_game_launchApp(int gameNum, String requesterURI) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_launchApp");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.launchApp(requesterURI);
		}		
		return result;
	}
	
	public static boolean hsp_game_launchStore(int gameNum, String requesterURI) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_launchStore");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			result = objectTmp.launchStore(requesterURI);
		}		
		return result;
	}
	
	public static boolean hsp_game_launchAppOrStore(int gameNum, String requesterURI) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_launchAppOrStore");
		Object targetObject = objectMap.get(gameNum);
		if(targetObject != null && targetObject instanceof HSPGame) {
			HSPGame objectTmp = (HSPGame)targetObject;
			// Only this launch variant passes the current Unity activity to the SDK; launchApp and
			// launchStore take only the requester URI.
			result = objectTmp.launchAppOrStore(UnityPlayer.currentActivity,requesterURI);
		}		
		return result;
	}
	
	/**
	 * Asynchronous. The game list arrives later through UnitySendMessage to the object named by
	 * _cbGameObject, which must be set before the callback fires. handlerNum is echoed back first
	 * so the Unity side can match the reply to its request.
	 */
	public static void hsp_game_loadGames(int index, int count, final int handlerNum) {
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_game_loadGames");
		HSPGame.loadGames(index, count, new HSPGame.HSPLoadGamesCB() {

			@Override
			public void onGamesLoad(List<HSPGame> list, HSPResult result) {
				// Reply layout: handlerNum, count, one handle per game, then the handle of the
				// HSPResult. For example, with handlerNum 7 and two games stored as handles 10 and
				// 11, plus the result as 12, the fields are 7, 2, 10, 11, 12. A null list is sent
				// as count 0, so the layout is the same as for an empty list.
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
				// The result is stored as a handle too, even on failure, so the Unity side always
				// finds it last in the message whatever the list held.
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log(TAG, "hsp_game_loadGames_onGamesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_game_loadGames_onGamesLoad", res);
			}
		});
	}

	/**
	 * Overload that loads specific games by number. The int array is boxed into a List because the
	 * SDK takes List<Integer>. The reply message name and layout match the paged overload, so the
	 * Unity side parses both the same way.
	 */
	public static void hsp_game_loadGames(int[] gameNoArray, final int handlerNum) {
		final String TAG = "HSP UnityPlugin Android";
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
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameLog_toString");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog objectTmp = (HSPGameLog)targetObject;
			result = objectTmp.toString();
		}		
		return result;
	}
	
	public static int hsp_gameLog_getGameNo(int gameLogNum) {
		int result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameLog_getGameNo");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog objectTmp = (HSPGameLog)targetObject;
			result = objectTmp.getGameNo();
		}		
		return result;
	}
	
	/**
	 * Formats the date as yyyyMMddHHmmss in the device's default locale and time zone, so the same
	 * instant yields different strings on devices in different zones. A missing handle or a null
	 * date returns "" rather than null, unlike the string accessors above.
	 */
	public static String hsp_gameLog_getFirstPlayedDate(int gameLogNum) {
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameLog_getFirstPlayedDate");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog objectTmp = (HSPGameLog)targetObject;
			Date date = objectTmp.getFirstPlayedDate();
			if(date != null) {
				return (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(date);
			}
		}		
		return "";
	}
	
	/**
	 * Same format and empty-string rule as hsp_gameLog_getFirstPlayedDate.
	 */
	public static String hsp_gameLog_getLastPlayedDate(int gameLogNum) {
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameLog_getLastPlayedDate");
		Object targetObject = objectMap.get(gameLogNum);
		if(targetObject != null && targetObject instanceof HSPGameLog) {
			HSPGameLog objectTmp = (HSPGameLog)targetObject;
			Date date = objectTmp.getLastPlayedDate();
			if(date != null) {
				return (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(date);
			}
		}		
		return "";
	}
	
	/**
	 * Loads play logs for the given game numbers and member. The reply goes to
	 * hsp_gameLog_loadGameLogs_onGameLogsLoad, with the same layout as the game loads: handlerNum,
	 * count, log handles, result handle.
	 */
	public static void hsp_gameLog_loadGameLogs(int[] gameNoArray, long memberNo, final int handlerNum) {
		final String TAG = "HSP UnityPlugin Android";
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

	
	
}
