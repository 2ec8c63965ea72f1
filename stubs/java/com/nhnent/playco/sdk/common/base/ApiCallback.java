/* Stand-in for the PlayCo payment SDK (a store's SDK, see PlaycoPaymentApiRequestor): the answer to an API call. */
package com.nhnent.playco.sdk.common.base;

import android.content.Intent;

public interface ApiCallback {
	void onApiResult(int resultCode, Intent data);
}
