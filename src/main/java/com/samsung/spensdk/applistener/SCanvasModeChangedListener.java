/*
 * Declares callbacks reporting a new int mode and the toggling of color-picker and moving modes.
 */
package com.samsung.spensdk.applistener;

public interface SCanvasModeChangedListener {
    public void onModeChanged(int mode);
    public void onColorPickerModeEnabled(boolean enable);
    public void onMovingModeEnabled(boolean enable);
}
