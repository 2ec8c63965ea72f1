/* Stand-in (see IabHelper): the outcome of an in-app billing call. */
package com.ixrorio.hsp.payment.googleplay.v3.model;

public class IabResult {
	private final boolean success;
	private final String message;

	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
