package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeAgeCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeGenderCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeIdpIDCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeOnlineCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToUseAddressbookCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportGameUserDataCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportIdpIDCB;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * Unity-facing wrappers for the HSP profile, my-profile and payment calls, which
 * store results in a shared object map and report them back to Unity.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {
	/**
	 * Unity GameObject that every callback below is sent to with UnitySendMessage; it must be set
	 * before any async call completes, or the messages go to an empty object name.
	 */
	static String _cbGameObject = "";	
	
    /**
     * Handle table shared with Unity: C# holds only these integer keys, and every lookup here
     * checks the type, so a stale or wrong-kind key is silently ignored. Entries are only ever
     * added in this file, never removed.
     */
    static Map<Integer,Object> objectMap = new HashMap<Integer,Object>();

// HSP MyProfile Start
    public static void hsp_myProfile_reportIdpID(final int myProfileNum, int idpCode, String id, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportIdpID");
        final int fHandlerNum = handlerNum;
        // An unknown key or a key for a non-HSPMyProfile object makes the whole call a no-op, and
        // the handler on the Unity side is never called back.
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            // Any idpCode other than 0 or 1 falls back to ME2DAY rather than failing.
            HSPIDPCode idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            if (idpCode == 0) {
            	idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            } else if (idpCode == 1) {
            	idpCodeType = HSPIDPCode.HSP_IDP_TWITTER;
            }
            
            myProfile.reportIdpID(idpCodeType, id, new HSPReportIdpIDCB()
            {
				@Override
				public void onReport(HSPResult result) {

		            // Callback payload is the caller's handler number followed by a fresh key for
		            // the HSPResult, built with addIntValue, so Unity can match the reply to its
		            // request and then query the result by key.
		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            // The result must be stored before the message is sent, so that Unity can look
		            // it up as soon as it receives the key.
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportIdpID_onReport : "+res);
					// The method name is the string Unity dispatches on, so renaming it breaks the
					// C# receiver.
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_reportIdpID_onReport", res);
				}
            });
        }
    }
    
    /**
     * Same pattern as reportIdpID: look up the profile by key, then reply asynchronously with the
     * handler number and a result key.
     */
    public static void hsp_myProfile_reportGameUserData(int myProfileNum, String gameUserData, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGameUserData");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.reportGameUserData(gameUserData, new HSPReportGameUserDataCB()
            {
				@Override
				public void onReport(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGameUserData_onReport : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_reportGameUserData_onReport", res);  
				}
            });
        }
    }
    
    public static void hsp_myProfile_confirmToExposeOnline(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeOnline");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeOnline(confirm, new HSPConfirmToExposeOnlineCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeOnline_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeOnline_onConfirm", res);  
				}
            });
        }	
    }
    
    public static void hsp_myProfile_confirmToExposeAge(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeAge");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeAge(confirm, new HSPConfirmToExposeAgeCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeAge_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeAge_onConfirm", res);  
				}
            });
        }
    }
    
    public static void hsp_myProfile_confirmToExposeGender(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeGender");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToExposeGender(confirm, new HSPConfirmToExposeGenderCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeGender_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeGender_onConfirm", res);  
				}
            });
        }
    }
    
    /**
     * As in reportIdpID, idpCode 1 selects TWITTER and every other value selects ME2DAY.
     */
    public static void hsp_myProfile_confirmToExposeIdpID(int myProfileNum, int idpCode, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeIdpID");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;

            HSPIDPCode idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            if (idpCode == 0) {
            	idpCodeType = HSPIDPCode.HSP_IDP_ME2DAY;
            } else if (idpCode == 1) {
            	idpCodeType = HSPIDPCode.HSP_IDP_TWITTER;
            }
            
            myProfile.confirmToExposeIdpID(idpCodeType, confirm, new HSPConfirmToExposeIdpIDCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToExposeIdpID_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToExposeIdpID_onConfirm", res);  
				}
            });
        }
    }
    
    public static void hsp_myProfile_confirmToUseAddressbook(int myProfileNum, boolean confirm, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToUseAddressbook");
        final int fHandlerNum = handlerNum;
        Object obj = objectMap.get(myProfileNum);
        if ( (obj != null) && (obj instanceof HSPMyProfile) ) {
            HSPMyProfile myProfile = (HSPMyProfile)obj;
            
            myProfile.confirmToUseAddressbook(confirm, new HSPConfirmToUseAddressbookCB()
            {
				@Override
				public void onConfirm(HSPResult result) {

		            String res = "";
		            res += addIntValue(fHandlerNum);
		            int resultNum = getObjectNum();
		            objectMap.put(resultNum, result);
		            res += addIntValue(resultNum);
		            
		            unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_confirmToUseAddressbook_onConfirm : "+res);
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_myProfile_confirmToUseAddressbook_onConfirm", res);  
				}
            });
        }	
    }
// HSP MyProfile End
    
    
// HSP Profile Start
    public static String hsp_profile_toString(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_toString");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.toString(); 
        }
        return result;
    }
    
    public static long hsp_profile_getMemberNo(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getMemberNo");
        long result = 0;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getMemberNo();
        }
        return result;
    }
    
    public static String hsp_profile_getNickname(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getNickname");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getNickname(); 
        }
        return result;
    }
    
    public static boolean hsp_profile_isValid(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_isValid");
        boolean result = false;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.isValid();
        }
        return result;
    }
    
    public static boolean hsp_profile_isOnlineExposed(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_isOnlineExposed");
        boolean result = false;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.isOnlineExposed();
        }
        return result;
    }
    
    public static String hsp_profile_getLastLoginDate(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getLastLoginDate");
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            Date date = profile.getLastLoginDate(); 
            if (date != null) {
				// Format example: 2:05:09 PM on March 4 of some year gives yyyy0304140509, a
				// 14-digit local-time string. The formatter is created per call, so no
				// SimpleDateFormat instance is shared between threads.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				return dateFormat.format(date);
            }
        }
        // Both a missing profile and a null date give "".
        return "";
    }
    
    public static int hsp_profile_getRecentPlayedGameNo(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getRecentPlayedGameNo");
        int result = 0;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getRecentPlayedGameNo(); 
        }
        return result;
    }
    
    public static int hsp_profile_getDetailedProfile(int profileNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getDetailedProfile");
        // -1 means "no such profile"; otherwise the return value is a new key for the detailed
        // profile. A new key is allocated on every call, even for the same profile.
        int result = -1;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            HSPDetailedProfile retObj = profile.getDetailedProfile();
            result = getObjectNum();
            // This also stores a null detailed profile if the SDK returns one, and later lookups
            // will then treat that key as missing.
            objectMap.put(result, retObj);
        }
        return result;
    }
    
    public static String hsp_profile_getProfileImageURL(int profileNum, boolean isThumbnail) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getProfileImageURL");
        String result = null;
        Object obj = objectMap.get(profileNum);
        if ( (obj != null) && (obj instanceof HSPProfile) ) {
            HSPProfile profile = (HSPProfile)obj;
            result = profile.getProfileImageURL(isThumbnail);
        }
        return result;
    }
    
    /**
     * Static lookup by member number, which needs no stored profile key.
     */
    public static String hsp_profile_getProfileImageURL2(long memberNo, boolean isThumbnail) {
        unity_android_log("HSP UnityPlugin Android", "hsp_profile_getProfileImageURL2");
        return HSPProfile.getProfileImageURL(memberNo, isThumbnail);
    }
// HSP Profile End

}
