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

	// HSPScore 기능 구현
	public static long hsp_score_getMemberNo(int scoreNum) {
		// 0 is returned both for a missing key and for an object that is not an HSPScore.
		long result = 0;
		Object object = objectMap.get(scoreNum);
		if (object != null) {
			if (object instanceof HSPScore) {
				HSPScore instance = (HSPScore) object;
				result = instance.getMemberNo();
			}
		}
		return result;
	}
	
	public static String hsp_score_getExtraData(int scoreNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getExtraData");
		// null is returned both for a missing key and for an object that is not an HSPScore.
		String result = null;
		Object object = objectMap.get(scoreNum);
		if (object != null) {
			if (object instanceof HSPScore) {
				HSPScore instance = (HSPScore) object;
				result = instance.getExtraData();
			}
		}
		return result;
	}

	// HSPServiceProperties 기능 구현
	public static void hsp_serviceProperties_loadServiceProperties(
			int handlerNum) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_loadServiceProperties");
		// Copied into a final local so the anonymous callback can capture it. The handler number
		// lets Unity match this reply to the call that started it.
		final int fHandlerNum = handlerNum;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		instance.loadServiceProperties(new HSPLoadServicePropertiesCB() {

			// Runs when the SDK finishes loading, not during the call above. Unity must wait for
			// this message before reading any properties.
			public void onServicePropertiesLoad(HSPResult result) {
				String res = "";

				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				// The HSPResult object cannot cross into Unity, so it is parked in objectMap under
				// a fresh number and only that number is sent. The C# side passes the number back
				// to look the result up.
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);

				unity_android_log(
						"HSP UnityPlugin Android",
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad : "
								+ res);
				// Unity receives only one string per message, so the handler number comes first
				// and the stored result's key last; the C# side must read the fields in this same
				// order.
				UnityPlayer.UnitySendMessage(_cbGameObject,
						"hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad", res);
			}
		});
	}

	private static HSPServiceProperties.HSPWebName getWebName(
			String webNameValue) {
		// Any name not listed below, including a misspelled one, falls back to the privacy URL
		// instead of failing. Matching is exact and case-sensitive, and a null name throws on
		// equals.
		HSPWebName webName = HSPWebName.HSP_WEBNAME_PRIVACY_URL;
		if (webNameValue
				.equals("privacyUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_PRIVACY_URL;
		} else if (webNameValue
				.equals("termsUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_TERMS_URL;
		} else if (webNameValue
				.equals("smartTermsUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_SMART_TERMS_URL;
		} else if (webNameValue
				.equals("downloadUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL;
		} else if (webNameValue
				.equals("smsCertHelpUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_SMS_CERT_HELP_URL;
		} else if (webNameValue
				.equals("faqUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_FAQ_URL;
		} else if (webNameValue
				.equals("punishInfoUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_PUNISH_INFO_URL;
		} else if (webNameValue
				.equals("miniBannerUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_MINI_BANNER_URL;
		} else if (webNameValue
				.equals("webCSUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_WEB_CS_URL;
		} else if (webNameValue
				.equals("gameRedirectionUrl")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_GAME_REDIRECTION;
		} else if (webNameValue
				.equals("webUiBase")) {
			webName = HSPServiceProperties.HSPWebName.HSP_WEBNAME_WEBUIBASE;
		}
		return webName;
	}
	
	public static String hsp_serviceProperties_getWebURL(String webName) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getWebURL");
		// Stays null when there are no service properties. Unity must handle a null string.
		String result = null;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getWebURL(getWebName(webName));
		}
		return result;
	}

	private static HSPServiceProperties.HSPServerName getServerName(
			String serverNameValue) {
		// Any name not listed below falls back to NOTICE. Names must match the uppercase spelling
		// exactly.
		HSPServerName serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOTICE;
		if (serverNameValue
				.equals("NOTICE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOTICE;
		} else if (serverNameValue
				.equals("GAME_INDICATOR_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAME_INDICATOR_BIP;
		} else if (serverNameValue
				.equals("MFS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_MFS;
		} else if (serverNameValue
				.equals("CS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_CS;
		} else if (serverNameValue
				.equals("IMAGE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_IMAGE;
		} else if (serverNameValue
				.equals("IMAGE_RESIZE")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_IMAGE_RESIZE;
		} else if (serverNameValue
				.equals("GAME_PLUS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAME_PLUS;
		} else if (serverNameValue
				.equals("STABILITY_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_STABILITY_BIP;
		} else if (serverNameValue
				.equals("SILOS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_SILOS;
		} else if (serverNameValue
				.equals("LOGIN")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LOGIN;
		} else if (serverNameValue
				.equals("GAMESVR")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAMESVR;
		} else if (serverNameValue
				.equals("NOMAD")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_NOMAD;
		} else if (serverNameValue
				.equals("RTA_BIP")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_RTA_BIP;
		} else if (serverNameValue
				.equals("PHOTO")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO;
		} else if (serverNameValue
				.equals("LCS")) {
			serverName = HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LCS;
		}
		return serverName;
	}
	
	public static String hsp_serviceProperties_getServerAddress(
			String serverName) {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getServerAddress");
		String result = null;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getServerAddress(getServerName(serverName));
		}
		return result;
	}

	private static int getLaunchingStateValue(HSPLaunchingState launchingState) {
		// These numbers are the codes Unity receives. They are not consecutive, so Unity must
		// compare against these exact values. A state not listed below, including null, is
		// reported as 0, the same code as OK.
		int launchingStateValue = 0;
		if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_OK) {
			launchingStateValue = 0;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL) {
			launchingStateValue = 1;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL) {
			launchingStateValue = 2;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST) {
			launchingStateValue = 3;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION) {
			launchingStateValue = 4;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION) {
			launchingStateValue = 8;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
			launchingStateValue = 10;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE) {
			launchingStateValue = 91;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE) {
			launchingStateValue = 92;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR) {
			launchingStateValue = 99;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED) {
			launchingStateValue = 255;
		}
		return launchingStateValue;
	}
	
	public static int hsp_serviceProperties_getLaunchingState() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getLaunchingState");
		// If there are no service properties, this also reports 0, which Unity cannot tell apart
		// from OK.
		int result = 0;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			HSPLaunchingState launchingState = instance.getLaunchingState();
			result = getLaunchingStateValue(launchingState);
		}
		return result;
	}
	
	public static int hsp_serviceProperties_getMaxRankingSize() {
		unity_android_log("HSP UnityPlugin Android",
				"hsp_serviceProperties_getMaxRankingSize");
		// -1 tells Unity that no service properties were available, which is different from any
		// size the SDK returns.
		int result = -1;
		HSPServiceProperties instance = HSPCore.getInstance()
				.getServiceProperties();
		if (instance != null) {
			result = instance.getMaxRankingSize();
		}
		return result;
	}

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
