/*
 * A text span naming the font family of a text sprite. Fonts that were loaded from files are
 * kept by name in the shared maps, so the span draws with the loaded typeface.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FontSpan extends TypefaceSpan {
    static final List<String> fontNames = new ArrayList<String>();
    static final Map<String, String> fontPaths = new HashMap<String, String>();
    static final Map<String, Typeface> fontTypefaces = new HashMap<String, Typeface>();
    static final Map<String, Typeface> typefaceCache = fontTypefaces;

    FontSpan(Context context, String family) {
        super(family);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        Typeface typeface = fontTypefaces.get(getFamily());
        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            super.updateDrawState(paint);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        updateDrawState(paint);
    }
}
