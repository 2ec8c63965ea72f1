/*
 * The result of a fill: the area around a point on layer 0 whose pixels have the colour found at
 * that point, painted in the fill colour. The filled pixels are kept as a bitmap covering `area`
 * and drawn onto the sprite's corners, so the fill moves, resizes and rotates like other sprites.
 * A fill read back from a cache file takes that file's pixels instead of filling again.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayDeque;

class FillSprite extends CachedSprite {
    /**
     * The scene rectangle covered by fill; right and bottom are exclusive, so one pixel at (3,4)
     * gives (3,4,4,5).
     */
    RectF area = new RectF();
    private Bitmap fill;
    private int color;
    private int x;
    private int y;
    private String cachePath;

    /**
     * The cache file is used only when it loads and limit is given, and limit then becomes the
     * area; otherwise layer 0 is filled again within limit. Bounds, corners, mesh and cache rect
     * are all derived from area afterwards.
     */
    void initialize(AbstractModeContext context, int x, int y, int color, RectF limit, String cachePath) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.cachePath = cachePath;
        Bitmap cached = cachePath != null ? BitmapIo.loadBitmap(cachePath) : null;
        if (cached != null && limit != null) {
            fill = cached;
            area.set(limit);
        } else {
            floodFill(context.mStage.getLayerBitmap(0), limit);
        }
        bounds.set(area);
        corners = cornersFromRect(area);
        meshPoints = toMeshArray(corners);
        cacheRect = new Rect();
        // roundOut gives the smallest integer rect that holds area.
        area.roundOut(cacheRect);
    }

    /** Scan-line fill of the pixels that match the seed's colour, limited to the given bounds. */
    private void floodFill(Bitmap source, RectF limit) {
        // With no layer bitmap or a seed outside it, the fill is a single transparent pixel at the
        // seed.
        if (source == null || x < 0 || y < 0 || x >= source.getWidth() || y >= source.getHeight()) {
            fill = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            area.set(x, y, x + 1, y + 1);
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Rect box = new Rect(0, 0, width, height);
        if (limit != null) {
            Rect clip = new Rect();
            limit.roundOut(clip);
            box.intersect(clip);
        }
        // Reads the whole layer into an int array, width * height entries, so each pixel is
        // compared by its exact ARGB value with the seed.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        boolean[] filled = new boolean[width * height];
        int left = x, top = y, right = x, bottom = y;
        // An explicit stack replaces recursion, so a large area does not deepen the call stack.
        ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
        stack.push(new int[] { x, y });
        while (!stack.isEmpty()) {
            int[] p = stack.pop();
            int px = p[0], py = p[1];
            int row = py * width;
            // A point can be pushed several times before it is filled, so stale entries are
            // skipped when they are popped.
            if (filled[row + px] || pixels[row + px] != seed) {
                continue;
            }
            int spanLeft = px, spanRight = px;
            // Widens the run left and right over matching, unfilled pixels, staying inside box.
            while (spanLeft - 1 >= box.left && !filled[row + spanLeft - 1] && pixels[row + spanLeft - 1] == seed) {
                spanLeft--;
            }
            while (spanRight + 1 < box.right && !filled[row + spanRight + 1] && pixels[row + spanRight + 1] == seed) {
                spanRight++;
            }
            for (int i = spanLeft; i <= spanRight; i++) {
                filled[row + i] = true;
                // For each pixel of the run, pushes its neighbour in the row above (ny = py - 1)
                // and in the row below (ny = py + 1) when that neighbour is inside box, unfilled
                // and of the seed colour.
                for (int ny = py - 1; ny <= py + 1; ny += 2) {
                    if (ny >= box.top && ny < box.bottom && !filled[ny * width + i] && pixels[ny * width + i] == seed) {
                        stack.push(new int[] { i, ny });
                    }
                }
            }
            // Grows the bounding box of all filled runs, which becomes the bitmap's extent.
            left = Math.min(left, spanLeft);
            right = Math.max(right, spanRight);
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }
        // Example: runs from x 10 to 12 on rows 5 and 6 give w = 3, h = 2 and area (10,5,13,7).
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] out = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                if (filled[(top + j) * width + left + i]) {
                    // Unfilled pixels keep the array's zero value and stay transparent.
                    out[j * w + i] = color;
                }
            }
        }
        fill = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        area.set(left, top, right + 1, bottom + 1);
    }

    @Override
    public void draw(Canvas canvas, RectF rect) throws OutOfMemoryError {
        if (fill != null && !fill.isRecycled()) {
            // A 1 by 1 mesh has four vertices taken from the current corners, so the bitmap is
            // stretched onto the moved, scaled or rotated quad.
            canvas.drawBitmapMesh(fill, 1, 1, toMeshArray(corners), 0, null, 0, bitmapPaint);
        }
    }

    @Override
    public Bitmap createOffscreen(Rect rect, Bitmap bitmap, boolean cached) {
        // The bitmap is at least 1 by 1 even for an empty rect, and the translate maps the rect's
        // top-left to the bitmap's origin.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        draw(canvas, new RectF(rect));
        return bitmap;
    }

    FillColorInfo createInfo(boolean withBitmap) {
        // The info carries the seed point, colour, corner bounds and cache path, plus the angle
        // and object id.
        FillColorInfo info = new FillColorInfo(color, x, y, getCornerBounds(), cachePath);
        info.setAngle(angle);
        info.setID(mObjectID);
        return info;
    }

    @Override
    public ObjectInfo getObjectInfo(boolean withBitmap) {
        return createInfo(withBitmap);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The bitmap is recycled and nulled, so a later draw skips it.
        BitmapIo.recycleBitmap(fill);
        fill = null;
    }
}
