package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqPaymentAddItemByMashup;
import com.ixrorio.hsp.xdr.hsp13.request.ReqPaymentCheckTxByMashup;
import com.ixrorio.hsp.xdr.hsp13.request.ReqPaymentPrepareByMashup;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment gateway's requests (over Mashup). prepare, addItem and checkTx wait for the answer on
 * the calling thread, which must not be the UI thread; a result that no answer filled in time has
 * code 528389. They wait one at a time, since an answer wakes a single waiter on the lock. Logs and
 * client statuses are sent without waiting.
 */
public class ServerRequestManager {
	static final Object lock = new Object();

	public static HSPPaymentResult requestPrepare(PaymentHeader header, String prepareInfo) {
		ReqPaymentPrepareByMashup req = new ReqPaymentPrepareByMashup();
		MashupMessageUtil.makeHeader(req.header);
		req.receiverMemberNo = header.getReceiverMemberNo();
		req.productId = header.getProductId();
		req.storeId = header.getStoreId();
		req.prepareInfo = prepareInfo;
		return waitFor(req, header);
	}

	public static HSPPaymentResult requestAddItem(PaymentHeader header, String storeAddInfo, String receipt) {
		ReqPaymentAddItemByMashup req = new ReqPaymentAddItemByMashup();
		MashupMessageUtil.makeHeader(req.header);
		req.txId = header.getTxId();
		req.receiverMemberNo = header.getReceiverMemberNo();
		req.productId = header.getProductId();
		req.storeId = header.getStoreId();
		req.storeAddInfo = storeAddInfo;
		req.receipt = receipt;
		return waitFor(req, header);
	}

	public static HSPPaymentResult checkTx(PaymentHeader header) {
		ReqPaymentCheckTxByMashup req = new ReqPaymentCheckTxByMashup();
		MashupMessageUtil.makeHeader(req.header);
		req.txId = header.getTxId();
		return waitFor(req, header);
	}

	public static void writeLog(ClientStatusData clientStatusData) {
		send("paymentLog", clientStatusData);
	}

	public static void sendClientStatus(ClientStatusData clientStatusData) {
		send("paymentClientStatus", clientStatusData);
	}

	private static synchronized HSPPaymentResult waitFor(Object req, PaymentHeader header) {
		HSPPaymentResult result = new HSPPaymentResult();
		result.setCode(528389);
		synchronized (lock) {
			MashupMessageUtil.request(req, new AddItemResultHandler(result, header));
			long end = System.currentTimeMillis() + HSPCore.getInstance().getConfiguration().getTimeoutHTTP() * 1000;
			try {
				// A late answer to an earlier request wakes this one too: it waits on for its own.
				for (long left; result.getCode() == 528389 && (left = end - System.currentTimeMillis()) > 0;) {
					lock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return result;
	}

	private static void send(String name, ClientStatusData clientStatusData) {
		PaymentHeader header = clientStatusData.getHeader();
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("txId", header.getTxId());
		req.put("productId", header.getProductId());
		req.put("storeId", header.getStoreId());
		req.put("status", header.getStatus());
		req.put("code", header.getCode());
		req.put("detail", clientStatusData.getDetailMessage());
		req.put("data", clientStatusData.getData());
		req.put("retry", clientStatusData.getRetry());
		MashupMessageUtil.call(name, req, null);
	}
}
