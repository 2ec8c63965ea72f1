/*
 * Checks item delivery through the bridge. The test server queues a potion for the signed-in
 * member with PaymentHandlers.deliverItem, and the bridge's request reports that delivery.
 * Finishing the delivery works only with the matching transaction number, and after that a new
 * request reports nothing pending.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.PaymentHandlers;
import com.unity3d.player.host.ShadowPendingIntentTarget;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPItemDeliveryBridgeTest extends HSPBridgeTestBase {
	@Test
	public void receivesAndFinishesPendingItems() throws Exception {
		// The returned transaction number is used both to match the reply and to finish the
		// delivery.
		long tx = PaymentHandlers.deliverItem(hsp_core_getMemberNo(), "potion", 3, "TEST", 42, "receipt-1");
		hsp_itemDelivery_requestItemDelivery(1);
		// lastFields returns the fields of this request's reply; field 1 is the result and the
		// delivery starts at field 2.
		String[] delivery = lastFields("hsp_itemDelivery_requestItemDelivery_onRequestItemDelivery");
		// The reply must carry the transaction number and the item name, and the quantity, the
		// TEST marker, 42 and the receipt follow from field 7 on. The item id at field 6 is not
		// compared, because it is used below.
		assertArrayEquals(new String[] { String.valueOf(tx), "1", "6", "potion" }, Arrays.copyOfRange(delivery, 2, 6));
		assertArrayEquals(new String[] { "3", "4", "TEST", "42", "9", "receipt-1" }, Arrays.copyOfRange(delivery, 7, 13));

		// A transaction number that doesn't match, 1000 above the real one, must not finish the
		// delivery.
		assertFalse(hsp_itemDelivery_finishItemDelivery(tx + 1000, new long[] { Long.parseLong(delivery[6]) }));
		assertTrue(hsp_itemDelivery_finishItemDelivery(tx, new long[] { Long.parseLong(delivery[6]) }));
		hsp_itemDelivery_requestItemDelivery(2);
		String[] nothing = lastFields("hsp_itemDelivery_requestItemDelivery_onRequestItemDelivery");
		assertTrue(success(nothing[1]));
		// Once the delivery is finished, the next request succeeds and reports 0 in both fields
		// after the result.
		assertArrayEquals(new String[] { "0", "0" }, Arrays.copyOfRange(nothing, 2, 4));
	}
}
