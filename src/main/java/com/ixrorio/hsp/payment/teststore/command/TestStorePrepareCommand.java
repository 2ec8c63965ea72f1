/*
 * Runs the prepare step for the current payment: it asks the server for a transaction, and on
 * success writes the returned txId into the header, records CL200_PREPARE_PURCHASE as successful
 * and hands control to TestStore.purchase. A timeout, a zero txId, an agreement-required code or
 * any other error code instead ends with a purchase callback at CL200_PREPARE_PURCHASE. The
 * agreement codes also open the returned URL in a web view. Unlike the add-item command it leaves
 * the current header set.
 */
package com.ixrorio.hsp.payment.teststore.command;

import android.app.Activity;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.teststore.TestStore;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class TestStorePrepareCommand implements Runnable{

	/**
	 * Used for the application context when recording status and passed on to TestStore.purchase.
	 */
	private final Activity mActivity;

	private final String TAG = "TestStorePrepareTask";

	public TestStorePrepareCommand(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusData = new ClientStatusData(header);

		try {

			// 1. prepare
			HSPPaymentResult result = ServerRequestManager.requestPrepare(header, "");

			// Same mapping as the add-item step: 528389 is reported as 528384 with NO_RESPONSE and
			// the timeout text.
			if (result.getCode() == 528389 ) {
				clientStatusData.setDetailMessage("payment server requestPrepare timeout.");

				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, 
						ClientStatusCode.NO_RESPONSE, 528384, clientStatusData.getDetailMessage(), 
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);

				return;
			} else if (result.getCode() == 0) {
				long txId = result.getTxId();

				// A zero code with txId 0 still counts as failure, reported as RESPONSE_FAIL with
				// 524289, and no purchase is started.
				if (txId == 0) {	
					// txId 가 zero.
					clientStatusData.setDetailMessage("prepareResponse txId is zero.");

					PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, 
							ClientStatusCode.RESPONSE_FAIL, 524289, clientStatusData.getDetailMessage(), 
							ResourceUtil.getString("hsp.payment.err.msg.exception"), null);

					return;
				} else {
					// 트랜젝션 아이디 세팅
					header.setTxId(txId);

					// From here on the header object read at the start carries the new txId.
					Log.d(TAG, "Prepare success txId:" + txId);

					// Re-attaches the updated header so the status recorded next is built from the
					// header holding the txId.
					clientStatusData.setHeader(header);
					clientStatusData.setDetailMessage("requestPrepare success");
					// Success at this stage is only recorded; no purchase callback is fired for
					// it.
					PaymentUtil.updateClientStatus(mActivity.getApplicationContext(), clientStatusData, 
							ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.SUCCESS);
				}

				// Reached only with a non-zero txId, since the zero case returned above.
				TestStore.purchase(mActivity);

			} else if (result.getCode() == 655618
					|| result.getCode() == 655619) {

				// Codes 655618 and 655619 are handled alike: the callback fires with DISAGREEMENT
				// and the raw code before the returned URL is shown.
				String needsPaymentAgreementUrl = result.getReturnUrl();

				clientStatusData.setDetailMessage("Needs Payment Agreement");

				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, 
						ClientStatusCode.DISAGREEMENT, result.getCode(), clientStatusData.getDetailMessage(), null, null);

				PaymentUtil.showWebView(needsPaymentAgreementUrl);


			} else { 
				// For any other code the server message serves as both detail and user-facing
				// text, and the code is passed through unchanged.
				String errorMsg = result.getMessage();
				Log.d(TAG, "result:" + errorMsg);
				clientStatusData.setDetailMessage(errorMsg);

				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE,
						ClientStatusCode.RESPONSE_FAIL, result.getCode(), errorMsg, errorMsg, null);
			}

		} catch (Exception e) {
			// Exceptions, including those thrown by TestStore.purchase, are reported as 528387
			// with LIBRARY_EXCEPTION.
			clientStatusData.setDetailMessage("TestStorePrepareTask exception");
			PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, 
					ClientStatusCode.LIBRARY_EXCEPTION, 528387, clientStatusData.getDetailMessage(), 
					ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
		} 
	}

}
