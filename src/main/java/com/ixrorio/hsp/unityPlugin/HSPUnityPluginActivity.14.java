package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity{

	/**
	 * This is the name of the Unity GameObject that receives every UnitySendMessage call from this
	 * class. Callbacks are addressed to whatever it holds when they fire.
	 */
	static String _cbGameObject = "";
	/**
	 * This holds the native objects handed to Unity by number, such as the HSPResult of each
	 * callback. It is keyed by the number from getObjectNum.
	 */
	static Map<Integer, Object> objectMap = new HashMap<>();

	/***** A.3 Social *****/
	
	/**
	 * @brief Function to query a list of members whom are blocked by the current logged-in user 
	 * @param index the start position of search
	 * @param count the number of records
	 */
	public static void hsp_social_queryBlockingMembers(int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryBlockingMembers");
		// This is a final copy so the anonymous callback can capture the handler number. Unity
		// uses it to route the reply to the request that made it.
		final int fHandlerNum = handlerNum;
		HSPSocial.queryBlockingMembers(index, count, new HSPSocial.HSPQueryBlockingMembersCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				// The payload order is handler number, value count, the values, then the result
				// number. The Unity-side parser depends on this order, so any change here must be
				// made on both sides. This layout is shared by every member-list query below.
				res += addIntValue(fHandlerNum);
				
				// A null list is sent as a count of 0, so Unity cannot tell it apart from an empty
				// result. Any failure is only visible through the HSPResult stored under the
				// result number.
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryBlockingMembers_onMembersReceive : " + res);
				// メッセージ送信 BlockingMembers
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryBlockingMembers_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of followers for the current logged-in user 
	 * @param index the start position of search
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowers(int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowers");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowers(index, count, new HSPSocial.HSPQueryFollowersCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowers_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowers_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of recommended members  
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersRecommended(int gameNo, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersRecommended");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersRecommended(gameNo, index, count, new HSPSocial.HSPQueryMembersRecommendedCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersRecommended_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersRecommended_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of members by nickname
	 * @param nickname the name of the user 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersWithNickname(String nickname, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersWithNickname");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersWithNickname(nickname, index, count, new HSPSocial.HSPQueryMembersWithNicknameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersWithNickname_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersWithNickname_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to query a list of members who played the specified game
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryMembersPlayedGame(int gameNo, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersPlayedGame");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryMembersPlayedGame(gameNo, index, count, new HSPSocial.HSPQueryMembersPlayedGameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryMembersPlayedGame_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryMembersPlayedGame_onMembersReceive", res);
				
			}
		});
	}
	/**
	 * @brief Function to get memberNos, who the current logged-in user is following and who also played the specified game
	 *
	 * @param gameNo the game number 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowingMembersPlayedGame(int gameNo, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMembersPlayedGame");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowingMembersPlayedGame(gameNo, index, count, new HSPSocial.HSPQueryFollowingMembersPlayedGameCB() {
			@Override
			public void onMembersReceive(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMembersPlayedGame_onMembersReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowingMembersPlayedGame_onMembersReceive", res);
				
			}
		});
	}
	
	// Maps the integer IDP code from Unity to HSPIDPCode; unknown values fall back to ME2DAY
	private static HSPDetailedProfile.HSPIDPCode getIDPCode(int idpCodeValue){
		HSPDetailedProfile.HSPIDPCode res;
		if (idpCodeValue == 0) {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY;
		} else if (idpCodeValue == 1) {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER;
		} else {
			res = HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY;
		}
		return res;
	}
	
	/**
	 * @brief Function to get a list of social IDs who the current logged-in user is following within the same IDP
	 *
	 * @param idpCode the IDP code value 
	 * @param index the start position of search 
	 * @param count the number of records 
	 */
	public static void hsp_social_queryFollowingMemberIDs(int idpCode, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMemberIDs");
		final int fHandlerNum = handlerNum;
		// The int from Unity is converted before the call. Any value other than 1 queries ME2DAY
		// IDs.
		final HSPDetailedProfile.HSPIDPCode fIdpCode = getIDPCode(idpCode);
		HSPSocial.queryFollowingMemberIDs(fIdpCode, index, count, new HSPSocial.HSPQueryFollowingMemberIDsCB() {
			@Override
			public void onMemberIDsReceive(List<Long> memberNoList, List<String> idpIds, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				// The message carries two counted lists back to back: the member numbers, then the
				// IDs. The receiver must read them in this order.
				if (memberNoList != null) {
					// 値の個数
					res += addIntValue(memberNoList.size());
					// 値 x n個
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo.longValue());
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}

				// The ID list gets its own count rather than reusing the member count, because the
				// two lists are encoded independently. A null idpIds still writes a 0 so the Unity
				// side reads the same layout either way.
				if (idpIds != null) {
					// 値の個数
					res += addIntValue(idpIds.size());
					// 値 x n個
					for (String idp : idpIds) {
						res += addStringValue(idp);
					}
				} else {
					// 値の個数
					res += addIntValue(0);
				}

				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryFollowingMemberIDs_onMemberIDsReceive : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryFollowingMemberIDs_onMemberIDsReceive", res);
			}
		});
	}
	/**
	 * @brief Function to send SMS to the user in order to recommend and promote to play your game
	 *
	 * @param senderPhoneNo sender's phone number 
	 * @param receiverPhoneNo receiver's phone number 
	 * @param receiverName receiver's name 
	 */
	public static void hsp_social_sendRecommendingSMS(String senderPhoneNo, String receiverPhoneNo, String receiverName, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingSMS");
		final int fHandlerNum = handlerNum;
		HSPSocial.sendRecommendingSMS(senderPhoneNo, receiverPhoneNo, receiverName, new HSPSocial.HSPSendRecommendingSMSCB() {
			@Override
			public void onSMSSend(HSPResult result) {
				String res = "";

				// Send callbacks carry no data, only the handler number and the result number.
				res += addIntValue(fHandlerNum);
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingSMS_onSMSSend : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_sendRecommendingSMS_onSMSSend", res);
			}
		});
	}
	/**
	 * @brief Function to send email to the user in order to recommend and promote to play your game
	 *
	 * @param senderEmail sender's email address 
	 * @param receiverEmail receiver's email address 
	 */
	public static void hsp_social_sendRecommendingEmail(String senderEmail, String receiverEmail, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingEmail");
		final int fHandlerNum = handlerNum;
		HSPSocial.sendRecommendingEmail(senderEmail, receiverEmail, new HSPSocial.HSPSendRecommendingEmailCB() {
			@Override
			public void onEmailSend(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android", "hsp_social_sendRecommendingEmail_onEmailSend : " + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_sendRecommendingEmail_onEmailSend", res);
			}
		});
	}
	/**
	 * @brief Query the memberNos for the specified social IDs.
	 *
	 * @param idpIds
	 *            A list of social IDs
	 */
	public static void hsp_social_queryHSPMemberNos(String[] idpIds, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryHSPMemberNos");
		final int fHandlerNum = handlerNum;
		// The Java array from Unity is copied into a List because HSPSocial.queryHSPMemberNos
		// takes a List. An empty array produces an empty list.
		List<String> idpIdArray = new ArrayList<String>();
		for (String idpId : idpIds ){
			idpIdArray.add(idpId);
		}
		HSPSocial.queryHSPMemberNos(idpIdArray, new HSPSocial.HSPQueryHSPMemeberNosCB() {
			@Override
			public void onHSPMemberNosReceive(Map<String, Long> memberNoMap, HSPResult result) {
				String res = "";
				
				res += addIntValue(fHandlerNum);

				// The count has to precede the pairs in the message, but it is only known after
				// filtering, so the pairs are collected in stringRes first and appended after the
				// count at line 415.
				int stringCount = 0;
				String stringRes = "";

				for(Map.Entry<String, Long> m : memberNoMap.entrySet()) {
					String key = m.getKey();
					Long value = m.getValue();
					// Entries whose member number is null are dropped entirely, so the count sent
					// can be lower than memberNoMap.size(). For example, a map of 3 IDs with one
					// unmatched yields a count of 2 followed by two key/number pairs.
					if(value != null){
						++stringCount;
						stringRes += addStringValue(key);
						stringRes += addLongValue(value.longValue());
					}
				}
			
				res += addIntValue(stringCount);
				res += stringRes;
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
			
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryHSPMemberNos_onHSPMemberNosReceive" + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryHSPMemberNos_onHSPMemberNosReceive", res);
			}
		});
	}
	/**
	 * @brief Query the social I Ds for the specified member numbers.
	 *
	 * @param memberNos
	 *            A list of member numbers
	 */
	public static void hsp_social_queryIdpIds(long[] memberNos, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_queryIdpIds");
		final int fHandlerNum = handlerNum;
		// Each primitive long is boxed into the list that queryIdpIds expects, and the order of
		// memberNos is kept.
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		
		HSPSocial.queryIdpIds(memberNoArray, new HSPSocial.HSPQueryIdpIdsCB() {
			@Override
			public void onOauthIDsReceive(Map<Long, String> oauthIDMap, HSPResult result) {
				String res = "";
				
				res += addIntValue(fHandlerNum);
				// As in queryHSPMemberNos, the pairs are buffered so the filtered count can be
				// written ahead of them.
				int stringCount = 0;
				String stringRes = "";

				for(Map.Entry<Long, String> m : oauthIDMap.entrySet()) {
					Long key = m.getKey();
					String value = m.getValue();
					// Member numbers that map to a null ID are left out, and stringCount counts
					// only the pairs actually written. Each pair is the number first and the ID
					// second, which is the reverse of queryHSPMemberNos.
					if(value != null){
						++stringCount;
						stringRes += addLongValue(key.longValue());
						stringRes += addStringValue(value);
					}
				}
				
				res += addIntValue(stringCount);
				res += stringRes;
				
				// result num
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				
				unity_android_log("HSP UnityPlugin Android", "hsp_social_queryIdpIds_onOauthIDsReceive" + res);
				// メッセージ送信
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_social_queryIdpIds_onOauthIDsReceive", res);
			}
		});
	}

}
