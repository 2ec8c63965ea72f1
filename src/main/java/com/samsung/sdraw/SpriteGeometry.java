/*
 * Geometry helpers for a sprite described by four corner points in the order top-left, top-right,
 * bottom-left, bottom-right, the order rectToHandlePoints builds. Eight handles are derived from
 * those corners: indices 0 to 3 are the corners themselves and 4 to 7 are the top, right, bottom
 * and left edge midpoints. Hit tests and point matches compare coordinates rounded to whole pixels
 * through pointsRoundEqual. The scale matrices measure width and height along the quad's own
 * edges, so they also work on a rotated sprite. All methods are static and share only the constant
 * handle ordering.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.RectF;

class SpriteGeometry {

    // It always starts from top left, followed by clockwise
    protected static final int[] handleIndexOrder = new int[]{0, 4, 1, 5, 3, 6, 2, 7};

    protected static int normalizeAngle(int angle) {
        // Adding 360 keeps inputs down to -360 non-negative; the next step maps the remainder into
        // -45..44, the offset from the nearest multiple of 90, so 130 gives 40 and 60 gives -30.
        int normalizedAngle = (angle + 360) % 360;
        normalizedAngle = normalizedAngle % 90 >= 45 ? normalizedAngle % 90 - 90 : normalizedAngle % 90;
        return normalizedAngle;
    }

    protected static int findHandleIndex(PointF point, PointF[] corners) {
        if (point != null && corners != null) {
            // Builds all eight handles, then returns the first index whose rounded position equals
            // the rounded point, or -1 when none matches or an argument is null.
            PointF[] handles = new PointF[8];
            for (int i = 0; i < handles.length; i++) {
                handles[i] = getHandlePoint(i, corners);
            }

            for (int i = 0; i < handles.length; i++) {
                if (pointsRoundEqual(handles[i], point)) {
                    return i;
                }
            }
        }

        return -1;
    }

    protected static Matrix createScaleRotateMatrix(int rotation, PointF center, PointF[] corners1, PointF[] corners2) {
        Matrix matrix = null;

        if (center != null && corners1 != null && corners2 != null) {
            Matrix previousMatrix = new Matrix();
            matrix = new Matrix();
            matrix.set(previousMatrix);

            // Factors are new edge length over old (corner 0 to 1 for width, 0 to 2 for height); a
            // zero width or height in corners1 gives an infinite or NaN factor.
            float scaleFactorX = (float) 1000 * (getWidth(corners2) / getWidth(corners1)) / (float) 1000;
            float scaleFactorY = (float) 1000 * (getHeight(corners2) / getHeight(corners1)) / (float) 1000;
            matrix.postScale(scaleFactorX, scaleFactorY, center.x, center.y);
            // Together with postScale this forms R(rotation)·S·R(-rotation): points are turned
            // into the sprite's unrotated frame, scaled about center, then turned back, so a
            // tilted sprite stretches along its own edges.
            matrix.preRotate(-rotation, center.x, center.y);
            matrix.postRotate(rotation, center.x, center.y);
        }

        return matrix;
    }

    protected static Matrix createScaleRotateMatrixFlip(int rotation, PointF center, PointF[] corners1, PointF[] corners2, boolean isVertical) {
        Matrix matrix = null;

        if (center != null && corners1 != null && corners2 != null) {
            Matrix previousMatrix = new Matrix();
            matrix = new Matrix();
            matrix.set(previousMatrix);

            float scaleFactorX = (getWidth(corners2) / getWidth(corners1));
            float scaleFactorY = (getHeight(corners2) / getHeight(corners1));
            // When isVertical is set the two ratios trade axes before the same rotate-scale-rotate
            // wrapping.
            if (isVertical) {
                float tmp = scaleFactorX;
                scaleFactorX = scaleFactorY;
                scaleFactorY = tmp;
            }
            matrix.postScale(scaleFactorX, scaleFactorY, center.x, center.y);
            matrix.preRotate(-rotation, center.x, center.y);
            matrix.postRotate(rotation, center.x, center.y);
        }

        return matrix;
    }

    protected static Matrix createRectTransformMatrix(RectF prevRect, RectF currentRect, float degrees) {
        Matrix matrix = new Matrix();

        // Only the width ratio is used, on both axes, so currentRect's height has no effect; prev
        // (0,0,100,50) to current (10,10,210,110) gives factor 2 and maps (100,50) to (210,110).
        float scaleFactorX = currentRect.width() / prevRect.width();
        float scaleFactorY = scaleFactorX;
        matrix.postTranslate(-prevRect.left, -prevRect.top);
        matrix.postScale(scaleFactorX, scaleFactorY);
        matrix.postTranslate(currentRect.left, currentRect.top);
        matrix.postRotate(degrees, currentRect.centerX(), currentRect.centerY());
        return matrix;
    }

    protected static Matrix createRotateMatrixAtCenter(PointF[] points, int degrees) {
        Matrix matrix = new Matrix();
        PointF pivot = new PointF();

        // The pivot is the mean of the first four points, so the array needs at least four.
        pivot.x = (points[0].x + points[1].x + points[2].x + points[3].x) / 4;
        pivot.y = (points[0].y + points[1].y + points[2].y + points[3].y) / 4;
        matrix.preRotate(degrees, pivot.x, pivot.y);
        return matrix;
    }


    protected static PointF getHandlePoint(int index, PointF[] corners) {
        PointF point = null;

        if (index >= 0 && index <= 7) {

            if (index <= 3) { // 0-3
                // Returns the array element itself, not a copy, so changing it changes corners;
                // indices outside 0..7 give null.
                point = corners[index];
            } else {
                switch (index) {
                    case 4: // top
                        point = midpoint(corners[0], corners[1]);
                        break;
                    case 5: // right
                        point = midpoint(corners[1], corners[3]);
                        break;
                    case 6: // bottom
                        point = midpoint(corners[3], corners[2]);
                        break;
                    case 7: // left
                        point = midpoint(corners[0], corners[2]);
                        break;
                }
            }
        }
        return point;
    }

    protected static PointF midpoint(PointF point1, PointF point2) {
        return new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
    }

    protected static PointF averageMatchingPoints(PointF[] points1, PointF[] points2) {

        if (points1 != null && points2 != null) {
            // Sums only points whose same-index partner rounds to the same pixel, then divides by
            // the match count; with no match the new point is returned undivided.
            PointF averagePoint = new PointF();
            int counter = 0;
            for (int i = 0; i < 4; i++) {
                if (pointsRoundEqual(points1[i], points2[i])) {
                    counter++;
                    averagePoint.x += points1[i].x;
                    averagePoint.y += points1[i].y;
                }
            }

            if (counter > 0) {
                averagePoint.x /= counter;
                averagePoint.y /= counter;
            }

            return averagePoint;
        }

        return null;
    }

    static RectF calculateBounds(PointF[] points_) {
        if (points_ != null && points_.length == 4) {
            // Seeding with corners 0 and 3 is only a start; the loop visits all four points, so
            // the box is right whatever their order.
            RectF boundingRect = new RectF(points_[0].x, points_[0].y, points_[3].x, points_[3].y);

            for (int i = 0; i < points_.length; i++) {
                boundingRect.left = Math.min(boundingRect.left, points_[i].x);
                boundingRect.right = Math.max(boundingRect.right, points_[i].x);
                boundingRect.top = Math.min(boundingRect.top, points_[i].y);
                boundingRect.bottom = Math.max(boundingRect.bottom, points_[i].y);
            }
            return boundingRect;
        }

        return null;
    }

    protected static boolean isPerpendicularAngle(int degree0, int degree1) {
        // After both angles land in 0..359, the difference modulo 180 lies in -179..179; it counts
        // as perpendicular in 45..134 or -134..-45, so 10 and 100 give -90 (true) and 0 and 180
        // give 0 (false).
        degree0 = (degree0 + 360) % 360;
        degree1 = (degree1 + 360) % 360;
        int degree = (degree0 - degree1) % 180;

        if (degree >= 45 && degree < 135 || degree <= -45 && degree > -135) {
            return true;
        }

        return false;
    }

    protected static float[] toFloatArray(PointF[] points) {
        float[] array = new float[]{points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y};
        return array;
    }

    protected static PointF[] rectToHandlePoints(RectF r_) {
        PointF[] points_ = new PointF[4];
        // This corner order is what getWidth, getHeight and the handle midpoints rely on.
        points_[0] = new PointF(r_.left, r_.top);
        points_[1] = new PointF(r_.right, r_.top);
        points_[2] = new PointF(r_.left, r_.bottom);
        points_[3] = new PointF(r_.right, r_.bottom);
        return points_;
    }

    protected static PointF[] floatArrayToPoints(float[] array) {
        PointF[] points = new PointF[]{new PointF(array[0], array[1]),
                new PointF(array[2], array[3]),
                new PointF(array[4], array[5]),
                new PointF(array[6], array[7])};
        return points;
    }

    protected static float getWidth(PointF[] rect) {
        return PointF.calculateDistance(rect[0], rect[1]);
    }

    protected static float getHeight(PointF[] rect) {
        return PointF.calculateDistance(rect[0], rect[2]);
    }

    protected static int rotateHandleIndex(int index, int rotation) {
        // Rotation is rounded to quarter turns with 45 rounding up: 90 gives 1, 135 gives 2, 44
        // gives 0. Rotation 0 or an index absent from handleIndexOrder returns the index
        // unchanged.
        int absRotation = Math.abs(rotation);

        if (absRotation > 0) {
            int handleCount = 0;

            // every quarter turn moves a handle two places along handleIndexOrder
            handleCount = absRotation / 90;
            if (absRotation % 90 >= 45) {
                ++handleCount;
            }

            for (int i = 0; i < handleIndexOrder.length; i++) {
                if (handleIndexOrder[i] == index) {
                    if (rotation >= 0) {

                        // Positive rotation steps clockwise: handle 0 at 90 degrees moves from
                        // position 0 to 2, handle 1.
                        index = handleIndexOrder[(i + handleCount * 2) % handleIndexOrder.length];
                    } else {

                        // Adding the length keeps the position non-negative while handleCount is
                        // at most 4; handle 0 at -135 goes to (0 - 4 + 8) % 8 = 4, handle 3.
                        index = handleIndexOrder[(i - handleCount * 2 + handleIndexOrder.length) % handleIndexOrder.length];
                    }
                    break;
                }
            }
        }
        return index;
    }

    protected static boolean pointsRoundEqual(PointF p1, PointF p2) {
        // Halves round up, so 0.6 and 1.4 both become 1 and match while 1.5 becomes 2; a null
        // point throws.
        float x1 = Math.round(p1.x);
        float x2 = Math.round(p2.x);
        float y1 = Math.round(p1.y);
        float y2 = Math.round(p2.y);

        if (x1 == x2 && y1 == y2) {
            return true;
        }

        return false;
    }
}
