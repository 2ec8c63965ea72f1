/*
 * Stand-in for Google Play Billing's Purchase: the purchase JSON (orderId, productId,
 * purchaseToken, purchaseState, developerPayload, acknowledged, obfuscated ids) and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public BillingResult getBillingResult() {
			return billingResult;
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public int getPurchaseState() {
		// Gives the JSON's purchaseState as it is, 0 when absent; the library maps a stored 4 to
		// PENDING and anything else, absence included, to PURCHASED.
		return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public AccountIdentifiers getAccountIdentifiers() {
		return json.has("obfuscatedProfileId") ? new AccountIdentifiers(json.optString("obfuscatedProfileId")) : null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Purchase && originalJson.equals(((Purchase) other).originalJson)
				&& signature.equals(((Purchase) other).signature);
	}

	@Override
	public int hashCode() {
		return originalJson.hashCode();
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}
}
