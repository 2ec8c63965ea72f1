/*
 * Carries the outcome of a payment step to a callback: the request header, the API response
 * object, an error code and message, an optional alert message and any exception. Values come from
 * the full constructor or from setters, and the only derived value is the alert flag.
 */
package com.ixrorio.hsp.payment.core.model;

/**
 * 결제처리 후 콜백을 위한 정보를 담는 클래스
 *
 */
public class CallbackObject {
	/** 요청정보 헤더 */
	private PaymentHeader paymentHeader;
	/** API 응답객체 */
	private Object response;
	/** 오류코드 */
	private int errorCode;
	/** 오류메세지 */
	private String errorMessage;
	/** 알림창에 표기할 메시지 */
	private String alertMessage;
	/** 알림창 표기여부 */
	private boolean showAlert;
	/** 발생한 예외 */
	private Throwable throwable;
	
	/**
	 * Leaves errorCode at 0, showAlert false and every reference null until setters run.
	 */
	public CallbackObject() {

	}
	
	/**
	 * Sets showAlert from alertMessage alone: any non-null message, even an empty one, turns the
	 * alert on, and null turns it off.
	 */
	public CallbackObject(PaymentHeader header, Object response, int errorCode, String errorMessage, String alertMessage,
			Throwable throwable) {
		this.paymentHeader = header;
		this.response = response;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.alertMessage = alertMessage;
		this.showAlert = (alertMessage != null);
		this.throwable = throwable;
	}

	public String getAlertMessage() {
		return alertMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public PaymentHeader getPaymentHeader() {
		return paymentHeader;
	}
	
	public Object getResponse() {
		return response;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public boolean isShowAlert() {
		return showAlert;
	}

	/**
	 * Changing the message here leaves showAlert as it was, so a caller that adds or clears an
	 * alert after construction must also call setShowAlert.
	 */
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setPaymentHeader(PaymentHeader paymentHeader) {
		this.paymentHeader = paymentHeader;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setShowAlert(boolean showAlert) {
		this.showAlert = showAlert;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public String toString() {
		return "CallbackObject [paymentHeader=" + paymentHeader + ", response="
				+ response + ", errorCode=" + errorCode + ", errorMessage="
				+ errorMessage + ", alertMessage=" + alertMessage + ", throwable="
				+ throwable + ", showAlert=" + showAlert + "]";
	}
	
}
