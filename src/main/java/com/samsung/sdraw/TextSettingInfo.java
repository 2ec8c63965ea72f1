/*
 * The text settings: colour, size, style, font and alignment of new text.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.text.Layout;

public class TextSettingInfo {
    private int textColor = Setting.defaultTextColor;
    private int textSize = 20;
    private int textType;
    private String textFont = Setting.defaultFontFamily;
    private Layout.Alignment textAlignment = Setting.defaultTextAlignment;
    private AbstractModeContext modeContext;

    public TextSettingInfo() {
    }

    public TextSettingInfo(Context context) {
    }

    void setModeContext(AbstractModeContext context) {
        this.modeContext = context;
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

    public void setTextAlignment(Layout.Alignment alignment) {
        textAlignment = alignment;
    }
}
