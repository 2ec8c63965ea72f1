package com.ixrorio.hsp.payment.teststore;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.teststore.command.TestStoreAddItemCommand;

/** The test store: no store payment step; the prepared transaction goes straight to the gateway's add-item with its key. */
public class TestStore {
	public static void purchase(Activity activity) {
		HSPThreadPoolManager.execute(new TestStoreAddItemCommand());
	}
}
