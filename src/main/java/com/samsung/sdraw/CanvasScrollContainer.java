/*
 * Hosts a single CanvasView inside a vertical ScrollView and keeps the canvas sized to this
 * container. addCanvas wraps the canvas in a CustomRelativeLayout, which becomes the only child.
 * onLayout and onSizeChanged then push new sizes into that wrapper and flag it with
 * setResizePending, so the wrapper's own onSizeChanged applies them to the canvas. lastWidth and
 * lastHeight remember the size last acted on in onLayout. Once a canvas is set, every touch event
 * goes to it, so the view does not scroll by dragging.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/** This class contains only one canvas child.
 *  This class inherits ScrollView and utilizes it for the purpose of scrolling
 *  CanvasView contents. */

public class CanvasScrollContainer extends ScrollView {

    private Context context;
    private CanvasView canvasView;

    /**
     * Size last handled by onLayout, compared with each new layout to detect a height change. Both
     * start at 0, so the first changed layout with a nonzero height counts as a height change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    public CanvasScrollContainer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CanvasScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CanvasScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        configureScrollView();
    }

    private void configureScrollView() {
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setFocusable(false);
        // Asks ancestor views not to intercept this view's touch events, so gestures reach the
        // canvas.
        requestDisallowInterceptTouchEvent(true);
    }

    /** Add canvas into this ScrollView.
     *  @param canvasView The CanvasView to be inserted into this ScrollView. */
    public void addCanvas(CanvasView canvasView) {

        // The wrapper is created even for a null canvas but is attached only when canvasView is
        // non-null, so a null argument leaves this container empty and canvasView unchanged.
        final CustomRelativeLayout containerRelativeLayout = new CustomRelativeLayout(context);
        containerRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (canvasView != null) {
            this.canvasView = canvasView;
            canvasView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            containerRelativeLayout.addView(canvasView);
            // ScrollView accepts a single direct child, so this method is meant to be called once
            // with a non-null canvas.
            this.addView(containerRelativeLayout);
        }
    }

    protected void onLayout(boolean changed, int left,int top, int right, int bottom) {

        requestDisallowInterceptTouchEvent(true);
        if (changed) {
            int width = right-left;
            int height = bottom-top;

            boolean widthChanged = true;
            boolean heightChanged = true;
            
            // Example: last size 1080x1920 and new size 1080x1100 give widthChanged false and
            // heightChanged true.
            if (lastWidth == width) widthChanged = false;
            if (lastHeight == height) heightChanged = false;

            // Only a height change triggers a resize.
            boolean doResize = heightChanged;

            // When the width is unchanged and the height changed while the canvas shows its text
            // box, the new size is recorded but the resize is skipped, so later layouts compare
            // against it. A width-only change leaves doResize false and does not update lastWidth.
            if (!widthChanged && heightChanged) {

                if (canvasView != null && canvasView.isShowTextBox()) {
                    lastWidth = width;
                    lastHeight = height;
                    doResize = false;
                }
            }

            if (doResize) {

                lastWidth = width;
                lastHeight = height;

                // Only the CustomRelativeLayout wrapper created by addCanvas is resized; any other
                // child is left alone.
                View view = this.getChildAt(0);
                if (view != null && view instanceof CustomRelativeLayout) {

                    CustomRelativeLayout relativeLayout = (CustomRelativeLayout) view;

                    ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    // Set before setLayoutParams so the wrapper's onSizeChanged takes its
                    // resize-pending branch for this change.
                    relativeLayout.setResizePending(true);
                    relativeLayout.setLayoutParams(params);
                    // The raw pixel sizes are passed as measure arguments; setMeasuredSpec
                    // afterwards forces the measured size to exactly width by height.
                    relativeLayout.measure(width, height);

                    if (canvasView != null) {
                        canvasView.setCanvasSize2(width, height);
                    }
                    relativeLayout.setMeasuredSpec(width, height);
                }
            }
        }

        // Always passes true for changed, so the base ScrollView lays out its child again even
        // when this call reported no change.
        super.onLayout(true, left, top, right, bottom);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh){

        requestDisallowInterceptTouchEvent(true);

        // Because the first term needs h != oldh, the oldh == h term is always false here, so a
        // resize happens only when both width and height change, e.g. 1080x1920 to 1920x1080.
        boolean doResize = h != oldh && (oldw != w || oldh == h);

        if (doResize) {

            View view = this.getChildAt(0);
            if (view != null && view instanceof CustomRelativeLayout) {

                CustomRelativeLayout relativeLayout = (CustomRelativeLayout) view;

                ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                params.width = w;
                params.height = h;
                // Flags the wrapper so its onSizeChanged applies the new size to the canvas.
                relativeLayout.setResizePending(true);
                relativeLayout.setLayoutParams(params);

                if (canvasView != null) {
                    // The cast assumes the canvas still has the RelativeLayout params set in
                    // addCanvas.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            canvasView.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    canvasView.setLayoutParams(layoutParams);
                }
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches go to the canvas whenever one is set; ScrollView's own handling is used only
        // without a canvas.
        return canvasView != null ? canvasView.onTouchEvent(event) : super.onTouchEvent(event);
    }

}
