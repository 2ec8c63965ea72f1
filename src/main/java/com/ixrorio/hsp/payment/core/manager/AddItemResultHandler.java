/*
 * Fills a caller-owned HSPPaymentResult from an addItem response and wakes a thread waiting on
 * ServerRequestManager.lock. On success the fields come from the decoded response. On failure they
 * fall back to the request's PaymentHeader, with a localized message chosen by the error code.
 */
package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.response.AnsPaymentAddItemByMashup;

final class AddItemResultHandler implements HSPUiResHandler {
	final HSPPaymentResult paymentResult;
	final PaymentHeader paymentHeader;
	
	AddItemResultHandler(HSPPaymentResult paymentResult, PaymentHeader paymentHeader) {
		this.paymentResult = paymentResult;
		this.paymentHeader = paymentHeader;
	}

	@Override
	public void onReceive(Object res, HSPResult result, byte[] data) {
		// notify requires owning the monitor, so all result writes and the wake-up happen inside
		// this block on the same lock.
		synchronized (ServerRequestManager.lock) {
			if (result.isSuccess()) {
				AnsPaymentAddItemByMashup response = new AnsPaymentAddItemByMashup();
				MashupMessageUtil.load(response, data);
				
				paymentResult.setCode(response.header.status);
				paymentResult.setPaymentStatus(response.paymentResult.paymentStatus);
				paymentResult.setTxId(response.paymentResult.txId);
				paymentResult.setProductId(response.paymentResult.productId);
				paymentResult.setMessage(response.paymentResult.message);
				paymentResult.setJsonInfos(response.paymentResult.jsonInfos);
				paymentResult.setReturnUrl(response.paymentResult.returnUrl);
			} else {
				paymentResult.setCode(result.getCode());
				paymentResult.setPaymentStatus(paymentHeader.getStatus());
				paymentResult.setTxId(paymentHeader.getTxId());
				paymentResult.setProductId(paymentHeader.getProductId());
				// Code 4098 selects the network-timeout string; every other failure gets the
				// generic exception string.
				if (result.getCode() == 4098) {
					paymentResult.setMessage(ResourceUtil.getString("hsp.payment.err.msg.network.timeout"));
				} else {
					paymentResult.setMessage(ResourceUtil.getString("hsp.payment.err.msg.exception"));
				}
			}
			Log.d("ServerRequestManager", "requestAddItem HSPPaymentResult: "+paymentResult);
			ServerRequestManager.lock.notify();
		}
	}
}
