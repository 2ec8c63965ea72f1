/*
 * Carries the final result a client receives after asking for a payment: a status code, payment
 * status, transaction and product IDs, a message, extra information kept as a JSON string, a
 * return URL and a list of product entries. The JSON string is stored raw and is parsed only when
 * a single key is looked up, so each lookup parses it anew.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.util.SimpleJsonParser;

import java.util.Collections;
import java.util.Vector;

/**
 * 클라이언트가 HSP에게 결제요청을 시도하여 처리된 최종 결과정보를 담고있는 클래스
 */
public class HSPPaymentResult {
	/** 상태코드 성공은 0, 실패는 실패코드(모바일 게이트웨이 or 스토어 게이트웨이) 응답 형식을 따른다. */
	private int code = 0;
	
	/** 결제상태코드 */
	private String paymentStatus;
	
	/** 트랜잭션ID */
	private long txId;
	
	/** 상품ID */
	private String productId;
	
	/** 응답메세지 - 실패시, 실패메세지 */
	private String message;
	
	/** JSON 형식의 추가정보 */
	private String jsonInfos;
	
	/** 결제URL */
	private String returnUrl;
	
	/** 상품정보 리스트 **/
	public Vector productInfoList = new Vector();
	
	/**
	 * 생성자
	 */
	public HSPPaymentResult() {
		super();
	}

	/**
	 * 생성자
	 * @param code 결제 응답코드
	 * @param paymentStatus 결제상태코드
	 * @param txId 트랜잭션 ID
	 * @param productId 상품 ID
	 * @param message 메세지
	 * @param jsonInfos JSON 형식의 추가정보
	 * @param returnUrl 결제 URL
	 */
	public HSPPaymentResult(int code, String paymentStatus, long txId,String productId, String message, 
							String jsonInfos, String returnUrl) {
		super();
		this.code = code;
		this.paymentStatus = paymentStatus;
		this.txId = txId;
		this.productId =productId;
		this.message = message;
		this.jsonInfos = jsonInfos;
		this.returnUrl = returnUrl;
	}

	/**
	 * Message-only form: code stays at its default 0, txId at 0 and the other strings null, so any
	 * non-zero code has to be set with setCode afterwards.
	 */
	public HSPPaymentResult(String message) {
		super();
		this.message = message;
	}
	
	/**
	 * 응답코드를 리턴한다.
	 * @return 응답코드
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * jsonInfos를 Map으로 변환하여 전달받은 key값에 해당하는 추가정보를 반환한다. 
	 */
	public Object getJsonInfos(String key){
		// Parses jsonInfos into a map on every call and returns the value under key, and a null
		// jsonInfos gives null without parsing. The read-only wrapper only guards the map during
		// the get, so the value returned is not itself wrapped.
		return (jsonInfos!=null)?Collections.unmodifiableMap(SimpleJsonParser.json2Map(jsonInfos)).get(key):null;
	}
	
	public String getJsonInfos(){
		return jsonInfos;
	}
	
	/**
	 * 응답메세지를 리턴한다.
	 * @return 응답메세지
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * 결제상태코드를 리턴한다.
	 * @return 결제상태코드
	 */
	public String getPaymentStatus() {
		return paymentStatus;
	}
	
	/**
	 * 상품 ID를 리턴한다.
	 * @return 상품ID
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 상품정보 리스트를 리턴한다.
	 * @return productInfoList
	 */
	public Vector getProductInfoList() {
		return productInfoList;
	}

	/**
	 * 결제 URL을 리턴한다.
	 * @return 결제 URL
	 */
	public String getReturnUrl() {
		return returnUrl;
	}
	
	/**
	 * 트랜잭션 ID를 리턴한다.
	 * @return 트랜잭션 ID
	 */
	public long getTxId() {
		return txId;
	}
	
	/**
	 * 응답코드를 셋팅한다.
	 * @param code 응답코드
	 */
	public void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * JSON 형식의 추가정보를 셋팅한다.
	 */
	public void setJsonInfos(String message){
		// The parameter is named message, but it is stored as jsonInfos and the message field is
		// not touched.
		this.jsonInfos = message;
	}
	
	/**
	 * 응답메세지를 셋팅한다.
	 * @param message 응답메세지
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 결제상태코드를 셋팅한다.
	 * @param paymentStatus 결제상태코드
	 */
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * 상품 ID를 셋팅한다.
	 * @param productId 상품 ID
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 상품정보 리스트를 셋팅한다.
	 * @param productInfoList
	 */
	public void setProductInfoList(Vector productInfoList) {
		// Keeps the caller's Vector itself, so later changes made through either reference show in
		// both. The field is also public and can be replaced directly.
		this.productInfoList = productInfoList;
	}
	
	/**
	 * 결제 URL을 셋팅한다.
	 * @param returnUrl 결제 URL
	 */
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	
	/**
	 * 트랜잭션 ID를 셋팅한다.
	 * @param txId 트랜잭션 ID
	 */
	public void setTxId(long txId) {
		this.txId = txId;
	}

	/**
	 * Leaves productInfoList out of the text.
	 */
	@Override
	public String toString() {
		return "PaymentResult [code=" + code + ", paymentSatus="
			+ paymentStatus + ", txId=" + txId + ", productId=" + productId
			+ ", message=" + message + ", jsonInfos=" + jsonInfos + ", returnUrl=" + returnUrl + "]";
	}


	
	
	
}
