/*
 * Builds and paints one stroke sprite: attach binds it, extendStroke adds vertices from an index
 * (0 starts, -1 finishes) and returns the area to repaint, reset drops the built paths.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

interface StrokeRenderer2 {
    void attach(StrokeSprite sprite);

    RectF extendStroke(int index, boolean join);

    void draw(Canvas canvas, RectF dirty);

    void reset();
}
