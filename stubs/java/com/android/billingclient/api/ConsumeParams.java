/* Stand-in for Google Play Billing's ConsumeParams: the purchase token. */
package com.android.billingclient.api;

public final class ConsumeParams extends PurchaseTokenParams {
	private ConsumeParams(String purchaseToken) {
		super(purchaseToken);
	}

	public static Builder<ConsumeParams> newBuilder() {
		return new Builder<ConsumeParams>(ConsumeParams::new);
	}
}
