/*
 * Listens for incoming SMS broadcasts, pulls an authentication code out of a message from one of
 * two fixed sender numbers, and passes it to the GetPaycoSmsAuthInfoHandler given at construction.
 * The activity and handler sit in static fields, so each new instance replaces them for every
 * instance. After the first matching message the receiver unregisters itself from the stored
 * activity, so it delivers at most one code per registration.
 */
package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.ixrorio.hsp.webclient.hsp.GetPaycoSmsAuthInfoHandler;

/**
 * 
 * SMS 받는 Receiver
 *
 */
public final class HSPSmsReceiver extends BroadcastReceiver{
	
	private static final String TAG = "HSPResultUtil";
	
	final SmsManager sms = SmsManager.getDefault();
	private static Activity mActivity = null;

	public HSPSmsReceiver(Activity activity, GetPaycoSmsAuthInfoHandler handler)
	{
		mActivity = activity;
		mPaycoSmsAuthInfoHandler = handler;
	}
	
	// 인증 코드 앞뒤 구분자
	private static final String smsPrefix = "[ ";
	private static final String smsPostfix = " ]";
	
	private static final String cscenter_phonenumber = "15880000";
	
	private static GetPaycoSmsAuthInfoHandler mPaycoSmsAuthInfoHandler = null;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		boolean handled = false;
		android.util.Log.i(TAG, "SmsReceiver onReceive");
		
		if(bundle != null) {
			try {
				// The "pdus" extra holds one raw PDU per part of the SMS. If it is absent, the
				// NullPointerException is caught below and handled stays false.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				
				for( int i=0; i < pdusObj.length; i++ ) {
					SmsMessage currentMessage = SmsMessage.createFromPdu( (byte[]) pdusObj[i] );
					String senderNum = currentMessage.getDisplayOriginatingAddress();
				        String message = currentMessage.getDisplayMessageBody();
					android.util.Log.i(TAG, "senderNum: "+ senderNum);

					// Only messages from these two senders are parsed. Parts from any other sender
					// are skipped and the loop goes on.
					if( senderNum.equals( HSPSmsReceiver.cscenter_phonenumber) || senderNum.equals( "01000000000") )
					{
						message = message.replace("[PAYCO]", "");  // 앞에 붙는 [PAYCO] 제거
						
						int smsPrefixIndex = message.indexOf(smsPrefix);
						int smsPostfixIndex = message.indexOf(smsPostfix);
						
						// For example "Code [ 123456 ]" has the prefix at index 5, so the code
						// starts at 7 and ends at the " ]" found at 13, giving "123456". If a
						// delimiter is missing, indexOf gives -1 and substring throws, which is
						// caught below, so nothing is sent and the receiver stays registered.
						String authCode = message.substring( smsPrefixIndex + smsPrefix.length(), smsPostfixIndex);
						authCode = authCode.trim();  // 공백제거
					
						if( mPaycoSmsAuthInfoHandler != null )
							mPaycoSmsAuthInfoHandler.sendResultToWeb(authCode);
						
						handled = true;
						// Only the first matching part is used.
						break;
					}

				}				
			} catch(Exception e) {
				android.util.Log.e(TAG,"Exception smsReceiver" +e);
			}
			
		}
		
		// Unregistering only after a handled code keeps the receiver alive across messages from
		// other senders.
		if( handled ) {
			mActivity.unregisterReceiver(this);
			android.util.Log.i(TAG,"unregisterReceiver.");
		}
	}
	
}
