/*
 * Adds the join at a vertex of a stroke outline; returns whether a round dot was added.
 */
package com.samsung.sdraw;

import android.graphics.Path;

interface StrokeEndStrategy {
    boolean addStrokeEnd(StrokeSprite sprite, int index, Path path, StrokePoint prevPoint);
}
