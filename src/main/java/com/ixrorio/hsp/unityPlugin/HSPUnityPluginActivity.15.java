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
	
}
