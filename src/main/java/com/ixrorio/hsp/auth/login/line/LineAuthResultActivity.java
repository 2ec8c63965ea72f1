/*
 * Receives the result of a LINE login and closes itself once an outcome arrives. Both onCreate and
 * onNewIntent pass the delivering intent and the activity's two listeners to LineAuthManager, so a
 * result reaches the same handler whether it comes with a fresh launch or with a reused instance.
 * Only a successful login is passed on, to LineLoginService. Cancel and failure just log. Every
 * outcome finishes the activity. Resume, stop and focus changes are also reported to CrashHandler.
 */
package com.ixrorio.hsp.auth.login.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.CrashManager.CrashHandler;

import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LineAuthManager;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.OnProcessingIfKilledProcessListener;

public class LineAuthResultActivity extends Activity{
	
	private static final String TAG = "LineAuthResultActivity";
	
    /**
     * Passed to LineAuthManager beside the login listener; it only logs.
     */
    private final OnProcessingIfKilledProcessListener onProcessingIfKilledProcessListener =
            new OnProcessingIfKilledProcessListener() {
                @Override
                public void onProcessing() {
                	Log.d(TAG, "onProcessing");
                }
            };

	// 로그인 결과를 처리하는 LoginListener.
    private final LoginListener loginListener = new LoginListener() {

		@Override
		public void onSuccess(final LineAuth response) {
			Log.i(TAG, "onSuccess: " + response);
			// Only this callback hands the login result on; onCancel and onFail log and finish
			// without passing anything.
			LineLoginService.setLineAuthToOAuthData(response);
			finish();
		}

		@Override
		public void onCancel() {
			Log.e(TAG, "onCancel");
			finish();
		}

		@Override
		public void onFail(final AuthException exception) {
			Log.e(TAG, "onFail");
			finish();
		}
    };

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LineAuthManager.setOrExecuteLoginListenerIfKilledProcess(getIntent(),
				loginListener, onProcessingIfKilledProcessListener);
		Log.d(TAG, "onCreate");
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Uses the new intent rather than getIntent(), because a reused instance still returns the
    	// intent it was first started with.
    	LineAuthManager.setOrExecuteLoginListenerIfKilledProcess(intent,
				loginListener, onProcessingIfKilledProcessListener);
    	Log.d(TAG, "onNewIntent");
    }
    
    @Override
	protected void onResume() {
		CrashHandler.sendEventOnResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		CrashHandler.sendEventOnStop();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		CrashHandler.sendEventOnFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
}
