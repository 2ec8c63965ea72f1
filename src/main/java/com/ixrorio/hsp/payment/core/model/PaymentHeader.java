/*
 * Holds the header exchanged with a payment gateway for one transaction: event and transaction
 * numbers, request and server times, buyer and receiver member numbers, game and product IDs,
 * store, status, result code, requester, client transaction number, API type, phone operator and a
 * reserved field. Several constructors fill overlapping subsets, and any field a constructor
 * leaves out keeps its default until a setter runs. The response factories in this package build
 * it with the ten-argument form that has no eventNo. clone gives a field-by-field copy, so one
 * header can be changed without touching another.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientApiType;

/**
 * 게이트웨이 요청/응답 헤더 정보를 담는 클래스
 *
 */
public class PaymentHeader implements Cloneable {
	/** 이벤트 번호 */
	private int eventNo;
	/** 트랜젝션 아이디 */
	private long txId;
	/** 결제 처리시 요청시간 */
	private long requestTime;
	/** 응답 서버의 실행시간 */
	private long currentTime;
	/** 주문자 멤버 번호 */
	private long memberNo;
	/** 아이템 수신자의 멤버번호 */
	private long receiverMemberNo;
	/** 게임번호 */
	private int gameNo;
	/** 상품 ID */
	private String productId;
	/** 주문중인 스토어의 아이디 */
	private String storeId;
	/** 진행 상태 */
	private String status;
	/** 성공: 0, 실패: 그 외 코드 */
	private int code;
	/** 요청하는 스토어의 아이디 */
	private String requester;
	/** 클라이언트 트랜잭션 번호 */
	private long clientTxNo;
	/** API 구분 */
	private ClientApiType apiType;
	
	/** 통신사 구분자 */
	private String phoneOperator = "";
	
	/** 예약 필드 */
	private String reserved = "";
	
	/**
	 * Every numeric field is 0, phoneOperator and reserved are empty strings, and the other
	 * strings and apiType are null.
	 */
	public PaymentHeader() {
	}
	/**
	 * Sets neither clientTxNo, receiverMemberNo nor apiType, so they stay 0 or null.
	 */
	public PaymentHeader(int eventNo, long txId, long requestTime,
			long currentTime, long memberNo, int gameNo, String productId,
			String storeId, String status, int code, String requester) {
		super();
		this.eventNo = eventNo;
		this.txId = txId;
		this.requestTime = requestTime;
		this.currentTime = currentTime;
		this.memberNo = memberNo;
		this.gameNo = gameNo;
		this.productId = productId;
		this.storeId = storeId;
		this.status = status;
		this.code = code;
		this.requester = requester;
	}
	
	/**
	 * Same as the previous form plus clientTxNo, and phoneOperator stays an empty string.
	 */
	public PaymentHeader(int eventNo, long txId, long requestTime,
			long currentTime, long memberNo, int gameNo, String productId,
			String storeId, String status, int code, String requester, long clientTxNo) {
		super();
		this.eventNo = eventNo;
		this.txId = txId;
		this.requestTime = requestTime;
		this.currentTime = currentTime;
		this.memberNo = memberNo;
		this.gameNo = gameNo;
		this.productId = productId;
		this.storeId = storeId;
		this.status = status;
		this.code = code;
		this.requester = requester;
		this.clientTxNo = clientTxNo;
	}
	
	/**
	 * The only constructor that sets phoneOperator, and passing null here replaces its
	 * empty-string default.
	 */
	public PaymentHeader(int eventNo, long txId, long requestTime,
			long currentTime, long memberNo, int gameNo, String productId,
			String storeId, String status, int code, String requester, long clientTxNo,
			String phoneOperator) {
		super();
		this.eventNo = eventNo;
		this.txId = txId;
		this.requestTime = requestTime;
		this.currentTime = currentTime;
		this.memberNo = memberNo;
		this.gameNo = gameNo;
		this.productId = productId;
		this.storeId = storeId;
		this.status = status;
		this.code = code;
		this.requester = requester;
		this.clientTxNo = clientTxNo;
		this.phoneOperator = phoneOperator;
	}
	
	/**
	 * Takes no eventNo, so eventNo stays 0. PrepareResponse and StoreGatewayResponse build their
	 * headers with this form.
	 */
	public PaymentHeader(long txId, long requestTime, long currentTime,
			long memberNo, int gameNo, String productId, String storeId,
			String status, int code, String requester) {
		super();
		this.txId = txId;
		this.requestTime = requestTime;
		this.currentTime = currentTime;
		this.memberNo = memberNo;
		this.gameNo = gameNo;
		this.productId = productId;
		this.storeId = storeId;
		this.status = status;
		this.code = code;
		this.requester = requester;
	}
	
	/**
	 * Relies on Object.clone, which copies each field: primitives and Strings are independent
	 * afterwards, while apiType refers to the same object in both headers. Because the class
	 * implements Cloneable, super.clone does not throw here, but callers still have to handle the
	 * declared exception.
	 */
	@Override
	public PaymentHeader clone() throws CloneNotSupportedException {
		return (PaymentHeader)super.clone();
	}

	public ClientApiType getApiType() {
		return apiType;
	}
	public long getClientTxNo() {
		return clientTxNo;
	}

	public int getCode() {
		return code;
	}
	
	public long getCurrentTime() {
		return currentTime;
	}
	public int getEventNo() {
		return eventNo;
	}
	public int getGameNo() {
		return gameNo;
	}
	public long getMemberNo() {
		return memberNo;
	}
	public String getPhoneOperator() {
		return phoneOperator;
	}
	public String getProductId() {
		return productId;
	}
	public long getReceiverMemberNo() {
		return receiverMemberNo;
	}
	public long getRequestTime() {
		return requestTime;
	}
	public String getRequester() {
		return requester;
	}
	public String getReserved() {
		return reserved;
	}
	public String getStatus() {
		return status;
	}
	public String getStoreId() {
		return storeId;
	}
	public long getTxId() {
		return txId;
	}
	/**
	 * apiType is set only through this setter, and no constructor takes it.
	 */
	public void setApiType(ClientApiType apiType) {
		this.apiType = apiType;
	}

	public void setClientTxNo(long clientTxNo) {
		this.clientTxNo = clientTxNo;
	}
	public void setCode(int code) {
		this.code = code;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public void setEventNo(int eventNo) {
		this.eventNo = eventNo;
	}

	public void setGameNo(int gameNo) {
		this.gameNo = gameNo;
	}

	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}
	public void setPhoneOperator(String phoneOperator) {
		this.phoneOperator = phoneOperator;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * receiverMemberNo is set only here, and no constructor takes it.
	 */
	public void setReceiverMemberNo(long receiverMemberNo) {
		this.receiverMemberNo = receiverMemberNo;
	}
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	public void setRequester(String requester) {
		this.requester = requester;
	}
	public void setReserved(String reserved) {
		// reserved is set only here and is not printed by toString.
		this.reserved = reserved;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setTxId(long txId) {
		this.txId = txId;
	}
	/**
	 * Prints every field except reserved.
	 */
	@Override
	public String toString() {
		return "PaymentHeader [eventNo=" + eventNo + ", txId=" + txId
			+ ", requestTime=" + requestTime + ", currentTime=" + currentTime
			+ ", memberNo=" + memberNo + ", receiverMemberNo=" + receiverMemberNo + ", gameNo=" + gameNo
			+ ", productId=" + productId + ", storeId=" + storeId + ", status="
			+ status + ", code=" + code + ", requester=" + requester 
			+ ", clientTxNo=" + clientTxNo + ", apiType=" + apiType 
			+ ", phoneOperator=" + phoneOperator + "]";
	}

}
