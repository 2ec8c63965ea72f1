/*
 * Image object on a drawing stage. Its bitmap is drawn through a single-cell mesh whose four
 * points come from the sprite's corners, so moving or rotating the corners warps the picture
 * without touching its pixels. setGeometry builds the corners from a position and size; setBitmap
 * and replaceBitmap swap the bitmap and recycle the old one. createInfo exports an ImageInfo with
 * the corner bounds, angle, id and style, with an ARGB_8888 copy of the pixels when asked.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

final class BitmapSprite
extends AbstractSprite {
    public String imagePath2;
    private int style;
    public Bitmap bitmap;
    public PointF position;
    public Point size;
    /**
     * One static paint is shared by every sprite, with filtering so that warped bitmaps are
     * smoothed.
     */
    private static final Paint drawPaint = new Paint(){
        {
            this.setAntiAlias(true);
            this.setDither(true);
            this.setFilterBitmap(true);
        }
    };

    /**
     * withBitmap chooses whether the info carries a pixel copy; without one its bitmap is null.
     * Running out of memory during the copy is passed on to the caller.
     */
    ImageInfo createInfo(boolean withBitmap) throws OutOfMemoryError {
        RectF rectF = this.getCornerBounds();
        Bitmap bitmap = null;
        if (withBitmap) {
            try {
                bitmap = this.createBitmapCopy();
            }
            catch (OutOfMemoryError outOfMemoryError) {
                throw outOfMemoryError;
            }
        }
        ImageInfo imageInfo = new ImageInfo(bitmap, rectF, (float)this.angle);
        imageInfo.setID(this.mObjectID);
        imageInfo.setStyle(this.style);
        return imageInfo;
    }

    /**
     * Builds the corners and mesh from the rect (x, y, x + width, y + height). rotate(0) then
     * refreshes the bounds without changing the angle, but only when a bitmap is already set.
     */
    public void setGeometry(float x, float y, int width, int height, int style) {
        this.position = new PointF(x, y);
        this.size = new Point(width, height);
        RectF rectF = new RectF(x, y, x + (float)width, y + (float)height);
        this.corners = this.cornersFromRect(rectF);
        this.meshPoints = this.toMeshArray(this.corners);
        this.setStyle(style);
        this.rotate(0);
    }

    /**
     * A null bitmap is ignored and the current one is kept.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapIo.recycleBitmap(this.bitmap);
            this.bitmap = bitmap;
            this.rotate(0);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas, RectF rectF) {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        this.meshPoints = this.toMeshArray(this.corners);
        // A mesh of 1x1 cells has 2x2 vertices, so meshPoints holds 8 floats, one x/y pair per
        // corner.
        canvas.drawBitmapMesh(this.bitmap, 1, 1, this.meshPoints, 0, null, 0, drawPaint);
    }

    /**
     * Adds degrees to the angle modulo 360; example: 300 + 90 gives 30. Does nothing while there
     * is no bitmap.
     */
    public void rotate(int degrees) {
        if (this.bitmap == null) {
            return;
        }
        this.angle = (this.angle + degrees) % 360;
        this.lastRotationDelta = degrees;
        this.computeBounds();
    }

    /**
     * A bitmap that is not ARGB_8888 is redrawn into a new ARGB_8888 bitmap and then recycled, so
     * the caller must not use the passed bitmap afterwards.
     */
    public void replaceBitmap(Bitmap bitmap) {
        Canvas canvas;
        if (bitmap != null) {
            BitmapIo.recycleBitmap(this.bitmap);
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                canvas = new Canvas();
                this.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(this.bitmap);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
                BitmapIo.recycleBitmap(bitmap);
            } else {
                this.bitmap = bitmap;
            }
            this.rotate(0);
        }
    }

    void setStyle(int style) {
        // Only styles 2 and 3 are kept; any other value becomes 2.
        this.style = style == ImageInfo.NORMAL_STYLE || style == ImageInfo.VIDEO_STYLE ? style : ImageInfo.NORMAL_STYLE;
    }

    @Override
    public synchronized Bitmap createOffscreen(Rect rect, Bitmap bitmap, boolean cached) throws OutOfMemoryError {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.translate(-rect.left, -rect.top);
        RectF rectF = new RectF(rect);
        if (cached) {
            Bitmap copy = this.createBitmapCopy();
            if (copy != null && !copy.isRecycled()) {
                canvas.drawBitmap(copy, rect.left, rect.top, null);
                BitmapIo.recycleBitmap(copy);
            }
        } else {
            this.draw(canvas, rectF);
        }
        canvas.restore();
        return bitmap;
    }

    @Override
    public void dispose() {
        BitmapIo.recycleBitmap(this.bitmap);
        this.bitmap = null;
    }

    @Override
    public ObjectInfo getObjectInfo(boolean withBitmap) throws OutOfMemoryError {
        return this.createInfo(withBitmap);
    }

    /**
     * Returns null when there is no bitmap; otherwise a new ARGB_8888 bitmap with the same pixels,
     * owned by the caller.
     */
    public Bitmap createBitmapCopy() throws OutOfMemoryError {
        Bitmap bitmap = null;
        if (this.bitmap == null) {
            return null;
        }
        try {
            Canvas canvas = new Canvas();
            bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, new Paint());
        }
        catch (OutOfMemoryError outOfMemoryError) {
            throw outOfMemoryError;
        }
        return bitmap;
    }

    int getStyle() {
        return this.style;
    }
}
