/*
 * Public description of a stroke: pen type, colour, alpha, width, and the samples' pressures,
 * points and times, with the stroke's bounds, its bounds before any transform, and its angle.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

/**
 * The public fields are assigned directly, with no checks. Callers may read or replace them at any
 * time.
 */
public class StrokeInfo extends ObjectInfo {
    public int type;
    public int color;
    public int alpha;
    public float width;
    public float[] pressure;
    public android.graphics.PointF[] points;
    public int meta_state;
    public long[] event_time;
    public RectF rectf;
    public RectF originalRect;
    public int angle;
    public boolean isScaled;

    /**
     * Stores the arrays as given, without copying them; rectf and originalRect stay null, angle 0
     * and isScaled false.
     */
    public StrokeInfo(int type, int color, int alpha, float width, float[] pressure,
            android.graphics.PointF[] points, int metaState, long[] eventTime) {
        this.type = type;
        this.color = color;
        this.alpha = alpha;
        this.width = width;
        this.pressure = pressure;
        this.points = points;
        this.meta_state = metaState;
        this.event_time = eventTime;
    }

    public StrokeInfo(int type, int color, int alpha, float width, float[] pressure,
            android.graphics.PointF[] points, int metaState, long[] eventTime, RectF bounds, RectF originalBounds) {
        this(type, color, alpha, width, pressure, points, metaState, eventTime);
        // Copies both rectangles, so later changes to the caller's bounds do not alter this
        // record.
        this.rectf = bounds == null ? null : new RectF(bounds);
        this.originalRect = originalBounds == null ? null : new RectF(originalBounds);
        // Compares only sizes: 100×50 against 100×50 is false even if moved, 200×50 against 100×50
        // is true, and a null rectangle on either side gives false.
        this.isScaled = rectf != null && originalRect != null
                && (rectf.width() != originalRect.width() || rectf.height() != originalRect.height());
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
