/*
 * Adds the cap at the first or last vertex of a stroke outline.
 */
package com.samsung.sdraw;

import android.graphics.Path;

interface StrokeCapRenderer {
    void addCap(StrokeSprite sprite, Path path, StrokePoint point);
}
