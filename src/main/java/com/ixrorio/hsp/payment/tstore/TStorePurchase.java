package com.ixrorio.hsp.payment.tstore;

import android.content.Context;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.util.Log;

/** T store purchases. Its SDK is not in this build, so a T store retry target without a receipt stays until it can be looked up. */
public class TStorePurchase {
	private static final String TAG = "TStorePurchase";

	public static void tstoreRestore(Context context, ClientStatusData clientStatusData) {
		Log.d(TAG, "T store SDK not available, retry target kept: " + clientStatusData);
	}
}
