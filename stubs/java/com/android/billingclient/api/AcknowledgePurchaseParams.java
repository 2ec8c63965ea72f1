/* Stand-in for Google Play Billing's AcknowledgePurchaseParams: the purchase token. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams extends PurchaseTokenParams {
	private AcknowledgePurchaseParams(String purchaseToken) {
		super(purchaseToken);
	}

	public static Builder<AcknowledgePurchaseParams> newBuilder() {
		return new Builder<AcknowledgePurchaseParams>(AcknowledgePurchaseParams::new);
	}
}
