/* Stand-in (see IabHelper): the purchases a member owns. */
package com.ixrorio.hsp.payment.googleplay.v3.model;

import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	public Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
