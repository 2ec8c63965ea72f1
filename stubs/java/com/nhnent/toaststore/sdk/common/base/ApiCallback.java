/* Stand-in for the Toast Store SDK (a store's SDK, see ToastStorePaymentApiRequestor): the answer to an API call. */
package com.nhnent.toaststore.sdk.common.base;

import android.content.Intent;

public interface ApiCallback {
	void onApiResult(int resultCode, Intent intent);
}
