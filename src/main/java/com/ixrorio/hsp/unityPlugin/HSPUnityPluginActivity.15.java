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
