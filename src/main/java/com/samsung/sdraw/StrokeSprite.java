/*
 * A pen stroke. Touch samples come in through addPoint; the curve generator interpolates them into
 * outline vertices and the drawer (StrokeDrawer) turns those into a filled outline path in the
 * pen's colour, half the pen width wide on each side. The eraser type paints with CLEAR, so it
 * removes what it covers; blur and emboss soften or raise the outline's edge. The brush types
 * print a round stamp along the vertices instead: textured (Brush) or turned along the stroke
 * (Zenbrush). Once finished, the outline keeps the coordinates it was drawn in
 * (originRect); moves, resizes and rotations change only the corners, and drawing maps the
 * outline from originRect onto the corners.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;
import java.util.concurrent.Semaphore;

class StrokeSprite extends CachedSprite {

    enum Type {
        Solid, Eraser, Brush, Zenbrush, Hightlighter, Blur, Emboss
    }

    enum ThicknessParameter {
        Constant, Pressure, Speed;

        static ThicknessParameter lookup(String name) {
            for (ThicknessParameter value : values()) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return Constant;
        }
    }

    enum InputMethod {
        Hand, Tablet;

        static InputMethod lookup(String name) {
            for (InputMethod value : values()) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return Hand;
        }
    }

    /** Held by renderers that draw from another thread while points are added. */
    final Semaphore drawLock = new Semaphore(1);
    final Semaphore renderLock = new Semaphore(1);
    /** The bounds the outline was built in; null while the stroke is being drawn. */
    RectF originRect;
    float scale = 1.0f;

    private Vector<SamplePoint> samplePoints;
    private Vector<StrokePoint> strokePoints;
    private SpritePaint paint;
    private Type type = Type.Solid;
    private ThicknessParameter thicknessParameter = ThicknessParameter.Constant;
    private InputMethod inputMethod = InputMethod.Hand;
    private float width = 1;
    private float[] alphaValues;
    private final StrokeCurveGenerator generator = new StrokeCurveGenerator();
    private StrokeRenderer2 drawer;
    private boolean finished;
    private boolean complete;

    void prepare() {
        samplePoints = new Vector<SamplePoint>();
        strokePoints = new Vector<StrokePoint>();
        paint = new SpritePaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        generator.initialize(this, null);
    }

    void configure(Type type, ThicknessParameter thickness, InputMethod input, float width, int color) {
        this.type = type;
        this.thicknessParameter = thickness;
        this.inputMethod = input;
        setWidth(width);
        boolean brush = type == Type.Brush || type == Type.Zenbrush;
        if (brush) {
            paint.setBrushBitmap(createStamp());
        }
        setColor(color);
        if (type == Type.Eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (type == Type.Blur) {
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, this.width / 4), BlurMaskFilter.Blur.NORMAL));
        } else if (type == Type.Emboss) {
            paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f));
        }
        drawer = !brush ? new StrokeDrawer() : type == Type.Brush ? new TextureBrushRenderer() : new BrushStrokeRenderer();
        drawer.attach(this);
    }

    void setSetting(Setting setting) {
        generator.setSettings(setting);
    }

    void setColor(int color) {
        paint.setColor(color);
        if (paint.isStamp()) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /** The brush types print a round stamp the size of the pen, tinted with the pen colour. */
    private Bitmap createStamp() {
        int size = Math.max(2, Math.round(width));
        Bitmap stamp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        new Canvas(stamp).drawCircle(size / 2f, size / 2f, size / 2f, fill);
        return stamp;
    }

    void setWidth(float width) {
        this.width = Math.max(1, width);
        paint.setStrokeWidth(this.width);
    }

    void setAlphaValues(float[] values) {
        this.alphaValues = values;
    }

    ThicknessParameter getThicknessParameter() {
        return thicknessParameter;
    }

    void setThicknessParameter(ThicknessParameter parameter) {
        this.thicknessParameter = parameter;
    }

    Type getType() {
        return type;
    }

    InputMethod getInputMethod() {
        return inputMethod;
    }

    SpritePaint getPaint() {
        return paint;
    }

    SpritePaint getSpritePaint() {
        return paint;
    }

    Vector<StrokePoint> getPoints() {
        return strokePoints;
    }

    Vector<StrokePoint> getStrokePoints() {
        return strokePoints;
    }

    Vector<SamplePoint> getSamplePoints() {
        return samplePoints;
    }

    StrokeRenderer2 getDrawer() {
        return drawer;
    }

    /** A finished stroke is drawn whole (under the locks), one being drawn only in its new part. */
    boolean isLockRequired() {
        return finished;
    }

    boolean needsFullRedraw() {
        return finished;
    }

    boolean addPoint(float x, float y, float pressure, long time) {
        return addPoint(x, y, pressure, time, false);
    }

    /**
     * Adds a sample and the outline vertices interpolated up to it; returns whether vertices were
     * added. A tail point (from the curve generator) is added the same way.
     */
    boolean addPoint(float x, float y, float pressure, long time, boolean tail) {
        float radius = width / 2;
        SamplePoint last = samplePoints.isEmpty() ? null : samplePoints.lastElement();
        if (last != null && last.x == x && last.y == y) {
            return false;
        }
        samplePoints.add(new SamplePoint(x, y, pressure, radius, time, false));
        int first = strokePoints.size();
        if (last == null) {
            StrokePoint point = new StrokePoint(x, y, radius);
            point.setOffsetFromDelta(1, 0, radius, true);
            strokePoints.add(point);
            return true;
        }
        generator.appendCosineSegment(last.x, last.y, last.size, last.pressure, x, y, radius, pressure);
        // The outline starts with the third sample, once the first vertices are aimed along the
        // stroke and the samples that the end renderers read exist; later samples extend it.
        if (samplePoints.size() == 3) {
            drawer.extendStroke(0, false);
        } else if (samplePoints.size() > 3) {
            drawer.extendStroke(first - 1, false);
        }
        return strokePoints.size() > first;
    }

    /** Ends the input: adds the flick tail, caps the outline and fixes the bounds and corners. */
    void finishPoints() {
        generator.addStrokeTail();
        if (samplePoints.size() == 2) {
            SamplePoint end = samplePoints.lastElement();
            samplePoints.add(new SamplePoint(end.x, end.y, end.pressure, end.size, end.time, true));
            drawer.extendStroke(0, false);
        }
        if (!strokePoints.isEmpty()) {
            drawer.extendStroke(-1, false);
        }
        refreshBounds(true);
        originRect = new RectF(bounds);
        corners = cornersFromRect(originRect);
        meshPoints = toMeshArray(corners);
        complete = true;
    }

    /** Bounds of the outline vertices grown by the pen width; cacheRect is their pixel cover. */
    void refreshBounds(boolean full) {
        if (strokePoints.isEmpty()) {
            return;
        }
        RectF area = new RectF(strokePoints.firstElement().x, strokePoints.firstElement().y,
                strokePoints.firstElement().x, strokePoints.firstElement().y);
        for (StrokePoint point : strokePoints) {
            area.union(point.x, point.y);
        }
        area.inset(-width, -width);
        bounds.set(area);
        if (originRect == null) {
            corners = cornersFromRect(bounds);
        }
        cacheRect = new Rect();
        bounds.roundOut(cacheRect);
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    boolean isFinished() {
        return finished;
    }

    void setComplete(boolean complete) {
        this.complete = complete;
    }

    boolean isComplete() {
        return complete;
    }

    boolean isDrawing() {
        return !finished;
    }

    boolean isDrawable() {
        return strokePoints != null && !strokePoints.isEmpty();
    }

    /** Maps the outline's coordinates (originRect) onto the current corners. */
    private Matrix toCorners() {
        Matrix matrix = new Matrix();
        if (originRect != null && corners != null) {
            float[] src = { originRect.left, originRect.top, originRect.right, originRect.top,
                    originRect.left, originRect.bottom };
            float[] dst = { corners[0].x, corners[0].y, corners[1].x, corners[1].y, corners[2].x, corners[2].y };
            matrix.setPolyToPoly(src, 0, dst, 0, 3);
        }
        return matrix;
    }

    @Override
    public void draw(Canvas canvas, RectF rect) throws OutOfMemoryError {
        if (drawer == null || !isDrawable()) {
            return;
        }
        Matrix matrix = toCorners();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF dirty = new RectF(rect);
        inverse.mapRect(dirty);
        canvas.save();
        canvas.concat(matrix);
        drawer.draw(canvas, dirty);
        canvas.restore();
    }

    @Override
    public Bitmap createOffscreen(Rect rect, Bitmap bitmap, boolean cached) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        if (type == Type.Eraser) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.translate(-rect.left, -rect.top);
        draw(canvas, new RectF(rect));
        return bitmap;
    }

    StrokeInfo toStrokeInfo(boolean withPoints) {
        int count = withPoints ? samplePoints.size() : 0;
        float[] pressures = new float[count];
        long[] times = new long[count];
        android.graphics.PointF[] points = new android.graphics.PointF[count];
        for (int i = 0; i < count; i++) {
            SamplePoint sample = samplePoints.get(i);
            pressures[i] = sample.pressure;
            times[i] = sample.time;
            points[i] = new android.graphics.PointF(sample.x, sample.y);
        }
        int color = paint.getColor();
        StrokeInfo info = new StrokeInfo(type.ordinal(), color & 0xFFFFFF, Color.alpha(color), width, pressures,
                points, 0, times, getCornerBounds(), originRect);
        info.setAngle(angle);
        info.setID(mObjectID);
        return info;
    }

    @Override
    public ObjectInfo getObjectInfo(boolean withPoints) {
        return toStrokeInfo(withPoints);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (drawer != null) {
            drawer.reset();
        }
    }
}
