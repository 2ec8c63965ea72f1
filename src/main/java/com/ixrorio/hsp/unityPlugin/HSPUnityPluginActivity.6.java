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
	
	/* GameMail */
	
	public static String hsp_gameMail_toString(int gameMailNum) {
		String result = null;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_toString");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.toString();
		}		
		return result;
	}
	
	/**
	 * Member and mail numbers are long here; an unknown handle yields 0, so 0 is not a usable mail
	 * or member number on the Unity side.
	 */
	public static long hsp_gameMail_getMailNo(int gameMailNum) {
		long result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_getMailNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.getMailNo();
		}		
		return result;
	}
	
	public static long hsp_gameMail_getSenderMemberNo(int gameMailNum) {
		long result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_getSenderMemberNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.getSenderMemberNo();
		}		
		return result;
	}
	
	public static long hsp_gameMail_getReceiverMemberNo(int gameMailNum) {
		long result = 0;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_getReceiverMemberNo");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.getReceiverMemberNo();
		}		
		return result;
	}
	
	public static boolean hsp_gameMail_isSenderAdmin(int gameMailNum) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_isSenderAdmin");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.isSenderAdmin();
		}		
		return result;
	}

	public static boolean hsp_gameMail_isReceiverAdmin(int gameMailNum) {
		boolean result = false;
		final String TAG = "HSP UnityPlugin Android";
		unity_android_log(TAG, "hsp_gameMail_isReceiverAdmin");
		Object targetObject = objectMap.get(gameMailNum);
		if(targetObject != null && targetObject instanceof HSPGameMail) {
			HSPGameMail objectTmp = (HSPGameMail)targetObject;
			result = objectTmp.isReceiverAdmin();
		}		
		return result;
	}
	
}
