package com.ixrorio.hsp.unityPlugin;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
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
 * Unity bridge methods for profiles, rankings and score reporting, which pass results back
 * to Unity as strings.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
	 * It starts empty, so callbacks only reach a script once it has been set.
	 */
	static String _cbGameObject = "";
	
	/**
	 * Maps integer handles to SDK objects (profiles, rankings, scores, results) so Unity can refer
	 * to Java objects it cannot hold. Entries are added by the callbacks; nothing in this class
	 * removes them.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

	/**
	 * Every async bridge method sends Unity one string built the same way: the caller's cbId
	 * first, then the payload, then a handle to the HSPResult last. The Unity parser depends on
	 * this field order.
	 */
	public static void hsp_profile_requestProfileImageUrls(long[] memberNoArray, boolean isThumbnail, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_requestProfileImageUrls");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		HSPProfile.requestProfileImageUrls(memberNoList, isThumbnail, new HSPProfile.HSPRequestProileImageUrlsCB() {
			@Override
			public void onProfileImageUrlsReceive(List<String> imageUrls, HSPResult result) {
				String res = "";
				// The cbId goes first so the Unity side can route the reply to the request that
				// made it.
				res += addIntValue(fHandlerNum);
				if (imageUrls != null) {
					res += addIntValue(imageUrls.size());
					for (String imageUrl : imageUrls) {
						res += addStringValue(imageUrl);
					}
				} else {
					// A null list is sent as a count of 0, so Unity reads no items and goes
					// straight to the result handle.
					res += addIntValue(0);
				}
				// The result handle is always the last field, even on failure, so Unity can check
				// the outcome.
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive", res);
	        }
		});
	}
	
	public static void hsp_profile_loadProfiles(long[] memberNoArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadProfiles");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
			@Override
			public void onProfilesLoad(List<HSPProfile> profileList, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (profileList != null) {
					res += addIntValue(profileList.size());
					// Each profile gets its own handle. The count is written before the handles so
					// Unity knows how many to read.
					for (HSPProfile profile : profileList) {
						int profileNum = getObjectNum();
						objectMap.put(profileNum, profile);
						res += addIntValue(profileNum);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadProfiles_onProfilesLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_loadProfiles_onProfilesLoad", res);
	        }
		});
	}

	public static void hsp_profile_queryCurrentGameNos(long[] memberNoArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_queryCurrentGameNos");
		int fHandlerNum = cbId;
		List<Long> memberNoList = new ArrayList<Long>();
		for (long memberNo : memberNoArray) {
			memberNoList.add(memberNo);
		}
		HSPProfile.queryCurrentGameNos(memberNoList, new HSPProfile.HSPQueryCurrentGameNosCB() {
			@Override
			public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				// Entries with a null game number are skipped, so the count cannot be known until
				// the loop ends. The entries are built in gameStr and appended after the count.
				int gameNum = 0;
				String gameStr = "";
				for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
					Long key = entry.getKey();
					Integer value = entry.getValue();
					if (value == null || !(value instanceof Integer)) {
						continue;
					}
					gameNum++;
					// Each kept entry is written as a member number followed by its game number.
					gameStr += addLongValue(key);
					gameStr += addIntValue(value);
				}
				res += addIntValue(gameNum);	
				res += gameStr;
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_queryCurrentGameNos_onCurrentGameNosReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_queryCurrentGameNos_onCurrentGameNosReceive", res);
	        }
		});
	}

	/**
	 * The profile must be a handle from an earlier loadProfiles reply. If the handle is missing or
	 * not an HSPProfile, the method returns and no callback is ever sent to Unity.
	 */
	public static void hsp_profile_loadDetailedProfile(int profileNum, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadDetailedProfile");
		int fHandlerNum = cbId;
		Object objProfile = objectMap.get(profileNum);
		if (objProfile == null || !(objProfile instanceof HSPProfile)) {
			return;
		}
		HSPProfile profile = (HSPProfile)objProfile;
		profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
			@Override
			public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (detailedProfile != null) {
					int profileNum = getObjectNum();
					objectMap.put(profileNum, detailedProfile);
					res += addIntValue(profileNum);
				} else {
					// -1 marks "no detailed profile". Handles from getObjectNum are used for real
					// objects, so Unity must check for -1 before looking one up.
					res += addIntValue(-1);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_profile_loadDetailedProfile_onDetailedProfileLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_profile_loadDetailedProfile_onDetailedProfileLoad", res);
			}
		});
	}

}
