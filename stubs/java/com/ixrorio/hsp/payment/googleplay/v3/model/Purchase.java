/* Stand-in (see IabHelper): one owned in-app purchase, its product, the payload the app gave and the signed receipt. */
package com.ixrorio.hsp.payment.googleplay.v3.model;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String developerPayload, String originalJson, String signature) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(sku=" + sku + ", payload=" + developerPayload + "):" + originalJson;
	}
}
