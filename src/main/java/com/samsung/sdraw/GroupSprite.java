/*
 * Groups several sprites so they act as one: the constructor wraps each child in a SpriteEntry,
 * updateBounds computes four corners that enclose every child with its rotation removed, and
 * drawing, disposal and object-info export walk the children in list order. GroupTransformer and
 * GroupHitTester read the items list, corners, meshPoints and angle held here, so those fields
 * must stay consistent after any change. The contains methods search nested groups recursively.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

class GroupSprite extends AbstractSprite {

    /**
     * Children in insertion order. This order decides drawing and export order, and the index
     * stored in each entry does not change it.
     */
    protected LinkedList<SpriteEntry> items;

    public GroupSprite(List<AbstractSprite> items) {

        this.items = new LinkedList<SpriteEntry>();

        // Bounds are computed only for a non-empty list. With no items the four corners stay null
        // and meshPoints is left unset, so code that reads the corners needs at least one child.
        this.corners = new PointF[4];

        if (items.size() > 0) {

            for (AbstractSprite sprite : items) {
                SpriteEntry entry = new SpriteEntry(sprite);
                this.items.add(entry);
            }

            this.updateBounds();
            this.meshPoints = toMeshArray(this.corners);
        }
    }

    /**
     * Expects exactly four points. points[0] seeds the minimum, so the array must hold at least
     * four non-null points.
     */
    private float minX(PointF[] points) {
        float minX = points[0].x;
        for (int i = 1; i < 4; ++i) {
            minX = Math.min(minX, points[i].x);
        }
        return minX;
    }

    private float minY(PointF[] points) {
        float minY = points[0].y;
        for (int i = 1; i < 4; ++i) {
            minY = Math.min(minY, points[i].y);
        }
        return minY;
    }

    private float maxX(PointF[] points) {
        float maxX = points[0].x;
        for (int i = 1; i < 4; ++i) {
            maxX = Math.max(maxX, points[i].x);
        }
        return maxX;
    }

    private float maxY(PointF[] points) {
        float maxY = points[0].y;
        for (int i = 1; i < 4; ++i) {
            maxY = Math.max(maxY, points[i].y);
        }
        return maxY;
    }

    /**
     * Stores dest on the entry at target without moving it in the list, so drawing order is
     * unchanged. An out-of-range target is silently ignored.
     */
    public void setChildIndex(int target, int dest) {

        if (target < this.items.size() && target >= 0) {
            SpriteEntry entry = this.items.get(target);
            entry.setIndex(dest);
        }
    }

    @Override
    public void draw(Canvas canvas, RectF sourceBounds) throws OutOfMemoryError {
        for (SpriteEntry entry : this.items) {
            entry.sprite.draw(canvas, sourceBounds);
        }
    }

    /**
     * LinkedList.get throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
     */
    public AbstractSprite getChild(int index) {
        return this.items.get(index).sprite;
    }

    @Override
    public Bitmap createOffscreen(Rect bounds, Bitmap brush, boolean overlapped) {
        return null;
    }

    @Override
    public void dispose() {
        for (SpriteEntry entry : this.items) {
            entry.sprite.dispose();
        }
    }

    @Override
    public ObjectInfo getObjectInfo(boolean updateBitmap) throws OutOfMemoryError {

        RectF rect;
        GroupInfo objectInfo = new GroupInfo();
        objectInfo.setID(this.mObjectID);
        objectInfo.setAngle(this.angle);

        // Rotating the corners by the negated group angle about their center undoes the group
        // rotation, so the exported rect is the unrotated frame and the angle is stored
        // separately.
        Matrix matrix = SpriteGeometry.createRotateMatrixAtCenter(this.corners, -this.angle);

        float[] floats = SpriteGeometry.toFloatArray(this.corners);
        matrix.mapPoints(floats);
        PointF[] points = SpriteGeometry.floatArrayToPoints(floats);
        rect = SpriteGeometry.calculateBounds(points);
        objectInfo.setRect(rect);

        // Child info is collected recursively, so a nested group yields its own GroupInfo inside
        // this one.
        for (SpriteEntry item : this.items) {
            objectInfo.add(item.sprite.getObjectInfo(updateBitmap));
        }

        return objectInfo;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Each child's mesh points are rotated back by its own normalized angle about its center, and
     * the axis-aligned extent of all those unrotated quads becomes the group's corners. Example:
     * children spanning (0,0)-(10,5) and (20,20)-(30,30) give corners (0,0), (30,0), (0,30),
     * (30,30).
     */
    protected void updateBounds() {

        PointF minPoint = null;
        PointF maxPoint = null;

        for (SpriteEntry child : this.items) {

            int angleDelta = -SpriteGeometry.normalizeAngle(child.sprite.angle);
            Matrix matrix = SpriteGeometry.createRotateMatrixAtCenter(child.sprite.copyCorners(), angleDelta);

            // A child without meshPoints gets them from its corners here. GroupTransformer later
            // maps meshPoints in place and relies on them being present.
            if (child.sprite.meshPoints == null) {
                child.sprite.meshPoints = SpriteGeometry.toFloatArray(child.sprite.corners);
            }

            float[] floats = new float[child.sprite.meshPoints.length];
            matrix.mapPoints(floats, child.sprite.meshPoints);

            PointF[] rotatedCorners = SpriteGeometry.floatArrayToPoints(floats);

            // The first child's corners seed the extremes, so the minimum and maximum start from
            // real values rather than zero.
            if (minPoint == null) {
                minPoint = new PointF(rotatedCorners[0]);
            }
            minPoint.x = Math.min(minPoint.x, this.minX(rotatedCorners));
            minPoint.y = Math.min(minPoint.y, this.minY(rotatedCorners));

            if (maxPoint == null) {
                maxPoint = new PointF(rotatedCorners[3]);
            }
            maxPoint.x = Math.max(maxPoint.x, this.maxX(rotatedCorners));
            maxPoint.y = Math.max(maxPoint.y, this.maxY(rotatedCorners));
        }

        if (minPoint != null && maxPoint != null) {
            // Corners are ordered top-left, top-right, bottom-left, bottom-right. GroupTransformer
            // and GroupHitTester depend on this order.
            this.setCorner(0, minPoint);
            this.setCorner(1, new PointF(maxPoint.x, minPoint.y));
            this.setCorner(2, new PointF(minPoint.x, maxPoint.y));
            this.setCorner(3, maxPoint);
        }

        super.computeBounds();
    }

    public boolean containsStroke() {
        boolean result = false;

        for (SpriteEntry entry : this.items) {
            // A CachedSprite child counts as a stroke. Nested groups are searched depth-first,
            // and the first match ends the search.
            if (entry.sprite instanceof CachedSprite) {
                result = true;
                break;
            } else if (entry.sprite instanceof GroupSprite) {
                GroupSprite sprite = (GroupSprite)entry.sprite;
                if (sprite.containsStroke()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean containsText() {
        boolean result = false;

        for (SpriteEntry entry : this.items) {
            if (entry.sprite instanceof TextSprite) {
                result = true;
                break;
            } else if (entry.sprite instanceof BitmapSprite) {
                BitmapSprite sprite = (BitmapSprite) entry.sprite;
                // A BitmapSprite counts as text only when its style is 3.
                if (sprite.getStyle() == ImageInfo.VIDEO_STYLE) {
                    result = true;
                    break;
                }
            } else if (entry.sprite instanceof GroupSprite) {
                GroupSprite sprite = (GroupSprite)entry.sprite;
                if (sprite.containsText()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
