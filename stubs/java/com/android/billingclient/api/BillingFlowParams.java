/* Stand-in for Google Play Billing's BillingFlowParams: what the purchase flow buys and for whom. */
package com.android.billingclient.api;

public final class BillingFlowParams {
	SkuDetails skuDetails;
	String obfuscatedAccountId;
	String obfuscatedProfileId;
	String oldSku;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			params.obfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			params.obfuscatedProfileId = obfuscatedProfileId;
			return this;
		}

		/**
		 * The token is dropped here; the library hands it to Play to find the purchase being
		 * replaced.
		 */
		public Builder setOldSku(String oldSku, String oldPurchaseToken) {
			params.oldSku = oldSku;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
