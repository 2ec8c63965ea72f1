package com.ixrorio.hsp.unityPlugin;

import android.util.Log;
import com.ixrorio.hsp.HSPMemberDataStorage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

// Unity-facing wrappers for the HSP utility, UI launcher, UI URI, web client and
// member data storage calls. Results are kept in objectMap under a number and
// reported back to Unity through UnitySendMessage.
public class HSPUnityPluginActivity extends UnityPlayerActivity {
	
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback. It stays empty
	 * until something assigns it.
	 */
	static String _cbGameObject = "";
	/**
	 * Maps the numbers handed to Unity to the Java objects they stand for, HSPUiUri or HSPResult.
	 * Unity passes a number back to reach the object again. Nothing in these methods removes an
	 * entry.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();
	
	public static void hsp_util_checkCrackedDevice(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCrackedDevice");
		
		// Copied into a final local because the anonymous callback class can only capture final
		// locals.
		final int fHandlerNum = handlerNum;
		
		HSPUtil.checkCrackedDevice(new HSPUtil.HSPCheckCrackedDeviceCB() {
			@Override
			public void onCrackedDeviceCheck(boolean isCracked, HSPResult result) {
				String res = "";
				// The message fields go in a fixed order: handler number, then the flag, then the
				// result number. The Unity side has to read them in the same order.
				res += addIntValue(fHandlerNum);
				res += addBooleanValue(isCracked);
				int resultNum = getObjectNum();
				// The HSPResult is kept in objectMap and only its number is sent. Unity can then
				// look the result up later by that number.
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_util_checkCrackedDevice_onCrackedDeviceCheck : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_util_checkCrackedDevice_onCrackedDeviceCheck", res);
			}
		});
	}
	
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
	
	public static String hsp_util_getUniqueDeviceID() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getUniqueDeviceID");
		return HSPUtil.getUniqueDeviceID();
	}
	
	public static String hsp_util_getCountryCode() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCountryCode");
		return HSPUtil.getCountryCode();
	}
	
	public static String hsp_util_getCarrierName() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCarrierName");
		return HSPUtil.getCarrierName();
	}
	
	public static String hsp_util_getCarrierCode() {
		unity_android_log("HSP UnityPlugin Android", "hsp_util_getCarrierCode");
		return HSPUtil.getCarrierCode();
	}
	
	public static boolean hsp_uiLauncher_launch(int uiUriNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_launch");
		boolean success = false;
		Object obj = objectMap.get(uiUriNum);
		// An unknown number, or a number that maps to something other than an HSPUiUri, returns
		// false without launching anything.
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_launch : " + uiUri);
			
			HSPResult result = HSPUiLauncher.getInstance().launch(uiUri);
			// The HSPResult returned by launch is used directly, with no null check.
			success = result.isSuccess();
		}
		
		return success;
	}
	
	public static int hsp_uiLauncher_getCurrentView() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_getCurrentView");
		// The view is stored even if it is null. The lookup methods then treat that number as
		// missing, because they check obj != null.
		HSPUiUri uiUri = HSPUiLauncher.getInstance().getCurrentView();
		int uiUriNum = getObjectNum();
		objectMap.put(uiUriNum, uiUri);
		
		return uiUriNum;
	}
	
	public static void hsp_uiLauncher_closeAllView() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_closeAllView");
		HSPUiLauncher.getInstance().closeAllView();
	}
	
	public static boolean hsp_uiLauncher_isShow() {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_isShow");
		return HSPUiLauncher.getInstance().isShow();
	}
	
	public static String hsp_uiUri_toString(int uiUriNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_toString");
		// Returns null when the number does not map to an HSPUiUri.
		String val = null;
		
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.toString();
		}
		
		return val;
	}
	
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
	
	public static boolean hsp_uiUri_containsParameter(int uiUriNum, String key) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_containsParameter");
		// False when the number does not map to an HSPUiUri, whatever the key.
		boolean val = false;
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			val = uiUri.containsParameter(key);
		}
		
		return val;
	}
	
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
	
	public static void hsp_uiUri_setParameter(int uiUriNum, String key, String val) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_setParameter");
		Object obj = objectMap.get(uiUriNum);
		// An unknown number is silently ignored.
		if(obj != null && obj instanceof HSPUiUri) {
			HSPUiUri uiUri = (HSPUiUri)obj;
			uiUri.setParameter(key, val);
		}
	}
	
	public static void hsp_uiUri_setParameter(int uiUriNum, String[] keys, String [] vals) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiUri_setParameter");
		Object obj = objectMap.get(uiUriNum);
		if(obj != null && obj instanceof HSPUiUri) {
			Map<String, String> parameter = new HashMap<String, String>();
			// Keys and values are paired by index. A vals array shorter than keys throws
			// ArrayIndexOutOfBoundsException. If a key repeats, the last value for it wins.
			for(int i = 0; i < keys.length; i++) {
				parameter.put(keys[i], vals[i]);
			}
			
			HSPUiUri uiUri = (HSPUiUri)obj;
			uiUri.setParameter(parameter);
		}
	}
	
	public static int hsp_uiFactory_registerUiUri(String action, String className, String parameter) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiFactory_registerUiUri");
		HSPUiUri uiUri = HSPUiFactory.registerUiUri(action, className, parameter);
		int uiUriNum = getObjectNum();
		objectMap.put(uiUriNum, uiUri);
		
		return uiUriNum;
	}
	
	public static int hsp_uiFactory_registerUiUri(String action, String className, String[] keys, String[] vals) {
		unity_android_log("HSP UnityPlugin Android", "hsp_uiFactory_registerUiUri");
		Map<String, String> parameter = new HashMap<String, String>();
		// Same index pairing as in hsp_uiUri_setParameter. The map is built before registering, so
		// a length mismatch throws before anything is stored.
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
		// -1 tells Unity that no HSPUiUri exists for this action. Nothing is stored in objectMap
		// in that case.
		int uiUriNum = -1;
		HSPUiUri uiUri = HSPUiFactory.getUiUri(action);
		if(uiUri == null) {
			Log.e("HSP UnityPlugin Android", "hsp_uiFactory_getUiUri Fail : HSPUiUri object is null.");
		} else {
			uiUriNum = getObjectNum();
			objectMap.put(uiUriNum, uiUri);
		}
		
		return uiUriNum;
	}

	public static void hsp_memberDataStorage_loadMemberData(String[] keys, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberData");
		final int fHandlerNum = handlerNum;
		
		List<String> keyList = new ArrayList<String>();
		// A null keys array throws NullPointerException here, before any request is made.
		for(int i = 0; i < keys.length; i++) {
			keyList.add(keys[i]);
		}
		
		HSPMemberDataStorage.loadMemberData(keyList, new HSPMemberDataStorage.HSPLoadMemberDataCB() {
			@Override
			public void onMemberDataLoad(Map<String, String> dataMap,
					HSPResult result) {
				
				String res = "";
				res += addIntValue(fHandlerNum);
				int stringCount = 0;
				String stringRes = "";
				// dataMap is dereferenced without a null check.
				Set<Entry<String, String>> entrySet = dataMap.entrySet();
				for(Map.Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Entries with a null value are skipped, so stringCount counts only the
					// key/value pairs actually appended. Without this check the count sent to
					// Unity would not match the pairs that follow it.
					if(value != null && value instanceof String) {
						stringCount++;
						stringRes += addStringValue(key);
						stringRes += addStringValue(value);
					}
				}
				// The count goes in before the pairs so the receiver knows how many key/value
				// strings to read. It can only be written after the loop has finished counting,
				// which is why the pairs are collected in stringRes first.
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
		
		Map<String, String> dataMap = new HashMap<String, String>();
		// Keys and values are paired by index, so values must be at least as long as keys. If a
		// key repeats, the last value for it wins.
		for(int i = 0; i < keys.length; i++) {
			dataMap.put(keys[i], values[i]);
		}
		
		HSPMemberDataStorage.saveMemberData(dataMap, new HSPMemberDataStorage.HSPSaveMemberDataCB() {
			@Override
			public void onMemberDataSave(HSPResult result) {
				String res = "";
				// Only the handler number and the result number are sent, since no data comes back
				// from a save.
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_saveMemberData_onMemberDataSave : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_saveMemberData_onMemberDataSave", res);
			}
		});
	}
	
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
				// Only the handler number and the result number are sent.
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_removeMemberData_onMemberDataRemove : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_memberDataStorage_removeMemberData_onMemberDataRemove", res);
			}
		});
	}
	
	public static void hsp_memberDataStorage_loadMemberDataFromMemberNo(long jMemberNo, String[] keys, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_memberDataStorage_loadMemberDataFromMemberNo");
		final int fHandlerNum = handlerNum;
		long memberNo = jMemberNo;
		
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
				Set<Entry<String, String>> entrySet = dataMap.entrySet();
				for(Map.Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String value = entry.getValue();
					if(value != null && value instanceof String) {
						stringCount++;
						stringRes += addStringValue(key);
						stringRes += addStringValue(value);
					}
				}
				// Same order as in loadMemberData: the handler number, then the pair count, then
				// the pairs, then the result number. Entries with a null value are not counted.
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
}
