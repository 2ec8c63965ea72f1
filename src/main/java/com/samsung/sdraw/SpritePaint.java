/*
 * The paint of a stroke sprite, with the stamp bitmap that brush renderers print along the
 * stroke; a paint without a stamp draws the filled outline only.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Paint;

class SpritePaint extends Paint {
    private Bitmap brushBitmap;

    SpritePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }

    void setBrushBitmap(Bitmap bitmap) {
        this.brushBitmap = bitmap;
    }

    Bitmap getBrushBitmap() {
        return brushBitmap;
    }

    Bitmap getBitmap() {
        return brushBitmap;
    }

    boolean isStamp() {
        return brushBitmap != null;
    }
}
