/* Stand-in (see IabHelper): an in-app billing failure. */
package com.ixrorio.hsp.payment.googleplay.v3.model;

public class IabException extends Exception {
	public IabException(String message) {
		super(message);
	}
}
