/*
 * Runs as a task that prepares the transaction for the current payment header. If the gateway
 * returns a reservation, it then asks PlayCo for the payment made against that reservation's
 * iapKey and prepareSeq. PlayCo's answer goes to finishReservation, which calls back the
 * purchase's result in every branch.
 */
package com.ixrorio.hsp.payment.playco.command;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.nhnent.playco.sdk.common.base.ApiCallback;
import com.nhnent.playco.sdk.common.util.PlaycoPaymentApiRequestor;

import java.util.Map;

/** PlayCo purchase: prepares the transaction, then asks the PlayCo SDK for the payment made for its reservation. */
public class PlayCoPrepareCommand implements Runnable {
	private final Activity mActivity;

	public PlayCoPrepareCommand(Activity activity) {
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
		PlaycoPaymentApiRequestor requestor = new PlaycoPaymentApiRequestor();
		requestor.setApiCallback(new ApiCallback() {
			public void onApiResult(int resultCode, Intent data) {
				// Any result code other than success counts as unanswered, and finishReservation
				// then reports the intent's "message".
				PaymentUtil.finishReservation(clientStatusData, resultCode == PlaycoPaymentApiRequestor.PLAYCO_BILLING_RESULTCODE_SUCCESS, data);
			}
		});
		requestor.getPaymentSeqByPrepareSeq(mActivity, (String) reservation.get("iapKey"), (String) reservation.get("prepareSeq"));
	}
}
