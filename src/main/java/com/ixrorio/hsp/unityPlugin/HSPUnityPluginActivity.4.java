package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;
import android.util.Base64;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage below. The listeners read
	 * this field when they fire, not when they are registered, so a later assignment redirects all
	 * callbacks.
	 */
	static String _cbGameObject = "";
	
	/**
	 * Java objects handed to Unity are kept here under a number, and only that number crosses the
	 * bridge. Unity uses it to refer back to the object in later calls. Nothing in this class
	 * removes entries.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();
	
	// Unity Interface - hsp_core 
	
	public static boolean hsp_core_createInstance(final int gameNo, final String gameID, final String gameVersion, final String cbGameObject) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_createInstance");
		// This is assigned before createInstance so it is already set if any callback fires during
		// or right after creation.
		_cbGameObject = cbGameObject;
		boolean res = HSPCore.createInstance(UnityPlayer.currentActivity, gameNo, gameID, gameVersion);
		// When creation fails, no listeners are attached and Unity gets only the false return
		// value.
		if (res) {
			HSPCore.getInstance().addAfterLoginListener(new HSPCore.HSPAfterLoginListener() {
				@Override
				public void onAfterLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLoginListener_onAfterLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLoginListener_onAfterLogin", res);
				}
				
			});
			HSPCore.getInstance().addAfterLogoutListener(new HSPCore.HSPAfterLogoutListener() {
				@Override
				public void onAfterLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterLogoutListener_onAfterLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterLogoutListener_onAfterLogout", res);
				}
				
			});
			HSPCore.getInstance().addAfterResetAccountListener(new HSPCore.HSPAfterResetAccountListener() {
				@Override
				public void onAfterResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterResetAccountListener_onAfterResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterResetAccountListener_onAfterResetAccount", res);
				}
				
			});
			HSPCore.getInstance().addAfterMappingToAccountListener(new HSPCore.HSPAfterMappingToAccountListener() {
				@Override
				public void onAfterMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addAfterMappingToAccountListener_onAfterMappingToAccount", res);
				}
				
			});
			HSPCore.getInstance().addBeforeLoginListener(new HSPCore.HSPBeforeLoginListener() {
				@Override
				public void onBeforeLogin() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLoginListener_onBeforeLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLoginListener_onBeforeLogin", res);
				}
				
			});
			HSPCore.getInstance().addBeforeLogoutListener(new HSPCore.HSPBeforeLogoutListener() {
				@Override
				public void onBeforeLogout() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeLogoutListener_onBeforeLogout : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeLogoutListener_onBeforeLogout", res);
				}
				
			});
			HSPCore.getInstance().addBeforeResetAccountListener(new HSPCore.HSPBeforeResetAccountListener() {
				@Override
				public void onBeforeResetAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeResetAccountListener_onBeforeResetAccount", res);
				}
				
			});
			HSPCore.getInstance().addBeforeMappingToAccountListener(new HSPCore.HSPBeforeMappingToAccountListener() {
				@Override
				public void onBeforeMappingToAccount() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_addBeforeMappingToAccountListener_onBeforeMappingToAccount", res);
				}
				
			});
			
			HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
				@Override
				public void onMessageReceive(HSPMessage message) {
					String res = "";
					// The message object stays on the Java side. Unity gets only its map number.
					int messageNum = getObjectNum();
					objectMap.put(messageNum, message);
					res += addIntValue(messageNum);
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addMessageReceiveListener_onMessageReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addMessageReceiveListener_onMessageReceive", res);
				}
				
			});
			
			HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
				@Override
				public void onPacketReceive(int gameNo, int type, long senderMemberNo, byte data[]) {
					String res = "";
					res += addIntValue(gameNo);
					res += addIntValue(type);
					res += addLongValue(senderMemberNo);
					// Flag 0 is Base64.DEFAULT, which wraps lines with newlines. The payload can
					// therefore contain line breaks that the Unity side must tolerate.
					res += addStringValue(Base64.encodeToString(data, 0));
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addPacketReceiveListener_onPacketReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addPacketReceiveListener_onPacketReceive", res);
				}
			});
			
			HSPMessage.addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
				@Override
				public void onPushNotificationReceive(Map<String, Object> pushData) {
					String res = "";
					// The count has to precede the pairs in the payload, but it is known only
					// after filtering. So the pairs are built in a separate string and appended
					// after the count. For example, {"a":"x","b":5} sends count 1, then "a", "x".
					int stringCount = 0;
					String stringRes = "";
					// Only string values are forwarded, as key/value pairs
					for (Map.Entry<String, Object> entry : pushData.entrySet()) {
					    String key = entry.getKey();
					    Object value = entry.getValue();
					    // instanceof is already false for null, so null values are dropped along
					    // with non-string values.
					    if (value != null && value instanceof String) {
					    	++stringCount;
					    	stringRes += addStringValue(key);
							stringRes += addStringValue((String)value);
					    }
					}
					res += addIntValue(stringCount);
					res += stringRes;
					unity_android_log("HSP UnityPlugin Android", "hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive", res);
				}
			});
			
			HSPMyProfile.addMyProfileChangeListener(new HSPMyProfile.HSPChangeMyProfileListener() {

				@Override
				public void onMyProfileAllPropertiesChange() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileAllPropertiesChange", res);
				}

				@Override
				public void onMyProfileBirthDateChange(int date) {
					String res = "";
					res += addIntValue(date);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileBirthDateChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileBirthDateChange", res);
				}

				@Override
				public void onMyProfileExposeAgeChange(boolean exposeAge) {
					String res = "";
					res += addBooleanValue(exposeAge);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeAgeChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeAgeChange", res);
				}

				@Override
				public void onMyProfileExposeGenderChange(boolean exposeGender) {
					String res = "";
					res += addBooleanValue(exposeGender);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeGenderChange", res);
				}

				@Override
				public void onMyProfileExposeIdpIDChange() {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeIdpIDChange", res);
				}

				@Override
				public void onMyProfileExposeOnlineChange(boolean exposeOnline) {
					String res = "";
					res += addBooleanValue(exposeOnline);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileExposeOnlineChange", res);
				}

				@Override
				public void onMyProfileGameUserDataChange(String gameUserData) {
					String res = "";
					res += addStringValue(gameUserData);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileGameUserDataChange", res);
				}

				@Override
				public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender) {
					String res = "";
					res += addIntValue(getGenderValue(gender));
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileGenderChange", res);
				}

				@Override
				public void onMyProfileIdpIDChange() {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileIdpIDChange", res);
				}

				@Override
				public void onMyProfileImageChange(Bitmap image) {
					String res = "";
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileImageChange", res);
				}

				@Override
				public void onMyProfileNicknameChange(String nickName) {
					String res = "";
					res += addStringValue(nickName);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileNicknameChange", res);
				}

				@Override
				public void onMyProfilePhoneNoChange(String phoneNo) {
					String res = "";
					res += addStringValue(phoneNo);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfilePhoneNoChange", res);
				}

				@Override
				public void onMyProfileTodayWordsChange(String todayWords) {
					String res = "";
					res += addStringValue(todayWords);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileTodayWordsChange", res);
				}

				@Override
				public void onMyProfileUseAddressBookChange(
						boolean useAddressBook) {
					String res = "";
					res += addBooleanValue(useAddressBook);
					unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_addMyProfileChangeListener_onMyProfileUseAddressBookChange", res);
				}
				
			});
			
			HSPUiLauncher.getInstance().addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {

				@Override
				public void onShow() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onShow : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onShow", res);
				}

				@Override
				public void onHide() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onHide : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onHide", res);
				}

				@Override
				public void onClose() {
					String res = "";
					unity_android_log("HSP UnityPlugin Android", "hsp_uiLauncher_uiEventListener_onClose : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_uiLauncher_uiEventListener_onClose", res);
				}

				// This event is only logged and never reaches Unity.
				@Override
				public void onUserInteraction() {
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onUserInteraction");
				}

				// Rotation is only logged and never reaches Unity.
				@Override
				public void onRotate(int orientation) {
					unity_android_log("HSP UnityPlugin Android", "Not support hsp_uiLauncher_uiEventListener_onRotate.");
				}
				
			});
			
			
		}
		return res;
	}

	/**
	 * Reports only whether service properties are available: 0 if they are, -1 if there is no core
	 * instance or no properties. The properties themselves are not passed to Unity.
	 */
	public static int hsp_core_getServiceProperties() {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_getServiceProperties");
		HSPCore core = HSPCore.getInstance();
		if (core != null) {
			HSPServiceProperties serviceProperties = core.getServiceProperties();
			if (serviceProperties != null) {
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * With no core instance this returns 0 rather than failing, so Unity cannot tell "no instance"
	 * apart from a game number of 0.
	 */
	public static int hsp_core_getGameNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameNo() : 0;
	}
	
	/**
	 * Returns null when there is no core instance.
	 */
	public static String hsp_core_getGameID() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameID() : null;
	}
	
	public static String hsp_core_getGameVersion() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getGameVersion() : null;
	}
	
	public static String hsp_core_getTicket() {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_getTicket");
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getTicket() : null;
	}
	
	/**
	 * Maps the SDK state to the integer code Unity expects: INIT=0, ONLINE=1, OFFLINE=2,
	 * UNAVAILABLE=3. Any other value, including null, also yields 0, the same as INIT.
	 */
	private static int getStateValue(HSPState state) {
		int res = 0;
		if (state == HSPState.HSP_STATE_INIT) {
			res = 0;
		}
		else if (state == HSPState.HSP_STATE_ONLINE) {
			res = 1;
		}
		else if (state == HSPState.HSP_STATE_OFFLINE) {
			res = 2;
		}
		else if (state == HSPState.HSP_STATE_UNAVAILABLE) {
			res = 3;
		}
		return res;
	}
	
	/**
	 * With no core instance this reports 0, which is indistinguishable from INIT.
	 */
	public static int hsp_core_getState() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getStateValue(core.getState()) : 0;
	}
	
	/**
	 * With no core instance this returns 0 instead of a member number.
	 */
	public static long hsp_core_getMemberNo() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getMemberNo() : 0;
	}
	
	private static int getLoginType(HSPCore.HSPLoginType type) {
		int res = 0;
		return res;
	}
	
	public static int hsp_core_getLoginType() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? getLoginType(core.loginType()) : 0;
	}
	
	public static String hsp_core_getOAuthAccessToken() {
		HSPCore core = HSPCore.getInstance();
		return (core != null) ? core.getOAuthAccessToken() : null;
	}
	
	/**
	 * Starts a login. Unity identifies the reply by handlerNum, which is echoed back in the
	 * callback.
	 */
	public static void hsp_core_login(final boolean manualLogin, final int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_core_login");
		final int fHandlerNum = handlerNum;
		HSPCore core = HSPCore.getInstance();
		if (core != null) {
			core.login(UnityPlayer.currentActivity, manualLogin, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult printedResult, boolean isLogin) {
					String res = "";
					// The handler number is written first so Unity can match this reply to the
					// request that started it before reading the rest.
					res += addIntValue(fHandlerNum);
					// The HSPResult is stored in objectMap, and only its number is sent, followed
					// by the login flag.
					int resultNum = getObjectNum();
					objectMap.put(resultNum, printedResult);
					res += addIntValue(resultNum);
					res += addBooleanValue(isLogin);
					unity_android_log("HSP UnityPlugin Android", "hsp_core_login_onLogin : " + res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_core_login_onLogin", res);
				}
				
			});
		}
		else {
			// No callback is sent on this path, so the Unity handler registered under handlerNum
			// is never invoked.
			unity_android_log("HSP UnityPlugin Android", "HSPCore instance is null");
		}
	}
	
}
