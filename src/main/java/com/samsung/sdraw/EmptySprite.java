/*
 * StrokeGeometry with no shape: bounds and path are fresh empty objects and draw and applyStroke
 * do nothing, so callers get empty results rather than null.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class EmptySprite implements StrokeGeometry {
    @Override
    public RectF getBounds(boolean absoluteSystem) {
        return new RectF();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void applyStroke(StrokeSprite strokeSprite) {

    }

    @Override
    public Path getPath(boolean absoluteSystem) {
        return new Path();
    }
}
