/*
 * The colours the settings panel offers, in palette order, ended by one entry holding the end
 * marker colour (transparent, which no cell shows).
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

class ColorPalette {
    static final int DEFAULT_COLOR = Color.BLACK;
    private static final int END_MARKER = Color.TRANSPARENT;
    private static final int[] COLORS = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED,
            0xFFFF8000, Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN, Color.BLUE, 0xFF000080, Color.MAGENTA,
            0xFF800080, 0xFF804000, END_MARKER };

    ColorPalette(Context context) {
    }

    int[] getColors() {
        return COLORS.clone();
    }

    int getColorCount() {
        return COLORS.length;
    }

    int getEndMarkerColor() {
        return END_MARKER;
    }
}
