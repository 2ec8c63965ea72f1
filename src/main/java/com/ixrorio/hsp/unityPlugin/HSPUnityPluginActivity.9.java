package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge between Unity scripts and the HSP SDK. Each async call takes a handlerNum chosen
 * on the Unity side and echoes it back first in the reply string, so the C# code can match a reply
 * to its request.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call from this class.
	 * Callbacks go to this name as it is when they fire, not when the request was made.
	 */
	static String _cbGameObject = "";

	/**
	 * Handle table shared with Unity: Java objects from HSP callbacks are stored here under an int
	 * from getObjectNum, and only that int crosses to C#. Entries are added and never removed
	 * here, so every callback grows the map.
	 */
	static Map<Integer, Object> objectMap= new HashMap<Integer, Object>();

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
            	// Reply order is fixed and parsed positionally by Unity: handler, message handle,
            	// result handle. Reordering these appends breaks the receiver.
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
	
	public static void hsp_message_sendPushNotification(long memberNo, String message, String[] keys, String[] values, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_sendPushNotification");
		
		final int fHandlerNum = handlerNum;

		Map<String, String> data = new HashMap<String, String>();
		// keys and values are paired by index, so values must be at least as long as keys. A
		// repeated key keeps the last value.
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
		// This call returns synchronously, yet the reply still goes through UnitySendMessage with
		// a stored HSPResult so that Unity handles it the same way as the async calls.
		boolean ret = HSPMessage.setPushNotification(enable);
		
		String res = "";
    	res += addIntValue(fHandlerNum);
    	
    	HSPResult result;
        if(ret){
        	result = HSPResult.getSuccessResult("MASHUP");
        }else{
        	// A false return is turned into a failure result with code 61441 under the same
        	// "MASHUP" key used for success.
        	result = HSPResult.getResult("MASHUP", 61441);
        }
        
        int resultNum = getObjectNum();
        objectMap.put(resultNum, result);
        res += addIntValue(resultNum);

        unity_android_log("HSP UnityPlugin Android", "hsp_message_setPushNotification_onPushNotificationSet : "+res);
        UnityPlayer.UnitySendMessage(
        		_cbGameObject,
        		"hsp_message_setPushNotification_onPushNotificationSet", 
        		res);
	}
	
	public static boolean hsp_message_isEnablePushNotification(){
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isEnablePushNotification");
		return HSPMessage.isEnablePushNotification();
	}

}
