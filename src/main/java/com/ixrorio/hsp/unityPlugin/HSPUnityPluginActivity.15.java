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
