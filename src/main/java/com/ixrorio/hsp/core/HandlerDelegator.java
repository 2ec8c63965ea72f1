package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/** Hands a result to its handler: on the UI thread for an HSPUiResHandler, else on the calling thread. */
public final class HandlerDelegator {
    private HandlerDelegator() {}

    public static void delegateEventHolder(HSPResHandler handler, Object obj, HSPResult result) {
        delegateEventHolder(handler, obj, result, null);
    }

    public static void delegateEventHolder(final HSPResHandler handler, final Object obj, final HSPResult result, final byte[] data) {
        if (handler == null) {
            return;
        }
        if (handler instanceof HSPUiResHandler) {
            UiThreadUtil.runOnUiThread(() -> handler.onReceive(obj, result, data));
        } else {
            handler.onReceive(obj, result, data);
        }
    }
}
