package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment.PurchaseCB;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.CallbackObject;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;

import org.json.simple.JSONValue;

import java.util.HashMap;
import java.util.Map;

/** The steps all stores share: recording a purchase's status, its result callback, and the dialogs. */
@SuppressWarnings("deprecation")
public class PaymentUtil {
	private static final String TAG = "PaymentUtil";
	private static ProgressDialog progressDialog;

	public static String makeJSONString(Map<String, Object> map) {
		return JSONValue.toJSONString(map);
	}

	/**
	 * Records the step a purchase reached. An item given (CL500 success) or a failed step ends it;
	 * an add-item that got no answer makes it a retry target, which RestoreTransactionManager retries.
	 */
	public static void updateClientStatus(Context context, ClientStatusData clientStatusData, ClientStatus status, ClientStatusCode code) {
		clientStatusData.getHeader().setStatus(status.getValue());
		if (status == ClientStatus.CL500_ADD_ITEM || code != ClientStatusCode.SUCCESS) {
			clientStatusData.setTargetRtry(status == ClientStatus.CL500_ADD_ITEM && code == ClientStatusCode.NO_RESPONSE);
		}
		PaymentDBManager.saveClientStatus(context, clientStatusData);
	}

	/** Shows the purchase's progress dialog; called on the UI thread, closed when the purchase's result is called back. */
	public static void showProgressDialog(Activity activity, String message) {
		progressDialog = ProgressDialog.show(activity, null, message, true, false);
	}

	/** Ends the purchase in progress: records and sends its status, closes the dialog, then hands the result to the purchase's callback. */
	public static void runPurchaseCallback(ClientStatusData clientStatusData, String productId, ClientStatus status, ClientStatusCode code,
			int errorCode, String detail, final String alert, Throwable throwable) {
		Log.d(TAG, "runPurchaseCallback " + productId + " " + status + " " + code + " " + errorCode + " " + detail);
		PaymentHeader header = clientStatusData.getHeader();
		header.setCode(errorCode);
		updateClientStatus(ResourceUtil.getContext(), clientStatusData, status, code);
		ServerRequestManager.sendClientStatus(clientStatusData);
		final PurchaseCB cb = PaymentStateManager.getPurchaseCB();
		PaymentStateManager.resetState();
		final HSPResult result = code == ClientStatusCode.SUCCESS ? HSPResult.getSuccessResult("PAYMENT")
				: HSPResult.getResult("PAYMENT", errorCode, detail);
		final CallbackObject data = new CallbackObject(header, productId, errorCode, detail, alert, throwable);
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (alert != null && ResourceUtil.getActivity() != null) {
					new AlertDialog.Builder(ResourceUtil.getActivity()).setMessage(alert).setPositiveButton(android.R.string.ok, null).show();
				}
				if (cb != null) {
					cb.onPurchase(result, data);
				}
			}
		});
	}

	/** Opens a page of the payment gateway (e.g. the payment agreement) in the browser. */
	public static void showWebView(String url) {
		if (!TextUtils.isEmpty(url)) {
			AppUtil.launchDefaultViewer(Uri.parse(url));
		}
	}

	/**
	 * A reservation store's prepare step: opens the transaction and records it, with the store's
	 * reservation (iapKey, prepareSeq) as a retry target, since the member may pay from here on.
	 * Returns the reservation, or null after the failure was called back.
	 */
	public static Map<String, Object> prepareReservation(Activity activity, ClientStatusData clientStatusData) {
		PaymentHeader header = clientStatusData.getHeader();
		HSPPaymentResult result = ServerRequestManager.requestPrepare(header, "");
		if (result.getCode() == 528389) {
			clientStatusData.setDetailMessage("payment server requestPrepare timeout.");
			runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.NO_RESPONSE, 528384,
					clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);
			return null;
		} else if (result.getCode() != 0 || result.getJsonInfos() == null) {
			clientStatusData.setDetailMessage(result.getMessage());
			runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
					result.getCode() != 0 ? result.getCode() : 524289, result.getMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
			return null;
		}
		header.setTxId(result.getTxId());
		clientStatusData.setReserved(result.getJsonInfos());
		clientStatusData.setTargetRtry(true);
		clientStatusData.setDetailMessage("requestPrepare success");
		updateClientStatus(activity.getApplicationContext(), clientStatusData, ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.SUCCESS);
		return SimpleJsonParser.json2Map(result.getJsonInfos());
	}

	/**
	 * A reservation store's answer to the look-up of the payment made for the reservation: no payment
	 * ends the purchase unpaid; a payment number goes to the gateway as the receipt to give the item.
	 */
	public static void finishReservation(final ClientStatusData clientStatusData, boolean answered, Intent intent) {
		final PaymentHeader header = clientStatusData.getHeader();
		final String paymentSeq = answered ? intent.getExtras().getString("paymentSeq").trim() : null;
		if (TextUtils.isEmpty(paymentSeq) || paymentSeq.equals("null")) {
			clientStatusData.setDetailMessage(answered ? "No payment for the reservation" : "Payment look-up error: " + intent.getExtras().getString("message"));
			runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.RESPONSE_FAIL, 528385,
					clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.not.paid"), null);
			return;
		}
		Map<String, Object> receiptMap = new HashMap<String, Object>();
		receiptMap.put("receipt", paymentSeq);
		clientStatusData.setReceipt(makeJSONString(receiptMap));
		clientStatusData.setData(makeJSONString(new HashMap<String, Object>()));
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HSPPaymentResult result = ServerRequestManager.requestAddItem(header, clientStatusData.getData(), clientStatusData.getReceipt());
				int code = result.getCode();
				if (code == 528389) {
					clientStatusData.setDetailMessage("Server has responded incorrectly");
					runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, ClientStatusCode.NO_RESPONSE, 528384,
							clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);
				} else if (code == 0) {
					clientStatusData.setDetailMessage(result.getMessage());
					runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS, code,
							result.getMessage(), null, null);
				} else {
					clientStatusData.setDetailMessage("code : " + code + ", message : " + result.getMessage());
					runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, ClientStatusCode.RESPONSE_FAIL, code,
							clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), null);
				}
			}
		});
	}
}
