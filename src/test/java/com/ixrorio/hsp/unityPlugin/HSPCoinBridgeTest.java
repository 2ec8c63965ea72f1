/*
 * Tests the coin bridge calls. Coin actions are built as integer handles by adding with
 * hsp_coin_cac, removing, sending, or from parallel key and value arrays. Each is run through
 * hsp_coin_requestCoinAction and read with lastFields, where field 1 is the new balance and field
 * 2 the result handle. Balances carry across calls within a test: adding 100, removing 30 and
 * adding 5 gives 100, 70 and 75. The other tests cover history, sending, one-time migration,
 * reset, and the cached balance after an account reset.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.host.ShadowPendingIntentTarget;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPCoinBridgeTest extends HSPBridgeTestBase {
	/**
	 * Runs the action with the number 5 and returns the fields of the last reply of that name, so
	 * earlier replies of that name are dropped.
	 */
	private String[] act(int coin) throws Exception {
		hsp_coin_requestCoinAction(coin, 5);
		return lastFields("hsp_coin_requestCoinAction_onCoinAction");
	}

	@Test
	public void actionsChangeBalanceAndHistory() throws Exception {
		assertEquals("100", act(hsp_coin_cac(2968, "GOLD", 100, "order-1"))[1]);
		assertEquals("70", act(hsp_coin_createRemoveCoin("GOLD", "sword", 30, "order-2"))[1]);
		// The arrays pair string, int and long keys with their values; logTypeCode 2968 is the
		// same as in the add, so this adds 5 and gives 70 + 5 = 75.
		int fromMap = hsp_coin_createCoinInstance(new String[] { "coinTypeCode" }, new String[] { "GOLD" }, new String[] { "logTypeCode" },
				new int[] { 2968 }, new String[] { "amount" }, new long[] { 5 });
		assertEquals("75", act(fromMap)[1]);

		hsp_coin_queryCoinHistory("GOLD", 0, 0, 10, 6);
		String[] history = lastFields("hsp_coin_queryCoinHistory_onQueryCoinHistory");
		assertEquals("3", history[1]);
		assertEquals(Arrays.asList("75", "0", "75"), Arrays.asList(history).subList(5, 8));
		// Field 3 is the handle of the removal entry, whose balance afterwards is 100 − 30 = 70.
		int removal = Integer.parseInt(history[3]);
		assertEquals(30, hsp_coinHistory_getAmount(removal));
		assertEquals("sword", hsp_coinHistory_getItemTypeCode(removal));
		assertEquals(70, hsp_coinHistory_getTotalCoinBalance(removal));
		assertEquals(hsp_core_getMemberNo(), hsp_coinHistory_getMemberNo(removal));
	}

	@Test
	public void sendsCoinsToAnotherMemberOnly() throws Exception {
		long first = hsp_core_getMemberNo();
		// After the reset and a new login, the current member gets 50 GOLD, and first serves as
		// the recipient of a send.
		hsp_core_resetAccount(2);
		lastFields("hsp_core_resetAccount_onAccountReset");
		hsp_core_login(false, 3);
		lastFields("hsp_core_login_onLogin");
		act(hsp_coin_cac(2968, "GOLD", 50, "order-3"));

		// Sending to 999 and removing 80 from a balance of 50 must both fail; the balance is 50 −
		// 20 = 30 only after the valid send to first.
		String[] unknown = act(hsp_coin_createSendCoin(999, "GOLD", 20, "order-4"));
		assertFalse(success(unknown[2]));
		String[] tooMuch = act(hsp_coin_createRemoveCoin("GOLD", "shield", 80, "order-5"));
		assertFalse(success(tooMuch[2]));
		String[] sent = act(hsp_coin_createSendCoin(first, "GOLD", 20, "order-6"));
		assertTrue(success(sent[2]));
		assertEquals("30", sent[1]);
		// Arrays with only a log type and no coin type or amount give -1 instead of a handle.
		assertEquals(-1, hsp_coin_createCoinInstance(new String[0], new String[0], new String[] { "logTypeCode" }, new int[] { 2968 }, new String[0], new long[0]));
	}

	@Test
	public void migratesOnceAndResets() throws Exception {
		// The first migration of 50 from "GOOGLE" gives fields 7, 0, 50, 50, with 7 being the
		// number passed last; repeating it must fail, as the result handle in field 4 shows.
		hsp_coin_migrateCoin("GOOGLE", 50, 7);
		assertArrayEquals(new String[] { "7", "0", "50", "50" }, Arrays.copyOf(lastFields("hsp_coin_migrateCoin_onCoinMigration"), 4));
		hsp_coin_migrateCoin("GOOGLE", 50, 8);
		assertFalse(success(lastFields("hsp_coin_migrateCoin_onCoinMigration")[4]));

		// The reset balance of 0 is confirmed again through queryCoinBalance, field 3.
		hsp_coin_resetCoin("GOOGLE", 9);
		assertEquals("0", lastFields("hsp_coin_resetCoin_onCoinAction")[1]);
		hsp_coin_queryCoinBalance("GOOGLE", 10);
		assertEquals("0", lastFields("hsp_coin_queryCoinBalance_onQueryCoinBalance")[3]);
	}

	@Test
	public void cachedBalanceIsTheLastOneTheServerGave() throws Exception {
		// After adding 12 GEM, the cached balance reads 12, 0, 12, and "SILVER", never used, reads
		// 0.
		act(hsp_coin_cac(2968, "GEM", 12, "order-7"));
		hsp_coin_queryCachedCoinBalance("GEM", 11);
		assertEquals(Arrays.asList("12", "0", "12"), Arrays.asList(lastFields("hsp_coin_queryCachedCoinBalance_onQueryCoinBalance")).subList(1, 4));
		hsp_coin_queryCachedCoinBalance("SILVER", 12);
		assertEquals("0", lastFields("hsp_coin_queryCachedCoinBalance_onQueryCoinBalance")[3]);

		// After the account reset and a new login, the cached GEM balance reads 0, so the cache
		// does not keep the old member's value.
		hsp_core_resetAccount(13);
		lastFields("hsp_core_resetAccount_onAccountReset");
		hsp_core_login(false, 14);
		lastFields("hsp_core_login_onLogin");
		hsp_coin_queryCachedCoinBalance("GEM", 15);
		assertEquals("0", lastFields("hsp_coin_queryCachedCoinBalance_onQueryCoinBalance")[3]);
	}
}
