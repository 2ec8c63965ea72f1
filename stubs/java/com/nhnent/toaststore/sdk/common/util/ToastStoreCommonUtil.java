/* Stand-in for the Toast Store SDK (see ToastStorePaymentApiRequestor): its set-up for the game's activity and member. */
package com.nhnent.toaststore.sdk.common.util;

import android.app.Activity;

public class ToastStoreCommonUtil {
	public static boolean initialize(Activity activity, long memberNo) {
		return activity != null;
	}
}
