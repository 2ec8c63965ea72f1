/*
 * Builds what the payment gateway needs to give the item for a Google Play purchase and sends it.
 * The header comes from the purchase and the logged-in member and game, the data is an empty JSON
 * object, and the receipt carries the purchase's original JSON and its signature. One shared
 * instance holds the billing helper.
 */
package com.ixrorio.hsp.payment.googleplay.v3;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.service.IabHelper;

import java.util.HashMap;
import java.util.Map;

/** Google Play purchases that the in-app billing helper finds on restore; a purchase's developer payload is its transaction id. */
public class GooglePlayPurchase {
	private static GooglePlayPurchase instance;
	private final IabHelper iabHelper = new IabHelper();

	/**
	 * Synchronized so that two first calls made at once still create a single instance.
	 */
	public static synchronized GooglePlayPurchase getInstance() {
		if (instance == null) {
			instance = new GooglePlayPurchase();
		}
		return instance;
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}

	public PaymentHeader getPaymentHeader(Purchase purchase) {
		PaymentHeader header = new PaymentHeader();
		// The developer payload must parse as a decimal long. A payload that is null or not
		// numeric throws NumberFormatException here.
		header.setTxId(Long.parseLong(purchase.getDeveloperPayload()));
		header.setMemberNo(HSPCore.getInstance().getMemberNo());
		// The receiver is the buyer, so the item goes to the member who paid.
		header.setReceiverMemberNo(HSPCore.getInstance().getMemberNo());
		header.setGameNo(HSPCore.getInstance().getGameNo());
		header.setProductId(purchase.getSku());
		header.setStoreId(StoreId.GOOGLE_CHECKOUT.getValue());
		return header;
	}

	public String getData() {
		return PaymentUtil.makeJSONString(new HashMap<String, Object>());
	}

	/**
	 * The result has the form {"receipt": <original JSON>, "signature": <signature>}. The key
	 * order is not fixed because the map is a HashMap.
	 */
	public String getReceipt(Purchase purchase) {
		Map<String, Object> receipt = new HashMap<String, Object>();
		receipt.put("receipt", purchase.getOriginalJson());
		receipt.put("signature", purchase.getSignature());
		return PaymentUtil.makeJSONString(receipt);
	}

	public HSPPaymentResult googlePlayAddItem(Purchase purchase, PaymentHeader paymentHeader) {
		// The data and receipt are rebuilt from the purchase on each call, so only the given
		// header names the transaction.
		return ServerRequestManager.requestAddItem(paymentHeader, getData(), getReceipt(purchase));
	}
}
