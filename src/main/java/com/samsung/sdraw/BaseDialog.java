/*
 * Minimal part of the settings UI's resource loader that the drawing engine calls (the rest comes
 * with the settings UI work): it reads the images kept in one folder, such as the pen preview
 * images named by preset.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

class BaseDialog {
    protected Context context;
    protected String resourcePath;

    BaseDialog() {
    }

    BaseDialog(Context context, String resourcePath) {
        this.context = context;
        this.resourcePath = resourcePath;
    }

    /** The image of the preset in the resource folder, or null when there is none. */
    Bitmap loadPreviewBitmap(String preset) {
        if (resourcePath == null || preset == null) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(resourcePath, preset).getPath());
    }
}
