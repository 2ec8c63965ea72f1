/*
 * The text settings: colour, size, style, font and alignment of new text.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.text.Layout;

/**
 * Holds the settings for new text, with defaults from Setting; each getter returns what its setter
 * last stored, with no checking or conversion.
 */
public class TextSettingInfo {
    private int textColor = Setting.defaultTextColor;
    /**
     * Text size starts at 20, and textType starts at 0, Java's default for an int field.
     */
    private int textSize = 20;
    private int textType;
    private String textFont = Setting.defaultFontFamily;
    private Layout.Alignment textAlignment = Setting.defaultTextAlignment;

    public TextSettingInfo() {
    }

    /**
     * The context is not read, so this gives the same defaults as the no-argument constructor.
     */
    public TextSettingInfo(Context context) {
    }

    /** Text settings post no events, so binding to a mode context changes nothing. */
    void setModeContext(AbstractModeContext context) {
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int type) {
        textType = type;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String font) {
        textFont = font;
    }

    public Layout.Alignment getTextAlignment() {
        return textAlignment;
    }

    /**
     * A null alignment is stored as is and handed back by getTextAlignment.
     */
    public void setTextAlignment(Layout.Alignment alignment) {
        textAlignment = alignment;
    }
}
