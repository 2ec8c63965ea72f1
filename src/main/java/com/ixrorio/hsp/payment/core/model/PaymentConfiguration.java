/*
 * Holds the payment server's availability setting: a flag that, when true, marks payment as
 * unusable, and the server message to show in that case.
 */
package com.ixrorio.hsp.payment.core.model;

/**
 * 서버의 결제설정값 데이터를 보관하는 클래스
 */
public class PaymentConfiguration {
	/** 결제서버에 결제가능한 환경이 아닐 경우 판단하는 플래그 */
	private boolean isOutOfServiceStore = false;
	
	/** 결제서버 점검등에 의해서 결제를 사용할수 없을때 나타나는 메세지 */
	private String unavailableServiceInfo = "";
	
	/**
	 * The defaults mean payment is available and the message is an empty string rather than null.
	 */
	public PaymentConfiguration() {
		super();
	}
	
	/**
	 * Takes both values as given, so unavailableServiceInfo can become null here even though its
	 * default is an empty string.
	 */
	public PaymentConfiguration(boolean isOutOfServiceStore,
			String unavailableServiceInfo) {
		super();
		this.isOutOfServiceStore = isOutOfServiceStore;
		this.unavailableServiceInfo = unavailableServiceInfo;
	}

	/**
	 * 결제를 사용할 수 없을 때의 결제서버 메세지를 리턴한다.
	 * @return 결제서버 메세지
	 */
	public String getUnavailableServiceInfo() {
		return unavailableServiceInfo;
	}
	
	/**
	 * 결제사용가능 여부를 리턴한다.<br/>
	 *	true일 경우 결제사용이 불가능합니다.
	 * @return 결제사용가능 여부
	 */
	public boolean isOutOfServiceStore() {
		return isOutOfServiceStore;
	}
	
	/**
	 * 결제사용가능 여부를 셋팅한다.<br/>
	 *	true일 경우 결제사용이 불가능합니다.
	 * @param isOutOfServiceStore 결제사용가능 여부
	 */
	public void setOutOfServiceStore(boolean isOutOfServiceStore) {
		this.isOutOfServiceStore = isOutOfServiceStore;
	}
	
	/**
	 * 결제를 사용할 수 없을 때의 결제서버 메세지를 셋팅한다.
	 * @param unavailableServiceInfo 결제서버 메세지
	 */
	public void setUnavailableServiceInfo(String unavailableServiceInfo) {
		this.unavailableServiceInfo = unavailableServiceInfo;
	}
	@Override
	public String toString() {
		return "PaymentConfiguration [isOutOfServiceStore="
				+ isOutOfServiceStore + ", unavailableServiceInfo="
				+ unavailableServiceInfo + "]";
	}

	
	
}
