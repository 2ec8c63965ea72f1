/*
 * Responds to a token refresh by requesting a new token in the background for the sender id
 * GcmInstanceHelper stored.
 */
package com.nhn.npush.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.nhn.nni.Logger;

public class GcmInstanceIDService extends InstanceIDListenerService{
	@Override
	public void onTokenRefresh() {
    	Logger.d("GCM TokenRefresh");
    	
		String senderId = GcmInstanceHelper.getGcmData(this, GcmInstanceHelper.PREF_SENDERID_GCM);
		GcmInstanceHelper.getGcmTokenInBackground(this, senderId);
		
	}
}
