package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPGameMail;
import com.ixrorio.hsp.HSPGameMail.HSPGameMailBoxType;
import com.ixrorio.hsp.HSPGameMail.HSPLoadGameMailsForPageCB;
import com.ixrorio.hsp.HSPGameMail.HSPModifyGameMailCB;
import com.ixrorio.hsp.HSPGameMail.HSPQueryNewGameMailCountCB;
import com.ixrorio.hsp.HSPGameMail.HSPRemoveGameMailCB;
import com.ixrorio.hsp.HSPGameMail.HSPSendGameMailCB;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLine.HSPSendAppLinkMessageCB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity
{
    /**
     * This is the name of the Unity GameObject that receives every UnitySendMessage callback from
     * this class.
     */
    static String _cbGameObject = "";
    /**
     * This map holds the integer handles given to Unity for Java objects (mails, results). Nothing
     * shown here ever removes an entry.
     */
    static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

	
	
    // LINE
    public static boolean hsp_line_isInstalled() {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_isInstalled");
    	return HSPLine.isInstalled();
    }
    
    public static boolean hsp_line_canAuthorize() {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_canAuthorize");
    	return HSPLine.canAuthorize();
    }
    
    public static boolean hsp_line_isAccountAuthorized() {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_isAccountAuthorized");
    	return HSPLine.isAccountAuthorized();
    }

    public static void hsp_line_launchLine() {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_launchLine");
    	HSPLine.launchLine();
    }
    
    public static void hsp_line_launchLineShop(String packageId) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_launchLineShop");
    	HSPLine.launchLineShop(packageId);
    }
    
    public static boolean hsp_line_sendTextMessage(String text) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendTextMessage");
    	return HSPLine.sendTextMessage(text);
    }
    
    public static boolean hsp_line_sendImageMessage(String imagePath) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendImageMessage");
    	return HSPLine.sendImageMessage(imagePath);
    }
    
    public static void hsp_line_sendAppLinkMessageWithMid(String[] receiverMids , String text, String previewUrl, String subText,
    		String altText, String linkText,String iLinkUri, String aLinkUri,
    		int handlerNum) {
    	unity_android_log("HSP UnityPlugin Android", "hsp_line_sendAppLinkMessageWithMid");
    	final int fHandlerNum = handlerNum;
    	List<String> receiverMidArray = new ArrayList<String>();
		// A null receiverMids array throws NullPointerException. An empty array gives an empty
		// list, which is still passed on to the send.
		for(String receiverMid : receiverMids)
		{
			receiverMidArray.add(receiverMid);
		}
    	
		String nonNullText = null;
		String nonNullPreviewUrl = null;
		String nonNullSubText = null;
		String nonNullAltText = null;
		String nonNullLinkText = null;
		String nonNullILinkUri = null;
		String nonNullALinkUri = null;
		
		// Unity cannot pass a Java null through this bridge, so the literal text "null" stands in
		// for an absent value. Each field that equals it goes to HSPLine as a real null, and any
		// other string, including an empty one, passes through unchanged. A Java null here throws
		// NullPointerException before any message is sent.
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
		
    	HSPLine.sendAppLinkMessageWithMid(receiverMidArray, nonNullText, nonNullPreviewUrl, nonNullSubText, nonNullAltText, nonNullLinkText, nonNullILinkUri, nonNullALinkUri,
    			new HSPSendAppLinkMessageCB() {

					@Override
					public void onMessageSend(HSPResult result) {
						// Reply layout: handler number, then the result handle.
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
    	List<Long> receiverMemberNoArray = new ArrayList<Long>();
		// Each long is boxed to a Long for the list. A null array throws NullPointerException
		// before any message is sent.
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
		
		// The literal "null" maps to a Java null, the same as in the MID variant above. A Java
		// null argument throws here, because equals is called on the argument itself.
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
		
    	HSPLine.sendAppLinkMessageWithMemberNo(receiverMemberNoArray, nonNullText,nonNullPreviewUrl, nonNullSubText, nonNullAltText, 
    			nonNullLinkText, nonNullILinkUri, nonNullALinkUri,
    			new HSPSendAppLinkMessageCB() {
					
					@Override
					public void onMessageSend(HSPResult result) {
						// Reply layout: handler number, then the result handle.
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
	
}
