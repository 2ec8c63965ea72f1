/*
 * Tests the billing client against a gateway server on a loopback port and the billing library's
 * static product, purchase and payer fields, which setUp resets so no state carries between tests.
 * Each test calls setup, a launch or a query, then uses await to run the main looper until a
 * callback fills a list or reference, because results arrive on the main dispatcher. Purchases are
 * built as JSON receipts signed by the gateway or given a bad signature, covering a leftover
 * purchase at setup, cancelled and paid purchases, queries, subscription validation and
 * cancellation, restore, a refused receipt and a stopped gateway.
 */
package com.linecorp.billing.google.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.SkuDetails;
import com.linecorp.billing.google.data.Product;
import com.linecorp.billing.google.data.ProfileId;
import com.linecorp.billing.google.data.PurchaseInfo;
import com.linecorp.billing.google.data.SubscriptionInfo;
import com.linecorp.billing.host.BillingGatewayServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LineBillingClientTest {
	/**
	 * Filled by the purchase listener registered in setup; firstResult reads its first entry.
	 */
	private final List<LineBillingPurchaseResult> results = new CopyOnWriteArrayList<>();
	private BillingGatewayServer gateway;
	private LineBillingClient client;

	@Before
	public void setUp() throws Exception {
		gateway = new BillingGatewayServer();
		// The property holds the gateway's base URL and is cleared in tearDown so it does not
		// outlast the test.
		System.setProperty("linebilling.gateway", gateway.baseUrl());
		BillingClient.products.clear();
		BillingClient.purchases.clear();
		// With no payer a launched purchase is not paid, which the cancel test relies on.
		BillingClient.payer = null;
		BillingClient.products.add(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\"}"));
		BillingClient.products.add(new SkuDetails("{\"productId\":\"pass\",\"type\":\"subs\"}"));
		client = new LineBillingClientBuilder(RuntimeEnvironment.getApplication()).build();
	}

	@After
	public void tearDown() {
		BillingClient.payer = null;
		System.clearProperty("linebilling.gateway");
		gateway.stop();
	}

	@Test
	public void setupReportsResultAndConfirmsLeftoverPurchase() {
		// A consumable, signed purchase held before setup is confirmed during setup and then
		// consumed, leaving the list empty.
		BillingClient.purchases.add(purchase("gem", "ORDER-1", true, true));

		// setup() reads its result right after the call, so the OK code shows the setup callback
		// ran before setup returned.
		assertEquals(BillingResponseCode.OK, setup().getBillingResult().getResponseCode());

		LineBillingPurchaseResult result = await(this::firstResult);
		assertEquals(LineBillingResponseStep.PURCHASE_CONFIRM, result.getLineBillingResponseStep());
		assertTrue(result.isSuccess());
		assertEquals("ORDER-1", result.getOrderId());
		assertTrue("consumed", BillingClient.purchases.isEmpty());
	}

	@Test
	public void unpaidPurchaseIsCancelledAndNothingConsumed() {
		setup();
		client.launchPurchase(activity(), new PurchaseInfo("gem", true, "ORDER-2"));

		LineBillingPurchaseResult result = await(this::firstResult);
		assertEquals(LineBillingResponseStep.PURCHASE_RESPONSE, result.getLineBillingResponseStep());
		assertEquals(LineBillingResponseStatus.USER_CANCELED, result.getLineBillingResponseStatus());
		assertEquals("Purchase canceled.", result.getLineBillingMessage());
		assertTrue(BillingClient.purchases.isEmpty());
	}

	@Test
	public void paidPurchaseIsConfirmedAndConsumed() {
		setup();
		// The payer builds a signed purchase from the launched SKU and its profile id, so the
		// receipt carries what launchPurchase put in it.
		BillingClient.payer = (sku, account, profile) -> purchase(sku.getSku(), profile, true);
		client.launchPurchase(activity(), new PurchaseInfo("gem", true, "ORDER-3"));

		LineBillingPurchaseResult result = await(this::firstResult);
		assertEquals(LineBillingResponseStatus.SUCCESS, result.getLineBillingResponseStatus());
		assertEquals("gem", result.getSku());
		assertTrue("consumed", BillingClient.purchases.isEmpty());
	}

	@Test
	public void queriesGiveProductDetailsAndPurchases() {
		setup();
		Purchase held = purchase("pass", "SUB-0", false, true);
		BillingClient.purchases.add(held);
		AtomicReference<List<SkuDetails>> details = new AtomicReference<>();
		// Asked for inapp with both ids, only gem comes back because pass is a subs product.
		client.querySkuDetailsAsync("inapp", List.of("gem", "pass"), (billingResult, list) -> details.set(list));

		assertEquals("gem", await(details::get).get(0).getSku());
		assertEquals(1, details.get().size());
		// queryPurchases answers without the looper and splits held purchases by type.
		assertEquals(Collections.singletonList(held), client.queryPurchases("subs").getPurchasesList());
		assertTrue(client.queryPurchases("inapp").getPurchasesList().isEmpty());
	}

	@Test
	public void subscriptionIsAcknowledgedValidatedAndCancelled() throws JSONException {
		setup();
		BillingClient.payer = (sku, account, profile) -> purchase(sku.getSku(), profile, true);
		// A non-consumable subs purchase is acknowledged instead of consumed, so it stays in the
		// list with acknowledged true in its JSON.
		client.launchPurchase(activity(), new PurchaseInfo("pass", false, "SUB-1", "", "subs"));
		assertTrue(await(this::firstResult).isSuccess());
		Purchase held = BillingClient.purchases.get(0);
		assertTrue("acknowledged", new JSONObject(held.getOriginalJson()).getBoolean("acknowledged"));

		assertEquals(LineBillingResponseStatus.SUCCESS, validate().getLineBillingResponseStatus());
		AtomicReference<LineBillingSubsResult> cancel = new AtomicReference<>();
		client.cancelSubscriptionAsync(new SubscriptionInfo(held), r -> set(cancel, r));
		assertEquals(LineBillingResponseStatus.SUCCESS, await(cancel::get).getLineBillingResponseStatus());
		// After cancellation, validation reports NO_SUBS.
		assertEquals(LineBillingResponseStatus.NO_SUBS, validate().getLineBillingResponseStatus());
	}

	@Test
	public void restoreGivesGatewayProducts() {
		// A non-consumable held purchase is what restore confirms; no setup call comes first.
		BillingClient.purchases.add(purchase("gem", "ORDER-4", false, true));

		LineBillingRestoreResult result = restore();
		assertEquals(LineBillingResponseStatus.SUCCESS, result.getLineBillingResponseStatus());
		assertEquals("Restore completed.", result.getMessage());
		// "GPA.gem" and "gem" in the product are the order id and SKU the helper wrote into the
		// receipt.
		assertEquals(Collections.singletonList(new Product("0", "GPA.gem", "1", "gem", "")), result.getProducts());
	}

	@Test
	public void forgedReceiptIsRefusedNotConsumedAndLogged() {
		// The signature "forged" fails verification: the purchase is left unconsumed and the
		// gateway logs an entry with the error code and order id.
		BillingClient.purchases.add(purchase("gem", "ORDER-5", true, false));
		setup();

		LineBillingPurchaseResult result = await(this::firstResult);
		assertEquals(LineBillingResponseStatus.SERVER_ERROR, result.getLineBillingResponseStatus());
		assertEquals("receipt not verified", result.getLineBillingMessage());
		assertEquals(1, BillingClient.purchases.size());
		// The log entry is awaited on its own, apart from the purchase result.
		String log = await(() -> gateway.logs.isEmpty() ? null : gateway.logs.get(0));
		assertTrue(log, log.contains("\"errorCode\":\"L2_003\"") && log.contains("\"orderId\":\"ORDER-5\""));
	}

	@Test
	public void networkErrorGivesConnectionErrorMessage() {
		BillingClient.purchases.add(purchase("gem", "ORDER-6", false, true));
		// Stopping the gateway first makes the restore's confirm step fail with a connection
		// error.
		gateway.stop();

		LineBillingRestoreResult result = restore();
		assertEquals(LineBillingResponseStatus.NETWORK_ERROR, result.getLineBillingResponseStatus());
		assertEquals("Network error. Please check your connection.", result.getMessage());
		assertEquals(LineBillingResponseStep.RESTORE_CONFIRM, result.getLineBillingResponseStep());
	}

	private LineBillingSetupResult setup() {
		AtomicReference<LineBillingSetupResult> setup = new AtomicReference<>();
		// Each purchase result is appended to results for firstResult.
		client.setup("user-hash", r -> set(setup, r), r -> {
			results.add(r);
			return Unit.INSTANCE;
		});
		// Returns whatever the setup callback stored by now, null if it had not run.
		return setup.get();
	}

	private LineBillingSubsResult validate() {
		AtomicReference<LineBillingSubsResult> validate = new AtomicReference<>();
		client.validateSubscriptionAsync("pass", r -> set(validate, r));
		return await(validate::get);
	}

	private LineBillingRestoreResult restore() {
		AtomicReference<LineBillingRestoreResult> restore = new AtomicReference<>();
		client.restorePurchasesAsync(new PurchaseInfo("", true, "RESTORE-1"), r -> set(restore, r));
		return await(restore::get);
	}

	/**
	 * Adapts a plain setter to the Unit-returning Kotlin callbacks.
	 */
	private static <T> Unit set(AtomicReference<T> reference, T value) {
		reference.set(value);
		return Unit.INSTANCE;
	}

	private LineBillingPurchaseResult firstResult() {
		return results.isEmpty() ? null : results.get(0);
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Purchase purchase(String sku, String orderId, boolean consumable, boolean signed) {
		// "pass" is the only subs SKU set up; any other is in-app. purchase("gem", "ORDER-1",
		// true, true) builds an inapp, consumable profile id for ORDER-1 and a receipt with order
		// id "GPA.gem" and token "token-gem" signed by the gateway.
		String type = sku.equals("pass") ? "subs" : "inapp";
		return purchase(sku, ProfileId.Companion.newBuilder(orderId).setConsumable(consumable).setProductType(type).build(), signed);
	}

	/** What the user's payment gives: a purchased receipt, signed by the gateway when signed is true. */
	private Purchase purchase(String sku, String profileId, boolean signed) {
		String token = "token-" + sku;
		try {
			String json = new JSONObject().put("orderId", "GPA." + sku).put("productId", sku).put("purchaseToken", token)
					.put("purchaseState", PurchaseState.PURCHASED).put("obfuscatedProfileId", profileId).toString();
			// The signature covers the token alone.
			return new Purchase(json, signed ? gateway.sign(token) : "forged");
		} catch (JSONException e) {
			// org.json declares JSONException on put, though these puts store only strings and an
			// int.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the value is there (results are delivered on Dispatchers.Main). */
	private static <T> T await(Supplier<T> value) {
		// Up to 500 rounds of idle plus a 20 ms sleep, about 10 seconds, before fail throws, so
		// the return after it is never reached.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T current = value.get();
			if (current != null) return current;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on.
				Thread.currentThread().interrupt();
			}
		}
		fail("no result in time");
		return null;
	}
}
