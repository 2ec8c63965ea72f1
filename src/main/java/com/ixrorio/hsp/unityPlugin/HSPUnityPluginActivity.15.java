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
