/* Stand-in for Google Play Billing's AccountIdentifiers: the profile id given to the purchase flow. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
	private final String obfuscatedProfileId;

	AccountIdentifiers(String obfuscatedProfileId) {
		this.obfuscatedProfileId = obfuscatedProfileId;
	}

	public String getObfuscatedProfileId() {
		return obfuscatedProfileId;
	}
}
