package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPCore;

/** Payment settings read from the SDK's configuration. */
public class CacheManager {
	/** The store this build sells through: the configured market code (a StoreId value). */
	public static String getStoreId() {
		return HSPCore.getInstance().getConfiguration().getMarketCode();
	}
}
