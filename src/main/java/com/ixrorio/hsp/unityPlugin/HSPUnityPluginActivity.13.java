package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPLoadServicePropertiesCB;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPSocial.HSPBlockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPFollowMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryBlockingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnblockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnfollowMembersCB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity {

	// UnitySendMessage를 위한 일종의 핸들러 개념 객체
	static String _cbGameObject = ""; //<unity에서 구현된 callback method scope 표현하는 이름(예 : GameObjet명, 클래스명 등)> 
	/**
	 * Holds SDK objects, such as scores and results, that Unity refers to by integer key. Lookups
	 * by a key that is absent or holds another type give the getters' default values instead of
	 * failing.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();


	// HSPSocial 기능 구현
	public static void hsp_social_followMembers(long[] memberNos, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_followMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		// Copies the primitive array passed from Unity into the boxed List that the SDK call
		// takes. A null array throws here, before any SDK call is made.
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.followMembers(memberNoArray, new HSPFollowMembersCB() {

			public void onMembersFollow(List<Long> memberNoList,
					HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				// A null list is sent as a count of 0 with no members after it. Unity therefore
				// always reads a count, followed by exactly that many member numbers and then the
				// result key. For example, members 5 and 9 are sent as handler, 2, 5, 9, result
				// key.
				if (memberNoList != null) {
					res += addIntValue(memberNoList.size());
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo);
					}
				} else {
					// Keeps the field layout the same as for an empty list, so the result key
					// stays in the position Unity expects.
					res += addIntValue(0);
				}

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_followMembers_onMembersFollow : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_followMembers_onMembersFollow", res);

			}
		});
	}

	public static void hsp_social_blockMembers(long[] memberNos, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_social_blockMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.blockMembers(memberNoArray, new HSPBlockMembersCB() {

			public void onMembersBlock(List<Long> memberNoList, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				if (memberNoList != null) {
					res += addIntValue(memberNoList.size());
					for (Long memberNo : memberNoList) {
						res += addLongValue(memberNo);
					}
				} else {
					res += addIntValue(0);
				}

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_blockMembers_onMembersBlock : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_blockMembers_onMembersBlock", res);

			}
		});
	}

	public static void hsp_social_unfollowMembers(long[] memberNos,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_unfollowMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.unfollowMembers(memberNoArray, new HSPUnfollowMembersCB() {

			// The unfollow and unblock callbacks carry no member list. Their message has only two
			// fields: the handler number, then the result key.
			public void onMembersUnfollow(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_unfollowMembers_onMembersUnfollow : "
								+ res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_unfollowMembers_onMembersUnfollow", res);

			}
		});
	}

	public static void hsp_social_unblockMembers(long[] memberNos,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_unblockMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		HSPSocial.unblockMembers(memberNoArray, new HSPUnblockMembersCB() {

			public void onMembersUnblock(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log("HSP UnityPlugin Android",
						"hsp_social_unblockMembers_onMembersUnblock : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_social_unblockMembers_onMembersUnblock", res);

			}
		});
	}

	public static void hsp_social_queryFollowingMemberCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryFollowingMemberCount");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryFollowingMemberCount(new HSPQueryFollowingMemberCountCB() {

			public void onMemberCountReceive(int count, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				// The count sits between the handler number and the result key, giving a
				// three-field message.
				res += addIntValue(count);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_social_queryFollowingMemberCount_onMemberCountReceive : "
								+ res);
				UnityPlayer
						.UnitySendMessage(
								_cbGameObject,
								"hsp_social_queryFollowingMemberCount_onMemberCountReceive",
								res);

			}
		});
	}

	public static void hsp_social_queryBlockingMemberCount(int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryBlockingMemberCount");
		final int fHandlerNum = handlerNum;
		HSPSocial.queryBlockingMemberCount(new HSPQueryBlockingMemberCountCB() {

			public void onMemberCountReceive(int count, HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);

				res += addIntValue(count);

				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_social_queryBlockingMemberCount_onMemberCountReceive : "
								+ res);
				UnityPlayer
						.UnitySendMessage(
								_cbGameObject,
								"hsp_social_queryBlockingMemberCount_onMemberCountReceive",
								res);

			}
		});
	}

	public static void hsp_social_queryFollowingMembers(int index, int count,
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_social_queryFollowingMembers");
		final int fHandlerNum = handlerNum;
		// index and count are passed to the SDK unchanged, without any range check here.
		HSPSocial.queryFollowingMembers(index, count,
				new HSPQueryFollowingMembersCB() {

					public void onMembersReceive(List<Long> memberNoList,
							HSPResult result) {
						String res = "";

						res += addIntValue(fHandlerNum);

						if (memberNoList != null) {
							res += addIntValue(memberNoList.size());
							for (Long memberNo : memberNoList) {
								res += addLongValue(memberNo);
							}
						} else {
							res += addIntValue(0);
						}

						int resultNum = getObjectNum();
						objectMap.put(resultNum, result);
						res += addIntValue(resultNum);

						unity_android_log(
								"HSP UnityPlugin Android",
								"hsp_social_queryFollowingMembers_onMembersReceive : "
										+ res);
						UnityPlayer
								.UnitySendMessage(
										_cbGameObject,
										"hsp_social_queryFollowingMembers_onMembersReceive",
										res);
					}
				});
	}

}
