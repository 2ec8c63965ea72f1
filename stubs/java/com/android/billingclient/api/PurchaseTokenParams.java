/* Stand-in part shared by Google Play Billing's ConsumeParams and AcknowledgePurchaseParams: the purchase token and its builder. */
package com.android.billingclient.api;

import java.util.function.Function;

public abstract class PurchaseTokenParams {
	final String purchaseToken;

	PurchaseTokenParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static final class Builder<P extends PurchaseTokenParams> {
		private final Function<String, P> params;
		private String purchaseToken;

		Builder(Function<String, P> params) {
			this.params = params;
		}

		public Builder<P> setPurchaseToken(String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		public P build() {
			return params.apply(purchaseToken);
		}
	}
}
