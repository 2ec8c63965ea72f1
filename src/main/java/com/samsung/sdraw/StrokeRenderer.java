/*
 * Builds two filled paths for the two ends of a StrokeSprite and draws them with fading linear
 * gradients. applyStroke must run first to create the paints and paths. getBounds then rebuilds
 * one end's path: it adds an outline across the first or last pair of points and a closed band
 * over a run of points, and returns that path's bounds. draw paints both paths with whatever
 * shaders getBounds last set.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Vector;

class StrokeRenderer implements StrokeGeometry {

    private Path path;
    private Path alternatePath;

    private Paint paint;
    private Paint alternatePaint;

    /**
     * Peak alpha of the gradients, set by applyStroke to double the stroke's alpha and capped at
     * 255.
     */
    private int alpha = 255;
    private StrokeSprite stroke;
    private XorShiftRandom pressureTracker;

    /**
     * Returns base scaled by the absolute value of the next pressureTracker float, so each call
     * gives a different width.
     */
    private float getScaledWidth(float base) {
        float rnd = pressureTracker.nextFloat();
        rnd = Math.abs(rnd);
        return rnd * base;
    }

    @Override
    public RectF getBounds(boolean mainPath) {

        // Number of points the end band covers. Hand input doubles it to 16, and a stroke with
        // fewer points than that returns an empty rect.
        int samplesCount = 8;
        if (this.stroke.getInputMethod() == StrokeSprite.InputMethod.Hand) {
            samplesCount *= 2;
        }

        Path target = mainPath ? this.path : this.alternatePath;
        Paint targetPaint = mainPath ? this.paint : this.alternatePaint;

        Vector<StrokePoint> points = this.stroke.getPoints();
        Vector<SamplePoint> samples = this.stroke.getSamplePoints();

        int size = points.size();

        if (size < samplesCount) {
            return new RectF();
        }

        // The main path samples the second and third sample points, and the alternate path uses
        // the last two.
        int left, right;
        if (mainPath) {
            left = 1;
            right = 2;
        } else {
            right = samples.size() - 1;
            left = right - 1;
        }

        SamplePoint stamp1 = samples.get(left);
        SamplePoint stamp2 = samples.get(right);

        float dx = Math.abs(stamp2.x - stamp1.x);
        float dy = Math.abs(stamp2.y - stamp1.y);
        float fraction = 0.5f;
        float offset = stamp1.size * fraction;

        // When the two samples are farther apart along the dominant axis than half the first
        // sample's size, the count is multiplied by size over distance, with the factor never
        // below a tenth. Example: hand input, size 4, dx 20, dy 5: 20 exceeds 2, the scale is 0.2,
        // and 16 times 0.2 truncates to 3.
        boolean horzCorrection = dx > dy;
        if (horzCorrection && (dx > offset)) {
            float scale = Math.max(0.1f, stamp1.size / dx);
            samplesCount *= scale;
        } else if (!horzCorrection && (dy > offset)) {
            float scale = Math.max(0.1f, stamp1.size / dy);
            samplesCount *= scale;
        }

        // Truncation can reach 0, for example 8 times 0.1, so this keeps at least one.
        samplesCount = Math.max(1, Math.min(samplesCount, size));

        boolean horizontal = PointF.calculateDirection(stamp1.x, stamp1.y, stamp2.x, stamp2.y);

        // Only the chosen path is reset. The outline and the band are both appended to it, so the
        // bounds cover both.
        target.reset();

        StrokePoint point1 = points.get(mainPath ? 0 : size - 1);
        StrokePoint point2 = points.get(mainPath ? 1 : size - 2);

        float upperLimit = 3.5f;
        // The outline width is a quarter of the stroke width, capped at 3.5.
        float width = Math.min(upperLimit, this.stroke.getPaint().getStrokeWidth() / 4);
        int divisions = 10;

        this.buildOutline(mainPath, target, horizontal, width, divisions, point1, point2);
        this.fillStroke(mainPath, samplesCount, target, targetPaint, points, size);

        RectF bounds = new RectF();
        target.computeBounds(bounds, false);

        return bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(this.path, this.paint);
        canvas.drawPath(this.alternatePath, this.alternatePaint);
    }

    @Override
    public void applyStroke(StrokeSprite stroke) {
        // Example: alpha 100 gives 200, and alpha 200 gives 255.
        this.alpha = Math.min(stroke.getPaint().getAlpha() * 2, 255);
        int color = stroke.getPaint().getColor() & 0x00ffffff;
        // Both paints start fully opaque, and transparency comes only from the gradient colors set
        // in fillStroke.
        color |= 0xff000000; // force full opacity

        this.paint = new Paint(stroke.getPaint());
        this.paint.setColor(color);

        this.alternatePaint = new Paint(stroke.getPaint());
        this.alternatePaint.setColor(color);

        this.stroke = stroke;
        this.path = new Path();
        this.alternatePath = new Path();

        this.pressureTracker = new XorShiftRandom();
    }

    /**
     * Traces the max edge forward and the min edge backward over the points from head to tail,
     * forming a closed band. The main band starts at point 0 and spans samples points. The
     * alternate band ends at the last point and spans samples plus one points.
     */
    protected void fillStroke(boolean mainPath, int samples, Path path, Paint paint, Vector<StrokePoint> points, int size) {

        int head, tail;
        if (mainPath) {
            head = 0;
            tail = samples - 1;
        } else {
            tail = size - 1;
            head = Math.max(0, tail - samples);
        }

        if (points.isEmpty()) {
            return;
        }

        StrokePoint firstPoint = points.get(head);
        path.moveTo(firstPoint.x, firstPoint.y);

        for (int i = head; i <= tail; ++i) {
            StrokePoint point = points.get(i);
            path.lineTo(point.maxX, point.maxY);
        }

        for (int i = tail; i >= head; --i) {
            StrokePoint point = points.get(i);
            path.lineTo(point.minX, point.minY);
        }

        path.close();
        StrokePoint point1 = points.get(head);
        StrokePoint point2 = points.get(tail);

        int color = paint.getColor();
        int c1 = color & 0x00ffffff;
        // c2 carries the alpha field and c1 has alpha 0. The main path fades from that alpha at
        // its head to transparent at its tail. The alternate path fades from transparent at its
        // head to that alpha at the stroke's last point.
        int c2 = this.alpha << 24 | c1;

        if (mainPath) {
            c1 = c2;
            c2 = color & 0x00ffffff;
        }

        // The shader stays on the paint, so draw uses the gradient from the latest getBounds call.
        Shader shader = new LinearGradient(point1.x, point1.y, point2.x, point2.y, c1, c2, Shader.TileMode.MIRROR);
        paint.setShader(shader);
    }

    protected void buildOutline(boolean mainPath, Path path, boolean horizontalDirection, float upperLimit, int divisions, StrokePoint point1, StrokePoint point2) {

        // Example: stroke width 2.5 with 10 divisions gives 25 steps. A width under 0.1 gives 0
        // steps, and the outline is then just a line from point1's max corner to its min corner.
        int subdivisions = (int)(this.stroke.getPaint().getStrokeWidth() * divisions);
        
        path.moveTo(point1.maxX, point1.maxY);
        for (int i = 1; i <= subdivisions; ++i) {

            // Each step moves the same fraction across both points' widths. It then adds the point
            // that bottom.moveToward(top, width) returns, where width is a random share of
            // upperLimit plus the gap between the two interpolated points.
            float fraction = (float) i / subdivisions;

            float xTop = StrokeCurveGenerator.lerp(fraction, point1.maxX, point1.minX);
            float yTop = StrokeCurveGenerator.lerp(fraction, point1.maxY, point1.minY);
            float xBottom = StrokeCurveGenerator.lerp(fraction, point2.maxX, point2.minX);
            float yBottom = StrokeCurveGenerator.lerp(fraction, point2.maxY, point2.minY);
            float distance = PointF.calculateDistance(new PointF(xTop, yTop), new PointF(xBottom, yBottom));

            float width = this.getScaledWidth(upperLimit) + distance;

            StrokePoint top = new StrokePoint(xTop, yTop, 1);
            StrokePoint bottom = new StrokePoint(xBottom, yBottom, 1);

            PointF point = bottom.moveToward(top, width);
            path.lineTo(point.x, point.y);
        }
        path.lineTo(point1.minX, point1.minY);

        path.close();
    }

    @Override
    public Path getPath(boolean mainPath) {
        return mainPath ? this.path : this.alternatePath;
    }

}
