/*
 * Declares the callback that hears the S Pen being pulled out of or put back into the device.
 */
package com.samsung.spensdk.applistener;

public interface SPenDetachmentListener {
    public void onSPenDetached(boolean isDetach);
}
