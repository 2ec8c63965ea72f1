package com.ixrorio.hsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Image decoding. */
public final class BitmapUtil {
    private BitmapUtil() {}

    /** Decodes an image stream; null when it is not an image. */
    public static Bitmap resizeBitmap(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
