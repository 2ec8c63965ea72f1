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
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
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
        return this.getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * The index follows the Android Matrix value layout: 0 is scale X, 2 is translate X and 5 is
     * translate Y.
     */
    public float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(this.tempValues);
        return this.tempValues[index];
    }

    public void addOffset(float delta) {
        this.scrollOffset += delta;
    }

    /**
     * Changes dx/dy so that after postTranslate the content is either centred (when narrower than
     * the view) or its edges never pull inside the view's edges. Example: the view is 1000 wide
     * and the content maps to 1600 wide with left at -100; dx = 150 would put left at 50, which is
     * at or past 0, so notifyEdged(1, 150) fires and dx becomes 100, leaving the left edge flush
     * at 0.
     */
    public void translateClamped(float dx, float dy) {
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
                    dx = ((float)this.viewRect.width() - (float)this.contentRect.width() * this.getScale()) / 2.0f - this.getTranslateX();
                } else if (rectF.left + dx >= (float)this.viewRect.left) {
                    this.notifyEdged(1, dx);
                    dx = (float)this.viewRect.left - rectF.left;
                } else if (rectF.right + dx <= (float)this.viewRect.right) {
                    dx = (float)this.viewRect.right - rectF.right;
                    this.notifyEdged(3, dx);
                }
                if (rectF.height() < (float)this.viewRect.height()) {
                    dy = ((float)this.viewRect.height() - (float)this.contentRect.height() * this.getScale()) / 2.0f - this.getTranslateY();
                } else if (rectF.top + dy >= (float)this.viewRect.top) {
                    this.notifyEdged(2, dy);
                    dy = (float)this.viewRect.top - rectF.top;
                } else if (rectF.bottom + dy <= (float)this.viewRect.bottom) {
                    this.notifyEdged(4, dy);
                    dy = (float)this.viewRect.bottom - rectF.bottom;
                }
            } else {
                // Without fit-centre, content smaller than the view on an axis is pinned to
                // translate 0 instead of being centred.
                RectF rectF = new RectF(this.contentRect);
                this.getTransformMatrix().mapRect(rectF);
                if (rectF.width() < (float)this.viewRect.width()) {
                    dx = 0.0f - this.getTranslateX();
                } else if (rectF.left + dx >= (float)this.viewRect.left) {
                    this.notifyEdged(1, dx);
                    dx = (float)this.viewRect.left - rectF.left;
                } else if (rectF.right + dx <= (float)this.viewRect.right) {
                    dx = (float)this.viewRect.right - rectF.right;
                    this.notifyEdged(3, dx);
                }
                if (rectF.height() < (float)this.viewRect.height()) {
                    dy = 0.0f - this.getTranslateY();
                } else if (rectF.top + dy >= (float)this.viewRect.top) {
                    this.notifyEdged(2, dy);
                    dy = (float)this.viewRect.top - rectF.top;
                } else if (rectF.bottom + dy <= (float)this.viewRect.bottom) {
                    this.notifyEdged(4, dy);
                    dy = (float)this.viewRect.bottom - rectF.bottom;
                }
            }
        }
        // The translation goes on postMatrix, so it is applied after the scale, in view pixels.
        this.postMatrix.postTranslate(dx, dy);
    }

    /**
     * scale is an absolute target scale. It is clamped to [minScale, maxScale] and then turned into
     * a relative factor by dividing by the current scale. Example: current 2, target 3 gives
     * postScale(1.5) about (pivotX, pivotY). The method then re-clamps the position and redraws,
     * which needs modeContext to be set.
     */
    public void scaleAt(float scale, float pivotX, float pivotY) {
        if (!this.scaleEnabled) {
            return;
        }
        if (scale > this.maxScale) {
            scale = this.maxScale;
        }
        if (scale < this.minScale) {
            scale = this.minScale;
        }
        scale /= this.getScale();
        this.postMatrix.postScale(scale, scale, pivotX, pivotY);
        this.postScaleChanged(this.getTransformMatrix());
        this.clampToBounds(true, true);
        this.modeContext.invalidate();
    }

    /**
     * pivotX/pivotY is the pivot and firstPhaseMs the length of the first phase in ms; the
     * animation runs for firstPhaseMs + 150 ms in total. Example: from 1 to 3 with firstPhaseMs =
     * 200, firstPhaseRate = 0.006 per ms and secondPhaseRate is about 0.00533 per ms, giving 2.2
     * at 200 ms and 3.0 at 350 ms. If scaleEnabled is false the frames still run and the end
     * listener still fires, but the scale does not change.
     */
    public void animateScale(final float targetScale, final float pivotX, final float pivotY, final float firstPhaseMs) {
        final float totalMs = firstPhaseMs + 150.0f;
        final float firstPhaseRate = 0.6f * (targetScale - this.getScale()) / firstPhaseMs;
        final float secondPhaseRate = 0.4f * (targetScale - this.getScale()) / 150.0f;
        final float startScale = this.getScale();
        final long startTime = System.currentTimeMillis();
        final boolean zoomingIn = startScale < targetScale;
        this.setAnimating(true);
        // Fast phase covers 60% of the change over firstPhaseMs, then the rest over 150 ms.
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                // Elapsed time is capped at totalMs, so the last frame lands exactly on the end of
                // the second phase.
                float elapsed = Math.min(totalMs, System.currentTimeMillis() - startTime);
                float scale = 0.0f;
                ZoomPanController.this.setAnimating(true);
                if (elapsed <= firstPhaseMs) {
                    scale = startScale + firstPhaseRate * elapsed;
                } else if (elapsed <= totalMs) {
                    scale = startScale + firstPhaseRate * firstPhaseMs + secondPhaseRate * (elapsed - firstPhaseMs);
                }
                // zoomingIn records the direction of the zoom, so a frame that would overshoot in
                // that direction is clamped to the target.
                float target = zoomingIn && scale > targetScale || !zoomingIn && scale < targetScale ? targetScale : scale;
                ZoomPanController.this.scaleAt(target, pivotX, pivotY);
                if (elapsed < totalMs) {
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
    void notifyEdged(int edge, float delta) {
        if (this.modeContext != null) {
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnScaleEdged(edge, delta));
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
        int mappedWidth = (int)(rectF.right - rectF.left);
        int mappedHeight = (int)(rectF.bottom - rectF.top);
        int boundsWidth = this.viewRect.width();
        int boundsHeight = this.viewRect.height();
        this.canScrollHorizontally = mappedWidth <= boundsWidth || rectF.left >= (float)this.viewRect.left || rectF.right <= (float)this.viewRect.right;
        this.canScrollVertically = mappedHeight <= boundsHeight || rectF.top >= (float)this.viewRect.top || rectF.bottom <= (float)this.viewRect.bottom;
    }

    void setModeContext(AbstractModeContext abstractModeContext) {
        this.modeContext = abstractModeContext;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The pending task runs after viewWidth and viewHeight are updated but before viewRect is
     * reset. After that the base matrix is reset, the max scale is recomputed from the new size,
     * and the content is re-clamped.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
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
     * Works out corrective deltas against fitWidth/fitHeight = min(content, view) on the axes that
     * horizontal and vertical select and passes them to translateClamped, which may adjust them
     * again. The translate listener gets the deltas from before that adjustment. Example: content
     * height 800, view 1000, so fitHeight = 800; at scale 0.5 the mapped height is 400 with top 0,
     * so dy = (800-400)/2 - 0 - 0 = 200.
     */
    protected void clampToBounds(boolean horizontal, boolean vertical) {
        float dx = 0.0f;
        float dy = 0.0f;
        int fitWidth = Math.min(this.contentRect.width(), this.viewRect.width());
        int fitHeight = Math.min(this.contentRect.height(), this.viewRect.height());
        // Empty content means nothing can be placed, so no translation or notification happens.
        if (this.contentRect.width() == 0) {
            return;
        }
        Matrix matrix = this.getTransformMatrix();
        RectF rectF = new RectF(this.contentRect);
        matrix.mapRect(rectF);
        float mappedHeight = rectF.height();
        float mappedWidth = rectF.width();
        if (vertical) {
            if (mappedHeight < (float)fitHeight) {
                dy = (((float)fitHeight - mappedHeight) / 2.0f - (float)(fitHeight - this.contentRect.height()) / 2.0f - rectF.top);
            } else if (rectF.top > 0.0f) {
                dy = -rectF.top;
            } else if (rectF.bottom < (float)fitHeight) {
                dy = (float)fitHeight - rectF.bottom;
            }
        }
        if (horizontal) {
            if (mappedWidth < (float)fitWidth) {
                dx = (((float)fitWidth - mappedWidth) / 2.0f - (float)(fitWidth - this.contentRect.width()) / 2.0f - rectF.left);
            } else if (rectF.left > 0.0f) {
                dx = -rectF.left;
            } else if (rectF.right < (float)fitWidth) {
                dx = (float)fitWidth - rectF.right;
            }
        }
        this.translateClamped(dx, dy);
        this.postScaleChanged(this.getTransformMatrix());
        if (this.translateListener != null) {
            this.translateListener.onTranslate(dx, dy);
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
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            this.forwardView.onTouchEvent(copy);
            copy.recycle();
            return true;
        }
        return this.touchListener.onTouch(view, motionEvent);
    }

    public float getOffset() {
        return this.scrollOffset;
    }

    public void setOffset(float offset) {
        this.scrollOffset = offset;
    }

    /**
     * Does nothing while translation is disabled.
     */
    public void scrollBy(float dx, float dy) {
        if (this.translateEnabled) {
            this.translateClamped(dx, dy);
            this.postScaleChanged(this.getTransformMatrix());
            this.modeContext.invalidate();
        }
    }

    /**
     * Only the lower bound is applied here; scaleAt applies the upper bound on every frame. The
     * first phase lasts 200 ms, so the whole animation takes 350 ms.
     */
    public void animateZoomTo(float scale, float pivotX, float pivotY) {
        if (!this.scaleEnabled) {
            return;
        }
        if (scale < this.minScale) {
            scale = this.minScale;
        }
        this.animateScale(scale, pivotX, pivotY, 200.0f);
    }

    /**
     * Keeps the caller's Rect object itself and stops onLayout from replacing its bounds.
     */
    public void setBounds(Rect rect) {
        this.viewRect = rect;
        this.resetMatrix(this.preMatrix);
        this.boundsFixed = true;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Zooms about the top centre of the view (width/2, 0); does nothing while viewRect has no
     * width.
     */
    public void zoomTo(float scale) {
        if (!this.scaleEnabled) {
            return;
        }
        if (scale < this.minScale) {
            scale = this.minScale;
        }
        if (this.viewRect != null && this.viewRect.width() > 0) {
            this.scaleAt(scale, (float)this.viewRect.width() / 2.0f, 0.0f);
        }
    }

    /**
     * Removes the current translation, then treats (x, y) as the view origin inside the mapped
     * content and clamps it so the viewport stays within the content. Example: content mapped
     * 0..2000 wide in a view 1000 wide with x = 1500 is clamped to 1000, so postTranslate(-1000).
     * On an axis where the content is smaller than the view, the earlier translation is restored.
     */
    public void clampPosition(float x, float y) {
        float[] values = new float[9];
        this.postMatrix.getValues(values);
        this.postMatrix.postTranslate(- values[Matrix.MTRANS_X], - values[Matrix.MTRANS_Y]);
        Matrix matrix = this.getTransformMatrix();
        RectF rectF = new RectF(this.contentRect);
        matrix.mapRect(rectF);
        if (rectF.width() >= (float)this.viewRect.width()) {
            if (x < rectF.left) {
                x = rectF.left;
            } else if (x > rectF.right - (float)this.viewRect.width()) {
                x = rectF.right - (float)this.viewRect.width();
            }
        } else {
            x = - values[Matrix.MTRANS_X];
        }
        if (rectF.height() >= (float)this.viewRect.height()) {
            if (y < rectF.top) {
                y = rectF.top;
            } else if (y > rectF.bottom - (float)this.viewRect.height()) {
                y = rectF.bottom - (float)this.viewRect.height();
            }
        } else {
            y = - values[Matrix.MTRANS_Y];
        }
        this.postMatrix.postTranslate(- x, - y);
        this.postScaleChanged(this.getTransformMatrix());
        this.modeContext.invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean canScrollH() {
        return this.canScrollHorizontally;
    }

    public boolean canScrollV() {
        return this.canScrollVertically;
    }

    public void setTranslateEnabled(boolean enabled) {
        this.translateEnabled = enabled;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * Reads only postMatrix, so any scale in preMatrix is not included.
     */
    public float getScale() {
        return this.getScaleX(this.postMatrix);
    }

    public void setFitCenterEnabled(boolean enabled) {
        this.fitCenterEnabled = enabled;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = this.maxScaleFactor = maxScale;
    }

    float getTranslateX() {
        return this.getMatrixValue(this.tempMatrix, Matrix.MTRANS_X);
    }

    float getTranslateY() {
        return this.getMatrixValue(this.tempMatrix, Matrix.MTRANS_Y);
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
        float fitScale = Math.max((float)this.viewWidth / (float)this.contentRect.width(), (float)this.viewHeight / (float)this.contentRect.height());
        return fitScale * this.maxScaleFactor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        if (Float.isInfinite(scaleFactor) || Float.isNaN(scaleFactor)) {
            return true;
        }
        if (!this.isEnabledInSetting() || !this.scaleEnabled) {
            return false;
        }
        this.postMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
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

    public ZoomPanController(Context context, Rect contentRect, Rect viewRect) {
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
            private int gestureMode;
            // Total drag since the last down or second-pointer down, counted only on axes where
            // the matching canScroll flag was true.
            private android.graphics.PointF dragTotal;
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
                this.gestureMode = -1;
                this.dragTotal = new android.graphics.PointF();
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
                        case MotionEvent.ACTION_DOWN: {
                            this.dragTotal.set(0.0f, 0.0f);
                            this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                            if (ZoomPanController.this.isAnimating()) break;
                            ZoomPanController.this.setBusy(true);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            if (ZoomPanController.this.scrollPending) {
                                this.lastPoint.x = motionEvent.getX(0);
                                this.lastPoint.y = motionEvent.getY(0);
                                ZoomPanController.this.scrollPending = false;
                            }
                            // Positions are truncated to whole pixels so that deltas match
                            // lastPoint, which is stored the same way.
                            float dx = (float)((int)motionEvent.getX(0)) - this.lastPoint.x;
                            float dy = (float)((int)motionEvent.getY(0)) - this.lastPoint.y;
                            ZoomPanController.this.setBusy(true);
                            this.lastPoint.set((float)((int)motionEvent.getX(0)), (float)((int)motionEvent.getY(0)));
                            ZoomPanController.this.updateEdgeState(this.rect);
                            if (ZoomPanController.this.canScrollV()) {
                                this.dragTotal.y += dy;
                            }
                            if (ZoomPanController.this.canScrollH()) {
                                this.dragTotal.x += dx;
                                ZoomPanController.this.addOffset(dx);
                                ZoomPanController.this.scrollBy(dx, dy);
                                ZoomPanController.this.postInvalidate();
                                break;
                            }
                            // Both branches scroll; only the horizontally scrollable branch adds
                            // to scrollOffset, while this one zeroes it.
                            ZoomPanController.this.setOffset(0.0f);
                            ZoomPanController.this.scrollBy(dx, dy);
                            ZoomPanController.this.postInvalidate();
                            break;
                        }
                        // ACTION_UP: after manual pinch mode (gestureMode 1), a scale left below
                        // minScale snaps back to minScale.
                        case MotionEvent.ACTION_UP: {
                            if (this.gestureMode == 0 && ZoomPanController.this.twoFingerActive) {
                                ZoomPanController.this.updateEdgeState(this.rect);
                            } else if (1 == this.gestureMode && ZoomPanController.this.getScale() < ZoomPanController.this.minScale) {
                                ZoomPanController.this.zoomTo(ZoomPanController.this.minScale);
                            }
                            ZoomPanController.this.twoFingerActive = false;
                            this.gestureMode = -1;
                            break;
                        }
                        // Other single-pointer actions clear twoFingerActive but leave gestureMode
                        // unchanged.
                        default: {
                            ZoomPanController.this.twoFingerActive = false;
                        }
                    }
                } else if (2 == motionEvent.getPointerCount()) {
                    float travelDifference;
                    float absSpanDelta;
                    float span;
                    float dx;
                    // Masking with ACTION_MASK drops the pointer-index bits, so this matches a
                    // second finger going down whatever its index.
                    if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                        ZoomPanController.this.twoFingerActive = true;
                        computeMidpoint(this.prevMidPoint, motionEvent);
                        this.prevSpan = spanBetween(motionEvent);
                        // Anchors lastPoint at the new midpoint so that the first two-finger move
                        // measures its pan from here and not from the single finger.
                        this.lastPoint.set(((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f, ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f);
                        this.dragTotal.set(0.0f, 0.0f);
                        if (ZoomPanController.this.getOffset() != 0.0f) {
                            ZoomPanController.this.setOffset(0.0f);
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        ZoomPanController.this.scrollPending = true;
                        span = spanBetween(motionEvent);
                        float spanDelta = span - this.prevSpan;
                        computeMidpoint(this.midPoint, motionEvent);
                        dx = Math.abs(this.prevMidPoint.x - this.midPoint.x);
                        float absDy = Math.abs(this.prevMidPoint.y - this.midPoint.y);
                        this.prevMidPoint.set(this.midPoint);
                        // Difference between the horizontal and the vertical midpoint travel; a
                        // span jump with a large difference keeps the previous mode.
                        travelDifference = Math.abs(dx - absDy);
                        absSpanDelta = Math.abs(spanDelta);
                        // A span change above 20px switches to zooming, a smaller one to panning.
                        if (absSpanDelta > 20.0f && travelDifference <= 20.0f) {
                            this.gestureMode = 1;
                        } else if (absSpanDelta <= 20.0f) {
                            this.gestureMode = 0;
                        }
                        ZoomPanController.this.setBusy(false);
                        // Target absolute scale is the current scale times the span ratio.
                        // Example: scale 1.5 with a span going from 300 to 330 gives 1.65.
                        float targetScale = ZoomPanController.this.getScale() * (span / this.prevSpan);
                        this.prevSpan = span;
                        // Manual scaling runs only when the ScaleGestureDetector is not in charge,
                        // so a pinch is never applied twice.
                        if (this.gestureMode == 1 && !ZoomPanController.this.isEnabledInSetting()) {
                            ZoomPanController.this.scaleAt(targetScale, this.midPoint.x, this.midPoint.y);
                        }
                        // Two-finger pan uses the movement of the truncated midpoint since the
                        // last event.
                        dx = ((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f - this.lastPoint.x;
                        float dy = ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f - this.lastPoint.y;
                        ZoomPanController.this.setBusy(true);
                        this.lastPoint.set(((float)((int)motionEvent.getX(0)) + (float)((int)motionEvent.getX(1))) / 2.0f, ((float)((int)motionEvent.getY(0)) + (float)((int)motionEvent.getY(1))) / 2.0f);
                        ZoomPanController.this.updateEdgeState(this.rect);
                        if (ZoomPanController.this.canScrollV()) {
                            this.dragTotal.y += dy;
                        }
                        if (ZoomPanController.this.canScrollH()) {
                            this.dragTotal.x += dx;
                            ZoomPanController.this.addOffset(dx);
                            ZoomPanController.this.scrollBy(dx, dy);
                            ZoomPanController.this.postInvalidate();
                        } else {
                            ZoomPanController.this.setOffset(0.0f);
                            ZoomPanController.this.scrollBy(dx, dy);
                            ZoomPanController.this.postInvalidate();
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (this.gestureMode == 0 && ZoomPanController.this.twoFingerActive) {
                            ZoomPanController.this.updateEdgeState(this.rect);
                        } else if (1 == this.gestureMode && !ZoomPanController.this.isEnabledInSetting() && ZoomPanController.this.getScale() < ZoomPanController.this.minScale) {
                            ZoomPanController.this.zoomTo(ZoomPanController.this.minScale);
                        }
                        ZoomPanController.this.twoFingerActive = false;
                        this.gestureMode = -1;
                    } else {
                        ZoomPanController.this.twoFingerActive = false;
                    }
                }
                // Every event is reported as consumed.
                return true;
            }

        };
        this.context = context;
        this.contentRect = contentRect;
        this.viewRect = viewRect;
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
