package com.ixrorio.hsp.unityPlugin;

import android.util.Base64;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLineProfile;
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
 * Bridge between Unity scripts and the HSP SDK. Calls come in with plain ints, longs and arrays,
 * and results go back as one packed string per UnitySendMessage. SDK objects never cross over;
 * Unity gets an int handle into objectMap instead.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {
	/**
	 * Name of the Unity GameObject that receives every callback. It starts empty, so it must be
	 * set before any request whose reply should reach a script.
	 */
	static String _cbGameObject = "";
	/**
	 * Handle table shared by all callbacks. Handles stored here are read back by the hsp_message_*
	 * getters below. Nothing in this file removes entries.
	 */
	static Map<Integer, Object> objectMap = new HashMap<>();

	/**
	 * Reply fields, in order: handler number, friend count, then five fields per friend, then the
	 * total friend count and the result handle. The Unity parser must read them in exactly this
	 * order.
	 */
	public static void hsp_line_queryLineFriends(int offset, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_queryLineFriends");
		// Copied into a final local so the anonymous callback can capture it. Unity uses it to
		// match the reply to its request.
		final int fHandlerNum = handlerNum;
		HSPLine.queryLineFriends(offset, count, new HSPLine.HSPQueryLineFriendsCB() {

			@Override
			public void onFriendsReceive(List<HSPLineProfile> lineFriends,
					int totalLineFriendCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if(lineFriends != null) {
					res += addIntValue(lineFriends.size());
					for (HSPLineProfile lineFriend : lineFriends) {
						res += addStringValue(lineFriend.getDisplayName());
						res += addStringValue(lineFriend.getMid());
						// The true and false variants are both sent, in this order, as two
						// separate fields.
						res += addStringValue(lineFriend.getPhotoUrl(true));
						res += addStringValue(lineFriend.getPhotoUrl(false));
						res += addLongValue(lineFriend.getMemberNo());
					}
				} else {
					// A null list is sent as a count of 0, so the field layout stays the same and
					// the parser still finds the total and the result handle.
					res += addIntValue(0);
				}
				res += addIntValue(totalLineFriendCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_line_queryLineFriends_onFriendsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject , "hsp_line_queryLineFriends_onFriendsReceive", res);
			}
		});
	}

	/**
	 * Reply fields, in order: handler number, entry count, one member number and mid pair per
	 * entry, then the result handle.
	 */
	public static void hsp_line_queryMids(long[] memberNos,int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_queryMids");
		final int fHandlerNum = handlerNum;
		// The SDK takes a List<Long>, so the primitive array is boxed one element at a time.
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}

		HSPLine.queryMids(memberNoArray, new HSPLine.HSPQueryMidsCB() {
			@Override
			public void onMidsReceive(Map<Long, String> midMap,
					HSPResult result) {

				String res = "";
				res += addIntValue(fHandlerNum);
				if (midMap != null) {
					res += addIntValue(midMap.size());

					// HashMap iteration order is unspecified, so Unity must pair each member
					// number with the string that follows it rather than rely on position.
					for (Map.Entry<Long, String> entry : midMap.entrySet()) {
						res += addLongValue(entry.getKey());
						res += addStringValue(entry.getValue());
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_line_queryMids_onMidsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_queryMids_onMidsReceive", res);

			}
		});
	}

	/**
	 * dynamicObjKey and dynamicObjVal are parallel arrays. The value array must be at least as
	 * long as the key array, or the loops throw ArrayIndexOutOfBoundsException.
	 */
	public static void hsp_line_registerLineTimelineActivity(long templateId, 
			long[] objIds, 
			String[] dynamicObjKey, 
			String[] dynamicObjVal, 
			String title, 
			String text, 
			String subText, 
			String aTargetUrl, 
			String iTargetUrl, 
			String aMarketUrl, 
			String iMarketUrl, 
			String thumbnailUrl, 
			int thumbnailWidth, 
			int thumbnailHeight, 
			int handlerNum) {

		unity_android_log("HSP UnityPlugin Android", "hsp_line_registerLineTimelineActivity");
		
		unity_android_log("HSP UnityPlugin Android", "TempleteId : " + templateId);
		for (long objId : objIds) {
			unity_android_log("HSP UnityPlugin Android", "objId: " + objId);
		}
		// Indexed by the key array length; extra values are ignored.
		for (int i = 0;i < dynamicObjKey.length;i++) {
			unity_android_log("HSP UnityPlugin Android", "key : " + dynamicObjKey[i] + ", value : " + dynamicObjVal[i]);
		}
		unity_android_log("HSP UnityPlugin Android", "title : " + title);
		unity_android_log("HSP UnityPlugin Android", "text : " + text);
		unity_android_log("HSP UnityPlugin Android", "subText : " + subText);
		unity_android_log("HSP UnityPlugin Android", "aTargetUrl : " + aTargetUrl);
		unity_android_log("HSP UnityPlugin Android", "iTargetUrl : " + iTargetUrl);
		unity_android_log("HSP UnityPlugin Android", "aMarketUrl : " + aMarketUrl);
        unity_android_log("HSP UnityPlugin Android", "iMarketUrl : " + iMarketUrl);
        unity_android_log("HSP UnityPlugin Android", "thumbnailUrl : " + thumbnailUrl);
        unity_android_log("HSP UnityPlugin Android", "thumbnailWidth : " + thumbnailWidth);
        unity_android_log("HSP UnityPlugin Android", "handlerNum : " + handlerNum);
		
        final int fHandlerNum = handlerNum; 

		// Set Object Id
		List<Long> objIdArray = new ArrayList<Long>();
		for (long objId : objIds) {
			objIdArray.add(objId);
		}

		// Set Dynamic Objects
		Map<String , String> dynamicObjMap = new HashMap<String, String>();
		// If a key repeats, the later value overwrites the earlier one, so the SDK receives fewer
		// entries than were passed.
		for (int i = 0;i < dynamicObjKey.length;i++) {
			dynamicObjMap.put(dynamicObjKey[i], dynamicObjVal[i]);
		}

		HSPLine.registerLineTimelineActivity(
				templateId, 
				objIdArray, 
				dynamicObjMap, 
				title, 
				text, 
				subText, 
				aTargetUrl, 
				iTargetUrl, 
				aMarketUrl, 
				iMarketUrl, 
				thumbnailUrl, 
				thumbnailWidth, 
				thumbnailHeight, 
				new HSPLine.HSPRegisterLineTimelineActivityCB() {
					
					@Override
					public void onLineTimelineActivityRegistered(HSPResult result) {
						String res = "";
						// The reply carries only the handler number and the result handle.
						res += addIntValue(fHandlerNum);
						int resultNum = getObjectNum();
						objectMap.put(resultNum, result);
						res += addIntValue(resultNum);
						unity_android_log("HSP UnityPlugin Android", "hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered : " + res);
						UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered", res);
						
					}
				});
	}

	public static void hsp_line_requestMissionSticker(String packageId, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_line_requestMissionSticker");
		final int fHandlerNum = handlerNum;
		HSPLine.requestMissionSticker(packageId, new HSPLine.HSPRequestMissionStickerCB() {
			
			@Override
			public void onMissionStickerRequest(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_line_requestMissionSticker_onMissionStickerRequest : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_line_requestMissionSticker_onMissionStickerRequest", res);
				
			}
		});
	}

	/**
	 * Returns null when the handle is unknown or does not hold an HSPMessage.
	 */
	public static String hsp_message_toString(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_toString");
		String res = null;
		Object obj = objectMap.get(messageNum);
		// instanceof is already false for null, so the null check does not change the outcome.
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.toString();
		}
		
		return res;
	}

	public static long hsp_message_getMessageNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getMessageNo");
		// Stays 0 when the handle is unknown or not a message, so a caller cannot tell that case
		// apart from a real value of 0.
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getMessageNo();
		}
		
		return res;
	}

	public static long hsp_message_getSenderMemberNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getSenderMemberNo");
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getSenderMemberNo();
		}
		
		return res;
	}

	public static long hsp_message_getReceiverMemberNo(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getReceiverMemberNo");
		long res = 0;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getReceiverMemberNo();
		}
		
		return res;
	}

	// Returns 2 for image content, 1 otherwise.
	public static int hsp_message_getContentType(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getContentType");
		// 1 is also returned for unknown or non-message handles.
		int res = 1;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			HSPMessage.HSPMessageContentType contentType = message.getContentType();
			if(contentType == HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE) {
				res = 2;
			}
		}
		return res;
	}

	public static String hsp_message_getContent(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getContent");
		String res = null;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.getContent();
		}
		
		return res;
	}


	public static String hsp_message_getSendedDate(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_getSendedDate");
		// Empty string, not null, when the handle is unknown or the message has no date.
		String res = "";
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			Date date = message.getSendedDate();
			if(date != null) {
				// Fourteen digits, year through second, with no separators. A new formatter is
				// built on every call because SimpleDateFormat is not thread-safe.
				res = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
			}
		}
		
		return res;
	}

	public static boolean hsp_message_isSenderAdmin(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isSenderAdmin");
		boolean res = false;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.isSenderAdmin();
		}
		return res;
	}

	public static boolean hsp_message_isReceiverAdmin(int messageNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_isReceiverAdmin");
		boolean res = false;
		Object obj = objectMap.get(messageNum);
		if(obj != null && obj instanceof HSPMessage) {
			HSPMessage message = (HSPMessage) obj;
			res = message.isReceiverAdmin();
		}
		return res;
	}

	public static void hsp_message_addMessageReceiveListener() {

		unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener");
		// Each incoming message gets a fresh handle. Only that handle is sent, so Unity reads the
		// fields through the getters above.
		HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
			
			@Override
			public void onMessageReceive(HSPMessage message) {
				String res = "";
				int messageNum = getObjectNum();
				objectMap.put(messageNum, message);
				res += addIntValue(messageNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener_onMessageReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_addMessageReceiveListener_onMessageReceive", res);
			}
		});
		
	}

	public static void hsp_message_addPacketReceiveListener() {
		
		unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener");
		HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
			
			@Override
			public void onPacketReceive(int gameNo, int type, long senderMemberNo,
					byte[] data) {
				String res = "";
				res += addIntValue(gameNo);
				res += addIntValue(type);
				res += addLongValue(senderMemberNo);
				// The bytes are Base64-encoded so they can travel inside the string message. With
				// DEFAULT, the output includes line breaks, which the Unity side must accept.
				res += addStringValue(Base64.encodeToString(data, Base64.DEFAULT));
				unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener_onPacketReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_addPacketReceiveListener_onPacketReceive", res);
				
			}
		});
	}

	/**
	 * Reply fields, in order: handler number, message count, one handle per message, then the
	 * result handle.
	 */
	public static void hsp_message_loadMessagesFromMessageNo(long messageNo, int count, int handlerNum) {

		unity_android_log("HSP UnityPlugin Android", "hsp_message_loadMessagesFromMessageNo");
		final int fHandlerNum = handlerNum;
		HSPMessage.loadMessagesFromMessageNo(messageNo, count, new HSPMessage.HSPLoadMessagesCB() {
			@Override
			public void onMessagesLoad(List<HSPMessage> messages,
					HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if(messages != null) {
					res += addIntValue(messages.size());
					for (HSPMessage message : messages) {
						// Every loaded message gets its own handle, so a batch of n messages adds
						// n + 1 entries, counting the result.
						int messageNum = getObjectNum();
						objectMap.put(messageNum, message);
						res += addIntValue(messageNum);
					}
				} else {
					res += addIntValue(0);
				}
				
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_loadMessagesFromMessageNo_onMessagesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_loadMessagesFromMessageNo_onMessagesLoad", res);
				
			}
		});
	}

	/**
	 * Reply fields, in order: handler number, new message count, then the result handle.
	 */
	public static void hsp_message_queryNewMessageCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewMessageCount");
		final int fHandlerNum = handlerNum;
		HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
			
			@Override
			public void onNewMessageCountReceive(int messageCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(messageCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewMessageCount_onNewMessageCountReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_queryNewMessageCount_onNewMessageCountReceive", res);
				
			}
		});
	}

	/**
	 * Same layout as hsp_message_queryNewMessageCount, with the notice count in the middle.
	 */
	public static void hsp_message_queryNewNoticeCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewNoticeCount");
		final int fHandlerNum = handlerNum;
		HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {
			
			@Override
			public void onNewNoticeCountReceive(int noticeCount, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				res += addIntValue(noticeCount);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_message_queryNewNoticeCount_onNewNoticeCountReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject ,"hsp_message_queryNewNoticeCount_onNewNoticeCountReceive", res);
				
			}
		});
	}
}
