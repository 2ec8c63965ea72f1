/*
 * The engine's own point: android.graphics.PointF plus a translate step and the geometry helpers
 * that the hit testers, renderers and sprites share.
 */
package com.samsung.sdraw;

class PointF extends android.graphics.PointF {

    public PointF() {
    }

    public PointF(float x, float y) {
        super(x, y);
    }

    public PointF(android.graphics.PointF point) {
        super(point.x, point.y);
    }

    public void translate(float dx, float dy) {
        offset(dx, dy);
    }

    public static float calculateDistance(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    /**
     * True when p lies on the inner side of the edge a to b for corners walked 0, 1, 3, 2 in
     * screen coordinates (y down): the cross product of b - a and p - a is not negative.
     */
    public static boolean counterClockWise(PointF a, PointF b, PointF p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x) >= 0;
    }

    /** Angle of the line from (x1, y1) to (x2, y2) in degrees. */
    public static float calculateDegree(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** True when the step from (x1, y1) to (x2, y2) is more horizontal than vertical. */
    public static boolean calculateDirection(float x1, float y1, float x2, float y2) {
        return Math.abs(x2 - x1) > Math.abs(y2 - y1);
    }

    /** True when the vector (x2, y2) turns clockwise from (x1, y1) on screen. */
    public static boolean isClockWise(float x1, float y1, float x2, float y2) {
        return x1 * y2 - y1 * x2 > 0;
    }
}
