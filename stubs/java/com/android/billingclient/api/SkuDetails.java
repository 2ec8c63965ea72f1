/* Stand-in for Google Play Billing's SkuDetails: a product from its JSON (productId, type). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String sku;
	final String type;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject json = new JSONObject(jsonSkuDetails);
		this.sku = json.getString("productId");
		this.type = json.getString("type");
	}

	public String getSku() {
		return sku;
	}
}
