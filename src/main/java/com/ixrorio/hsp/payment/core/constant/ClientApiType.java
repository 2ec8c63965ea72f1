package com.ixrorio.hsp.payment.core.constant;

/** The client API a payment header comes from. */
public enum ClientApiType {
	PURCHASE
}
