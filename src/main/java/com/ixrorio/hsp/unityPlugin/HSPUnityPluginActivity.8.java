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

}
