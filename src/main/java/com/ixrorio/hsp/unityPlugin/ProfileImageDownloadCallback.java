/*
 * Takes the result of a profile image download and, on success, uploads that bitmap as the image
 * of the HSPMyProfile stored in the shared HSPUnityPluginActivity.objectMap under myProfileNum.
 * Both outcomes reach Unity through UnitySendMessage on the same
 * "hsp_myProfile_uploadProfileImage_onUpload" method. The message holds the handler number and
 * then the number under which the HSPResult was put into objectMap, so the Unity side can look the
 * result up. A failed download is reported with the download's own result, and no upload is tried.
 */
package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.unity3d.player.UnityPlayer;

class ProfileImageDownloadCallback implements HSPUtil.HSPDownloadImageCB {
	
	/**
	 * Sent back as the first value of every message to Unity from this callback.
	 */
	private final int handlerNum;
	/**
	 * Key into objectMap for the profile that receives the uploaded image.
	 */
	private final int myProfileNum;
	
	ProfileImageDownloadCallback(int myProfileNum, int handlerNum) {
		this.myProfileNum = myProfileNum;
		this.handlerNum = handlerNum;
	}
	
	@Override
	public void onImageDownload(Bitmap image, HSPResult result) {
		if (result.isSuccess()) {
			
			Object obj = HSPUnityPluginActivity.objectMap.get(this.myProfileNum);
			
			// A missing entry or one of another type ends the call here, so Unity gets no message
			// for this handler.
			if (obj==null){
				return;
			}
			
			if ( (obj instanceof HSPMyProfile) == false){
				return;
			}

			HSPMyProfile myProfile = (HSPMyProfile)obj;
			
			// On this path the upload's result, not the download's, is what gets sent to Unity
			// once the upload finishes.
			myProfile.uploadProfileImage(image, new HSPMyProfile.HSPUploadProfileImageCB() {
				
				@Override
				public void onUpload(HSPResult result) {
					String res = "";
					res+=HSPUnityPluginActivity.addIntValue(handlerNum);
					int resultNum = HSPUnityPluginActivity.getObjectNum();
					// The result object is kept in the shared map under a fresh number so Unity
					// can refer to it later.
					HSPUnityPluginActivity.objectMap.put( resultNum, result);
					res+=HSPUnityPluginActivity.addIntValue(resultNum);
					
					HSPUnityPluginActivity.unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : " + res);
					UnityPlayer.UnitySendMessage(HSPUnityPluginActivity._cbGameObject, "hsp_myProfile_uploadProfileImage_onUpload", res);
				}
			});

		}
		else {
			
			// The failure path uses the same message name as the upload path, so Unity handles
			// both through one receiver.
			String res = "";
			res+=HSPUnityPluginActivity.addIntValue(handlerNum);
			int resultNum = HSPUnityPluginActivity.getObjectNum();
			HSPUnityPluginActivity.objectMap.put( resultNum, result);
			res+=HSPUnityPluginActivity.addIntValue(resultNum);
			
			HSPUnityPluginActivity.unity_android_log("HSP UnityPlugin Android", "hsp_myProfile_uploadProfileImage_onUpload : " + res);
			
			UnityPlayer.UnitySendMessage(HSPUnityPluginActivity._cbGameObject, "hsp_myProfile_uploadProfileImage_onUpload", res);
		}
		
	}
	
}
