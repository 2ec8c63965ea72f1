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

	public static void hsp_core_login_oauthprovider(int __oauthProvider, int __handler)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login_oauthprovider");
		final int fHandlerNum = __handler;
		HSPCore core = HSPCore.getInstance();
		// IXRORIO is the fallback, so a code outside 0..18 logs in with IXRORIO rather than
		// failing.
		HSPOAuthProvider oauthProvider = HSPOAuthProvider.IXRORIO;

		// These codes are the order Unity uses for providers. Renumbering a case silently changes
		// which provider the Unity side gets.
		switch (__oauthProvider) {
		case 0:
			oauthProvider = HSPOAuthProvider.TWITTER;
			break;
		case 1:
			oauthProvider = HSPOAuthProvider.MIXI;
			break;
		case 2:
			oauthProvider = HSPOAuthProvider.FACEBOOK;
			break;
		case 3:
			oauthProvider = HSPOAuthProvider.YAHOO;
			break;
		case 4:
			oauthProvider = HSPOAuthProvider.GOOGLE;
			break;
		case 5:
			oauthProvider = HSPOAuthProvider.IXRORIO;
			break;
		case 6:
			oauthProvider = HSPOAuthProvider.NAVER;
			break;
		case 7:
			oauthProvider = HSPOAuthProvider.LINE;
			break;
		case 8:
			oauthProvider = HSPOAuthProvider.KAKAO;
			break;
		case 9:
			oauthProvider = HSPOAuthProvider.GREE;
			break;
		case 10:
			oauthProvider = HSPOAuthProvider.IXRORIO_EX;
			break;
		case 11:
			oauthProvider = HSPOAuthProvider.GSQUARE;
			break;
		case 12:
			oauthProvider = HSPOAuthProvider.POKETROKET;
			break;
		case 13:
			oauthProvider = HSPOAuthProvider.NEID;
			break;
		case 14:
			oauthProvider = HSPOAuthProvider.GUEST;
			break;
		case 15:
			oauthProvider = HSPOAuthProvider.EMAIL;
			break;
		case 16:
			oauthProvider = HSPOAuthProvider.HANGAMEJP;
			break;
		case 17:
			oauthProvider = HSPOAuthProvider.HANGAMEJP_EMAIL;
			break;
		case 18:
			oauthProvider = HSPOAuthProvider.PAYCO;
			break;
		default:
			break;
		}

		if (null != core) {
			core.login(UnityPlayer.currentActivity, oauthProvider,
					new HSPCore.HSPLoginCB() {
						@Override
						public void onLogin(HSPResult res, boolean isPlayable) {
							String result = "";
							// The message fields go in a fixed order: handler number, result
							// object number, then isPlayable. The Unity parser relies on this
							// order.
							result += addIntValue(fHandlerNum);

							// HSPResult cannot cross to Unity, so it is parked in objectMap and
							// referenced by number.
							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);
							result += addBooleanValue(isPlayable);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_login_onLogin : " + result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_login_onLogin", result);
						}
					});
		} else {
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}

	}

	public static void hsp_core_logout(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_logout");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.logout(new HSPCore.HSPLogoutCB() {
				@Override
				public void onLogout(HSPResult res) {
					String result = "";
					// The fields are the handler number followed by the result object number, the
					// same order as the other callbacks.
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_logout_onLogout : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_logout_onLogout", result);
				}
			});
		} else {
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}
	}

	public static void hsp_core_suspend(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_suspend");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		// Unlike login and logout, a null core here is not logged. The call simply does nothing.
		if (null != core) {
			core.suspend(new HSPCore.HSPSuspendCB() {
				@Override
				public void onSuspend(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_suspend_onSuspend : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_suspend_onSuspend", result);
				}
			});
		}
	}

	/**
	 * Account의 계정 정보를 리셋한다.
	 */
	public static void hsp_core_resetAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_resetAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if(null != core){
			core.resetAccount(new HSPCore.HSPResetAccountCB() {

				@Override
				public void onAccountReset(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_resetAccount_onAccountReset : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_resetAccount_onAccountReset", result);
				}
			});
		}
	}

	/**
	 * Account를 탈퇴한다.
	 */
	public static void hsp_core_withdrawAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_withdrawAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if(null != core){
			core.withdrawAccount(new HSPCore.HSPWithdrawAccountCB() {

				@Override
				public void onAccountWithdraw(HSPResult res) {
					String result = "";
					result += addIntValue(fHandlerNum);

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_withdrawAccount_onAccountWithdraw : " + result);
					UnityPlayer.UnitySendMessage(_cbGameObject,	"hsp_core_withdrawAccount_onAccountWithdraw", result);
				}
			});
		}
	}

	/**
	 * 현재 로그인 된 계정의 mapping을 요청한다.
	 */
	public static void hsp_core_requestMappingToAccount(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult res) {
							String result = "";
							result += addIntValue(fHandlerNum);

							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount_onIdpIDMap : "+ result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestMappingToAccount_onIdpIDMap", result);
						}
					});
		}
	}
	
	public static void hsp_core_requestMappingToAccountByType(int mappingType, int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount");
		// IXRORIO is also the fallback for mapping codes outside 0..3, since this switch has no
		// default.
		HSPMappingType type = HSPMappingType.IXRORIO;
		switch(mappingType) {
		case 0:
			type = HSPMappingType.IXRORIO;
			break;
		case 1:
			type = HSPMappingType.EMAIL;
			break;
		case 2:
			type = HSPMappingType.FACEBOOK;
			break;
		case 3:
			type = HSPMappingType.TWITTER;
			break;
		}
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			// This overload passes the chosen mapping type. The reply still goes to the same Unity
			// method as hsp_core_requestMappingToAccount, so both share one handler.
			core.requestMappingToAccount(type,
					new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult res) {
							String result = "";
							result += addIntValue(fHandlerNum);

							int resultNum = getObjectNum();
							objectMap.put(resultNum, res);
							result += addIntValue(resultNum);

							unity_android_log("HSP UnityPlugin Android", "hsp_core_requestMappingToAccount_onIdpIDMap : "+ result);
							UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestMappingToAccount_onIdpIDMap", result);
						}
					});
		}
	}

	/**
	 * 현재 서버 시간을 가져온다.
	 */
	public static void hsp_core_requestServerUTC(int __handler) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_requestServerUTC");
		final int fHandlerNum = __handler;

		HSPCore core = HSPCore.getInstance();
		if (null != core) {
			core.requestServerUTC(new HSPCore.HSPRequestServerUTCCB() {
				@Override
				public void onServerUTCReceive(Date serviceTime, HSPResult res) {
					String result = "";
					// Field order is handler number, formatted time string, then result object
					// number. The string comes before the result here, unlike the other callbacks.
					result += addIntValue(fHandlerNum);

					// A null time is sent as an empty string, so the Unity side always receives
					// three fields.
					if (null != serviceTime) {
						// The time is formatted in the device's default time zone as 14 digits.
						// For example, 5 Mar 2024 09:07:30 becomes "20240305090730".
						result += addStringValue(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(serviceTime));
					} else {
						result += addStringValue("");
					}

					int resultNum = getObjectNum();
					objectMap.put(resultNum, res);
					result += addIntValue(resultNum);

					unity_android_log("HSP UnityPlugin Android", "hsp_core_requestServerUTC_onServerUTCReceive : "+ result);
					UnityPlayer.UnitySendMessage(_cbGameObject,"hsp_core_requestServerUTC_onServerUTCReceive", result);
				}
			});
		}
	}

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

	/**
	 * Gender is encoded as 1 for male and 2 for female. Any other value, including null, becomes
	 * 0.
	 */
	private static int getGenderValue(HSPDetailedProfile.HSPGender gender) {
		if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE) {
			return 1;
		} else if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE) {
			return 2;
		}
		return 0;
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
