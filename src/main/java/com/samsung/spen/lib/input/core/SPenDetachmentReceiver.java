/*
 * Receives the pen insert broadcast ("com.samsung.pen.INSERT") and tells the listener whether the
 * pen is now detached: the broadcast's boolean extra "penInsert" says the pen went in, so detached
 * is its opposite.
 */
package com.samsung.spen.lib.input.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.spensdk.applistener.SPenDetachmentListener;

public class SPenDetachmentReceiver extends BroadcastReceiver {
	private SPenDetachmentListener detachmentListener = null;

	public void setDetachmentListener(SPenDetachmentListener listener) {
		detachmentListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (detachmentListener != null) {
			detachmentListener.onSPenDetached(!intent.getBooleanExtra("penInsert", true));
		}
	}
}
