package com.ixrorio.hsp.payment.core.constant;

/** The step a purchase has reached, as the payment gateway's status code; RTRY marks a row to retry. */
public enum ClientStatus {
	CL100_START_PURCHASE("CL100"),
	CL200_PREPARE_PURCHASE("CL200"),
	CL300_REQUEST_PURCHASE("CL300"),
	CL500_ADD_ITEM("CL500"),
	RTRY_RETRY_TARGET("RTRY");

	private final String value;

	ClientStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
