package com.ixrorio.hsp.payment;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.RestoreTransactionManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.playco.PlayCoPurchase;
import com.ixrorio.hsp.payment.teststore.command.TestStorePrepareCommand;
import com.ixrorio.hsp.payment.toaststore.ToastStorePurchase;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app purchases through the store the game is configured for (its market code): one purchase at
 * a time, each ending in its PurchaseCB. The item is given by the payment gateway once the store's
 * payment is verified; purchases the app could not finish are retried when payment initialises.
 */
public class HSPPayment {
	private static final String TAG = "HSPPayment";

	public interface HSPRedeemCB {
		void onRedeem(HSPResult result);
	}

	public interface PurchaseCB {
		void onPurchase(HSPResult result, Object data);
	}

	/** The test store has no store step: the prepare command runs on the pool. */
	private static final StoreAction TEST_STORE = new StoreAction() {
		@Override
		public boolean purchase(Activity activity) {
			HSPThreadPoolManager.execute(new TestStorePrepareCommand(activity));
			return true;
		}

		@Override
		public boolean closePaymentService() {
			return true;
		}
	};

	public static void initialize(Activity activity) {
		RestoreTransactionManager.restoreTransaction(activity);
	}

	public static void uninitialize() {
		PlayCoPurchase.releaseInstance();
		ToastStorePurchase.releaseInstance();
	}

	/** Redeems a coupon code for the signed-in member. */
	public static void redeem(String code, final HSPRedeemCB cb) {
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("code", code);
		MashupMessageUtil.call("redeem", req, (ans, result) -> cb.onRedeem(result));
	}

	public static boolean purchase(Activity activity, String productId, PurchaseCB cb) {
		return purchase(activity, productId, HSPCore.getInstance().getMemberNo(), cb);
	}

	/** Buys a product for another member (or oneself); false while another purchase runs or when no store can sell it. */
	public static synchronized boolean purchase(Activity activity, String productId, long receiverMemberNo, PurchaseCB cb) {
		StoreAction store = storeAction();
		if (PaymentStateManager.isProcessingPurchase() || store == null) {
			Log.d(TAG, "purchase not started: " + (store == null ? "no store for " + CacheManager.getStoreId() : "a purchase is processing"));
			return false;
		}
		HSPCore core = HSPCore.getInstance();
		PaymentHeader header = new PaymentHeader();
		header.setMemberNo(core.getMemberNo());
		header.setReceiverMemberNo(receiverMemberNo);
		header.setGameNo(core.getGameNo());
		header.setProductId(productId);
		header.setStoreId(CacheManager.getStoreId());
		header.setStatus(ClientStatus.CL100_START_PURCHASE.getValue());
		header.setRequestTime(System.currentTimeMillis());
		PaymentStateManager.setCurrentPaymentHeader(header);
		PaymentStateManager.setPurchaseCB(cb);
		if (!store.purchase(activity)) {
			PaymentStateManager.resetState();
			return false;
		}
		return true;
	}

	public static boolean closePaymentService() {
		StoreAction store = storeAction();
		return store != null && store.closePaymentService();
	}

	private static StoreAction storeAction() {
		String storeId = CacheManager.getStoreId();
		if (StoreId.PLAYCO.getValue().equals(storeId)) {
			return PlayCoPurchase.getInstance();
		} else if (StoreId.TOAST_STORE.getValue().equals(storeId)) {
			return ToastStorePurchase.getInstance();
		} else if (StoreId.TEST_STORE.getValue().equals(storeId)) {
			return TEST_STORE;
		}
		return null;
	}
}
