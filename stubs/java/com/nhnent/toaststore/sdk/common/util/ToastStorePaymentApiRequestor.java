/*
 * Stand-in for the Toast Store SDK, a store's billing service that cannot be had here. It looks up
 * the payment made for a reservation in its ledger, which is empty: every reservation answers
 * "null" (no payment, unpaid). Only a test may put a payment into the ledger. Answers come on the
 * UI thread, as the SDK's do.
 */
package com.nhnent.toaststore.sdk.common.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nhnent.toaststore.sdk.common.base.ApiCallback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToastStorePaymentApiRequestor {
	public static final int TOAST_STORE_BILLING_RESULTCODE_SUCCESS = 0;
	public static final int TOAST_STORE_BILLING_RESULTCODE_ERROR = 1;

	/** Payment number by reservation number, of the payments the store took. */
	public static final Map<String, String> payments = new ConcurrentHashMap<String, String>();

	private ApiCallback apiCallback;

	public void setApiCallback(ApiCallback apiCallback) {
		this.apiCallback = apiCallback;
	}

	public void getPaymentSeqByPrepareSeq(String prepareSeq) {
		final Intent intent = new Intent();
		final int code;
		if (prepareSeq == null) {
			code = TOAST_STORE_BILLING_RESULTCODE_ERROR;
			intent.putExtra("message", URLEncoder.encode("no reservation", StandardCharsets.UTF_8));
		} else {
			code = TOAST_STORE_BILLING_RESULTCODE_SUCCESS;
			intent.putExtra("paymentSeq", String.valueOf(payments.get(prepareSeq)));
		}
		new Handler(Looper.getMainLooper()).post(() -> apiCallback.onApiResult(code, intent));
	}
}
