/*
 * Bevel join: a straight segment across the previous vertex's outline edges.
 */
package com.samsung.sdraw;

import android.graphics.Path;

class BevelJoinRenderer implements StrokeEndStrategy {
    @Override
    public boolean addStrokeEnd(StrokeSprite sprite, int index, Path path, StrokePoint prevPoint) {
        if (prevPoint != null) {
            path.moveTo(prevPoint.minX, prevPoint.minY);
            path.lineTo(prevPoint.maxX, prevPoint.maxY);
        }
        return false;
    }
}
