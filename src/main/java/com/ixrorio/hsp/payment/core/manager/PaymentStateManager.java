/*
 * Holds the one purchase in progress as static state, with each accessor synchronized on the
 * class; a purchase counts as in progress exactly while a header is set.
 */
package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.HSPPayment.PurchaseCB;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;

/** The purchase in progress (at most one): its header and the callback that gets its result. */
public class PaymentStateManager {
	private static PaymentHeader currentPaymentHeader;
	private static PurchaseCB purchaseCB;

	public static synchronized boolean isProcessingPurchase() {
		return currentPaymentHeader != null;
	}

	public static synchronized PaymentHeader getCurrentPaymentHeader() {
		return currentPaymentHeader;
	}

	public static synchronized void setCurrentPaymentHeader(PaymentHeader header) {
		currentPaymentHeader = header;
	}

	public static synchronized PurchaseCB getPurchaseCB() {
		return purchaseCB;
	}

	public static synchronized void setPurchaseCB(PurchaseCB cb) {
		purchaseCB = cb;
	}

	/**
	 * Only the header is cleared, which is enough for isProcessingPurchase to return false; the
	 * callback stays until the next setPurchaseCB.
	 */
	public static synchronized void resetState() {
		currentPaymentHeader = null;
	}
}
