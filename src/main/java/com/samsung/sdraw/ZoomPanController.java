/*
 * Keeps a two-part view transform for a drawing canvas: preMatrix is the base, reset on layout and
 * setBounds, and postMatrix collects the user's zoom and pan; getTransformMatrix joins them into
 * one shared scratch matrix. Touch events go through dispatchTouch to an inner listener. It turns
 * one-finger drags into scrollBy, two-finger moves into a pan or scaleAt, and double taps into
 * animated zooms, while the ScaleGestureDetector callbacks scale postMatrix directly when the
 * setting allows. After each change, clampToBounds and translateClamped keep the mapped content
 * rect inside viewRect, centring it when it is smaller. Changes are posted through the mode
 * context's event bus. contentRect and viewRect are taken from the constructor and must be
 * non-null before onLayout or any gesture runs.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class ZoomPanController
implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Scratch array reused by getMatrixValue, so the values it holds are overwritten by the next
     * read.
     */
    private final float[] tempValues;
    private int viewWidth;
    private int viewHeight;
    /**
     * Upper zoom bound used by scaleAt and onScale; onLayout replaces it with computeMaxScale, so
     * a value from setMaxScale lasts only until the next layout.
     */
    private float maxScale;
    /**
     * Multiplier applied to the fit-to-view scale in computeMaxScale.
     */
    private float maxScaleFactor;
    private Handler handler;
    /**
     * Running sum of horizontal drag deltas, kept only while canScrollH is true; it is zeroed
     * otherwise and when a second finger goes down.
     */
    private float scrollOffset;
    private boolean busy;
    private boolean animating;
    /**
     * Set by setBounds; once true, onLayout stops overwriting viewRect with the view's size.
     */
    private boolean boundsFixed;
    /**
     * When false, translateClamped applies the requested deltas unchanged.
     */
    private boolean boundsClampEnabled;
    private boolean scaleEnabled;
    private boolean translateEnabled;
    OnTranslateListener translateListener;
    OnAnimationEndListener animationEndListener;
    /**
     * Run once at the start of the next onLayout and then cleared.
     */
    private Runnable pendingLayoutTask;
    private boolean canScrollHorizontally;
    private boolean canScrollVertically;
    private boolean twoFingerActive;
    /**
     * Set during two-finger moves so that the next one-finger move re-anchors lastPoint to the
     * current finger instead of the old midpoint, which would make the content jump.
     */
    boolean scrollPending;
    private float minScale;
    private boolean skipMatrixUpdate;
    /**
     * When true and forwardView is set, dispatchTouch sends every event to forwardView and skips
     * zoom and pan handling entirely.
     */
    boolean forwardTouch;
    View forwardView;
    View.OnTouchListener touchListener;
    /**
     * The combined transform applies preMatrix first and then postMatrix, so the user's pan and
     * zoom act in view coordinates.
     */
    protected Matrix preMatrix;
    protected Matrix postMatrix;
    /**
     * Holds the result of getTransformMatrix; getTranslateX and getTranslateY read it, so they
     * reflect whatever the last getTransformMatrix call produced.
     */
    private final Matrix tempMatrix;
    private Rect contentRect;
    private Rect viewRect;
    private ScaleGestureDetector scaleDetector;
    private boolean fitCenterEnabled;
    private AbstractModeContext modeContext;
    private Context context;

    /**
     * Refreshes tempMatrix after the reset so that later getTranslateX and getTranslateY reads see
     * the new combined transform.
     */
    private void resetMatrix(Matrix matrix) {
        matrix.reset();
        this.getTransformMatrix();
    }

    /**
     * Does nothing when no mode context is set.
     */
    private void postScaleChanged(Matrix matrix) {
        if (this.modeContext != null) {
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnChangeScale(matrix));
        }
    }

    private void postInvalidate() {
        if (this.modeContext != null) {
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new InvalidateCanvasView());
        }
    }

    /**
     * Distance between pointers 0 and 1; the event must carry at least two pointers.
     */
    private float spanBetween(MotionEvent motionEvent) {
        float f = motionEvent.getX(0) - motionEvent.getX(1);
        float f2 = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(f * f + f2 * f2);
    }

    private void computeMidpoint(android.graphics.PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * When this is true, the ScaleGestureDetector drives pinch zoom and the manual pinch path in
     * onTouch is skipped, so the two never scale the same gesture twice.
     */
    private boolean isEnabledInSetting() {
        return this.modeContext != null && this.modeContext.mSetting != null && this.modeContext.mSetting.isScaleGestureEnabled();
    }

    public float getScaleX(Matrix matrix) {
        return this.getMatrixValue(matrix, 0);
    }

    /**
     * Index n follows the Android Matrix value layout: 0 is scale X, 2 is translate X and 5 is
     * translate Y.
     */
    public float getMatrixValue(Matrix matrix, int n) {
        matrix.getValues(this.tempValues);
        return this.tempValues[n];
    }

    public void addOffset(float f) {
        this.scrollOffset += f;
    }

    /**
     * Changes dx/dy so that after postTranslate the content is either centred (when narrower than
     * the view) or its edges never pull inside the view's edges. Example: the view is 1000 wide
     * and the content maps to 1600 wide with left at -100; dx = 150 would put left at 50, which is
     * at or past 0, so notifyEdged(1, 150) fires and dx becomes 100, leaving the left edge flush
     * at 0.
     */
    public void translateClamped(float f, float f2) {
        if (this.viewRect == null || this.contentRect == null) {
            return;
        }
        if (this.boundsClampEnabled) {
            if (this.fitCenterEnabled) {
                RectF rectF = new RectF(this.contentRect);
                this.getTransformMatrix().mapRect(rectF);
                if (rectF.width() < (float)this.viewRect.width()) {
                    // Target translate X is (viewWidth - contentWidth*scale)/2, and the current
                    // translate is subtracted to get a delta. Example: view 1000, content 800 at
                    // scale 1 gives a target of 100; with a current translate of 40, dx = 60.
                    // getTranslateX is current here because getTransformMatrix refreshed
                    // tempMatrix just above.
                    f = ((float)this.viewRect.width() - (float)this.contentRect.width() * this.getScale()) / 2.0f - this.getTranslateX();
                } else if (rectF.left + f >= (float)this.viewRect.left) {
                    this.notifyEdged(1, f);
                    f = (float)this.viewRect.left - rectF.left;
                } else if (rectF.right + f <= (float)this.viewRect.right) {
                    f = (float)this.viewRect.right - rectF.right;
                    this.notifyEdged(3, f);
                }
                if (rectF.height() < (float)this.viewRect.height()) {
                    f2 = ((float)this.viewRect.height() - (float)this.contentRect.height() * this.getScale()) / 2.0f - this.getTranslateY();
                } else if (rectF.top + f2 >= (float)this.viewRect.top) {
                    this.notifyEdged(2, f2);
                    f2 = (float)this.viewRect.top - rectF.top;
                } else if (rectF.bottom + f2 <= (float)this.viewRect.bottom) {
                    this.notifyEdged(4, f2);
                    f2 = (float)this.viewRect.bottom - rectF.bottom;
                }
            } else {
                // Without fit-centre, content smaller than the view on an axis is pinned to
                // translate 0 instead of being centred.
                RectF rectF = new RectF(this.contentRect);
                this.getTransformMatrix().mapRect(rectF);
                if (rectF.width() < (float)this.viewRect.width()) {
                    f = 0.0f - this.getTranslateX();
                } else if (rectF.left + f >= (float)this.viewRect.left) {
                    this.notifyEdged(1, f);
                    f = (float)this.viewRect.left - rectF.left;
                } else if (rectF.right + f <= (float)this.viewRect.right) {
                    f = (float)this.viewRect.right - rectF.right;
                    this.notifyEdged(3, f);
                }
                if (rectF.height() < (float)this.viewRect.height()) {
                    f2 = 0.0f - this.getTranslateY();
                } else if (rectF.top + f2 >= (float)this.viewRect.top) {
                    this.notifyEdged(2, f2);
                    f2 = (float)this.viewRect.top - rectF.top;
                } else if (rectF.bottom + f2 <= (float)this.viewRect.bottom) {
                    this.notifyEdged(4, f2);
                    f2 = (float)this.viewRect.bottom - rectF.bottom;
                }
            }
        }
        // The translation goes on postMatrix, so it is applied after the scale, in view pixels.
        this.postMatrix.postTranslate(f, f2);
    }

    /**
     * f is an absolute target scale. It is clamped to [minScale, maxScale] and then turned into a
     * relative factor by dividing by the current scale. Example: current 2, target 3 gives
     * postScale(1.5) about (f2, f3). The method then re-clamps the position and redraws, which
     * needs modeContext to be set.
     */
    public void scaleAt(float f, float f2, float f3) {
        if (!this.scaleEnabled) {
            return;
        }
        if (f > this.maxScale) {
            f = this.maxScale;
        }
        if (f < this.minScale) {
            f = this.minScale;
        }
        f /= this.getScale();
        this.postMatrix.postScale(f, f, f2, f3);
        this.postScaleChanged(this.getTransformMatrix());
        this.clampToBounds(true, true);
        this.modeContext.invalidate();
    }

    /**
     * f is the target scale, f2/f3 the pivot and f4 the length of the first phase in ms; the
     * animation runs for f4 + 150 ms in total. Example: from 1 to 3 with f4 = 200, f7 = 0.006 per
     * ms and f8 is about 0.00533 per ms, giving 2.2 at 200 ms and 3.0 at 350 ms. If scaleEnabled
     * is false the frames still run and the end listener still fires, but the scale does not
     * change.
     */
    public void animateScale(final float f, final float f2, final float f3, final float f4) {
        float f5 = 150.0f;
        final float f6 = f4 + f5;
        final float f7 = 0.6f * (f - this.getScale()) / f4;
        final float f8 = 0.4f * (f - this.getScale()) / 150.0f;
        final float f9 = this.getScale();
        final long l = System.currentTimeMillis();
        boolean bl = f9 < f;
        this.setAnimating(true);
        final boolean bl2 = bl;
        // Fast phase covers 60% of the change over f4 ms, then the rest over 150 ms.
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                long l2 = System.currentTimeMillis();
                // Elapsed time is capped at f6, so the last frame lands exactly on the end of the
                // second phase.
                float elapsed = Math.min(f6, l2 - l);
                float scale = 0.0f;
                ZoomPanController.this.setAnimating(true);
                if (elapsed <= f4) {
                    scale = f9 + f7 * elapsed;
                } else if (elapsed <= f6) {
                    scale = f9 + f7 * f4 + f8 * (elapsed - f4);
                }
                // bl2 records the direction of the zoom, so a frame that would overshoot in that
                // direction is clamped to the target.
                float target = bl2 && scale > f || !bl2 && scale < f ? f : scale;
                ZoomPanController.this.scaleAt(target, f2, f3);
                if (elapsed < f6) {
                    handler.post(this);
                } else {
                    ZoomPanController.this.setAnimating(false);
                    if (ZoomPanController.this.animationEndListener != null) {
                        ZoomPanController.this.animationEndListener.onAnimationEnd();
                    }
                }
            }
        });
    }

    /**
     * Edge codes as used by translateClamped: 1 left, 2 top, 3 right, 4 bottom.
     */
    void notifyEdged(int n, float f) {
        if (this.modeContext != null) {
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnScaleEdged(n, f));
        }
    }

    /**
     * Re-clamps straight away; a rect of width 0 turns the clamp into a no-op.
     */
    public void setContentRect(Rect rect) {
        this.contentRect = rect;
        this.clampToBounds(true, true);
    }

    /**
     * Each flag becomes true when the content fits the view on that axis or already touches or
     * passes one of its edges. Example: content mapped 1600 wide from -100 to 1500 in a view 1000
     * wide reaches neither edge, so canScrollHorizontally is false. rectF is only a scratch
     * output. Content of width 0 sets both flags to true.
     */
    public void updateEdgeState(RectF rectF) {
        if (this.contentRect.width() == 0) {
            this.canScrollVertically = true;
            this.canScrollHorizontally = true;
            return;
        }
        Matrix matrix = this.getTransformMatrix();
        rectF.set(this.contentRect);
        matrix.mapRect(rectF);
        int n = (int)(rectF.right - rectF.left);
        int n2 = (int)(rectF.bottom - rectF.top);
        int n3 = this.viewRect.width();
        int n4 = this.viewRect.height();
        this.canScrollHorizontally = n <= n3 || rectF.left >= (float)this.viewRect.left || rectF.right <= (float)this.viewRect.right;
        this.canScrollVertically = n2 <= n4 || rectF.top >= (float)this.viewRect.top || rectF.bottom <= (float)this.viewRect.bottom;
    }

    void setModeContext(AbstractModeContext abstractModeContext) {
        this.modeContext = abstractModeContext;
    }

    public void setBusy(boolean bl) {
        this.busy = bl;
    }

    /**
     * The pending task runs after viewWidth and viewHeight are updated but before viewRect is
     * reset. After that the base matrix is reset, the max scale is recomputed from the new size,
     * and the content is re-clamped.
     */
    public void onLayout(boolean bl, int n, int n2, int n3, int n4) {
        this.viewWidth = n3 - n;
        this.viewHeight = n4 - n2;
        Runnable runnable = this.pendingLayoutTask;
        if (this.pendingLayoutTask != null) {
            this.pendingLayoutTask = null;
            runnable.run();
        }
        if (!this.boundsFixed) {
            this.viewRect.set(0, 0, this.viewWidth, this.viewHeight);
        }
        if (!this.skipMatrixUpdate) {
            this.resetMatrix(this.preMatrix);
            this.postScaleChanged(this.getTransformMatrix());
        }
        this.maxScale = this.computeMaxScale();
        this.clampToBounds(true, true);
    }

    /**
     * Works out corrective deltas against n = min(content, view) on each axis (bl is horizontal,
     * bl2 is vertical) and passes them to translateClamped, which may adjust them again. The
     * translate listener gets the deltas from before that adjustment. Example: content height 800,
     * view 1000, so n2 = 800; at scale 0.5 the mapped height is 400 with top 0, so f2 =
     * (800-400)/2 - 0 - 0 = 200.
     */
    protected void clampToBounds(boolean bl, boolean bl2) {
        float f = 0.0f;
        float f2 = 0.0f;
        int n = Math.min(this.contentRect.width(), this.viewRect.width());
        int n2 = Math.min(this.contentRect.height(), this.viewRect.height());
        // Empty content means nothing can be placed, so no translation or notification happens.
        if (this.contentRect.width() == 0) {
            return;
        }
        Matrix matrix = this.getTransformMatrix();
        RectF rectF = new RectF(this.contentRect);
        matrix.mapRect(rectF);
        float f3 = rectF.height();
        float f4 = rectF.width();
        if (bl2) {
            if (f3 < (float)n2) {
                f2 = (((float)n2 - f3) / 2.0f - (float)(n2 - this.contentRect.height()) / 2.0f - rectF.top);
            } else if (rectF.top > 0.0f) {
                f2 = -rectF.top;
            } else if (rectF.bottom < (float)n2) {
                f2 = (float)n2 - rectF.bottom;
            }
        }
        if (bl) {
            if (f4 < (float)n) {
                f = (((float)n - f4) / 2.0f - (float)(n - this.contentRect.width()) / 2.0f - rectF.left);
            } else if (rectF.left > 0.0f) {
                f = -rectF.left;
            } else if (rectF.right < (float)n) {
                f = (float)n - rectF.right;
            }
        }
        this.translateClamped(f, f2);
        this.postScaleChanged(this.getTransformMatrix());
        if (this.translateListener != null) {
            this.translateListener.onTranslate(f, f2);
        }
    }

    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * The forwarded event is a copy that is recycled right after, so forwardView never holds the
     * caller's event; this branch always reports the event as consumed.
     */
    public boolean dispatchTouch(View view, MotionEvent motionEvent) {
        if (this.forwardTouch && this.forwardView != null) {
            MotionEvent motionEvent2 = MotionEvent.obtain(motionEvent);
            this.forwardView.onTouchEvent(motionEvent2);
            motionEvent2.recycle();
            return true;
        }
        return this.touchListener.onTouch(view, motionEvent);
    }

    public float getOffset() {
        return this.scrollOffset;
    }

    public void setOffset(float f) {
        this.scrollOffset = f;
    }

    /**
     * Does nothing while translation is disabled.
     */
    public void scrollBy(float f, float f2) {
        if (this.translateEnabled) {
            this.translateClamped(f, f2);
            this.postScaleChanged(this.getTransformMatrix());
            this.modeContext.invalidate();
        }
    }

    /**
     * Only the lower bound is applied here; scaleAt applies the upper bound on every frame. The
     * first phase lasts 200 ms, so the whole animation takes 350 ms.
     */
    public void animateZoomTo(float f, float f2, float f3) {
        if (!this.scaleEnabled) {
            return;
        }
        if (f < this.minScale) {
            f = this.minScale;
        }
        float f4 = 200.0f;
        this.animateScale(f, f2, f3, f4);
    }

    /**
     * Keeps the caller's Rect object itself and stops onLayout from replacing its bounds.
     */
    public void setBounds(Rect rect) {
        this.viewRect = rect;
        this.resetMatrix(this.preMatrix);
        this.boundsFixed = true;
    }

    public void setAnimating(boolean bl) {
        this.animating = bl;
    }

    /**
     * Zooms about the top centre of the view (width/2, 0); does nothing while viewRect has no
     * width.
     */
    public void zoomTo(float f) {
        if (!this.scaleEnabled) {
            return;
        }
        if (f < this.minScale) {
            f = this.minScale;
        }
        if (this.viewRect != null && this.viewRect.width() > 0) {
            this.scaleAt(f, (float)this.viewRect.width() / 2.0f, 0.0f);
        }
    }

    /**
     * Removes the current translation, then treats (f, f2) as the view origin inside the mapped
     * content and clamps it so the viewport stays within the content. Example: content mapped
     * 0..2000 wide in a view 1000 wide with f = 1500 is clamped to 1000, so postTranslate(-1000).
     * On an axis where the content is smaller than the view, the earlier translation is restored.
     */
    public void clampPosition(float f, float f2) {
        float[] fArray = new float[9];
        this.postMatrix.getValues(fArray);
        this.postMatrix.postTranslate(- fArray[2], - fArray[5]);
        Matrix matrix2 = this.getTransformMatrix();
        RectF rectF = new RectF(this.contentRect);
        matrix2.mapRect(rectF);
        if (rectF.width() >= (float)this.viewRect.width()) {
            if (f < rectF.left) {
                f = rectF.left;
            } else if (f > rectF.right - (float)this.viewRect.width()) {
                f = rectF.right - (float)this.viewRect.width();
            }
        } else {
            f = - fArray[2];
        }
        if (rectF.height() >= (float)this.viewRect.height()) {
            if (f2 < rectF.top) {
                f2 = rectF.top;
            } else if (f2 > rectF.bottom - (float)this.viewRect.height()) {
                f2 = rectF.bottom - (float)this.viewRect.height();
            }
        } else {
            f2 = - fArray[5];
        }
        this.postMatrix.postTranslate(- f, - f2);
        this.postScaleChanged(this.getTransformMatrix());
        this.modeContext.invalidate();
    }

    public void setScaleEnabled(boolean bl) {
        this.scaleEnabled = bl;
    }

    public boolean canScrollH() {
        return this.canScrollHorizontally;
    }

    public boolean canScrollV() {
        return this.canScrollVertically;
    }

    public void setTranslateEnabled(boolean bl) {
        this.translateEnabled = bl;
    }

    public void setMinScale(float f) {
        this.minScale = f;
    }

    /**
     * Reads only postMatrix, so any scale in preMatrix is not included.
     */
    public float getScale() {
        return this.getScaleX(this.postMatrix);
    }

    public void setFitCenterEnabled(boolean bl) {
        this.fitCenterEnabled = bl;
    }

    public void setMaxScale(float f) {
        this.maxScale = this.maxScaleFactor = f;
    }

    float getTranslateX() {
        return this.getMatrixValue(this.tempMatrix, 2);
    }

    float getTranslateY() {
        return this.getMatrixValue(this.tempMatrix, 5);
    }

    /**
     * Returns the shared tempMatrix, which the next call overwrites; copy it if it must be kept.
     */
    public Matrix getTransformMatrix() {
        this.tempMatrix.set(this.preMatrix);
        this.tempMatrix.postConcat(this.postMatrix);
        return this.tempMatrix;
    }

    /**
     * Fit scale is the larger of the width and height ratios, times the factor. Example: view
     * 1080x1920 and content 540x960 give 2 × 50 = 100.
     */
    public float computeMaxScale() {
        if (this.contentRect.width() == 0) {
            return 1.0f;
        }
        float f = Math.max((float)this.viewWidth / (float)this.contentRect.width(), (float)this.viewHeight / (float)this.contentRect.height());
        return f * this.maxScaleFactor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float f = scaleGestureDetector.getScaleFactor();
        if (Float.isInfinite(f) || Float.isNaN(f)) {
            return true;
        }
        if (!this.isEnabledInSetting() || !this.scaleEnabled) {
            return false;
        }
        this.postMatrix.postScale(f, f, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        if (this.getScale() < this.minScale) {
            this.postMatrix.postScale(this.minScale / this.getScale(), this.minScale / this.getScale(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        } else if (this.getScale() > this.maxScale) {
            this.postMatrix.postScale(this.maxScale / this.getScale(), this.maxScale / this.getScale(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        }
        this.clampToBounds(true, true);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning false keeps the detector from starting a scale gesture while the setting is
        // off.
        return this.isEnabledInSetting();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    public ZoomPanController(Context context, Rect rect, Rect rect2) {
        this.preMatrix = new Matrix();
        this.postMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.tempValues = new float[9];
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.maxScale = 50.0f;
        this.maxScaleFactor = 50.0f;
        this.handler = new Handler();
        this.scrollOffset = 0.0f;
        this.busy = false;
        this.animating = false;
        this.boundsFixed = false;
        this.boundsClampEnabled = true;
        this.scaleEnabled = true;
        this.translateEnabled = true;
        this.translateListener = null;
        this.animationEndListener = null;
        this.pendingLayoutTask = null;
        this.canScrollHorizontally = true;
        this.canScrollVertically = true;
        this.twoFingerActive = false;
        this.scrollPending = false;
        this.minScale = 1.0f;
        this.skipMatrixUpdate = false;
        this.forwardTouch = false;
        this.forwardView = null;
        this.fitCenterEnabled = true;
        // Pans and zooms by hand from raw pointer data, alongside the ScaleGestureDetector.
        this.touchListener = new View.OnTouchListener(){
            // 0 while panning, 1 while pinch-zooming, -1 when idle.
            private int pointerId;
            // Total drag since the last down or second-pointer down, counted only on axes where
            // the matching canScroll flag was true.
            private android.graphics.PointF downPoint;
            // Previous finger position, or the previous two-finger midpoint, in whole pixels.
            private android.graphics.PointF lastPoint;
            private RectF rect;
            private android.graphics.PointF midPoint;
            private android.graphics.PointF prevMidPoint;
            // Span at the previous two-finger event; onTouch compares the current span with it to
            // detect pinching and to get the scale ratio.
            private float prevSpan;
            private GestureDetector.OnGestureListener doubleTapListener;
            private GestureDetector gestureDetector;
            {
                this.pointerId = -1;
                this.downPoint = new android.graphics.PointF();
                this.lastPoint = new android.graphics.PointF();
                this.rect = new RectF();
                this.midPoint = new android.graphics.PointF();
                this.prevMidPoint = new android.graphics.PointF();
                this.prevSpan = 0.0f;
                // Toggles between 1x and 3x about the tapped point.
                this.doubleTapListener = new GestureDetector.SimpleOnGestureListener(){

                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        if (ZoomPanController.this.getScale() > 1.0f) {
                            ZoomPanController.this.animateZoomTo(1.0f, motionEvent.getX(), motionEvent.getY());
                        } else {
                            ZoomPanController.this.animateZoomTo(3.0f, motionEvent.getX(), motionEvent.getY());
                        }
                        return true;
                    }
                };
                this.gestureDetector = new GestureDetector(ZoomPanController.this.context, this.doubleTapListener);
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (ZoomPanController.this.isEnabledInSetting()) {
                    // The detector gets events only while the setting enables it; otherwise the
                    // manual pinch path below does the scaling.
                    ZoomPanController.this.scaleDetector.onTouchEvent(motionEvent);
                }
                if (1 == motionEvent.getPointerCount()) {
                    this.gestureDetector.onTouchEvent(motionEvent);
                    switch (motionEvent.getAction()) {
                        // ACTION_DOWN resets the drag total and marks the controller busy unless
                        // an animation is running.
                        case 0: {
                            this.downPoint.set(0.0f, 0.0f);
                            this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                            if (ZoomPanController.this.isAnimating()) break;
                            ZoomPanController.this.setBusy(true);
                            break;
                        }
                        case 2: {
                            if (ZoomPanController.this.scrollPending) {
                                this.lastPoint.x = motionEvent.getX(0);
                                this.lastPoint.y = motionEvent.getY(0);
                                ZoomPanController.this.scrollPending = false;
                            }
                            // Positions are truncated to whole pixels so that deltas match
                            // lastPoint, which is stored the same way.
                            float f = (float)((int)motionEvent.getX(0)) - this.lastPoint.x;
                            float f2 = (float)((int)motionEvent.getY(0)) - this.lastPoint.y;
                            ZoomPanController.this.setBusy(true);
                            this.lastPoint.set((float)((int)motionEvent.getX(0)), (float)((int)motionEvent.getY(0)));
                            ZoomPanController.this.updateEdgeState(this.rect);
                            if (ZoomPanController.this.canScrollV()) {
                                this.downPoint.y += f2;
                            }
                            if (ZoomPanController.this.canScrollH()) {
                                this.downPoint.x += f;
                                ZoomPanController.this.addOffset(f);
                                ZoomPanController.this.scrollBy(f, f2);
                                ZoomPanController.this.postInvalidate();
                                break;
                            }
                            // Both branches scroll; only the horizontally scrollable branch adds
                            // to scrollOffset, while this one zeroes it.
                            ZoomPanController.this.setOffset(0.0f);
                            ZoomPanController.this.scrollBy(f, f2);
                            ZoomPanController.this.postInvalidate();
                            break;
                        }
                        // ACTION_UP: after manual pinch mode (pointerId 1), a scale left below
                        // minScale snaps back to minScale.
                        case 1: {
                            if (this.pointerId == 0 && ZoomPanController.this.twoFingerActive) {
                                ZoomPanController.this.updateEdgeState(this.rect);
                            } else if (1 == this.pointerId && ZoomPanController.this.getScale() < ZoomPanController.this.minScale) {
                                ZoomPanController.this.zoomTo(ZoomPanController.this.minScale);
                            }
                            ZoomPanController.this.twoFingerActive = false;
                            this.pointerId = -1;
                            break;
                        }
                        // Other single-pointer actions clear twoFingerActive but leave pointerId
                        // unchanged.
                        default: {
                            ZoomPanController.this.twoFingerActive = false;
                        }
                    }
                } else if (2 == motionEvent.getPointerCount()) {
                    float f;
                    float f3;
                    float f4;
                    float f5;
                    float f6;
                    // Masking with 255 drops the pointer-index bits, so this matches a second
                    // finger going down whatever its index.
                    if ((motionEvent.getAction() & 255) == 5) {
                        ZoomPanController.this.twoFingerActive = true;
                        computeMidpoint(this.prevMidPoint, motionEvent);
                        this.prevSpan = spanBetween(motionEvent);
                        // Anchors lastPoint at the new midpoint so that the first two-finger move
                        // measures its pan from here and not from the single finger.
                        this.lastPoint.set(((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f, ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f);
                        this.downPoint.set(0.0f, 0.0f);
                        if (ZoomPanController.this.getOffset() != 0.0f) {
                            ZoomPanController.this.setOffset(0.0f);
                        }
                    } else if (motionEvent.getAction() == 2) {
                        ZoomPanController.this.scrollPending = true;
                        f4 = spanBetween(motionEvent);
                        float f7 = f4 - this.prevSpan;
                        computeMidpoint(this.midPoint, motionEvent);
                        f6 = Math.abs(this.prevMidPoint.x - this.midPoint.x);
                        float f8 = Math.abs(this.prevMidPoint.y - this.midPoint.y);
                        this.prevMidPoint.set(this.midPoint);
                        // Difference between the horizontal and the vertical midpoint travel; a
                        // span jump with a large difference keeps the previous mode.
                        f = Math.abs(f6 - f8);
                        f3 = Math.abs(f7);
                        // A span change above 20px switches to zooming, a smaller one to panning.
                        if (f3 > 20.0f && f <= 20.0f) {
                            this.pointerId = 1;
                        } else if (f3 <= 20.0f) {
                            this.pointerId = 0;
                        }
                        ZoomPanController.this.setBusy(false);
                        f5 = this.prevSpan;
                        // Target absolute scale is the current scale times the span ratio.
                        // Example: scale 1.5 with a span going from 300 to 330 gives 1.65.
                        float f9 = ZoomPanController.this.getScale() * (f4 / f5);
                        this.prevSpan = f4;
                        // Manual scaling runs only when the ScaleGestureDetector is not in charge,
                        // so a pinch is never applied twice.
                        if (this.pointerId == 1 && !ZoomPanController.this.isEnabledInSetting()) {
                            ZoomPanController.this.scaleAt(f9, this.midPoint.x, this.midPoint.y);
                        }
                        // Two-finger pan uses the movement of the truncated midpoint since the
                        // last event.
                        f6 = ((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f - this.lastPoint.x;
                        float f10 = ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f - this.lastPoint.y;
                        ZoomPanController.this.setBusy(true);
                        this.lastPoint.set(((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f, ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f);
                        ZoomPanController.this.updateEdgeState(this.rect);
                        if (ZoomPanController.this.canScrollV()) {
                            this.downPoint.y += f10;
                        }
                        if (ZoomPanController.this.canScrollH()) {
                            this.downPoint.x += f6;
                            ZoomPanController.this.addOffset(f6);
                            ZoomPanController.this.scrollBy(f6, f10);
                            ZoomPanController.this.postInvalidate();
                        } else {
                            ZoomPanController.this.setOffset(0.0f);
                            ZoomPanController.this.scrollBy(f6, f10);
                            ZoomPanController.this.postInvalidate();
                        }
                    } else if (motionEvent.getAction() == 3) {
                        if (this.pointerId == 0 && ZoomPanController.this.twoFingerActive) {
                            ZoomPanController.this.updateEdgeState(this.rect);
                        } else if (1 == this.pointerId && !ZoomPanController.this.isEnabledInSetting() && ZoomPanController.this.getScale() < ZoomPanController.this.minScale) {
                            ZoomPanController.this.zoomTo(ZoomPanController.this.minScale);
                        }
                        ZoomPanController.this.twoFingerActive = false;
                        this.pointerId = -1;
                    } else {
                        ZoomPanController.this.twoFingerActive = false;
                    }
                }
                // Every event is reported as consumed.
                return true;
            }

        };
        this.context = context;
        this.contentRect = rect;
        this.viewRect = rect2;
        this.scaleDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Called once, when animateScale's final frame has run.
     */
    static interface OnAnimationEndListener {
        public void onAnimationEnd();
    }

    /**
     * Receives the deltas computed by clampToBounds before translateClamped adjusts them.
     */
    static interface OnTranslateListener {
        public void onTranslate(float dx, float dy);
    }
}
