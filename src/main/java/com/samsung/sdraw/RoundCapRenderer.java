/*
 * Round cap: a circle of the vertex's half width around the end vertex.
 */
package com.samsung.sdraw;

import android.graphics.Path;

class RoundCapRenderer implements StrokeCapRenderer {
    @Override
    public void addCap(StrokeSprite sprite, Path path, StrokePoint point) {
        path.addCircle(point.x, point.y, Math.max(point.scaleX, 0.5f), Path.Direction.CW);
        path.moveTo(point.x, point.y);
    }
}
