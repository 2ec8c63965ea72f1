/*
 * Stand-in for Google Play Billing's client, which Play serves only inside the Play app. It lists
 * the products in `products`, holds the bought purchases in `purchases` with their acknowledge and
 * consume state, and reports no disconnection by itself. A purchase flow pays only through
 * `payer`; while it is null the user cancels, so no payment is ever made on its own.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	/** The user's side of the payment sheet: the purchase paid for, or null when the user cancels. */
	public interface Payer {
		Purchase pay(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId);
	}

	public static final List<SkuDetails> products = new CopyOnWriteArrayList<SkuDetails>();
	public static final List<Purchase> purchases = new CopyOnWriteArrayList<Purchase>();
	public static Payer payer;

	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Builds even when no listener was set and enablePendingPurchases was not called; the
		 * library's build throws in both cases.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Connects at once and calls back on the caller's thread, always with OK; the library binds to
	 * the Play app and answers asynchronously.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
	}

	/**
	 * The listener hears the outcome before this call returns; with the library it arrives later,
	 * after the Play purchase sheet closes.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.skuDetails.getSku();
		for (Purchase held : purchases) {
			if (held.getSku().equals(sku)) {
				listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), Collections.singletonList(held));
				return result(BillingResponseCode.ITEM_ALREADY_OWNED);
			}
		}
		Purchase paid = payer == null ? null : payer.pay(params.skuDetails, params.obfuscatedAccountId, params.obfuscatedProfileId);
		if (paid == null) {
			listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			return result(BillingResponseCode.USER_CANCELED);
		}
		if (params.oldSku != null) {
			for (Purchase held : purchases) {
				if (held.getSku().equals(params.oldSku)) purchases.remove(held);
			}
		}
		purchases.add(paid);
		listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(paid));
		return result(BillingResponseCode.OK);
	}

	/**
	 * Answers synchronously, whatever isReady says.
	 */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (SkuDetails product : products) {
			if (product.type.equals(params.type) && params.skus.contains(product.getSku())) found.add(product);
		}
		responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> found = new ArrayList<Purchase>();
		for (Purchase held : purchases) {
			if (typeOf(held.getSku()).equals(skuType)) found.add(held);
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK), found);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		Purchase held = held(params.purchaseToken);
		if (held != null) purchases.remove(held);
		responseListener.onConsumeResponse(result(held == null ? BillingResponseCode.ERROR : BillingResponseCode.OK), params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		Purchase held = held(params.purchaseToken);
		int code = BillingResponseCode.ERROR;
		if (held != null) {
			try {
				purchases.set(purchases.indexOf(held), new Purchase(
						new JSONObject(held.getOriginalJson()).put("acknowledged", true).toString(), held.getSignature()));
				code = BillingResponseCode.OK;
			} catch (JSONException e) {
				code = BillingResponseCode.ERROR;
			}
		}
		responseListener.onAcknowledgePurchaseResponse(result(code));
	}

	private static Purchase held(String purchaseToken) {
		for (Purchase held : purchases) {
			if (held.getPurchaseToken().equals(purchaseToken)) return held;
		}
		return null;
	}

	private static String typeOf(String sku) {
		for (SkuDetails product : products) {
			if (product.getSku().equals(sku)) return product.type;
		}
		return SkuType.INAPP;
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}
}
