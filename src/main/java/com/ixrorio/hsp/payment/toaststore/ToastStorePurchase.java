/*
 * Implements StoreAction for the toaststore SDK as a lazily created singleton, plus a static
 * restore routine for pending item grants. purchase initialises the SDK on the UI thread, shows a
 * progress dialog and queues ToastStorePrepareCommand on the thread pool; if initialisation fails
 * the payment state is reset instead. toastStoreRestore reads a prepareSeq from the status
 * record's reserved JSON and asks the SDK for the matching payment sequence. It then either
 * deletes the retry record or, on a worker thread, sends that sequence as the receipt of an
 * add-item request and updates the retry table and client status according to the result code.
 */
package com.ixrorio.hsp.payment.toaststore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.toaststore.command.ToastStorePrepareCommand;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.nhnent.toaststore.sdk.common.base.ApiCallback;
import com.nhnent.toaststore.sdk.common.util.ToastStoreCommonUtil;
import com.nhnent.toaststore.sdk.common.util.ToastStorePaymentApiRequestor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Toast Store 구매 작업을 담당하는 클래스
 *
 */
public class ToastStorePurchase implements StoreAction {
	private static final String TAG = "ToastStorePurchase";

	/**
	 * Built on the first getInstance call and dropped by releaseInstance; the next getInstance
	 * then creates a fresh object.
	 */
	private static ToastStorePurchase instance = null;

	private ToastStorePurchase() {
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ToastStorePurchase getInstance() {
		if (instance == null) {
			instance = new ToastStorePurchase();
		}
		return instance;
	}

	/**
	 * ToastStorePurchase 객체를 해제한다.
	 */
	public static void releaseInstance() {
		instance = null;
	}

	/**
	 * 결제 복원 처리
	 */
	public static void toastStoreRestore(final Context context, final ClientStatusData clientStatusData) {

		// The SDK lookup runs on the UI thread and the method returns before it completes, so
		// callers cannot rely on any outcome when it returns.
		UiThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty reserved field leaves nothing to look up; only a log line is written
				// and the retry record stays as it is.
				if (TextUtils.isEmpty(clientStatusData.getReserved())) {
					Log.d(TAG, "ToastStore Data is Null!!");
				} else {
					// The reserved JSON must hold a string prepareSeq, which is read when the
					// lookup starts below.
					Map<String, Object> payload = SimpleJsonParser.json2Map(clientStatusData.getReserved());
					ToastStorePaymentApiRequestor test = new ToastStorePaymentApiRequestor();

					// Registered before getPaymentSeqByPrepareSeq is called, which delivers its
					// result through this callback.
					test.setApiCallback(new ApiCallback() {

						@Override
						public void onApiResult(int resultCode, final Intent intent) {
							Log.d(TAG, "resultCode: " + resultCode);
							if (resultCode == ToastStorePaymentApiRequestor.TOAST_STORE_BILLING_RESULTCODE_SUCCESS) 
							{
								final String paymentSeq = intent.getExtras().getString("paymentSeq").trim();
								Log.d(TAG, "콜백 - 예약번호로 결제번호 조회 성공 : " + paymentSeq);

								// A blank sequence or the literal "null" means no payment exists
								// for this prepare, so the retry target for the txId is deleted
								// and no grant is attempted.
								if (TextUtils.isEmpty(paymentSeq) || paymentSeq.equals("null")) {
									Log.d(TAG, "콜백 - 결제 내역 없음 재처리 완료!!"); 
									PaymentDBManager.deleteRetryTarget(context, clientStatusData.getHeader().getTxId(), ClientStatus.RTRY_RETRY_TARGET
											.getValue());

								} else {

									// Only the isKakaoGame branch adds service_user_id; otherwise
									// the map stays empty.
									Map<String, Object> storeAddObjectMap = new HashMap<String, Object>();

									// 카카오 특수처리
									if(HSPServiceDomain.isKakaoGame()) {
										// 카카오게임은 userId가 넘어온다.
										String userId = LoginService.getLoginService().getUserId();
										storeAddObjectMap.put("service_user_id", userId);
									} 

									String storeAddInfo = PaymentUtil.makeJSONString(storeAddObjectMap);

									Map<String, Object> receiptObjectMap = new HashMap<String, Object>();
									// The payment sequence becomes the receipt, wrapped under the
									// single key receipt.
									receiptObjectMap.put("receipt", paymentSeq);
									String receiptInfo = PaymentUtil.makeJSONString(receiptObjectMap);
									Log.d(TAG, "requestStoreAddInfo : " + receiptInfo);

									// Data and receipt are stored on the shared status record here
									// and read back from it by the worker below.
									clientStatusData.setReceipt(receiptInfo);
									clientStatusData.setData(storeAddInfo);
									Log.d(TAG, "storeAddInfo : "  + clientStatusData.getData());
									Log.d(TAG, "receiptInfo : "  + clientStatusData.getReceipt());

									// game server에 아이템지급
									// 결제번호를 영수증으로 게임 서버에 전송한다.
									HSPThreadPoolManager.execute(
											new Runnable() {

										@Override
										public void run() {

											// The network request runs on the thread pool, off the
											// UI thread that delivered the callback.
											HSPPaymentResult result = ServerRequestManager.requestAddItem(clientStatusData.getHeader(), clientStatusData.getData(), clientStatusData.getReceipt());

											String status = result.getPaymentStatus();
											int code = result.getCode();
											String message = result.getMessage();


											Log.d(TAG, "status : " + status);
											Log.d(TAG, "code : " + code);
											Log.d(TAG, "message : " + message);

											// On 528389 the retry count is raised and the record
											// kept for another attempt; the detail message is left
											// unchanged before sending.
											if (code == 528389) {
												Log.d(TAG, "processRetryAddItem purchaseResultMap : null");
												// DB 처리
												PaymentDBManager.updateRetryTargetRetryCount(
														context, clientStatusData.getHeader().getTxId(),
														clientStatusData.getHeader().getMemberNo(),
														ClientStatus.RTRY_RETRY_TARGET.getValue());

												// 로그서버 전송
												ServerRequestManager.sendClientStatus(clientStatusData);

											} else if (code == 0) {
												// On success the status is recorded as
												// CL500_ADD_ITEM SUCCESS before it is sent to the
												// log server.
												clientStatusData.setDetailMessage("processRetryAddItem success");

												// DB 처리 
												PaymentUtil.updateClientStatus(context, clientStatusData, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);														

												// 로그서버 전송
												ServerRequestManager.sendClientStatus(clientStatusData);

											} else {
												// Any other code deletes the retry target, so this
												// grant is not retried; the detail carries the
												// server message.
												clientStatusData.setDetailMessage("processRetryAddItem fail:" + message);

												// DB 처리
												PaymentDBManager.deleteRetryTarget(
														context, clientStatusData.getHeader().getTxId(),
														ClientStatus.RTRY_RETRY_TARGET.getValue());

												// 로그서버 전송
												ServerRequestManager.sendClientStatus(clientStatusData);
											}

										}

									});

								}

							} else if (resultCode == ToastStorePaymentApiRequestor.TOAST_STORE_BILLING_RESULTCODE_ERROR) {
								// The SDK's error message arrives URL-encoded and is decoded
								// before it is logged and sent through writeLog; the retry record
								// is left in place.
								String errorMsg = intent.getExtras().getString("message");
								try {
									Log.d(TAG, "콜백 - 예약번호로 결제번호 조회 실패 : " + URLDecoder.decode(errorMsg, "UTF-8"));
									clientStatusData.setDetailMessage("RTRY ToastStore Restore error:" + URLDecoder.decode(errorMsg, "UTF-8"));
									Log.d(TAG, "ClientStatusData:" + clientStatusData.getDetailMessage());
									ServerRequestManager.writeLog(clientStatusData);
								} catch (UnsupportedEncodingException e) {
									// UTF-8 support is required of every Java platform, so this
									// catch is not expected to run.
									e.printStackTrace();
								}
							}
						}
					});

					// Prepare 단건 조회
					test.getPaymentSeqByPrepareSeq((String)payload.get("prepareSeq"));
				}
			}

		});
	}

	@Override
	public boolean closePaymentService() {
		// Nothing is held open here, so it reports true unconditionally.
		return true;
	}

	@Override
	public boolean purchase(final Activity activity) {

		// A null activity returns false without touching payment state or starting any work.
		if (activity == null) {
			return false;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Initialisation uses the game activity and member number from HSPCore, not the
				// activity passed in.
				if(ToastStoreCommonUtil.initialize(HSPCore.getInstance().getGameActivity(), HSPCore.getInstance().getMemberNo())) {

					PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();

					//show progress dialog
					PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));

					try {
						// The prepare step runs on the pool; this catch only sees failures in
						// submitting it.
						HSPThreadPoolManager.execute(new ToastStorePrepareCommand(activity));

					} catch (Exception e) {
						ClientStatusData clientStatusData = new ClientStatusData(header);
						clientStatusData.setDetailMessage("Fail to start ToastStore View.");			
						PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, 
								ClientStatusCode.LIBRARY_EXCEPTION, 528387, clientStatusData.getDetailMessage(), 
								ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
					}

				} else {
					// Failed initialisation fires no callback; the shared payment state is only
					// reset.
					PaymentStateManager.resetState();
				}
			}
		});

		// True means the work was scheduled on the UI thread, not that the purchase succeeded.
		return true;
	}

}
