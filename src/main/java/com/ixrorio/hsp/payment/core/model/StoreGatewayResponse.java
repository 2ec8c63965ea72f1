/*
 * Turns a parsed store gateway response map into a PaymentHeader and a ResultData that carries
 * only the message. Header parsing matches PrepareResponse: the map needs header and data maps,
 * and its numeric entries must be Long values.
 */
package com.ixrorio.hsp.payment.core.model;

import java.util.Map;

public class StoreGatewayResponse {

	private PaymentHeader paymentHeader;
	private ResultData resultData;
	public StoreGatewayResponse(PaymentHeader paymentHeader,
			ResultData resultData) {
		super();
		this.paymentHeader = paymentHeader;
		this.resultData = resultData;
	}
	/**
	 * A missing header entry that gets unboxed, or a missing data map or message, throws, and
	 * nothing here catches it. gameNo and code are narrowed with intValue, so values beyond the
	 * int range wrap.
	 */
	public static StoreGatewayResponse getStoreGatewayResponse(Map<String ,Object> responseMap) {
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
		
		// Each literal <br /> in the message becomes a newline. appId, productName and price are
		// not read, unlike in PrepareResponse.
		String message = ((String)data.get("message")).replaceAll("<br />", "\n");
		
		PaymentHeader paymentHeader = new PaymentHeader(txId, requestTime, currentTime, memberNo, gameNo, productId, storeId, status, code, requester);
		ResultData resultData = new ResultData(message);
		
		return new StoreGatewayResponse(paymentHeader, resultData);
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
		return "StoreGatewayResponse [paymentHeader=" + paymentHeader
			+ ", resultData=" + resultData + "]";
	}
	

	
	
}
