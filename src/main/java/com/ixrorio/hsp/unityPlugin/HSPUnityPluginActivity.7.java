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

	public static int hsp_gameMail_getContentType(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getContentType");
    	// This returns 0 when the handle is unknown or does not refer to a mail.
    	int contentType = 0;
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		contentType = gameMail.getContentType();
    	}
   		return contentType;
    }

	public static String hsp_gameMail_getContent(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getContent");
    	// This returns null for an unknown or non-mail handle.
    	String content = null;
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		content = gameMail.getContent();
    	}
   		return content;
    }
	
	public static String hsp_gameMail_getSentDate(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getSentDate");
    	Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
        	Date date = gameMail.getSentDate();
        	if(date != null) {
        		// The date is formatted as yyyyMMddHHmmss in the default time zone, so 5 Mar 2021
        		// 14:07:09 becomes "20210305140709". This is the same format the load call parses.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        		return sdf.format(date);
        	}
    	}
   		// An empty string means an unknown handle, a non-mail object, or a missing date.
   		return "";
    }
	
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
   		// An empty string covers an unknown handle, a non-mail object, or a missing received date.
   		return "";
    }
	
	public static String hsp_gameMail_getReserved(int gameMailNum)
    {
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_getReserved");
    	// This returns null for an unknown or non-mail handle.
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
		// The default is the outgoing box. Any targetMailBox value other than 0 or 1 also falls
		// back to outgoing.
		HSPGameMailBoxType targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
		if(targetMailBox == 0)
		{
			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
		}
		else if(targetMailBox == 1)
		{
			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
		}
		
		// If strStartTime fails to parse, the exception is only printed and time stays null. The
		// load still runs, with a null start time.
		Date time = null;
		try {
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		    time = sdf.parse(strStartTime);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The callback reply is a string of values, each built by the add*Value helpers, in this
		// order: handler number, mail count, that many mail handles, total count, and the result
		// handle. The Unity side must read the values in exactly this order.
		HSPGameMail.loadGameMails(contentType, targetMailBoxType, time, pageNo, size, includeReadenTime, new HSPLoadGameMailsForPageCB() {
			
			@Override
			public void onGameMailsLoad(List<HSPGameMail> gameMails,
					int totalCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				// A null list is sent as a count of 0 with no handles, so the reply always has the
				// same layout.
				if(gameMails != null)
				{
					res += addIntValue(gameMails.size());
					for(HSPGameMail gameMail : gameMails)
					{
						// Every loaded mail gets a fresh handle in objectMap. Later calls such as
						// hsp_gameMail_getContent use that handle to find the mail object.
						int gameMailNum = getObjectNum();
	                    objectMap.put(gameMailNum, gameMail);
						res += addIntValue(gameMailNum);
					}
				}
				else
				{
					res += addIntValue(0);
				}
				res += addIntValue(totalCount);
				// The HSPResult is stored under its own handle so that Unity can query it later.
				int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
		        unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_loadGameMails_onGameMailsLoad : " + res);
		        UnityPlayer.UnitySendMessage(_cbGameObject,
		                "hsp_gameMail_loadGameMails_onGameMailsLoad", res);
			}
		});
	}
	
	public static void hsp_gameMail_queryNewGameMailCount(final int contentType, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_queryNewGameMailCount");
		final int fHandlerNum = handlerNum;
		HSPGameMail.queryNewGameMailCount(contentType, new HSPQueryNewGameMailCountCB() {
			
			@Override
			public void onGameMailCountReceive(int count, HSPResult result) {
				// Reply layout: handler number, new-mail count, result handle.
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

	public static void hsp_gameMail_sendGameMail(final long receiver, final int contentType, final String content, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_sendGameMail");
		final int fHandlerNum = handlerNum;
		HSPGameMail.sendGameMail(receiver, contentType, content, new HSPSendGameMailCB() {
			
			@Override
			public void onGameMailSend(HSPGameMail sentMail, HSPResult result) {
				// Reply layout: handler number, sent-mail handle, result handle. A sent-mail
				// handle is allocated even when sentMail is null.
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
		// If the handle is unknown or does not refer to a mail, nothing is called and no callback
		// ever reaches Unity. The caller's handler then stays pending.
		Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		// This uses the same box mapping as the load call: 1 is incoming, and 0 or any other
    		// value is outgoing.
    		HSPGameMailBoxType targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
    		if(targetMailBox == 0)
    		{
    			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING; 
    		}
    		else if(targetMailBox == 1)
    		{
    			targetMailBoxType = HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
    		}
    		gameMail.removeGameMail(targetMailBoxType, new HSPRemoveGameMailCB() {
				
				@Override
				public void onGameMailRemove(HSPResult result) {
					// Reply layout: handler number, then the result handle.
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
	
	public static void hsp_gameMail_modifyGameMail(final int gameMailNum, final int contentType, final String content, final int handlerNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_gameMail_modifyGameMail");
		final int fHandlerNum = handlerNum;
		// An unknown or non-mail handle makes this a no-op, and no callback message is sent to
		// Unity.
		Object obj = objectMap.get(gameMailNum);
    	if(obj != null && obj instanceof HSPGameMail)
    	{
    		HSPGameMail gameMail = (HSPGameMail)obj;
    		gameMail.modifyGameMail(contentType, content, new HSPModifyGameMailCB() {
				
    			@Override
				public void onGameMailModify(HSPResult result) {
					// Reply layout: handler number, then the result handle.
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
