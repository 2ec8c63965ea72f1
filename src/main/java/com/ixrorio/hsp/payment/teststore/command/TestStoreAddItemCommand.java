/*
 * Sends the add-item request for the payment held by PaymentStateManager and reports the outcome
 * through one purchase callback at stage CL500_ADD_ITEM. It reads txId and member number from the
 * current header and builds a JSON body holding an MD5 key and, depending on the service domain, a
 * user id field. It then calls ServerRequestManager.requestAddItem with an empty receipt, and the
 * result code picks one of three callbacks; an exception gives a LIBRARY_EXCEPTION callback
 * instead. The current header is cleared in finally on every path, so a header must be set before
 * this runs.
 */
package com.ixrorio.hsp.payment.teststore.command;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-payment state; everything is read from PaymentStateManager when run starts.
 */
public class TestStoreAddItemCommand implements Runnable{

	private final String TAG = "TestStoreAddItemTask";

	public TestStoreAddItemCommand() {
	}

	@Override
	public void run() {
		// The header supplies txId, member number and the product id used by every callback below.
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusData = new ClientStatusData(header);

		try {

			long txId = header.getTxId();
			long memberNo = header.getMemberNo();

			// Keys put here become the JSON body; when neither domain branch is taken it holds
			// only KEY.
			Map<String, Object> objectMap = new HashMap<String, Object>();

			// 카카오 특수처리
			if(HSPServiceDomain.isKakaoGame()) {
				// 카카오게임은 userId가 넘어온다.
				String userId = LoginService.getLoginService().getUserId();
				objectMap.put("service_user_id", userId);
			} else if(HSPServiceDomain.isNeGame() && HSPServiceDomain.isIdpLogin("band") )  {
				String userId = LoginService.getLoginService().getUserId();
				objectMap.put("user_key", userId);
			}

			// Concatenates the decimal member number, the literal and the decimal txId in that
			// order before hashing; memberNo 7 and txId 42 hash the input "7SALT_PLACEHOLDER42".
			String makeMD5 = SecurityUtil.makeMD5(memberNo + "SALT_PLACEHOLDER" + txId);

			String encrypted_data = makeMD5;

			Log.d(TAG, "Encrypted Data : " + encrypted_data);

			objectMap.put("KEY", encrypted_data);

			String storeAddInfo = PaymentUtil.makeJSONString(objectMap);

			// The body is stored on the status data before the request, so every callback below
			// carries what was sent.
			clientStatusData.setData(storeAddInfo);

			Log.d(TAG, "storeAddInfo : " + storeAddInfo);

			// No receipt is passed for this store, hence the empty third argument.
			HSPPaymentResult result = ServerRequestManager.requestAddItem(header, storeAddInfo, "");

			String status = result.getPaymentStatus();
			int code = result.getCode();
			String message = result.getMessage();

			Log.d(TAG, "status : " + status);
			Log.d(TAG, "code : " + code);
			Log.d(TAG, "message : " + message);


			// Code 528389 is reported onward as 528384 with NO_RESPONSE and the network-timeout
			// text; the early return still runs the finally block.
			if (code == 528389) {
				Log.d(TAG, "requestAddItem responseMap : null");

				clientStatusData.setDetailMessage("Server has responded incorrectly");

				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.NO_RESPONSE, 528384, clientStatusData.getDetailMessage(), 
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);
				return;

			} else if (code == 0) {
				// Zero is success: the server message becomes the detail and no user-facing error
				// text is given.
				Log.d(TAG, "storegateway AddItem success");
				clientStatusData.setDetailMessage(message);

				// 콜백
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.SUCCESS, code, message, null, null);

			} else {
				// Any other code is passed through unchanged as RESPONSE_FAIL with the item-grant
				// failure text; the detail joins all three values, e.g. "status : X, code : 3,
				// message : m".
				Log.d(TAG, "storegateway AddItem fail");
				clientStatusData.setDetailMessage("status : " + status + ", code : " + code + ", message : " + message);

				// 콜백
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.RESPONSE_FAIL, code, clientStatusData.getDetailMessage(), 
						ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), null);
			}


		} catch(Exception e) {
			// Failures in hashing, JSON building or the request all land here and are reported as
			// 528387 with the exception attached.
			clientStatusData.setDetailMessage("TestStore error");

			PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
					ClientStatusCode.LIBRARY_EXCEPTION, 528387, clientStatusData.getDetailMessage(), 
					ResourceUtil.getString("hsp.payment.err.msg.exception"), e);

		} finally {
			// After this, a later run that finds no new header set reads null.
			PaymentStateManager.setCurrentPaymentHeader(null);
		}
	}

}
