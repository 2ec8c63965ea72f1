/*
 * Turns a parsed prepare-payment response map into a header plus result data. The map must hold a
 * header map and a data map. The header values feed a PaymentHeader, and the data values become a
 * message, app ID, product name and formatted price in ResultData.
 */
package com.ixrorio.hsp.payment.core.model;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 결제 준비 응답의 헤더와 결과정보를 담는 클래스
 *
 */
public class PrepareResponse {

	private PaymentHeader paymentHeader;
	private ResultData resultData;
	public PrepareResponse(PaymentHeader paymentHeader, ResultData resultData) {
		super();
		this.paymentHeader = paymentHeader;
		this.resultData = resultData;
	}

	/**
	 * Numeric header entries must arrive as Long. A missing one throws NullPointerException on
	 * unboxing, and an Integer throws ClassCastException. gameNo and code are narrowed with
	 * intValue.
	 */
	public static PrepareResponse getPrepareResponse(Map<String ,Object> responseMap) {
		Map<String, Object> header = (Map)responseMap.get("header");
		Map<String, Object> data = (Map)responseMap.get("data");
		
		long txId = (Long)header.get("txId");
		long requestTime = (Long)header.get("requestTime");
		long currentTime = (Long)header.get("currentTime");
		long memberNo = (Long)header.get("memberNo");
		int gameNo = ((Long)header.get("gameNo")).intValue();
		String productId = (String)header.get("productId");
		String storeId = (String)header.get("storeId");
		String status = (String)header.get("status");
		int code = ((Long)header.get("code")).intValue();
		String requester = (String)header.get("requester");
		
		// A missing message throws, while the three fields below fall back to their defaults on
		// any exception. Every literal <br /> becomes a newline.
		String message = ((String)data.get("message")).replaceAll("<br />", "\n");
		String appId = "";
		String productName = "";
		String price = "0";
		DecimalFormat df = new DecimalFormat("#,###");
		try{appId = ((String)data.get("appId")).trim();}catch(Exception e){}
		try{productName = ((String)data.get("productName")).trim();}catch(Exception e){}
		// Price is parsed as a long and grouped by thousands, so "1234567" becomes "1,234,567". A
		// missing or non-numeric price leaves "0".
		try{price = df.format(Long.parseLong((String)data.get("price")));}catch(Exception e){}
		
		PaymentHeader paymentHeader = new PaymentHeader(txId, requestTime, currentTime, memberNo, gameNo, productId, storeId, status, code, requester);
		ResultData resultData = new ResultData(message,appId,productName,price);
		
		return new PrepareResponse(paymentHeader, resultData);
	}
	public PaymentHeader getPaymentHeader() {
		return paymentHeader;
	}
	public ResultData getResultData() {
		return resultData;
	}
	public void setPaymentHeader(PaymentHeader paymentHeader) {
		this.paymentHeader = paymentHeader;
	}
	public void setResultData(ResultData resultData) {
		this.resultData = resultData;
	}
	@Override
	public String toString() {
		return "PrepareResponse [paymentHeader=" + paymentHeader
				+ ", resultData=" + resultData + "]";
	}
	
	

}
