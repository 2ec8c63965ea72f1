/*
 * Keeps the current fill colour in two forms. rgbColor is read through getFillingColor with full
 * alpha, and argbColor can carry its own alpha. setFillingColor keeps the two in step and, once
 * setModeContext has been called, posts the change on the mode context's event bus.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

/** This is a data class that stores information about FillingSettingInfo. The objects of this class
 * hold the filling color setting. */

public class FillingSettingInfo {

    /** Default filling color */
    private static final int DEFAULT_COLOR = Color.argb(254, 19, 19, 19);

    /** The filling color in ARGB form.
     * If r, g, b is 0xcc, 0x33, 0xff, a is 255, argb is 0xffcc33ff. */
    int argbColor;

    /**
     * Current RGB colour. setFillingColor stores only the low 24 bits, while the default path and
     * the int constructor may keep higher bits.
     */
    private int rgbColor;

    private int width;

    private int height;

    private AbstractModeContext modeContext;

    /** Create an instance of FillingSettingInfo setting its default values. */
    public FillingSettingInfo() {

        // Resets to DEFAULT_COLOR, which gives argbColor 0xFF131313.
        setColorFromString(null);
    }

    /** Create an instance of FillingSettingInfo with the given color. */
    public FillingSettingInfo(int color) {
        // Only rgbColor is set here; argbColor keeps its field default of 0.
        rgbColor = color;
    }

    /** Create an instance of FillingSettingInfo setting its default values.
     * @param context    A context (not used).
     */
    public FillingSettingInfo(Context context) {

        setColorFromString(null);
    }

    /** Get the color including it's alpha value.
     * @return The color in 32bit ARGB form.
     */
    int getArgbColor() {
        return argbColor;
    }

    /** Set the color including it's alpha value.
     * @param argbColor The color in 32bit ARGB form.
     */
    void setArgbColor(int argbColor) {
        this.argbColor = argbColor;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setModeContext(AbstractModeContext modeContext) {
        this.modeContext = modeContext;
    }

    void setColorFromString(String savedString) {

        if (savedString != null) {
            // Parses a decimal integer; a non-numeric string throws NumberFormatException, and
            // argbColor is left as it was.
            rgbColor = Integer.parseInt(savedString);
        } else {
            rgbColor = DEFAULT_COLOR;

            final int colorAlphaMask = android.graphics.Color.argb(0, 255, 255, 255);
            // Keeps the RGB of DEFAULT_COLOR and forces alpha to 255, so 0xFE131313 becomes
            // 0xFF131313.
            argbColor = (colorAlphaMask & rgbColor) | (0xFF << 24);
        }
    }

    /**  Get the color of filled color.
     * @return  The color of filling.
     */

    public int getFillingColor() {
        // Example: rgbColor 0xFE131313 returns 0xFF131313; the reported alpha is always 255.
        return (0xffffff & rgbColor) | (0xFF << 24);
    }

    /**  Set the color of filled color.
     * @param rgbColor  The color of filling.
     */
    public void setFillingColor(int rgbColor) {
        this.rgbColor = (0xffffff & rgbColor);
        final int colorAlphaMask = Color.argb(0, 255, 255, 255);
        // argbColor is replaced only when its RGB differs, so an alpha set through setArgbColor
        // survives setting the same RGB again. For example, 0x80CC33FF stays after
        // setFillingColor(0xCC33FF), while setFillingColor(0x112233) gives 0xFF112233.
        if ((this.argbColor & colorAlphaMask) != this.rgbColor) {
            this.argbColor = this.rgbColor | ((0xFF) << 24);
        }
        if (modeContext != null) {
            // Here rgbColor is the parameter, so the event carries the value as passed, alpha bits
            // included.
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnFillingColorChangedByFSI(rgbColor));
        }
    }
}
