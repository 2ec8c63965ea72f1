/*
 * Public description of a text object: colour, size, text, box, style, alignment and font.
 */
package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Layout;

/**
 * Each field is public and set once by the constructor; callers may change any of them afterwards.
 */
public class TextInfo extends ObjectInfo {
    public int color;
    public int size;
    public String text;
    public RectF rectf;
    public int textStyle;
    public Layout.Alignment alignment;
    public String textFont;

    public TextInfo(int color, int size, String text, RectF rect, int textStyle, Layout.Alignment alignment,
            String textFont) {
        this.color = color;
        this.size = size;
        this.text = text;
        // Keeps its own copy of the box, so later changes to the caller's RectF do not move this
        // one; a null box stays null.
        this.rectf = rect == null ? null : new RectF(rect);
        this.textStyle = textStyle;
        this.alignment = alignment;
        this.textFont = textFont;
    }
}
