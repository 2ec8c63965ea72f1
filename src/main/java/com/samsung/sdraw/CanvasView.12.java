/*
 * Drawing canvas view that turns pen hover, touch and layout callbacks into actions on a shared
 * modeContext and a zoomController. Touch events pass through a chain of guards (bounds hit test,
 * multi-touch, dropper, panning) before they go either to the zoom controller for pinch and pan or
 * to modeContext for drawing. Stylus eraser switching, stroke splitting and a delayed long-press
 * message are layered on top of the drawing path. Hovering near an edge sets direction bits that
 * drive a scheduled hover scroll. While the event bus is not attached, a changed layout sizes the
 * canvas, applies the starting zoom and attaches the bus; later layouts react to rotation and size
 * changes. Many boolean fields carry gesture state from one event to the next, so the order of
 * events matters.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

/**
 * Almost all work is delegated to modeContext, zoomController and settingView, which may be null
 * before setup, so most entry points check them first.
 */
public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    private enum ResizeHandle { NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT };
    /**
     * Which edge or corner of the text box a press grabbed; NONE means no resize is in progress,
     * so moves fall through to normal handling.
     */
    private ResizeHandle mHandlePosition;

    /**
     * Set once the current text settings are copied into mTextSettingCopy, so repeated selections
     * of text sprites keep the first copy.
     */
    private boolean textSettingBackedUp = false;
    private boolean keepZoomOnLayout = false;
    /**
     * When true, onSizeChanged draws the background theme on the first real size and then clears
     * this flag.
     */
    private boolean backgroundPending = false;
    private TextSettingInfo mTextSettingCopy;
    /**
     * Mode that readyToFileLoad returns to from mode 3; it is recorded when a mode 4 tap selects a
     * text sprite.
     */
    int previousMode = 1;
    /**
     * True once the current gesture became a pinch or moved more than 15 px from its down point;
     * reset on each drawing down.
     */
    boolean dragging = false;
    ModeContext modeContext;
    private SettingView settingView;
    /**
     * Set once in onSizeChanged; an ACTION_DOWN whose point, mapped to scene coordinates, falls
     * outside it is rejected.
     */
    private Rect canvasBounds;
    TextSettingInfo textSettingInfo;
    private ResizeEditText textBoxView;
    boolean autoZoomEnabled = false;
    boolean pendingLayout = false;
    /**
     * Layout size stored at the first layout: it goes into canvasRect when isPortraitRotation() is
     * true and into fallbackRect otherwise.
     */
    private Rect canvasRect = new Rect();
    private Rect fallbackRect = new Rect();
    private boolean dirty = false;
    private boolean animateChanges = true;
    /**
     * Chooses between the first-layout setup and the later rotation handling in onLayout.
     */
    private boolean mIsEventBusAttached = false;
    /**
     * True while a stylus eraser tool has switched the view into mode 2 for the current gesture;
     * cleared on ACTION_UP after the width and mode are restored.
     */
    private boolean eraserActive = false;
    /**
     * Guards the one-time work in onSizeChanged.
     */
    private boolean initialized;
    /**
     * The isPortraitRotation() result seen at the last handled layout; it is compared against the
     * current value to detect a rotation.
     */
    private boolean lastLandscape;

    /**
     * Any bit of eraserToolMask found in the tool type or meta state triggers the eraser switch,
     * while tabletMetaMask must match all of its bits to mark tablet input.
     */
    private int eraserToolMask;
    private int tabletMetaMask;

    /**
     * True while a pinch or a non-animated pan is changing the matrix; the next ACTION_UP turns it
     * into a matrix-change-end notification.
     */
    private boolean instantZoom = false;
    /**
     * Stroke width saved before the eraser switch sets it to 40; restored on ACTION_UP.
     */
    private float mPreviousScale;
    private boolean animatedZoom = false;
    private int mHoverState = 0;
    /**
     * Down position of the current drawing gesture, used for the 15 px drag threshold.
     */
    private int downX;
    private int downY;
    private boolean drawable = true;
    /**
     * Receives message 2, with pos_x and pos_y extras, once a press lasts past the tap timeout
     * plus the long-press timeout.
     */
    private LongPressHandler fillHandler;
    /**
     * When true, every touch in both panning and normal modes goes straight to
     * zoomController.dispatchTouch.
     */
    private boolean forceTouchHandler;
    /**
     * Canvas size to apply at the first layout instead of the view size; it is used only once.
     */
    private boolean hasPendingSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;

    private boolean dropperMode = false;
    private boolean panningMode = false;
    private float minZoomValue = 1.0F;
    private View dropperView;
    private boolean dropperShown = false;
    private boolean hoverScrolling = false;
    private boolean hoverScrollStarted = false;

    /**
     * Blocks pinch routing in normal mode; reset on every ACTION_UP and ACTION_CANCEL.
     */
    private boolean multiTouchSuppressed = false;
    private boolean disableMultiTouch = false;
    /**
     * Tracks whether the parent was already asked not to intercept during this gesture, so
     * ACTION_MOVE repeats the request at most once.
     */
    private boolean parentInterceptDisallowed = false;
    /**
     * Set while a long stroke has just been split at the point limit; cleared when a later move
     * sees an empty stroke.
     */
    private boolean mIsSaving = false;

    /**
     * Both timeouts are read from ViewConfiguration once, when the class loads.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private View.OnHoverListener hoverListener = null;

    /**
     * When true, onTouchEvent returns false for every event without handling it.
     */
    private boolean ignoreMultiTouch = false;

    OnInitializeFinishListener onInitializeFinishListener;
    private HoverListenerHolder hoverHolder;
    private ZoomPanController zoomController;
    private boolean canvasBoundaryScroll = true;
    private boolean gestureEnabled = true;
    OnLongPressListener longPressListener;
    private int mAlphaValue = 255;
    private int horizontalFadeAlpha = 255;
    private long lastHorizontalScrollTime = 0L;
    private long lastVerticalScrollTime = 0L;
    /**
     * Set on ACTION_UP and ACTION_CANCEL in normal mode and cleared on hover enter.
     */
    private boolean mIsDoubleTapPending = false;
    OnCanvasMatrixChangeListener canvasMatrixChangeListener = null;


    // Hover scroll fields
    private int edgeScrollSize = 36;
    /**
     * Bit set of the edges the hover point is near, using the values in onHoverEvent. A bit is set
     * only on an axis where the mapped canvas is larger than the view, and zero cancels hover
     * scrolling.
     */
    private int edgeScrollFlags = 0;
    private int hoverScrollCount = 0;
    /**
     * When false, onHoverEvent skips all edge tracking and only calls super.
     */
    private boolean scrollEdgeOnHover = true;
    private boolean hovering = false;
    
    /**
     * Per-edge flags; all four are cleared whenever hover scrolling stops, and on hover exit a
     * redraw is issued if any of them was set.
     */
    private boolean leftEdgeShowing = false;
    private boolean mScrollTopActive = false;
    private boolean mScrollRightActive = false;
    private boolean bottomEdgeShowing = false;

    OnSettingViewShowListener settingViewShowListener;
    ObjectDepthChangeListener objectDepthChangeListener;
    private OnHoverScrollListener hoverScrollListener = null;
    OnOrientationChangedListener orientationChangedListener;
    private static int[] alignmentGravityMap;
    private Context context;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean superResult;
        // Edge tracking runs only when it is enabled and when modeContext, its stage and its
        // settings exist; every path ends in super.onHoverEvent.
        if (!this.scrollEdgeOnHover){
            superResult = super.onHoverEvent(event);
            return superResult;
        }

        // Snapshot of the bits before this event, so the move branch can detect the change from
        // some edges to none.
        int edgeScrollFlags = this.edgeScrollFlags;

        if (this.modeContext == null) {
            superResult = super.onHoverEvent(event);
            return superResult;
        } else if (this.modeContext.mStage == null || this.modeContext.mSetting == null) {
            superResult = super.onHoverEvent(event);
            return superResult;
        }

        // Canvas rectangle mapped from scene to view coordinates; only its width and height are
        // used, to decide whether each axis can scroll.
        Rect mappedRect = this.modeContext.mStage.mapFromScene(this.modeContext.mSetting.getReadOnlyCanvasRect());
        int width;
        int height;
        int contentWidth;
        int contentHeight;

        switch (event.getAction()) {
        case MotionEvent.ACTION_HOVER_MOVE:
            width = this.getWidth();
            contentWidth = mappedRect.width();
            contentHeight = mappedRect.height();
            // Example: with a view width of 1000 and edgeScrollSize 36, a hover at x 980 exceeds
            // 964 and sets bit 4, while x 500 clears bits 1 and 4 together. If the canvas is no
            // wider than the view, the horizontal bits keep their old values.
            if (contentWidth > width) {
                if (event.getX() > width - this.edgeScrollSize) {
                    this.edgeScrollFlags |= 4; // right
                    this.invalidate();
                } else if (event.getX() < this.edgeScrollSize) {
                    this.edgeScrollFlags |= 1; // left
                    this.invalidate();
                } else {
                    this.edgeScrollFlags &= 0xFFFFFFFA; // clear left+right
                }
            }
            height = this.getHeight();
            // Same test on the vertical axis; the 0xFFFFFFF5 mask clears bits 2 and 8 together.
            if (contentHeight > height) {
                if (event.getY() > height - this.edgeScrollSize) {
                    this.edgeScrollFlags |= 8; // bottom
                    this.invalidate();
                } else if (event.getY() < this.edgeScrollSize) {
                    this.edgeScrollFlags |= 2; // top
                    this.invalidate();
                } else {
                    this.edgeScrollFlags &= 0xFFFFFFF5;  // clear top+bottom
                }
            }
            // Scheduling happens once per hover: hoverScrollStarted prevents a new schedule on
            // every move while the bits stay set.
            if (this.edgeScrollFlags == 0) {
                this.cancelHoverScroll();
            } else if (!this.hoverScrollStarted) {
                this.scheduleHoverScroll();
                this.hoverScrollStarted = true;
            }
            // Runs when this move took the bits from non-zero to zero, a listener exists, and both
            // pen hovering system settings (read with Settings.System.getInt, default 0) are on.
            // It ends a running hover scroll through the listener and resets all hover scroll
            // state.
            if (edgeScrollFlags != 0 && this.edgeScrollFlags == 0 && this.hoverScrollListener != null
                    && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering", 0) != 0
                    && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering_list_scroll", 0) != 0) {
                if (this.hoverScrolling) {
                    this.hoverScrollListener.onHoverScrollEnd();
                    this.instantZoom = false;
                }
                this.hoverScrollCount = 0;
                this.edgeScrollFlags = 0;
                this.cancelHoverScroll();
                this.hoverScrolling = false;
                this.hoverScrollStarted = false;
                this.leftEdgeShowing = false;
                this.mScrollTopActive = false;
                this.mScrollRightActive = false;
                this.bottomEdgeShowing = false;
                this.invalidate();
            }
            break;
        case MotionEvent.ACTION_HOVER_ENTER:
            this.hovering = true;
            // Entering hover drops any pending double tap mark.
            if (this.mIsDoubleTapPending) {
                this.mIsDoubleTapPending = false;
            }
            // Same edge test as for moves, but without redrawing. A zero result also clears
            // hoverScrolling, and a non-zero result schedules scrolling without setting
            // hoverScrollStarted.
            width = this.getWidth();
            contentWidth = mappedRect.width();
            contentHeight = mappedRect.height();
            if (contentWidth > width) {
                if (event.getX() > width - this.edgeScrollSize) {
                    this.edgeScrollFlags |= 4; // right
                } else if (event.getX() < this.edgeScrollSize) {
                    this.edgeScrollFlags |= 1; // left
                } else {
                    this.edgeScrollFlags &= 0xFFFFFFFA; // clear left+right
                }
            }
            height = this.getHeight();
            if (contentHeight > height) {
                if (event.getY() > height - this.edgeScrollSize) {
                    this.edgeScrollFlags |= 8; // bottom
                } else if (event.getY() < this.edgeScrollSize) {
                    this.edgeScrollFlags |= 2; // top
                } else {
                    this.edgeScrollFlags &= 0xFFFFFFF5; // clear top+bottom
                }
            }
            if (this.edgeScrollFlags == 0) {
                this.cancelHoverScroll();
                this.hoverScrolling = false;
            } else {
                this.scheduleHoverScroll();
            }
            break;
        case MotionEvent.ACTION_HOVER_EXIT:
            this.hovering = false;
            this.instantZoom = false;
            // Uses the snapshot, so the end callback fires only if an edge was active before the
            // exit, the listener and both settings are on, and a hover scroll was running.
            if (edgeScrollFlags != 0 && this.hoverScrollListener != null
                    && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering", 0) != 0
                    && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering_list_scroll", 0) != 0
                    && this.hoverScrolling) {
                this.hoverScrollListener.onHoverScrollEnd();
                this.instantZoom = false;
            }
            this.hoverScrollCount = 0;
            this.edgeScrollFlags = 0;
            // Redraws only if an edge flag was showing; this check must come before the flags are
            // cleared below.
            if (this.leftEdgeShowing || this.mScrollTopActive || this.mScrollRightActive || this.bottomEdgeShowing) {
                this.invalidate();
            }
            this.cancelHoverScroll();
            this.hoverScrolling = false;
            this.hoverScrollStarted = false;
            this.leftEdgeShowing = false;
            this.mScrollTopActive = false;
            this.mScrollRightActive = false;
            this.bottomEdgeShowing = false;
            break;
        default:
            break;
        }
        superResult = super.onHoverEvent(event);
        return superResult;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Empty layouts are ignored, so setup never runs with a zero-sized canvas.
        if(width <= 0 || height <= 0) {
            return;
        }
        if(changed) {
            // A rotation seen after setup while in mode 4 hides the input method first.
            if(mIsEventBusAttached && lastLandscape != isPortraitRotation() && modeContext != null && modeContext.getMode() == 4) {
                hideImm();
            }
            // The zoom controller gets the layout bounds shifted by the padding on each side.
            if (zoomController != null) {
                int adjLeft = left - getPaddingLeft();
                int adjTop = top - getPaddingTop();
                int adjRight = right - getPaddingRight();
                int adjBottom = bottom - getPaddingBottom();
                zoomController.onLayout(changed, adjLeft, adjTop, adjRight, adjBottom);
            }
            if (modeContext != null) {
                Rect viewRect = new Rect(left, top, right, bottom);
                modeContext.onLayout(viewRect);
            }

            // While the event bus is not attached, a changed layout sizes the canvas, sets the
            // starting zoom, attaches the bus and announces that initialization finished.
            if(!mIsEventBusAttached) {
                // A size requested before layout wins over the view size and is applied only once.
                if(hasPendingSize) {
                    hasPendingSize = false;
                    setCanvasSize(pendingWidth, pendingHeight);
                }
                else {
                    setCanvasSize(right - left, bottom - top);
                }
                // Example: a 720 by 1280 layout with isPortraitRotation() true stores
                // Rect(0,0,720,1280) in canvasRect; otherwise the same rect goes to fallbackRect.
                dirty = isPortraitRotation();
                if(dirty) {
                    canvasRect = new Rect(0, 0, right - left, bottom - top);
                } else {
                    fallbackRect = new Rect(0, 0, right - left, bottom - top);
                }
                // With the dropper shown, both the floor and the starting zoom are minZoomValue;
                // otherwise both are 1.0.
                if(dropperShown) {
                    setMinZoom(minZoomValue);
                    zoomTo(minZoomValue);
                } else {
                    setMinZoom(1.0F);
                    zoomTo(1.0F);
                }
                // Recorded here so the next layout compares against this orientation.
                lastLandscape = isPortraitRotation();
                attachEventBus();
                if(modeContext != null && modeContext.mEventBusManager != null) {
                    modeContext.mEventBusManager.initializeFinishEvent();
                }
                // The stored hover listener is installed only at this point, during the first
                // setup.
                if(hoverHolder != null && hoverListener != null) {
                    hoverHolder.setHoverListener(hoverListener);
                }
            }
            else {
                if (modeContext != null) {
                    // The orientation changed since the last handled layout.
                    if (lastLandscape != isPortraitRotation()) {
                        // In mode 4 the zoom is refit only when animateChanges is on; otherwise
                        // only the recorded orientation is updated.
                        if(modeContext.getMode() == 4) {
                            if(animateChanges) {
                                updateZoomForSize(right - left, bottom - top);
                            }
                            else {
                                lastLandscape = isPortraitRotation();
                            }
                        }
                        else {
                            updateZoomForSize(right - left, bottom - top);
                            // In mode 3 the selection is refreshed 100 ms later through
                            // postDelayed, so the refresh runs on the UI thread after this layout
                            // call and the zoom update above have finished.
                            if(modeContext.getMode() == 3 && modeContext.getSelectMode() != null) {
                                postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       modeContext.getSelectMode().refreshSelection(modeContext);
                                   }
                                }, 100L);
                            }
                        }
                    } else if (!keepZoomOnLayout) {
                        updateZoomForSize(right - left, bottom - top);
                    }
                    // A visible dropper popup is clamped to its parent again on a later
                    // message-loop turn, once the new layout is in place.
                    if(getDropperMode() && dropperView != null && dropperView.getVisibility() == 0) {
                        dropperView.post(new Runnable() {
                            @Override
                            public void run() {
                                clampPopupToParent();
                                dropperView.requestLayout();
                                dropperView.invalidate();
                            }
                        });
                    }
                    // Listeners learn the current orientation through the event bus on every
                    // changed layout after setup, whether or not the device rotated.
                    if(modeContext.mEventBusManager != null) {
                        modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnOrientationChanged(isPortraitRotation()));
                    }
                    modeContext.invalidate();
                }
            }
            // The setting view follows the orientation on every changed layout, including the
            // first.
            if (settingView != null) {
                settingView.updateOrientation(isPortraitRotation(), true);
            }
        } else if(getDropperMode() && lastLandscape != isPortraitRotation()) {
            lastLandscape = isPortraitRotation();
            if(dropperView != null && dropperView.getVisibility() == 0) {
                dropperView.post(new Runnable() {
                    @Override
                    public void run() {
                        clampPopupToParent();
                        dropperView.requestLayout();
                        dropperView.invalidate();
                    }
                });
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are skipped entirely, including the call to super.
        if(w <= 0 || h <= 0) {
            return;
        }
        // first real size change only
        if(!initialized && (w != oldw || h != oldh)) {
            // canvasBounds is computed only if it is still null, from the padding and the view
            // position; later size changes keep it.
            if(canvasBounds == null) {
                canvasBounds = new Rect(getPaddingLeft(), getPaddingTop(), getLeft() + w - getPaddingRight(),
                                        getTop() + h - getPaddingBottom());
            }
            // Set before resetCanvasState so that this block never runs again.
            initialized = true;
            resetCanvasState();
            // A background requested before the first size is drawn now, and only once.
            if(backgroundPending) {
                backgroundPending = false;
                if(modeContext != null) {
                    modeContext.drawBackgroundTheme();
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The guards run in order and the first match decides: ignoreMultiTouch declines the
        // event, a missing modeContext or setting consumes it, and a touch on the scroll bar is
        // consumed when gestures and boundary scrolling are both on.
        boolean flag;
        if(ignoreMultiTouch) {
            flag = false;
        } else if(modeContext == null) {
            flag = true;
        } else if(modeContext.mSetting == null) {
            flag = true;
        } else if(gestureEnabled && canvasBoundaryScroll && onScrollBarTouch(event)) {
            flag = true;
        } else {
            // A down outside canvasBounds, after mapping to scene coordinates, returns false; the
            // view then gets no further events of that gesture, so nothing is drawn from it.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                PointF srcPointF = new PointF(event.getX(), event.getY());
                PointF dstPointF = modeContext.mStage.mapToScene(srcPointF);
                if(!canvasBounds.contains((int) dstPointF.x, (int) dstPointF.y)) {
                    return false;
                }
            }
            // Extra pointers are swallowed without any handling when multi-touch is disabled.
            if(disableMultiTouch && event.getPointerCount() > 1) {
                return true;
            }
            // Dropper handling applies outside mode 3 while drawing is allowed. Single-pointer
            // downs and moves update the dropper, while a second pointer or the lift goes to the
            // delegate after the dropper is redrawn.
            if (dropperMode && drawable && modeContext.getMode() != 3) {
                if(event.getPointerCount() > 1 || event.getAction() == MotionEvent.ACTION_UP) {
                    if(dropperView != null) {
                        dropperView.invalidate();
                    }
                    flag = dispatchTouchToDelegate(event);
                } else {
                    updateDropperView(event, modeContext, canvasBounds);
                    flag = true;
                }
            } else {
                // The raw action is compared for DOWN, UP, MOVE and CANCEL; masking with
                // ACTION_MASK is needed only for POINTER_DOWN, whose raw value also carries the
                // pointer index.
                int action = event.getAction();
                // Panning mode never draws; it only feeds pinches and lifts to the zoom
                // controller.
                if (panningMode) {
                    flag = true;
                    if (forceTouchHandler) {
                        if(zoomController != null) {
                            flag = zoomController.dispatchTouch(this, event);
                        }
                    } else if (zoomController != null && event.getPointerCount() > 1 && modeContext.getMode() != 3) {
                        dragging = true;
                        instantZoom = true;
                        if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                            MotionEvent z = MotionEvent.obtain(event);
                            z.setAction(MotionEvent.ACTION_CANCEL);
                            modeContext.onTouchEvent(z);
                            z.recycle();
                        }
                        flag = zoomController.dispatchTouch(this, event);
                    } else {
                        // On down the parent is told not to intercept, and it is sent a synthetic
                        // CANCEL so that any gesture it had begun tracking is dropped.
                        if (action == MotionEvent.ACTION_DOWN) {
                            ViewParent parent = getParent();
                            if (parent != null && (parent instanceof ViewGroup)) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                requestParentDisallowIntercept(true);
                                MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                                ((ViewGroup) parent).onTouchEvent(cancel);
                                cancel.recycle();
                            }
                        } else if (zoomController != null && action == MotionEvent.ACTION_UP) {
                            animatedZoom = true;
                            if(zoomController != null) {
                                zoomController.dispatchTouch(this, event);
                            }
                            if(instantZoom && canvasMatrixChangeListener != null) {
                                canvasMatrixChangeListener.onMatrixChangeEnd();
                            }
                            instantZoom = false;
                        }
                    }
                } else {
                    flag = true;
                    // Normal mode uses the same parent handling, and message 1 is scheduled for
                    // downTime plus the tap timeout plus 300 ms. With a 100 ms tap timeout it
                    // fires 400 ms after the down unless it is removed. Calling removeMessages
                    // first keeps at most one message pending.
                    if (action == MotionEvent.ACTION_DOWN) {
                        ViewParent parent = getParent();
                        if (parent != null && (parent instanceof ViewGroup)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentDisallowIntercept(true);
                            parentInterceptDisallowed = true;
                            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                            ((ViewGroup) parent).onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        mMessageHandler.removeMessages(1);
                        mMessageHandler.sendEmptyMessageAtTime(1, event.getDownTime() + TAP_TIMEOUT + 300L);
                    } else if(!parentInterceptDisallowed && action == MotionEvent.ACTION_MOVE) {
                        ViewParent parent = getParent();
                        if(parent != null && (parent instanceof ViewGroup)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentDisallowIntercept(true);
                            parentInterceptDisallowed = true;
                            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                            ((ViewGroup) parent).onTouchEvent(cancel);
                            cancel.recycle();
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        multiTouchSuppressed = false;
                        mIsDoubleTapPending = true;
                        ViewParent parent = getParent();
                        if (parent != null && (parent instanceof ViewGroup)) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            parentInterceptDisallowed = false;
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        multiTouchSuppressed = false;
                        mIsDoubleTapPending = true;
                    }
                    // forceTouchHandler sends everything to the zoom controller after the parent
                    // handling above.
                    if (forceTouchHandler) {
                        if(zoomController != null) {
                            flag = zoomController.dispatchTouch(this, event);
                        }
                    } else if (zoomController != null && event.getPointerCount() > 1 && modeContext.getMode() != 3 && !multiTouchSuppressed) {
                        mMessageHandler.removeMessages(1);
                        dragging = true;
                        instantZoom = true;
                        if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                            MotionEvent z = MotionEvent.obtain(event);
                            z.setAction(MotionEvent.ACTION_CANCEL);
                            if (getDrawable()) {
                                modeContext.onTouchEvent(z);
                            }
                            z.recycle();
                        }
                        flag = zoomController.dispatchTouch(this, event);
                    } else {
                        // A lift after a pinch posts OnMatrixChangeEnd on the event bus and
                        // redraws; the lift still continues to modeContext below when drawing is
                        // allowed.
                        if (zoomController != null && action == MotionEvent.ACTION_UP) {
                            animatedZoom = true;
                            if(zoomController != null) {
                                zoomController.dispatchTouch(this, event);
                            }
                            if (instantZoom) {
                                modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnMatrixChangeEnd());
                                invalidate();
                            }
                            instantZoom = false;
                        }
                        // When drawing is off, events are consumed and nothing reaches
                        // modeContext.
                        if (!drawable) {
                            flag = true;
                        } else {
                            // Each drawing gesture starts out as not dragged.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                dragging = false;
                            }
                            // In mode 4, with a text box showing and no handle hit, a press may
                            // resize the box instead of reaching modeContext.
                            if(modeContext.getMode() == 4 && !hitTestHandles(event) && isShowTextBox()) {
                                int boxRight = textBoxView.getRight() - 1;
                                int boxBottom = textBoxView.getBottom() - 1;
                                switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    boolean isRight = false;
                                    boolean isBottom = false;
                                    if (-1.0F > boxRight - 30 && -1.0F < boxRight + 30) {
                                        isRight = true;
                                    }
                                    if (-1.0F > boxBottom - 30 && -1.0F < boxBottom + 30) {
                                        isBottom = true;
                                    }
                                    if (isRight && isBottom) {
                                        mHandlePosition = ResizeHandle.BOTTOM_RIGHT;
                                    } else if (isRight) {
                                        mHandlePosition = ResizeHandle.RIGHT;
                                    } else if (isBottom) {
                                        mHandlePosition = ResizeHandle.BOTTOM;
                                    } else {
                                        mHandlePosition = ResizeHandle.NONE;
                                    }
                                    // A grabbed handle consumes the down and cancels the box's
                                    // long press, so the drag resizes the box instead of
                                    // long-clicking.
                                    if (mHandlePosition != ResizeHandle.NONE) {
                                        textBoxView.cancelLongPress();
                                        return true;
                                    }
                                    break;
                                // The lift ends any resize and makes the box long-clickable again.
                                case MotionEvent.ACTION_UP:
                                    mHandlePosition = ResizeHandle.NONE;
                                    textBoxView.setLongClickable(true);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (mHandlePosition != ResizeHandle.NONE) {
                                        // The Rect carries the margins in left and top and the
                                        // size in right and bottom. Width and height reach the
                                        // layout params only when layoutTextBox accepts the new
                                        // bounds, and the move is consumed either way.
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textBoxView.getLayoutParams();
                                        Rect newBounds = new Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height);
                                        if (mHandlePosition == ResizeHandle.RIGHT || mHandlePosition == ResizeHandle.BOTTOM_RIGHT) {
                                            newBounds.right = (int) -1.0F - textBoxView.getLeft();
                                        }
                                        if (mHandlePosition == ResizeHandle.BOTTOM || mHandlePosition == ResizeHandle.BOTTOM_RIGHT) {
                                            newBounds.bottom = (int) -1.0F - textBoxView.getTop();
                                        }
                                        if (layoutTextBox(newBounds, false)) {
                                            lp.width = newBounds.right;
                                            lp.height = newBounds.bottom;
                                        }
                                        textBoxView.setLayoutParams(lp);
                                        return true;
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                            // Outside mode 3, a move more than 15 px from the down point on either
                            // axis marks the gesture as a drag; for example, a down at (100,100)
                            // and a move to (110,120) give dy 20 and set dragging.
                            if (event.getAction() == MotionEvent.ACTION_MOVE && modeContext.getMode() != 3 && (Math.abs((int) event.getX() - downX) > 15 || Math.abs((int) event.getY() - downY) > 15)) {
                                dragging = true;
                            }
                            // Release strings starting with "4" read the first pointer's tool
                            // type; others read the meta state. Any eraser mask bit in mode 1 or 7
                            // switches to mode 2 with stroke width 40 once per gesture and saves
                            // the old width.
                            if (Build.VERSION.RELEASE.startsWith("4")) {
                                if ((modeContext.getMode() == 1 || modeContext.getMode() == 7) && (event.getToolType(0) & eraserToolMask) != 0 && !eraserActive) {
                                    changeModeTo(2);
                                    mPreviousScale = modeContext.mSetting.getStrokeWidth();
                                    modeContext.mSetting.setStrokeWidth(40.0f);
                                    eraserActive = true;
                                }
                                if ((event.getToolType(0) & tabletMetaMask) == tabletMetaMask) {
                                    modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
                                } else {
                                    modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
                                }
                            } else {
                                if ((modeContext.getMode() == 1 || modeContext.getMode() == 7) && (event.getMetaState() & eraserToolMask) != 0 && !eraserActive) {
                                    changeModeTo(2);
                                    mPreviousScale = modeContext.mSetting.getStrokeWidth();
                                    modeContext.mSetting.setStrokeWidth(40.0f);
                                    eraserActive = true;
                                }
                                if ((event.getMetaState() & tabletMetaMask) == tabletMetaMask) {
                                    modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
                                } else {
                                    modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
                                }
                            }
                            // In mode 4, a down is checked for a text sprite only in compatible
                            // mode or while the sprite count is below the object limit.
                            if(modeContext.getMode() == 4 && event.getAction() == MotionEvent.ACTION_DOWN && (modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getObjectLimit() > modeContext.mStage.spriteList.size())) {
                                // Hit test at the touch point mapped into scene coordinates,
                                // limited to TextSprite.
                                AbstractSprite textSprite = modeContext.mStage.getHittedSprite(new Class[]{TextSprite.class}, modeContext.mStage.mapToScene(new PointF(event.getX(), event.getY())));
                                if(textSprite != null && textSprite instanceof TextSprite) {
                                    // Selecting a text sprite remembers the mode, finishes the
                                    // current job, selects the sprite and switches to mode 3, then
                                    // announces the change on the event bus.
                                    previousMode = modeContext.getMode();
                                    modeContext.onFinishJob();
                                    modeContext.getSelectMode().selectSprite(modeContext, textSprite);
                                    modeContext.changeModeTo(3);
                                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(3));
                                    // The user's text settings are copied only once, so later
                                    // selections do not overwrite the saved values.
                                    if(!textSettingBackedUp && settingView != null && textSettingInfo != null) {
                                        mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                                        mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                                        mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                                        mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                                        mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());
                                        textSettingBackedUp = true;
                                    }
                                    // The local textSettingInfo shadows the field. It carries the
                                    // sprite's color, size, style, font and alignment into the
                                    // setting view, and the field itself is left unchanged.
                                    TextInfo textInfo = (TextInfo) textSprite.getObjectInfo(true);
                                    TextSettingInfo textSettingInfo = new TextSettingInfo();
                                    textSettingInfo.setTextColor(textInfo.color);
                                    textSettingInfo.setTextSize(textInfo.size);
                                    textSettingInfo.setTextType(textInfo.textStyle);
                                    textSettingInfo.setTextFont(textInfo.textFont);
                                    textSettingInfo.setTextAlignment(textInfo.alignment);
                                    setTextSettingViewInfo(textSettingInfo);
                                    // The down is forwarded after the switch, so the mode 3
                                    // handling receives it.
                                    modeContext.onTouchEvent(event);
                                    modeContext.mSetting.setIsTextSelected(true);
                                } else {
                                    modeContext.onTouchEvent(event);
                                }
                            } else {
                                modeContext.onTouchEvent(event);
                            }
                            // Pen type 3 strokes are split when their point count passes the
                            // stroke point limit: a synthetic UP and then a DOWN at the current
                            // point end the stroke and start a new one. Example: with a limit of
                            // 1000, a move reaching 1001 points splits once, and mIsSaving blocks
                            // further splits until a move sees a size of 0.
                            if(modeContext.getMode() == 1 && getPenSettingInfo().getPenType() == 3 && action == MotionEvent.ACTION_MOVE) {
                                int strokeDataSize = ((PenMode) modeContext.mMode).getStrokeVertorSize();
                                if (strokeDataSize > modeContext.mSetting.getStrokePointLimit() && !mIsSaving) {
                                    mIsSaving = true;
                                    MotionEvent up = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
                                    modeContext.onTouchEvent(up);
                                    up.recycle();
                                    MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                                    modeContext.onTouchEvent(down);
                                    down.recycle();
                                }
                                if (strokeDataSize == 0) {
                                    mIsSaving = false;
                                }
                            }
                            // Every event replaces the pending long-press message with one
                            // carrying the latest position. The deadline stays at downTime plus
                            // the tap and long-press timeouts, so movement does not postpone it;
                            // with 100 and 500 ms it is due 600 ms after the down.
                            fillHandler.removeMessages(2);
                            Message msg = Message.obtain(fillHandler, 2);
                            Bundle b = new Bundle();
                            b.putFloat("pos_x", event.getX());
                            b.putFloat("pos_y", event.getY());
                            msg.setData(b);
                            if (action == MotionEvent.ACTION_DOWN) {
                                downX = (int) event.getX();
                                downY = (int) event.getY();
                            }
                            fillHandler.sendMessageAtTime(msg, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                            // The lift removes the message just posted, so only a press held past
                            // the deadline delivers it.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                fillHandler.removeMessages(2);
                            }
                            // A temporary eraser restores the saved width and changes back to mode
                            // 1 when the gesture lifts.
                            if (action == MotionEvent.ACTION_UP && eraserActive) {
                                eraserActive = false;
                                modeContext.mSetting.setStrokeWidth(mPreviousScale);
                                changeModeTo(1);
                            }
                            // The drawing path always consumes the event.
                            return true;
                        }
                    }
                }
            }
        }
        return flag;
    }

 
    /**
     * Scrolls through the zoom controller and sets either alpha back to 255 if it had faded to 0;
     * does nothing without a controller.
     */
    public void panBy(float f, float f2) {
        if (zoomController != null) {
            zoomController.scrollBy(f, f2);
            if (mAlphaValue == 0) {
                mAlphaValue = 255;
            }
            if (horizontalFadeAlpha == 0) {
                horizontalFadeAlpha = 255;
            }
            return;
        }
    }

    /**
     * Non-animated pans set the hover state and both alphas to 255 and mark instantZoom. Animated
     * pans stamp both scroll times, set both alphas to 0 and mark animatedZoom. The controller
     * scroll happens after these fields are set.
     */
    protected void panBy(float dx, float dy, boolean animate) {
        if (zoomController != null) {
            if (!animate) {
                mHoverState = 255;
                mAlphaValue = 255;
                horizontalFadeAlpha = 255;
                instantZoom = true;
            } else {
                lastHorizontalScrollTime = System.currentTimeMillis();
                lastVerticalScrollTime = System.currentTimeMillis();
                mAlphaValue = 0;
                horizontalFadeAlpha = 0;
                animatedZoom = true;
                instantZoom = false;
            }
            zoomController.scrollBy(dx, dy);
            return;
        }
    }

    /**
     * Moves to (x, y) through zoomController.clampPosition and restores faded alphas to 255, the
     * same way panBy does.
     */
    public void panTo(float x, float y) {
        if (zoomController != null) {
            zoomController.clampPosition(x, y);
            if (mAlphaValue == 0) {
                mAlphaValue = 255;
            }
            if (horizontalFadeAlpha == 0) {
                horizontalFadeAlpha = 255;
            }
            return;
        }
    }
    /**
     * Same field handling as the panBy overload with an animate flag, followed by clampPosition
     * instead of scrollBy.
     */
    protected void panTo(float x, float y, boolean animate) {
        if (zoomController != null) {
            if (!animate) {
                mHoverState = 255;
                mAlphaValue = 255;
                horizontalFadeAlpha = 255;
                instantZoom = true;
            } else {
                lastHorizontalScrollTime = System.currentTimeMillis();
                lastVerticalScrollTime = System.currentTimeMillis();
                mAlphaValue = 0;
                horizontalFadeAlpha = 0;
                animatedZoom = true;
                instantZoom = false;
            }
            zoomController.clampPosition(x, y);
            return;
        }
    }

    /**
     * Leaves mode 3 for the mode in previousMode, which is 1 unless a text sprite selection
     * recorded another, then hides the input method. Requires modeContext to be set.
     */
    protected void readyToFileLoad() {
        if (modeContext.getMode() == 3) {
            changeModeTo(previousMode);
        }
        hideImm();
    }
}
