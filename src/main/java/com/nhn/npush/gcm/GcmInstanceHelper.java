/*
 * Keeps the GCM sender id and registration token in one private SharedPreferences file, and
 * fetches, deletes or uses them on AsyncTask worker threads. Fetching and deleting a token both
 * report their outcome the same way: they build a REGISTRATION intent and pass it through
 * BaseIntentService to the intent service class that NPushSettings names, so success and failure
 * reach one handler. getGcmTokenInBackground stores the sender id before it asks InstanceID for a
 * token. Deletion and upstream sends later read that stored id, so a token must be requested
 * before either can address a sender. msgId is shared by every upstream send in the process.
 */
package com.nhn.npush.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.nhn.nni.Logger;
import com.nhn.npush.BaseIntentService;
import com.nhn.npush.NPushSettings;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GcmInstanceHelper {


	/**
	 * Every read and write in this class goes through this one preference file, opened in private
	 * mode.
	 */
	protected static final String PREF_NAME_GCM = "com.nhn.android.gcm";
	protected static final String PREF_TOKEN_GCM = "gcmRegId";
	protected static final String PREF_SENDERID_GCM = "senderId";
	protected static final String UPSTREAM = "@gcm.googleapis.com";
	
	
	/**
	 * Returns null when the key was never written, or was removed by setGcmData with a null value.
	 */
	protected static String getGcmData(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME_GCM, Context.MODE_PRIVATE).getString(key, null);
	}
	
	/**
	 * A null value removes the key instead of storing it. commit() writes synchronously and
	 * returns whether the write succeeded, but every caller here ignores that result.
	 */
	protected static boolean setGcmData(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_GCM, Context.MODE_PRIVATE);
		if(value == null) {
			return pref.edit().remove(key).commit();
		}else {
			return pref.edit().putString(key, value).commit();
		}
		
		
	}
	
	
	public static String getGcmSenderId(Context context) {
		return getGcmData(context, PREF_SENDERID_GCM);
	}
	
	public static String getGcmRegistrationId(Context context) {
		return getGcmData(context, PREF_TOKEN_GCM);
	}
	/**
	 * Hands the intent to whichever intent service class NPushSettings reports for this context.
	 */
	protected static void runIntentService(Context context, Intent intent) {
		BaseIntentService.runIntentInService(context, intent, NPushSettings.getIntentServiceClassName(context));
		
	}
	
	/**
	 * Process-wide counter for upstream message ids; incrementAndGet keeps ids unique across
	 * concurrent tasks.
	 */
	protected static AtomicInteger msgId = new AtomicInteger();
	@Deprecated
	public void upstreamMessage(final Context context, final Bundle data) {
    	new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                JSONObject jsonMsg = new JSONObject();
                
				try {
					// The first send gets "1", then "2", "3" and so on.
					String id = Integer.toString(msgId.incrementAndGet());
	                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					gcm.send(getGcmData(context, PREF_SENDERID_GCM) + UPSTREAM, id, data);
					                
					// The JSON copy only feeds the log line. It is built after the send, so a
					// failed send skips it and the error text is logged instead.
					for(String key : data.keySet()) {
						jsonMsg.put(key, data.getString(key));
					}
					
					msg = jsonMsg.toString();
				} catch (Exception e) {
					msg = "Error : " + e.getMessage();
				}
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	// Runs on the main thread with either the JSON text of the sent bundle or the
            	// error message.
            	Logger.i(msg);
            }
        }.execute(new Void[]{});
		
	}
	
	
	/**
	 * Stores senderId first, so that a later token refresh or deletion reuses it, then requests
	 * the token on a worker thread; the call itself returns at once.
	 */
	public static void getGcmTokenInBackground(final Context context, final String senderId) {

    	new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... param) {
            	
            	try {
            		setGcmData(context, PREF_SENDERID_GCM, senderId);
	                InstanceID instID = InstanceID.getInstance(context);
	                // Blocking network call, which is why it runs in doInBackground. If it throws,
	                // the new sender id is already stored but the stored token is left unchanged.
	                String token = instID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
	                Logger.i("registration succeeded.\nsenderId: " + senderId + "\ntoken: " + token);

		            setGcmData(context, PREF_TOKEN_GCM, token);
		            
	            	// A success carries the token with unregistered=false, the same shape the
	            	// deletion path uses with unregistered=true.
	            	Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
	            	intent.putExtra("registration_id", token);
	            	intent.putExtra("unregistered", false);
	                
	            	runIntentService(context, intent);
	            }catch(Exception e) {
		            // Any exception, whether from the preference write or from getToken, is
		            // reported on the same action with fail=true and the exception message.
		            Logger.e("registration failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage());
	            	Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
	            	intent.putExtra("fail", true);
	            	intent.putExtra("exception", e.getMessage() );
	                
	            	runIntentService(context, intent);	            	
	            }
                return null;
            } 
        }.execute(new Void[]{});
    }

	/**
	 * Deletes the token for the stored sender id on a worker thread, then reports the previous
	 * token to the intent service as unregistered.
	 */
	public static void deleteGcmTokeInBackground(final Context context) {
    	new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
            	String senderId = getGcmData(context, PREF_SENDERID_GCM);
            	
            	try { 
                    
                    // The old token is read before the stored value is overwritten, so the intent
                    // can still name it. The stored token becomes an empty string before
                    // deleteToken runs, and it stays empty even if deletion fails.
                    String oldToken = getGcmData(context, PREF_TOKEN_GCM);
                    setGcmData(context, PREF_TOKEN_GCM, "");
	                InstanceID instID = InstanceID.getInstance(context);
	                instID.deleteToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
	                Logger.i("delete token succeeded.\nsenderId: " + senderId);
	                
	            	Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
	                intent.putExtra("registration_id", oldToken);
	            	intent.putExtra("unregistered", true);
	            	
	            	runIntentService(context, intent);
	            	
	                
	            }catch(Exception e) { 
		            Logger.e("remove token failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage());
		            
	            	Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
	            	intent.putExtra("fail", true);
	            	intent.putExtra("exception", e.getMessage() );
	                
	            	runIntentService(context, intent);
	            }
                return null;
            } 
        }.execute(new Void[]{});
    }
}
