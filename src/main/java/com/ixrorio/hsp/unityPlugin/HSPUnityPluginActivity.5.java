package com.ixrorio.hsp.unityPlugin;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Bridges the HSP SDK to Unity: results are kept in objectMap under a number and
 * sent back to the Unity callback game object as messages.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity
{
	/**
	 * This is the name of the Unity game object that receives every UnitySendMessage below. It
	 * starts empty, so it has to be set before any callback fires.
	 */
	static String _cbGameObject = "";

	/**
	 * Results are stored here under the number from getObjectNum, and only that number travels to
	 * Unity. The hsp_detailedProfile_* getters read entries back by the same number. Nothing in
	 * this class removes an entry.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

	public static String hsp_detailedProfile_toString(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_toString");

		// A number that was never stored, or that holds a non-profile object such as an HSPResult,
		// fails the instanceof check. The getter then returns its default value.
		Object profile = objectMap.get(__detailedProfile);
		// Unity receives null when there is no profile under this number.
		String result = null;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.toString();
		}

		return result;
	}

	public static boolean hsp_detailedProfile_isAdmin(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isAdmin");

		Object profile = objectMap.get(__detailedProfile);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isAdmin();
		}
		return result;
	}

	public static int hsp_detailedProfile_getRelationTypeFromMe(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getRelationTypeFromMe");

		Object profile = objectMap.get(__detailedProfile);
		// The relation is encoded as 0 for none or any other type, 1 for follow and 2 for block.
		// The Unity side decodes the same values.
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPRelationType relationType = detailedProfile.getRelationTypeFromMe();
			if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
				result = 1;
			} else if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
				result = 2;
			}
		}

		return result;
	}

	public static int hsp_detailedProfile_getRelationTypeToMe(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getRelationTypeToMe");

		Object profile = objectMap.get(__detailedProfile);
		// This uses the same 0/1/2 encoding as getRelationTypeFromMe.
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPRelationType relationType = detailedProfile.getRelationTypeToMe();
			if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
				result = 1;
			} else if (relationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
				result = 2;
			}
		}
		return result;
	}

	public static boolean hsp_detailedProfile_isNicknameChanged(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isNicknameChanged");

		Object profile = objectMap.get(__detailedProfile);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isNicknameChanged();
		}
		return result;
	}

	public static int hsp_detailedProfile_getAge(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getAge");

		Object profile = objectMap.get(__detailedProfile);
		// An age of 0 here can mean either a real value of 0 or that no profile exists under this
		// number.
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.getAge();
		}
		return result;
	}


	public static int hsp_detailedProfile_getGender(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getGender");

		Object profile = objectMap.get(__detailedProfile);
		int result = 0;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			HSPDetailedProfile.HSPGender gender = detailedProfile.getGender();
			result = getGenderValue(gender);
		}
		return result;
	}

	public static String hsp_detailedProfile_getTodayWords(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getTodayWords");

		Object profile = objectMap.get(__detailedProfile);
		// The value from getTodayWords is returned unchanged. It is null when there is no profile
		// under this number.
		String result = null;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.getTodayWords();
		}
		return result;
	}

	public static boolean hsp_detailedProfile_isAgeExposed(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isAgeExposed");

		Object profile = objectMap.get(__detailedProfile);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isAgeExposed();
		}
		return result;
	}

	public static boolean hsp_detailedProfile_isGenderExposed(int __detailedProfile) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_isGenderExposed");

		Object profile = objectMap.get(__detailedProfile);
		boolean result = false;

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			result = detailedProfile.isGenderExposed();
		}
		return result;
	}

	/**
	 * A __type of 0 means the today-words count and 1 means the profile-image count. Any other
	 * type, or no profile, returns 0.
	 */
	public static int hsp_detailedProfile_getPunishmentCount(int __detailedProfile, int __type) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getPunishmentCount");

		Object profile = objectMap.get(__detailedProfile);

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			if (__type == 0) {
				return detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
			} else if(__type == 1){
				return detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
			}
		}
		return 0;
	}

	public static String hsp_detailedProfile_getPunishmentEndDate(int __detailedProfile, int __type) {
		unity_android_log("HSP UnityPlugin Android", "hsp_detailedProfile_getPunishmentEndDate");

		Object profile = objectMap.get(__detailedProfile);

		if (null != profile && profile instanceof HSPDetailedProfile) {
			HSPDetailedProfile detailedProfile = (HSPDetailedProfile) profile;
			// Here any __type other than 0 selects the profile-image type. This is broader than
			// getPunishmentCount, which only accepts 1.
			Date endDate = detailedProfile.getPunishmentEndDate(__type == 0 ? HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS : HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
			// With no end date or no profile, an empty string is returned instead of null.
			if( endDate != null ) {
				// The date uses the same 14-digit default-zone format as
				// hsp_core_requestServerUTC.
				return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(endDate);
			}
		}
		return "";
	}
}
