/*
 * Contract for stroke shapes: bounds and path in relative or absolute coordinates, drawing, and
 * applying a stroke sprite.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

interface StrokeGeometry {
	RectF getBounds(boolean absolute);
	void draw(Canvas canvas);
	void applyStroke(StrokeSprite strokeSprite);
	Path getPath(boolean absolute);
}
