/*
 * Hit-testing contract that GroupHitTester implements for rectangles, modes and points.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

interface HitTestable {

    boolean isContained(RectF rect);

    boolean isHitted(RectF rect, int hitTestMode);

    boolean isHitted(PointF point);
}
