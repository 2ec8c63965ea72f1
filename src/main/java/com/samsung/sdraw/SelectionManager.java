/*
 * Rebuilds, on its own thread, the hit-test regions of cached sprites whose shape changed (after
 * a resize, rotate or deselect): each queued snapshot's sprite is drawn offscreen over its bounds
 * and its drawn pixels become the region, in coordinates relative to the bounds' corner.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SelectionManager implements Runnable, CanvasEventListener {
    private final AbstractModeContext context;
    private final LinkedBlockingQueue<SpriteSnapshot> queue = new LinkedBlockingQueue<SpriteSnapshot>();
    private final AtomicBoolean running = new AtomicBoolean();

    SelectionManager(AbstractModeContext context) {
        this.context = context;
    }

    void start() {
        running.set(true);
    }

    void stop() {
        running.set(false);
        queue.clear();
    }

    void enqueue(SpriteSnapshot snapshot) {
        queue.add(snapshot);
    }

    /** Regions are rebuilt whatever the resource policy. */
    @Override
    public void setResourceMonitor(SystemResourceMonitor monitor) {
    }

    @Override
    public void setResourcePolicy(SystemResourceMonitor.MainResource resource) {
    }

    @Override
    public void run() {
        while (running.get()) {
            try {
                SpriteSnapshot snapshot = queue.poll(10, TimeUnit.MILLISECONDS);
                if (snapshot != null && snapshot.sprite instanceof CachedSprite) {
                    rebuildRegion((CachedSprite) snapshot.sprite);
                }
            } catch (InterruptedException e) {
                return;
            } catch (OutOfMemoryError e) {
                if (context.mStage != null) {
                    context.mStage.handleOutOfMemory();
                }
            }
        }
    }

    /** Sets the sprite's region to its drawn pixels, relative to the bounds' top-left corner. */
    static void rebuildRegion(CachedSprite sprite) {
        Rect bounds = new Rect();
        sprite.computeBounds().roundOut(bounds);
        if (bounds.isEmpty()) {
            return;
        }
        Bitmap bitmap = sprite.createOffscreen(bounds, null, false);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BitmapIo.recycleBitmap(bitmap);
        int empty = sprite instanceof StrokeSprite && ((StrokeSprite) sprite).getType() == StrokeSprite.Type.Eraser
                ? 0xffffffff : 0;
        Region region = new Region();
        for (int y = 0; y < h; y++) {
            int start = -1;
            for (int x = 0; x <= w; x++) {
                boolean drawn = x < w && pixels[y * w + x] != empty;
                if (drawn && start < 0) {
                    start = x;
                } else if (!drawn && start >= 0) {
                    region.op(start, y, x, y + 1, Region.Op.UNION);
                    start = -1;
                }
            }
        }
        sprite.setRegion(region);
    }
}
