/*
 * Drives the payment area of the Unity bridge under Robolectric against the test server's
 * PaymentHandlers, then checks three things: the purchase result code, what item delivery hands
 * out, and which retry rows stay in the payment database. The helpers read the latest reply of a
 * named callback, list the current member's rows under the RETRY status, and write rows straight
 * into the database. This lets the restore tests run hsp_payment_initialize over prepared rows and
 * idle the host before looking again. Static switches changed by a test are put back in finally
 * blocks, since every later test in the run sees the same static state.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.server.HSPServer;
import com.ixrorio.hsp.server.PaymentHandlers;
import com.nhnent.playco.sdk.common.util.PlaycoPaymentApiRequestor;
import com.nhnent.toaststore.sdk.common.util.ToastStorePaymentApiRequestor;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPPaymentBridgeTest extends HSPBridgeTestBase {
	/**
	 * The only status code handed to selectRetryTargetList, so retryRows sees the current member's
	 * rows under this code and no others.
	 */
	private static final String[] RETRY = { "RTRY" };

	/**
	 * Parses field 1 of the latest onPurchase reply as a result handle and returns that result's
	 * code; a paid test-store purchase gives 0, an unpaid one PaymentHandlers.UNPAID.
	 */
	private int purchaseResultCode() throws Exception {
		return hsp_result_getCode(Integer.parseInt(lastFields("hsp_payment_purchase_onPurchase")[1]));
	}

	private List<ClientStatusData> retryRows() {
		return PaymentDBManager.selectRetryTargetList(RuntimeEnvironment.getApplication(), hsp_core_getMemberNo(), RETRY);
	}

	/**
	 * Asks for delivery with handler 9; field 3 of "0" means nothing is waiting and gives null,
	 * otherwise field 5 holds the product id, "gem" after a paid purchase.
	 */
	private String pendingItem() throws Exception {
		hsp_itemDelivery_requestItemDelivery(9);
		String[] delivery = lastFields("hsp_itemDelivery_requestItemDelivery_onRequestItemDelivery");
		return delivery[3].equals("0") ? null : delivery[5];
	}

	/**
	 * Stores an unfinished purchase of "gem" by and for the current member, status CL300 and
	 * flagged as a retry target, so the next hsp_payment_initialize has it to restore; receipt or
	 * reserved may be null.
	 */
	private void saveRetryRow(long txId, String storeId, String receipt, String reserved) {
		PaymentHeader header = new PaymentHeader();
		header.setTxId(txId);
		header.setMemberNo(hsp_core_getMemberNo());
		header.setReceiverMemberNo(hsp_core_getMemberNo());
		header.setProductId("gem");
		header.setStoreId(storeId);
		header.setStatus("CL300");
		ClientStatusData row = new ClientStatusData(header, "unfinished", "{}", receipt, 0);
		row.setReserved(reserved);
		row.setTargetRtry(true);
		PaymentDBManager.saveClientStatus(RuntimeEnvironment.getApplication(), row);
	}

	@Test
	public void unpaidPurchaseFailsAndGrantsNothing() throws Exception {
		// Under this market code the purchase call itself returns false; under TEST after
		// initialize the call with handler 2 returns true and the one with handler 3 returns
		// false.
		hsp_configuration_setMarketCode("GOOGLE");
		assertFalse(hsp_payment_purchase("gem", 1));
		hsp_configuration_setMarketCode("TEST");
		hsp_payment_initialize();
		assertTrue(hsp_payment_purchase("gem", 2));
		assertFalse(hsp_payment_purchase("gem", 3));
		// The latest onPurchase reply carries UNPAID, the alert shows the delivery failure, and
		// neither a pending item nor a retry row is left behind.
		assertEquals(PaymentHandlers.UNPAID, purchaseResultCode());
		assertEquals("The item could not be delivered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, pendingItem());
		assertTrue(retryRows().isEmpty());

		// hsp_payment_purchase2 with 999 is accepted (true) yet its reply carries
		// HSPServer.UNKNOWN.
		assertTrue(hsp_payment_purchase2("gem", 999, 4));
		assertEquals(HSPServer.UNKNOWN, purchaseResultCode());
	}

	@Test
	public void paidPurchaseDeliversTheItem() throws Exception {
		hsp_configuration_setMarketCode("TEST");
		// testStorePays is static, so the finally block clears it before the tests that follow.
		PaymentHandlers.testStorePays = true;
		try {
			assertTrue(hsp_payment_purchase("gem", 6));
			assertEquals(0, purchaseResultCode());
		} finally {
			PaymentHandlers.testStorePays = false;
		}
		assertEquals("gem", pendingItem());
		assertTrue(retryRows().isEmpty());
	}

	@Test
	public void restoreDeletesRowsItCannotDeliver() throws Exception {
		hsp_configuration_setMarketCode("TEST");
		// Rows with txId 0, txId 123 with a receipt and txId 124 with an empty receipt; after
		// initialize and idle, restore has dropped all three.
		saveRetryRow(0, "TEST", "{\"receipt\":\"r0\"}", null);
		saveRetryRow(123, "TEST", "{\"receipt\":\"r1\"}", null);
		saveRetryRow(124, "TEST", "", null);
		hsp_payment_initialize();
		UnityHost.idle();
		assertTrue(retryRows().isEmpty());
	}

	@Test
	public void restoreDeliversAPaymentTheStoreConfirms() throws Exception {
		// The same flow runs once for each of the two market codes, each with its own requestor
		// stub.
		for (String store : new String[] { "TOAST", "PLAYCO" }) {
			hsp_configuration_setMarketCode(store);
			assertTrue(hsp_payment_purchase("gem", 7));
			assertEquals(528385, purchaseResultCode());
			// No row is saved by the purchase itself, so the row written below is the only one
			// restore can act on.
			assertTrue(retryRows().isEmpty());
			long txId = 0;
			// Keeps the last key in the map's iteration order as the purchase's transaction id.
			for (long tx : PaymentHandlers.transactions.keySet()) {
				txId = tx;
			}
			(store.equals("TOAST") ? ToastStorePaymentApiRequestor.payments : PlaycoPaymentApiRequestor.payments).put("PRE-" + txId, "PAY-" + txId);
			// The stub now lists a payment for "PRE-" plus the txId, and the row carries the
			// server's jsonInfos in reserved. Restore then finds the payment, removes the row and
			// moves the server transaction to status "G".
			saveRetryRow(txId, store, null, (String) PaymentHandlers.transactions.get(txId).get("jsonInfos"));
			hsp_payment_initialize();
			UnityHost.idle();
			assertTrue(retryRows().isEmpty());
			assertEquals("G", PaymentHandlers.transactions.get(txId).get("status"));
		}
	}

	@Test
	public void restoreKeepsRowsThatGotNoAnswer() throws Exception {
		hsp_configuration_setMarketCode("TEST");
		// With a one-second HTTP timeout the row must survive and its retry count must rise from 0
		// to 1. The loop polls every 50 ms and fails with "timed out" after 10 s.
		hsp_configuration_setTimeoutHTTP(1);
		saveRetryRow(125, "TEST", "{\"receipt\":\"r2\"}", null);
		// The answers reach the payment core on the UI thread, which does not run here: they come too late.
		try {
			hsp_payment_initialize();
			long deadline = System.currentTimeMillis() + 10000;
			while (retryRows().get(0).getRetry() == 0) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				Thread.sleep(50);
			}
		} finally {
			// Sets the timeout back to 10 for the tests that follow.
			hsp_configuration_setTimeoutHTTP(10);
		}
		assertEquals(1, retryRows().size());
		assertEquals(1, retryRows().get(0).getRetry());
	}

	@Test
	public void redeemsACodeOnceAndClosesThePaymentService() throws Exception {
		// Adding the member number gives each member its own code, so the first redeem succeeds
		// and credits 10 GOLD.
		String code = "WELCOME" + hsp_core_getMemberNo();
		PaymentHandlers.addRedeemCode(code, "GOLD", 10);
		hsp_payment_redeem(code, 8);
		assertTrue(success(lastFields("hsp_payment_redeem_onRedeem")[1]));
		hsp_coin_queryCoinBalance("GOLD", 9);
		assertEquals("10", lastFields("hsp_coin_queryCoinBalance_onQueryCoinBalance")[3]);
		// The same code a second time is refused.
		hsp_payment_redeem(code, 10);
		assertFalse(success(lastFields("hsp_payment_redeem_onRedeem")[1]));

		// closePaymentService returns false under this market code and true under TEST.
		hsp_configuration_setMarketCode("GOOGLE");
		assertFalse(hsp_payment_closePaymentService());
		hsp_configuration_setMarketCode("TEST");
		assertTrue(hsp_payment_closePaymentService());
		hsp_payment_uninitialize();
	}
}
