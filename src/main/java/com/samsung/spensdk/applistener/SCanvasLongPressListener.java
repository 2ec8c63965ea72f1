/*
 * Declares a long-press callback in two forms, with and without the press coordinates.
 */
package com.samsung.spensdk.applistener;

public interface SCanvasLongPressListener {
    public void onLongPressed(float x, float y);
    public void onLongPressed();
}
