package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge between Unity scripts and the HSP SDK. Each async call takes a handlerNum chosen
 * on the Unity side and echoes it back first in the reply string, so the C# code can match a reply
 * to its request.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call from this class.
	 * Callbacks go to this name as it is when they fire, not when the request was made.
	 */
	static String _cbGameObject = "";

	/**
	 * Handle table shared with Unity: Java objects from HSP callbacks are stored here under an int
	 * from getObjectNum, and only that int crosses to C#. Entries are added and never removed
	 * here, so every callback grows the map.
	 */
	static Map<Integer, Object> objectMap= new HashMap<Integer, Object>();


	/**
	 * HSPMyProfile myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_toString(int myProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_toString");
		
		Object obj = objectMap.get(myProfileNum);
		// Returns null both for an unknown number and for a handle that points to a non-profile
		// object, such as a stored HSPResult.
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.toString();
		}
		return null;
	}

	/**
	 * HSPObject myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_getIxrorioID(int myProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_getIxrorioID");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.getIxrorioID();
		}
		return null;
	}

	/**
	 * HSPObject myProfile (int)
	 * return boolean
	 */
	public static boolean hsp_myProfile_useAddressBook(int myProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_useAddressBook");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.useAddressBook();
		}
		// An unknown handle reads as false, which looks the same as a profile that does not use
		// the address book.
		return false;
	}

	/**
	 * HSPObject myProfile (int)
	 * return String
	 */
	public static String hsp_myProfile_getPhoneNo(int myProfileNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_getPhoneNo");
		
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			return myProfile.getPhoneNo();
		}
		return null;
	}

	public static void hsp_myProfile_loadMyProfile(final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_loadMyProfile");
		
		final int fHandlerNum = handlerNum;
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
            	String res = "";
            	res += addIntValue(fHandlerNum);
            	
            	// The profile is stored even when loading failed, so Unity may get a handle to a
            	// null entry; the profile getters then answer null or false for it.
            	int myProfileNum = getObjectNum();
                objectMap.put(myProfileNum, myProfile);
                res += addIntValue(myProfileNum);

            	int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_loadMyProfile_onMyProfileLoad : "+res);
                UnityPlayer.UnitySendMessage(
                		_cbGameObject,
                		"hsp_myProfile_loadMyProfile_onMyProfileLoad",
                		res);
            }
        });
	}

	public static void hsp_myProfile_reportNickname(int myProfileNum, String nickname, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportNickname");
		
		final int fHandlerNum = handlerNum;
		// When the number does not map to an HSPMyProfile, the request is skipped and Unity never
		// gets a callback for this handler; the same holds for every profile report method below.
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			
			myProfile.reportNickname(nickname, new HSPMyProfile.HSPReportNicknameCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportNickname_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportNickname_onReport",
	                		res);
	            }
	        });
		}
	}

	public static void hsp_myProfile_reportTodayWords(int myProfileNum, String todayWords, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportTodayWords");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			
			myProfile.reportTodayWords(todayWords, new HSPMyProfile.HSPReportTodayWordsCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportTodayWords_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportTodayWords_onReport",
	                		res);
	            }
	        });
		}
	}
	
	public static void hsp_myProfile_uploadProfileImage(int myProfileNum, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage");
		
		final int fHandlerNum = handlerNum;
		final int fMyProfileNum = myProfileNum;
		// 갤러리에서 사진을 선택 받는다.
		HSPUtil.getSelectedImageFromGallery(new HSPUtil.HSPGetImageCB(){
			@Override
			public void onImageSelected(Bitmap bitmap){
				// 선택한 사진이 없거나 이미지 얻어오는 데 실패하는 경우 null 이 넘어옴.
				if(bitmap == null){
					String res = "";
		        	res += addIntValue(fHandlerNum);
		        	// A missing or unreadable image is reported as -1 in the second slot, the same
		        	// value that an upload returning code 0 produces, so Unity cannot tell the two
		        	// apart from this value alone.
		        	res += addIntValue(-1);// 에러인 경우.. 값이 없음
		        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : "+res);
		        	UnityPlayer.UnitySendMessage(
		            		_cbGameObject,
		            		"hsp_myProfile_uploadProfileImage_onUpload",
		            		res);
					return ;
				}
				
				// The profile is looked up only after the gallery returns, so it must still be in
				// objectMap at that point. If it is not, no message is ever sent for this handler.
				Object obj = objectMap.get(fMyProfileNum);
				if(obj != null && obj instanceof HSPMyProfile){
					HSPMyProfile myProfile = (HSPMyProfile)obj;
					// 선택한 이미지를 업로드 한다.
					myProfile.uploadProfileImage(bitmap, new HSPMyProfile.HSPUploadImageCB(){
			            @Override
			            public void onUpload(HSPResult result){
			            	String res = "";
				        	res += addIntValue(fHandlerNum);
				        	// Upload results are not stored in objectMap; the raw result code is
				        	// mapped to a small negative status instead: 0 becomes -1, 61447
				        	// becomes -2 and 61448 becomes -3. Any other code appends nothing, so
				        	// Unity then receives only the handler number.
				        	int result_number = (result.getResultCode());
				        	switch(result_number){
				        	case 0:
				        		res += addIntValue(-1);
				        		break;
				        	case 61447:
				        		res += addIntValue(-2);
				        		break;
				        	case 61448:
				        		res += addIntValue(-3);
				        		break;			        				        		
				        	}
				        	
				        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : "+res);
				        	UnityPlayer.UnitySendMessage(
				            		_cbGameObject,
				            		"hsp_myProfile_uploadProfileImage_onUpload",
				            		res);
			            }
					});        
				}
			}
		});
	}
	
	public static void hsp_myProfile_deleteProfileImage(int myProfileNum, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_deleteProfileImage");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
	        myProfile.deleteProfileImage(new HSPMyProfile.HSPDeleteProfileImageCB(){        	
	            @Override
	            public void onDelete(HSPResult result){
	            	String res = "";
		        	res += addIntValue(fHandlerNum);
		        	
		        	int resultNum = getObjectNum();
				    objectMap.put(resultNum, result);
				    res += addIntValue(resultNum);

		        	unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_deleteProfileImage_onDelete : "+res);
		        	UnityPlayer.UnitySendMessage(
		            		_cbGameObject,
		            		"hsp_myProfile_deleteProfileImage_onDelete",
		            		res);
	            }
	        });
		}
	}

	public static void hsp_myProfile_requestCertificationNo(int myProfileNum, String phoneNo, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_requestCertificationNo_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	/**
	 * The email argument is not passed on; this overload sends the same request as the one above
	 * and reports under the same callback name.
	 */
	public static void hsp_myProfile_requestCertificationNo(int myProfileNum, String phoneNo, String email, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_requestCertificationNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_requestCertificationNo_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	public static void hsp_myProfile_reportPhoneNo(int myProfileNum, int certificationNo, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportPhoneNo");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;
			myProfile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportPhoneNo_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportPhoneNo_onReport", 
	                		res);
	            }
	        });
		}
	}
	
	public static void hsp_myProfile_reportBirthDate(int myProfileNum, int year, int month, int day, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportBirthDate");
		
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

	        // year, month and day are passed through unchecked.
	        myProfile.reportBirthDate(year, month, day, new HSPMyProfile.HSPReportBirthDateCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportBirthDate_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportBirthDate_onReport", 
	                		res);
	            }
	        });
	        
		}
	}

	public static void hsp_myProfile_reportGender(int myProfileNum, int gender, final int handlerNum){
		unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGender");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(myProfileNum);
		if(obj != null && obj instanceof HSPMyProfile){
			HSPMyProfile myProfile = (HSPMyProfile)obj;

			// Unity encodes gender as 1 for male and 2 for female. Any other value, including 0,
			// is reported as unknown.
			HSPDetailedProfile.HSPGender genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_UNKNOWN;
			if(gender == 1){
				genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_MALE;
			}else if(gender == 2){
				genderType = HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE;
			}
			
	        myProfile.reportGender(genderType, new HSPMyProfile.HSPReportGenderCB() {
	            @Override
	            public void onReport(HSPResult result) {
	            	String res = "";
	            	res += addIntValue(fHandlerNum);
	            	
	            	int resultNum = getObjectNum();
	                objectMap.put(resultNum, result);
	                res += addIntValue(resultNum);

	                unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_reportGender_onReport : "+res);
	                UnityPlayer.UnitySendMessage(
	                		_cbGameObject,
	                		"hsp_myProfile_reportGender_onReport", 
	                		res);
	            }
	        });
		}
	}
	
}
