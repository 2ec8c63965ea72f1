/*
 * Retries item delivery for purchases whose earlier delivery did not finish. restoreTransaction
 * does nothing while PaymentStateManager reports a purchase in progress. Otherwise it posts a
 * UI-thread task that, only for the Google Play store id, queries owned purchases, consumes each
 * one and then calls googlePlayAddItem on a pool thread. Separately, a pool task loads the
 * member's stored retry targets from PaymentDBManager and routes each row by the cached store id,
 * either to a store-specific restore or to the check-then-addItem helpers. Those helpers update or
 * delete the stored row according to the server code, and the row's status is then reported to the
 * server.
 */
package com.ixrorio.hsp.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabException;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.service.IabHelper;
import com.ixrorio.hsp.payment.playco.PlayCoPurchase;
import com.ixrorio.hsp.payment.toaststore.ToastStorePurchase;
import com.ixrorio.hsp.payment.tstore.TStorePurchase;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RestoreTransactionManager {

	private static final String TAG = "RestoreTransactionManager";

	/**
	 * Returns false without scheduling anything while a purchase is in progress, and true
	 * otherwise. True only means both tasks were queued, since every delivery result arrives later
	 * on other threads.
	 */
	public static boolean restoreTransaction(final Context context) {

		if (PaymentStateManager.isProcessingPurchase()) {
			Log.d(TAG, "Purchase is processing....");

			return false;
		}
		// For any store id other than Google Checkout this UI-thread task does nothing.
		UiThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (StoreId.GOOGLE_CHECKOUT.getValue().equals(CacheManager.getStoreId())) {
					Log.d(TAG, "!!!!!!!!!!!!!!!!!!  Google Check!!....");
					try {
						// An IabException thrown here or inside the loop ends the whole loop, so
						// the remaining purchases wait for the next call.
						for (final Purchase purchase : GooglePlayPurchase.getInstance().getIabHelper()
								.queryInventory(false, null, null).getAllPurchases()) {
							Log.d(TAG, "!!!!!!!!!!!!!!!!!!  purchase.toString() !!...." + purchase.toString());
							
							PaymentHeader paymentHeader = GooglePlayPurchase.getInstance().getPaymentHeader(purchase);
							
							ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);
							// The status is "G" followed by the retry-target value; this object
							// only feeds the start log, and an equivalent one is rebuilt in the
							// consume callback.
							clientStatusData.getHeader().setStatus("G"
												+ ClientStatus.RTRY_RETRY_TARGET.getValue());
							clientStatusData.setData(GooglePlayPurchase.getInstance().getData());
							clientStatusData.setReceipt(GooglePlayPurchase.getInstance().getReceipt(purchase));
							clientStatusData.setDetailMessage("GooglePlay RTRY Purchase Start!!");
							Log.d(TAG, "ClientStatusData:" + clientStatusData.getDetailMessage());
							ServerRequestManager.writeLog(clientStatusData);
							
							// Consumption comes before the server addItem call; if consumption
							// fails, only a log line is written and no addItem is sent for that
							// purchase.
							GooglePlayPurchase.getInstance().getIabHelper().consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
								
								@Override
								public void onConsumeFinished(final Purchase purchase, final IabResult result) {
									if (result.isSuccess()) {
										// googlePlayAddItem runs on a pool thread rather than
										// inside the consume callback, using a header and status
										// object built fresh from the consumed purchase.
										HSPThreadPoolManager.execute(new Runnable() {
											
											@Override
											public void run() {
												PaymentHeader paymentHeader = GooglePlayPurchase.getInstance().getPaymentHeader(purchase);
												
												ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);
												clientStatusData.getHeader().setStatus("G"
																	+ ClientStatus.RTRY_RETRY_TARGET.getValue());
												clientStatusData.setData(GooglePlayPurchase.getInstance().getData());
												clientStatusData.setReceipt(GooglePlayPurchase.getInstance().getReceipt(purchase));

												HSPPaymentResult paymentResult = GooglePlayPurchase.getInstance().googlePlayAddItem(purchase, paymentHeader);
												String status = paymentResult.getPaymentStatus();
												int code = paymentResult.getCode();
												String message = paymentResult.getMessage();
												Log.d(TAG, "status : " + status);
												Log.d(TAG, "code : " + code);
												Log.d(TAG, "message : " + message);
						
												// Only the detail message depends on the code
												// (528389, 0 or anything else); the status is sent
												// in every case.
												if (code == 528389) {
													clientStatusData.setDetailMessage("GooglePlay RetryAddItem purchaseResultMap : null");
												} else if (code == 0) {
													clientStatusData.setDetailMessage("GooglePlay RetryAddItem Success");
												} else {
													clientStatusData.setDetailMessage("GooglePlay RetryAddItem Fail=" + message);
												}
										
												Log.d(TAG, "ClientStatusData:" + clientStatusData.getDetailMessage());
												ServerRequestManager.sendClientStatus(clientStatusData);
											}
										});
									} else {
										Log.d(TAG, "consumeAsync Fail=" + result.getMessage());
									}
								}
							});
						}
					} catch (IabException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Log.d(TAG, "Start to retry addItems API to StoreGateway");
		// Runs independently of the Google Play task above; neither task waits for the other.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Deletes retry-target rows stored with tx id 0 before loading the current
					// member's remaining retry targets.
					PaymentDBManager.deleteRetryTarget(context, 0l, ClientStatus.RTRY_RETRY_TARGET.getValue());
					long memberNo = HSPCore.getInstance().getMemberNo();
					List<ClientStatusData> clientStatusDataList = PaymentDBManager.selectRetryTargetList(
							context, memberNo, new String[] { ClientStatus.RTRY_RETRY_TARGET.getValue() });
					for (final ClientStatusData clientStatusData : clientStatusDataList) {
						Log.d(TAG, "clientStatusDataList size: " + clientStatusDataList.size());

						ServerRequestManager.writeLog(clientStatusData);
						
						// The cached store id is the same for every row. T store and PlayCo rows
						// without a receipt, and all Toast store rows, go to that store's own
						// restore and skip the status report through continue.
						if (StoreId.T_STORE.getValue().equals(CacheManager.getStoreId()) && TextUtils.isEmpty(clientStatusData.getReceipt())) {
							TStorePurchase.tstoreRestore(context, clientStatusData);
							continue;
						} else if (StoreId.PLAYCO.getValue().equals(CacheManager.getStoreId()) && TextUtils.isEmpty(clientStatusData.getReceipt())) {
							PlayCoPurchase.playCoRestore(context, clientStatusData);
							continue;
						} else if (StoreId.TOAST_STORE.getValue().equals(CacheManager.getStoreId())) {
							ToastStorePurchase.toastStoreRestore(context, clientStatusData);
							continue;
						} else if (StoreId.JIUHAO.getValue().equals(CacheManager.getStoreId()) 
								|| StoreId.QIHOO.getValue().equals(CacheManager.getStoreId())) {
							processCheckProceeded(clientStatusData);
							processRetryAddItem(clientStatusData);
						} else if (StoreId.NAVER_APPS.getValue().equals(CacheManager.getStoreId())) {
							processCheckProceeded(clientStatusData);
							if (!TextUtils.isEmpty(clientStatusData.getReceipt())) {
								processRetryAddItem(clientStatusData);
							} else {
								// A Naver Apps row without a receipt is rebuilt from its reserved
								// field: the reserved JSON is wrapped under "receipt", stringified
								// and stored with an empty signature. A reserved value that is not
								// JSON throws here, and the outer catch then ends processing of
								// all later rows.
								Map<String, Object> data = new HashMap<String, Object>();
								// service_user_id is added only for Kakao game domains; otherwise
								// data is built from an empty map.
								if(HSPServiceDomain.isKakaoGame()) {
									data.put("service_user_id", LoginService.getLoginService().getUserId());
								}
								String storeAddItemInfoData = PaymentUtil.makeJSONString(data);
								JSONObject receiptData = new JSONObject();
								receiptData.put("receipt", new JSONObject(clientStatusData.getReserved()));
								Map<String, Object> receiptMap = new HashMap<String, Object>();
								receiptMap.put("signature", "");
								receiptMap.put("receipt", receiptData.toString());

								String receiptInfo = PaymentUtil.makeJSONString(receiptMap);
								clientStatusData.setData(storeAddItemInfoData);
								clientStatusData.setReceipt(receiptInfo);
								Log.d(TAG, "clientStatusDat: " + clientStatusData);
								processRetryAddItem(clientStatusData);
							}
						} else if (!TextUtils.isEmpty(clientStatusData.getReceipt())) {
							processCheckProceeded(clientStatusData);
							processRetryAddItem(clientStatusData);
						} else {
							// A row from any other store that has no receipt is deleted, but it is
							// still reported with an end message.
							PaymentDBManager.deleteRetryTarget(context, clientStatusData.getHeader().getTxId(), 
									ClientStatus.RTRY_RETRY_TARGET.getValue());
							clientStatusData.setDetailMessage("No Receipt!! Restore transaction end!!!");
						}
						
						// Every row that did not hit continue is reported, including rows that
						// were just deleted.
						sendClientStatus(clientStatusData);
					}
				} catch (Exception e) {
					Log.e(TAG, "sendClientStateList Exception", e);
				}
			}
			
			// Asks the server through checkTx about the transaction. Only status "G" with code 0
			// deletes the row; the caller calls processRetryAddItem afterwards regardless of this
			// result.
			private void processCheckProceeded(ClientStatusData clientStatusData) {
				PaymentHeader paymentHeader = clientStatusData.getHeader();
			
				HSPPaymentResult paymentResult = ServerRequestManager.checkTx(paymentHeader);
				String status = paymentResult.getPaymentStatus();
				int code = paymentResult.getCode();
				String message = paymentResult.getMessage();
				Log.d(TAG, "status : " + status);
				Log.d(TAG, "code : " + code);
				Log.d(TAG, "message : " + message);

				if (code == 528389) {
					Log.d(TAG, "requestCheckProceeded response is fail.");
				} else if("G".equals(status) && code == 0) {
					PaymentDBManager.deleteRetryTarget(context, paymentHeader.getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
				} else {
					Log.d(TAG, "CheckForcedProcessingResponse response null");
				}
			}
			
			// Sends addItem with the row's stored data and receipt, then writes the returned code
			// and message into the row and resets its status to retry target before choosing an
			// outcome.
			private void processRetryAddItem(ClientStatusData clientStatusData) {
				PaymentHeader paymentHeader = clientStatusData.getHeader();
				long memberNo = HSPCore.getInstance().getMemberNo();
				Log.d(TAG, "storeAddInfo : " + clientStatusData.getData());
				Log.d(TAG, "receiptInfo : " + clientStatusData.getReceipt());
				HSPPaymentResult paymentResult = ServerRequestManager.requestAddItem(paymentHeader, 
						clientStatusData.getData(), clientStatusData.getReceipt());
				String status = paymentResult.getPaymentStatus();
				int code = paymentResult.getCode();
				String message = paymentResult.getMessage();
				Log.d(TAG, "status : " + status);
				Log.d(TAG, "code : " + code);
				Log.d(TAG, "message : " + message);

				clientStatusData.getHeader().setCode(code);
				clientStatusData.setDetailMessage(message);
				clientStatusData.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
				
				// Code 528389, or any code of 716800 and above, keeps the row and bumps its retry
				// count; 0 records CL500 success; any other code deletes the row. For example,
				// 716801 is retried and 500 is deleted.
				if (code == 528389 || (code >= 716800)) {
					//[RetryTask] Retry addItem 
					Log.d(TAG, "processRetryAddItem retry !!");
					PaymentDBManager.updateRetryTargetRetryCount(context, paymentHeader.getTxId(), memberNo, 
							ClientStatus.RTRY_RETRY_TARGET.getValue());
				} else if(code == 0) {
					//[RetryTask] Purchase success api
					clientStatusData.setDetailMessage("addItem success");
					PaymentUtil.updateClientStatus(context, clientStatusData, 
							ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
				} else {
					PaymentDBManager.deleteRetryTarget(context, paymentHeader.getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
				}
			}
			
			// Only rows that skipped processRetryAddItem can still hold CL100, CL200 or CL300,
			// because that method resets the status. For such rows the data is replaced with text
			// naming the old status and detail. Exceptions are only logged, so the caller's loop
			// goes on.
			private void sendClientStatus(ClientStatusData clientStatusData) {
				Log.d(TAG, "Send the ClientStatusData List");
				try {
					if (ClientStatus.CL200_PREPARE_PURCHASE.getValue().equals(clientStatusData.getHeader().getStatus()) 
							|| ClientStatus.CL100_START_PURCHASE.getValue().equals(clientStatusData.getHeader().getStatus())
							|| ClientStatus.CL300_REQUEST_PURCHASE.getValue().equals(clientStatusData.getHeader().getStatus())) {
						clientStatusData.setData("Not any more progress on the previous state [" 
								+ clientStatusData.getHeader().getStatus() + "::" + clientStatusData.getDetailMessage() + "]");
						clientStatusData.setDetailMessage("Ongoing status of the client reprocessing");
					}
					ServerRequestManager.sendClientStatus(clientStatusData);
					
				} catch (Exception e) {
					Log.e(TAG, "sendClientStateList Exception", e);
				}
			}
		});

		return true;
	}

}
