package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/** A store's purchase: starts the purchase of the current payment header's product, and closes the store's service. */
public interface StoreAction {
	boolean purchase(Activity activity);

	boolean closePaymentService();
}
