/*
 * Holds the body of a payment result: a message, the app ID, product name, price as display text,
 * and an extra object. The constructors fill growing subsets of these, and addInfo can be set only
 * through its setter.
 */
package com.ixrorio.hsp.payment.core.model;

/**
 * 결제처리 결과 응답정보 클래스
 *
 */
public class ResultData {
	/** 응답 메세지, 실패시 실패 메세지 */
	private String message;
	
	/** 앱아이디(HSP appid) */
	private String appId;
	private String productName;
	/**
	 * Kept as text, already grouped for display when PrepareResponse builds it, as in 1,234,567.
	 */
	private String price;
	private Object addInfo;
	
	public ResultData() {
		super();
	}

	/**
	 * Message-only form used by StoreGatewayResponse. appId, productName, price and addInfo stay
	 * null.
	 */
	public ResultData(String message) {
		super();
		this.message = message;
	}
	
	public ResultData(String message, String appId, String productName,
			String price) {
		super();
		this.message = message;
		this.appId = appId;
		this.productName = productName;
		this.price = price;
	}

	public Object getAddInfo() {
		return addInfo;
	}

	public String getAppId() {
		return appId;
	}

	public String getMessage() {
		return message;
	}

	public String getPrice() {
		return price;
	}

	public String getProductName() {
		return productName;
	}

	public void setAddInfo(Object addInfo) {
		this.addInfo = addInfo;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		return "ResultData [message=" + message + ", appId=" + appId
				+ ", productName=" + productName + ", price=" + price
				+ ", addInfo=" + addInfo + "]";
	}
	
	
}
