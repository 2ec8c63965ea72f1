/*
 * Runs as a task that prepares the transaction for the current payment header. If the gateway
 * returns a reservation, it then asks Toast Store for the payment made against that reservation's
 * prepareSeq. Toast Store's answer goes to finishReservation, which calls back the purchase's
 * result in every branch.
 */
package com.ixrorio.hsp.payment.toaststore.command;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.nhnent.toaststore.sdk.common.base.ApiCallback;
import com.nhnent.toaststore.sdk.common.util.ToastStorePaymentApiRequestor;

import java.util.Map;

/** Toast Store purchase: prepares the transaction, then asks the Toast Store SDK for the payment made for its reservation. */
public class ToastStorePrepareCommand implements Runnable {
	private final Activity mActivity;

	public ToastStorePrepareCommand(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		// Final because the callback below captures it. Both steps record into the same status.
		final ClientStatusData clientStatusData = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
		Map<String, Object> reservation = PaymentUtil.prepareReservation(mActivity, clientStatusData);
		// Null means prepareReservation has already called back the failure.
		if (reservation == null) {
			return;
		}
		ToastStorePaymentApiRequestor requestor = new ToastStorePaymentApiRequestor();
		requestor.setApiCallback(new ApiCallback() {
			@Override
			public void onApiResult(int resultCode, Intent intent) {
				// Any result code other than success counts as unanswered, and finishReservation
				// then reports the intent's "message".
				PaymentUtil.finishReservation(clientStatusData, resultCode == ToastStorePaymentApiRequestor.TOAST_STORE_BILLING_RESULTCODE_SUCCESS, intent);
			}
		});
		requestor.getPaymentSeqByPrepareSeq((String) reservation.get("prepareSeq"));
	}
}
