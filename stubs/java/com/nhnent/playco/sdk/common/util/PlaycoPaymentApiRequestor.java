/*
 * Stand-in for the PlayCo payment SDK, a store's billing service that cannot be had here. It looks
 * up the payment made for a reservation in its ledger, which is empty: every reservation answers
 * "null" (no payment, unpaid). Only a test may put a payment into the ledger. Answers come on the
 * UI thread, as the SDK's do.
 */
package com.nhnent.playco.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nhnent.playco.sdk.common.base.ApiCallback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlaycoPaymentApiRequestor {
	public static final int PLAYCO_BILLING_RESULTCODE_SUCCESS = 0;
	public static final int PLAYCO_BILLING_RESULTCODE_ERROR = 1;

	/** Payment number by reservation number, of the payments the store took. */
	public static final Map<String, String> payments = new ConcurrentHashMap<String, String>();

	private ApiCallback apiCallback;

	public void setApiCallback(ApiCallback apiCallback) {
		this.apiCallback = apiCallback;
	}

	public void getPaymentSeqByPrepareSeq(Context context, String iapKey, String prepareSeq) {
		final Intent data = new Intent();
		final int code;
		if (iapKey == null || prepareSeq == null) {
			code = PLAYCO_BILLING_RESULTCODE_ERROR;
			data.putExtra("message", URLEncoder.encode("no reservation: " + iapKey + "/" + prepareSeq, StandardCharsets.UTF_8));
		} else {
			code = PLAYCO_BILLING_RESULTCODE_SUCCESS;
			data.putExtra("paymentSeq", String.valueOf(payments.get(prepareSeq)));
		}
		new Handler(Looper.getMainLooper()).post(() -> apiCallback.onApiResult(code, data));
	}
}
