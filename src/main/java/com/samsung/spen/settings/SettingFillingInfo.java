/*
 * Holds the fill color and fill style. Any int is accepted as the color, but only style 0 is
 * accepted.
 */
package com.samsung.spen.settings;

import android.util.Log;

public class SettingFillingInfo {
    /**
     * Starts as opaque black in ARGB.
     */
    private int fillingColor = 0xFF000000;
    private int fillingStyle = 0;
    
    public int getFillingColor() {
        return fillingColor;
    }
    
    public int getFillingStyle() {
        return fillingStyle;
    }
    
    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
    }
    
    /**
     * Any style other than 0 is logged, leaves the current style unchanged, and returns false.
     */
    public boolean setFillingStyle(int fillingStyle) {
        switch (fillingStyle) {
        case 0:
            this.fillingStyle = fillingStyle;
            return true;
        default:
            Log.e("SAMMLibrary", "Undefined Filling style: " + fillingStyle);
            return false;
        }
    }
}
