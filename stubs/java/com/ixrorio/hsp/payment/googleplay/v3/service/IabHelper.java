/*
 * Stand-in for the Google Play in-app billing (IAB v3) helper, which talks to the Play store on the
 * device and cannot be had here. It knows no purchases: the inventory it gives is empty, and a
 * consume fails, so nothing is delivered through it (unpaid).
 */
package com.ixrorio.hsp.payment.googleplay.v3.service;

import com.ixrorio.hsp.payment.googleplay.v3.model.IabException;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Inventory;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The purchases the member owns in the store and has not consumed: none. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
		return new Inventory(new ArrayList<Purchase>());
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(false, "Item not owned: " + purchase));
	}
}
