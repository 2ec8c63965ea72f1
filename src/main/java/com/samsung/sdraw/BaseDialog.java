/*
 * Resource loader of the settings panel and the canvas's popups: converts dp to pixels and loads
 * images by file name ("/name.png"), from the app's assets under the given folder first, else from
 * the classpath folder /resource/drawable-xhdpi. Images come back as bitmaps, as drawables (a
 * nine-patch when the image carries a nine-patch chunk) and as pressed/focused/selected state
 * drawables.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;

class BaseDialog {
    private static final String RESOURCE_FOLDER = "/resource/drawable-xhdpi";
    protected Context context;
    protected String resourcePath;

    BaseDialog() {
    }

    BaseDialog(Context context, String resourcePath) {
        this.context = context;
        this.resourcePath = resourcePath == null ? "" : resourcePath;
    }

    /** dp in pixels of the context's screen, rounded: 10 dp at density 2 gives 20. */
    int toPixel(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private InputStream open(String name) {
        try {
            return context.getAssets().open(resourcePath + name);
        } catch (IOException e) {
            return BaseDialog.class.getResourceAsStream(RESOURCE_FOLDER + name);
        }
    }

    /** The image of that name, or null when there is none (logged). */
    Bitmap loadPreviewBitmap(String name) {
        if (context == null || name == null) {
            return null;
        }
        InputStream in = open(name);
        if (in == null) {
            SPenLog.logInfoMessage("Loading resource failed: " + resourcePath + name);
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    Drawable loadDrawable(String name) {
        Bitmap bitmap = loadPreviewBitmap(name);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    StateListDrawable createStateDrawable(String normal, String pressed, String focused) {
        return createStateDrawableWithSelected(normal, pressed, focused, null);
    }

    StateListDrawable createStateDrawableWithSelected(String normal, String pressed, String focused, String selected) {
        StateListDrawable states = new StateListDrawable();
        addState(states, android.R.attr.state_pressed, pressed);
        addState(states, android.R.attr.state_focused, focused);
        addState(states, android.R.attr.state_selected, selected);
        Drawable drawable = loadDrawable(normal);
        if (drawable != null) {
            states.addState(new int[0], drawable);
        }
        return states;
    }

    private void addState(StateListDrawable states, int state, String name) {
        Drawable drawable = name == null ? null : loadDrawable(name);
        if (drawable != null) {
            states.addState(new int[] { state }, drawable);
        }
    }
}
