/*
 * Sits between CanvasScrollContainer and its single CanvasView and turns size changes into canvas
 * resizes. The container sets resizePending before changing this layout's params. onSizeChanged
 * consumes the flag once and resizes the canvas, except when its text box is shown while the scale
 * is kept or is not above 1. Without the flag, a height-only change still resizes and rescales the
 * canvas if it is zoomed above 1 and not keeping its scale. Touches are never consumed here.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** This class is the simple wrapper class of layout that supports CanvasView and ScrollView.
 *  This class inherits RelativeLayout and holds a single CanvasView child
 *  (look at CanvasScrollContainer). */

public class CustomRelativeLayout extends RelativeLayout {

    /**
     * One-shot flag, set by the container and cleared by the next onSizeChanged whatever that call
     * decides.
     */
    private boolean resizePending = false;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setResizePending(boolean resizePending) {
        this.resizePending = resizePending;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){

        // Assumes the first child, if any, is a CanvasView; any other view type would throw
        // ClassCastException.
        CanvasView canvasView = (CanvasView)this.getChildAt(0);

        // Handle a resize requested by the scroll container.
        if (resizePending) {
            resizePending = false;
            if (canvasView != null) {
                ViewGroup.LayoutParams params = canvasView.getLayoutParams();

                // Though resize is pending, we may choose not to resize under some conditions.
                boolean textBoxShown = canvasView.isShowTextBox();
                boolean doResize = true;
                if (textBoxShown) {
                    // Example: with the text box shown, scale 1.0 skips the resize, while scale
                    // 2.0 without maintain-scale resizes.
                    if (canvasView.getMaintainScaleOnResize() ||
                        canvasView.getScale() <= 1.0f) {
                        doResize = false;
                    }
                }
                if (doResize) {
                    params.width = w;
                    params.height = h;

                    if ((!canvasView.getMaintainScaleOnResize() && canvasView.getScale() > 1.0f)) {
                        // Rescales only on a height-only change. With the text box open the
                        // rescale is deferred through setHoverVisible; otherwise the current
                        // scale is reapplied at once.
                        if (w == oldw) {
                            if (textBoxShown) {
                                canvasView.setHoverVisible(true);
                            }
                            else {
                                canvasView.setScale(canvasView.getScale());
                            }
                        }
                    }

                    canvasView.setLayoutParams(params);
                    // Measure is called with the raw sizes, then the canvas gets its new size
                    // through setCanvasSize2.
                    this.measure(w, h);
                    canvasView.setCanvasSize2(w, h);
                }
            }
        }

        // Only the height changed while zoomed in
        else if ((w == oldw && h != oldh) &&
                canvasView != null &&
                !canvasView.getMaintainScaleOnResize() &&
                canvasView.getScale() > 1.0f) {

            // Repeats the pending branch's zoomed height-only path for size changes the container
            // did not flag.
            ViewGroup.LayoutParams params = canvasView.getLayoutParams();
            params.width = w;
            params.height = h;

            if (canvasView.isShowTextBox()) {
                canvasView.setHoverVisible(true);
            }
            else {
                canvasView.setScale(canvasView.getScale());
            }

            canvasView.setLayoutParams(params);
            this.measure(w, h);
            canvasView.setCanvasSize2(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means this layout never handles touches itself; the container forwards
        // them straight to the canvas.
        return false;
    }

    /**
     * Exposes the protected setMeasuredDimension so the container can force this layout's measured
     * size after its own measure call.
     */
    public void setMeasuredSpec(int w, int h) {
        setMeasuredDimension(w, h);
    }
}
