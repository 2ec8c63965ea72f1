package com.ixrorio.hsp.payment.core.constant;

/** The stores, by the market code the game is configured with (HSPConfiguration.getMarketCode). */
public enum StoreId {
	GOOGLE_CHECKOUT("GOOGLE"),
	T_STORE("TSTORE"),
	TOAST_STORE("TOAST"),
	PLAYCO("PLAYCO"),
	TEST_STORE("TEST"),
	JIUHAO("JIUHAO"),
	QIHOO("QIHOO"),
	NAVER_APPS("NAVER");

	private final String value;

	StoreId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
