/*
 * Holds a client-side status record for one payment: the header, a detail message, a retry count,
 * free-form log data, a receipt and a reserved string, plus a retry-target flag. Constructors fill
 * only some fields, and requestId, reserved and targetRtry are set afterwards through setters.
 */
package com.ixrorio.hsp.payment.core.model;

public class ClientStatusData {
	/**
	 * No constructor sets this, so it stays 0 until setRequestId is called.
	 */
	private long requestId;
	private PaymentHeader header;
	private String detailMessage;
	private int retry;
	private String data;//임의 로그기입
	private String receipt;
	private String reserved;
	/**
	 * Starts false, and only setTargetRtry changes it.
	 */
	private boolean targetRtry=false;
	
	/**
	 * Header-only form: the messages, data and receipt stay null and retry stays 0.
	 */
	public ClientStatusData(PaymentHeader header){
		this.header = header;
	}
	
	public ClientStatusData(PaymentHeader header,String detailMessage,String data,String receipt, int retry) {
		this.header = header;
		this.detailMessage = detailMessage;
		this.data = data;
		this.receipt=receipt;
		this.retry=retry;
	}
	
	/**
	 * @return data
	 */
	public String getData() {
		return data;
	}
	/**
	 * @return detailMessage
	 */
	public String getDetailMessage() {
		return detailMessage;
	}
	/**
	 * @return header
	 */
	public PaymentHeader getHeader() {
		return header;
	}
		public int getRetry() {
		return retry;
	}

	/**
	 * Stores the value as given, and nothing in this class bounds it or counts it down.
	 */
	public void setRetry(int retry) {
		this.retry = retry;
	}

	/**
	 * @return receipt
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * @return requestId
	 */
	public long getRequestId() {
		return requestId;
	}

	/**
	 * @return the targetRtry
	 */
	public boolean isTargetRtry() {
		return targetRtry;
	}
	/**
	 * @return reserved
	 */
	public String getReserved() {
		return reserved;
	}

	/**
	 * @param data 설정할 data
	 */
	public void setData(String data) {
		this.data = data;
	}
	/**
	 * @param detailMessage 설정할 detailMessage
	 */
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
	/**
	 * @param header 설정할 header
	 */
	public void setHeader(PaymentHeader header) {
		this.header = header;
	}
	/**
	 * @param receipt 설정할 receipt
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	/**
	 * @param requestId 설정할 requestId
	 */
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	/**
	 * @param reserved 설정할 reserved
	 */
	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	/**
	 * @param targetRtry the targetRtry to set
	 */
	public void setTargetRtry(boolean targetRtry) {
		this.targetRtry = targetRtry;
	}
	/**
	 * Prints data under the label logData and leaves requestId out, so two records that differ
	 * only in requestId print the same.
	 */
	@Override
	public String toString() {
		return "ClientStatusData [header=" + header + ", detail=" + detailMessage + ", retry="
				+ retry +  ", logData=" + data + ", receipt="
				+ receipt + ", reserved=" + reserved + ", targetRtry=" + targetRtry + "]";
	}
	
	
}
