/*
 * Answers hit queries for a GroupSprite with two tests. The coarse test checks the query rectangle
 * against the group's axis-aligned bounds. The finer test checks whether any corner of the query
 * rectangle lies inside the group's rotated quadrilateral.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

class GroupHitTester implements HitTestable {

    private GroupSprite group;

    public GroupHitTester(GroupSprite group) {
        this.group = group;
    }

    /**
     * The four orientation tests walk the quad's edges 0→1→3→2→0. A point counts as inside only
     * when it lies on the same side of all four edges.
     */
    private boolean isCornerInside(RectF rect, int corner) {

        PointF point = new PointF();

        switch (corner) {
            case 0:
                point.set(rect.left, rect.top);
                break;
            case 1:
                point.set(rect.right, rect.top);
                break;
            case 2:
                point.set(rect.left, rect.bottom);
                break;
            case 3:
                point.set(rect.right, rect.bottom);
                break;
            default:
                break;
        }

        boolean result = true;
        result &= PointF.counterClockWise(this.group.getCorner(0), this.group.getCorner(1), point);
        result &= PointF.counterClockWise(this.group.getCorner(1), this.group.getCorner(3), point);
        result &= PointF.counterClockWise(this.group.getCorner(2), this.group.getCorner(0), point);
        result &= PointF.counterClockWise(this.group.getCorner(3), this.group.getCorner(2), point);

        return result;
    }

    @Override
    public boolean isContained(RectF rect) {

        // The bounds are recomputed on each call, and an invisible group is never contained.
        RectF groupRect = this.group.computeBounds();
        boolean contains = this.group.isVisible() &&
                           rect.contains(groupRect);

        return contains;
    }

    @Override
    public boolean isHitted(RectF rect, int hitTestMode) {

        boolean result = false;

        // Mode 0 ignores visibility and rotation. Any mode of 1 or more needs a visible group and
        // a rect corner inside the quad. Negative modes always return false.
        if (hitTestMode == 0) {
            RectF groupRect = this.group.computeBounds();
            result = RectF.intersects(groupRect, rect);
        } else if (hitTestMode >= 1) {

            if (this.group.isVisible()) {

                this.group.computeBounds();

                result |= this.isCornerInside(rect, 0);
                result |= this.isCornerInside(rect, 1);
                result |= this.isCornerInside(rect, 2);
                result |= this.isCornerInside(rect, 3);
            }

        }

        return result;
    }

    @Override
    public boolean isHitted(PointF point) {
        // A point becomes a 1 by 1 rect tested in mode 2, so it hits when any corner of that rect
        // lies inside the quad.
        return this.isHitted(new RectF(point.x, point.y, point.x + 1, point.y + 1), 2);
    }

}
