package com.ixrorio.hsp.payment.core.constant;

/** How a purchase step ended. */
public enum ClientStatusCode {
	SUCCESS,
	LIBRARY_EXCEPTION,
	NO_RESPONSE,
	RESPONSE_FAIL,
	DISAGREEMENT
}
