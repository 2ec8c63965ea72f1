/*
 * Draws a textured brush stroke by stamping a rounded rectangle at every stroke point, with each
 * stamp clipped to a Region made of scattered rectangles. The Region is one of five random
 * patterns cached for each integer radius. attach must run first, because it creates the offset,
 * the dirty rectangle and the list of patterns chosen per point. extendStroke sets the half-open
 * range [startIndex, endIndex) of points to draw and grows the sprite's bounds, and draw then
 * draws that range. On a full redraw the whole stroke is drawn under the sprite's renderLock,
 * reusing each point's recorded pattern so the texture matches what was drawn before.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

class TextureBrushRenderer implements StrokeRenderer2 {
    /**
     * Static, so every renderer shares it; maps an integer radius to its five patterns, which are
     * built once on first use.
     */
    private static LinkedHashMap<Integer,Vector<Region>> regionCache;
    private StrokeSprite sprite;
    private SpritePaint paint;
    private Bitmap bitmap;
    private Vector<StrokePoint> points;
    private int startIndex;
    private int endIndex;
    private PointF offset;
    /**
     * Pattern index, 0 to 4, chosen for each point and kept in point order so that later redraws
     * pick the same pattern.
     */
    private LinkedList<Integer> randomIndices;   
    /**
     * Seeded from the clock, so patterns differ between runs; buildRegions multiplies its values
     * with values from random.
     */
    XorShiftRandom noise = new XorShiftRandom(System.currentTimeMillis());
    Random random = new Random(System.currentTimeMillis());
    private RectF dirtyRect;

    /**
     * The side is truncated to a whole pixel but the offset is not: r = 2.7 gives a 5 by 5 box
     * from x - 2.7 to x + 2.3.
     */
    private RectF getBounds(StrokePoint point) {
        float r = point.radius;
        int szInt = (int)(r * 2);
        RectF bounds = new RectF(0, 0, szInt, szInt);
        bounds.offset(point.x-r, point.y-r);
        return bounds;
    }

    /**
     * Covers x in [-width, width) and y in [-1.1 width, 1.1 width) with small rectangles unioned
     * into one Region, so width 10 spans x from -10 and y from -11 up to 11. Every step adds at
     * least one pixel, so both loops end.
     */
    private void buildRegions(int width) {
        if(regionCache.containsKey(width))
            return;
        
        float r = width;
        float heightmax = (float)(r * 1.1);
        float heightmin = (float)(-r * 1.1);
        float widthmin = -r;
        float widthmax = r;
        Vector<Region> regions = new Vector<Region>();

        // five random texture patterns per radius
        for(int j = 0; j < 5; j++) {
            Region region = new Region();
            float wd;
            // wd is lowered inside the inner loop to the smallest ws of the column, and the next
            // column starts 4 * wd + 1 pixels further on.
            for (float i = widthmin; i < widthmax; i = (wd*4) + i + 1) {
                wd = Math.abs(noise.nextFloat()) * random.nextInt(4);
                float hs;
                for (float h = heightmin; h < heightmax; h = (hs*5) + h + 1) {
                    hs = Math.abs(noise.nextFloat()) * random.nextInt(3);
                    float ws =  Math.abs(noise.nextFloat()) * random.nextInt(4);
                    // Each rectangle reaches ws either side of i and hs either side of h; when
                    // nextInt returns 0 that size is zero and the rectangle adds nothing.
                    region.op((int) (i-ws), (int) (h-hs), (int) (i+ws), (int) (h+hs),
                            Region.Op.UNION);
                    wd = Math.min(wd, ws);
                }
            }
            regions.add(region);
        }
        regionCache.put(width, regions);
    }

    /**
     * Picks a new pattern the first time a point index is seen and appends it, which assumes
     * points arrive in order. The pattern is moved from the origin to the point's position
     * relative to offset and intersected with the current clip.
     */
    private void clipToRegion(Canvas canvas, StrokePoint point, int index) {
        int id = (int)point.radius;
        buildRegions(id);
        int ri;
        if (randomIndices.size() - 1 < index || randomIndices.get(index) == null) {
            ri = Math.abs(new Random().nextInt(5));
            randomIndices.add(ri);
        }
        else {
            ri = randomIndices.get(index);
        }
        if (regionCache.containsKey(id)) {
            Region region = new Region(regionCache.get(id).get(ri));
            region.translate(Math.round(point.x-offset.x), Math.round(point.y-offset.y));
            canvas.clipRegion(region);
        }
    }

    private void drawSegment(Canvas canvas, StrokePoint prev, StrokePoint current, int index) {
        canvas.save();
        clipToRegion(canvas, current, index);
        // Alpha follows scaleY: 1.0 gives 255, and 0.5 gives 127 after truncation.
        paint.setAlpha((int)(127.5f * 2 * current.scaleY));
        RectF bounds = new RectF(current.x - current.radius, current.y - current.radius,
                current.x + current.radius, current.y + current.radius);
        // Locks the paint's bitmap so this draw does not run at the same time as other code
        // holding that lock.
        synchronized(bitmap) {
            canvas.drawRoundRect(bounds, current.radius / 2, current.radius / 2, paint);
        }
        // Restoring drops this point's clip, so the next point starts again from the saved clip.
        canvas.restore();
    }

    /**
     * Unions the boxes of points startIndex to endIndex - 1, casts the result to whole pixels,
     * widens it by one pixel on each side and merges it into the sprite's bounds. If startIndex is
     * past the last point, the previous dirtyRect is returned unchanged.
     */
    private RectF computeDirtyBounds() {
        if(startIndex < points.size()) {
            dirtyRect = getBounds(points.get(startIndex));
            for(int i = startIndex + 1; i < endIndex; i++) {
                StrokePoint sp = points.get(i);
                dirtyRect.union(getBounds(sp));
            }

            Rect dirty = new Rect((int)dirtyRect.left, (int)dirtyRect.top, (int)dirtyRect.right, (int)dirtyRect.bottom);
            dirty.inset(-1, -1);
            sprite.getBounds().union(new RectF(dirty));
        }

        return dirtyRect;
    }    

    /**
     * Same as clipToRegion but only reads the stored pattern index, so index must already be
     * present in randomIndices.
     */
    private void clipToCachedRegion(Canvas canvas, StrokePoint point, int index) {
        int id = (int)point.radius;
        buildRegions(id);
        int ri = randomIndices.get(index);

         if (regionCache.containsKey(id)) {
             Region region = new Region(regionCache.get(id).get(ri));
             region.translate(Math.round(point.x-offset.x), Math.round(point.y-offset.y));
            canvas.clipRegion(region);
        }
    }

    private void drawCachedSegment(Canvas canvas, StrokePoint prev, StrokePoint current, int index) {
         canvas.save();
         clipToCachedRegion(canvas, current, index);
         paint.setAlpha((int)(127.5f * 2 * current.scaleY));
         RectF bounds = new RectF(current.x - current.radius, current.y - current.radius,
                 current.x + current.radius, current.y + current.radius);
         synchronized(bitmap) {
             canvas.drawRoundRect(bounds, current.radius / 2, current.radius / 2, paint);
         }
         canvas.restore();
     }

    @Override
    public RectF extendStroke(int index, boolean join) {
        // An index of 0 begins at the first point, and any other index resumes after it, so 7
        // gives 8. An index of -1 keeps the previous start and only moves the end to the current
        // point count.
        if (index != -1) {
            if (index == 0) {
                startIndex = index;
            } else {
                startIndex = index + 1;
            }
            endIndex = points.size();
        } else {
            endIndex = points.size();
        }
        computeDirtyBounds();
        return dirtyRect;
    }

    @Override
    public void reset() {

    }

    @Override
    public void draw(Canvas canvas, RectF dirty) {
        Vector<StrokePoint> points = sprite.getPoints();
        boolean useCache = false;
           // A full redraw covers every point and measures positions from originRect, or from the
           // current bounds, so the regions land where they did before.
           if(sprite.needsFullRedraw()) {
               try {
                   sprite.renderLock.acquire();
               } catch (InterruptedException e) {
                   e.printStackTrace();
                   Thread.currentThread().interrupt();
                   return;
               }
               startIndex = 0;
               endIndex = points.size();
               if (sprite.originRect != null) {
                   offset.set(sprite.originRect.left, sprite.originRect.top);
               }
               else {
                   offset.set(sprite.getBounds().left, sprite.getBounds().top);
                }
               // cases where cache should be used
               if(randomIndices.size() == endIndex) {
                   useCache = true;
               }
           }

           if (points.size() > 0 && startIndex != endIndex) {
               StrokePoint current ;
               StrokePoint prev = points.get(startIndex);
               if (useCache) {
                   for (int i = startIndex; i < endIndex && points.size() > i; i++) {
                       current = points.get(i);
                       drawCachedSegment(canvas, prev, current, i);
                       prev = current;
                   }
               }
               else {
                   for (int i = startIndex; i < endIndex && points.size() > i; i++) {
                       current = points.get(i);
                       drawSegment(canvas, prev, current, i);
                       prev = current;
                   }
               }

               // The lock was taken only on a full redraw, so on both exits it is released only in
               // that case.
               if(sprite.needsFullRedraw())
                   sprite.renderLock.release();
         } else if(sprite.needsFullRedraw())
             sprite.renderLock.release();
    }

    @Override
    public void attach(StrokeSprite sprite) {
        this.sprite = sprite;
        this.paint = sprite.getPaint();
        // Replaced for every point by the alpha that the segment drawing derives from scaleY.
        paint.setAlpha(160);
        this.points = sprite.getPoints();
        this.bitmap = paint.getBitmap();
        dirtyRect = new RectF();
        offset = new PointF();
        if(regionCache == null)
            regionCache = new LinkedHashMap<Integer, Vector<Region>>();
        // A new list for each attached sprite, so chosen patterns belong to one stroke while the
        // regions themselves are shared.
        randomIndices = new LinkedList<Integer>();
    }
}
