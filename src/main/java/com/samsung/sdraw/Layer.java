/*
 * An offscreen ARGB_8888 bitmap with its own Canvas, plus a view transform built from scale and
 * translation. updateMatrix rebuilds matrix and inverseMatrix whenever scale or translation
 * changes. setMatrix replaces both directly until the next such change. renderSprite draws sprites
 * into the bitmap, and clearRect and clearBitmap erase to transparent.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class Layer {
    public static final Matrix IDENTITY_MATRIX = new Matrix();
    public PointF translation = new PointF();
    public float scale = 1.0f;
    /**
     * The CLEAR transfer mode zeroes every pixel it covers, making the rectangle fully transparent
     * instead of painting a colour over it.
     */
    private Paint clearPaint = new Paint();
    public Matrix matrix;
    public Matrix inverseMatrix;

    protected Bitmap bitmap;
    protected Canvas canvas;

    public Layer(int width, int height) throws OutOfMemoryError {

        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.matrix = new Matrix();
        this.inverseMatrix = new Matrix();
        // The matrix is built before the bitmap is allocated, so it is valid even if allocation
        // throws OutOfMemoryError.
        updateMatrix();

        allocate(width, height);
    }

    public void recycle () {
        BitmapIo.recycleBitmap(bitmap);
        // After recycle, drawing or clearing needs resize first, because canvas stays null until
        // allocate runs again.
        bitmap = null;
        canvas = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    public void resize(int width, int height) throws OutOfMemoryError {
        BitmapIo.recycleBitmap(bitmap);
        allocate(width, height);
    }

    public void setMatrix(final Matrix matrix) {

        this.matrix.set(matrix);
        this.matrix.invert(this.inverseMatrix);
    }

    public void clearRect(final RectF rectf) {
        this.canvas.drawRect(rectf, this.clearPaint);
    }

    public void setTranslation(PointF point) {
        // Stores a new PointF built from point instead of keeping the caller's object.
        this.translation = new PointF(point);
        updateMatrix();
    }

    public void clearBitmap() {
        clearRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    protected void allocate(int width, int height) throws OutOfMemoryError {

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Clears the new bitmap so it starts fully transparent.
        clearBitmap();
    }
    protected void updateMatrix() {

        this.matrix.setScale(this.scale, this.scale);
        // Scale is applied first, then the negative translation. With scale 2 and translation (10,
        // 5), the point (3, 4) maps to (-4, 3), and inverseMatrix maps it back.
        this.matrix.postTranslate(-this.translation.x, -this.translation.y);
        this.matrix.invert(this.inverseMatrix);
    }

    public void renderSprite(AbstractSprite sprite, RectF rect) throws OutOfMemoryError {

        if (sprite.isVisible()) {

            // Only visible sprites for which isHitted reports a hit on rect are drawn, and rect is
            // passed on to draw.
            if (sprite.isHitted(rect, 0)) {
                sprite.draw(this.canvas, rect);
            }
        }
    }
}
