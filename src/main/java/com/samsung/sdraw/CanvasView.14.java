/*
 * Hosts the drawing canvas as an Android View and passes most work to a ModeContext, which holds
 * the settings, the stage, the worker threads and an event bus, and to a lazily built
 * ZoomPanController. Most public and protected setters either store a flag or listener, or forward
 * a value into modeContext.mSetting and then redraw or post an event on
 * modeContext.mEventBusManager so other parts react. setSettingView wires in the setting panel: it
 * copies its labels and font path, creates the pen and text setting objects, restores saved
 * settings and loads the edge and scrollbar drawables. Several methods use modeContext without a
 * null check, so the mode context must exist before they are called.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Implements both the canvas event and canvas state listener interfaces, so the drawing core can
 * call back into it through overridden methods such as setObjectID, setResourceMonitor,
 * setResourcePolicy and showTextBox.
 */
public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    /** Cached lookup table that maps text alignments to gravity cases. */
    private static int[] alignmentSwitchTable;

    /**
     * Built in setSettingView only when restoreEnable is true, by wrapping
     * settingView.getSettingSource(), before the pen, filling and text settings are synced.
     */
    CanvasRenderer mPenSettingsSource;

    /**
     * Written by setSelectLayer; no method here reads it.
     */
    int selectLayer;

    /**
     * Handed to the ZoomPanController when setMinZoom creates it, and to changeCanvasSize in
     * setObjectSupportPenOnly; while it is null that method skips the canvas rebuild.
     */
    private Rect canvasBounds;
    private SettingView settingView;
    /**
     * Central state for the canvas; many setters return early while it is null, but
     * setOnHistoryChangeListener, setScrollDrawing, setResourcePolicy and setSettingView
     * dereference it directly.
     */
    ModeContext modeContext;
    private DisallowInterceptEditText textBoxView;
    private ZoomPanController zoomController;
    private int kidsPopupHeight;
    /**
     * Created by setSettingView when absent; setPenSettingInfo and setPenSettingViewInfo copy
     * nothing while it is still null.
     */
    PenSettingInfo penSettingInfo;
    /**
     * Only created in setOnSelectedTextViewHoverListener when the platform release string starts
     * with "4"; otherwise the listener is stored in hoverListener.
     */
    private HoverListenerHolder hoverHolder;

    /**
     * Places a fixed forwarding listener in front of a replaceable target, so
     * forwardingHoverListener can be registered once and the real listener swapped later through
     * setHoverListener without registering again.
     */
    static class HoverListenerHolder {
        public OnHoverListener hoverListener;
        public OnHoverListener forwardingHoverListener = new OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                // Reports the event as not consumed while no target listener has been set.
                return (hoverListener != null) ? hoverListener.onHover(view, event) : false;
            }
        };
        public void setHoverListener(View.OnHoverListener listener) {
            hoverListener = listener;
        }
    }
    /**
     * Stored by setOnSelectedTextViewTouchListener.
     */
    private OnTouchListener mTouchListener;
    /**
     * Last policy passed to setResourcePolicy; OutOfMemory turns the motion event sensor off.
     */
    private SystemResourceMonitor.MainResource mainResource;
    private SystemResourceMonitor resourceMonitor;
    private View dropperView;
    TextSettingInfo textSettingInfo;
    private Drawable horizontalThumbNormal;
    private Drawable horizontalThumbPressed;
    private Drawable mFillingDrawable;
    private Drawable mTextDrawable;
    private Drawable horizontalScrollDrawable;
    private Drawable mHandDrawable;

    /**
     * Callback fields stay package-visible and keep whatever their setter stored, including null.
     */
    InitializeFinishListener initializeFinishListener;
    OnInitializeFinishListener onInitializeFinishListener;
    OnObjectListener objectListener;
    OutOfMemoryListener mOutOfMemoryListener;
    OnLongPressListener longPressListener;
    ObjectDepthChangeListener objectDepthChangeListener;
    OnSettingViewShowListener settingViewShowListener;
    OnDropperModeEnabledListener dropperModeEnabledListener;
    OnOrientationChangedListener orientationChangedListener;

    /**
     * Reloaded from getObjectInfos() by setReObjectInfos.
     */
    LinkedList<ObjectInfo> mObjectInfos;

    /**
     * Stays -1 until the drawing core calls setObjectID.
     */
    private int lastObjectId = -1;
    
    /** This property sets that maintain scale when view is resize. */
    private boolean maintainScaleOnResize = false;
    
    /**
     * This flag, eraserChanged and pendingLayout are reset to false each time a setting view is
     * attached.
     */
    boolean autoZoomEnabled = false;
    
    boolean eraserChanged = false;

    boolean pendingLayout = false;

    /**
     * Copied from settingView.currentFontPath in setSettingView.
     */
    String fontPath = "";

    /**
     * Toggled by setScrollDrawing, which redraws right away.
     */
    private boolean baseScaleApplied = true;
    /** This property the zoomability. */
    private boolean zoomEnable = true;
    /**
     * Set by setPanningMode.
     */
    private boolean panningMode = false;
    /**
     * Set by setMultiTouchCancel.
     */
    private boolean allowPanning = true;
    /** This property the panability. */
    private boolean panEnable = true;

    OnDropperColorChangeListener dropperColorChangeListener = null;
    private OnHoverListener hoverListener = null;

    /**
     * Set by setSerializeEnable.
     */
    private boolean autoSaveEnabled = true;
    private boolean mIsTextEditing = false;

    private int backgroundColor = Color.TRANSPARENT;
    private ViewGroup dropperContainer = null;
    /**
     * These three labels start with these defaults and are replaced by the setting view's
     * descriptions when one is attached.
     */
    private String deleteLabel = "Delete";
    private String closeDescription = "Close";
    private String dropperColorLabel = "DropperView Color";
    private OnSelectChangeListener mSelectChangeListener = null;
    OnCanvasMatrixChangeListener canvasMatrixChangeListener = null;

    /**
     * This property sets whether long press stroke will be removed or not.
     */
    private boolean removeLongPressStroke = true;

    /**
     * When false, setSettingView skips syncing and copies settingView.restoredSetting into
     * settingView.currentSetting.
     */
    private boolean restoreEnable = true;
    /**
     * When turned on, setScrollEdgeOnHover loads the four edge drawables that are not loaded yet.
     */
    private boolean scrollEdgeOnHover = true;
    /**
     * Set by setScrollHoverMoveUnit.
     */
    private float mHoverScrollStep = 10F;
    /**
     * Set by setScrollHoverWidthMax.
     */
    private int edgeMaxSize = 100;
    private int mMinSpacing = 10;
    /**
     * When true, setSettingView applies mMinSpacing as the text size of the new TextSettingInfo.
     */
    private boolean hasPendingTextSize = false;

    /**
     * Loaded lazily by setScrollEdgeOnHover or setSettingView from one image with the angle
     * arguments 270, 0, 90 and 180; a drawable already loaded is never loaded again.
     */
    private Drawable leftEdgeDrawable = null;
    private Drawable mTopRightHandle = null;
    private Drawable mBottomLeftHandle = null;
    private Drawable bottomEdgeDrawable = null;
    private OnHoverScrollListener hoverScrollListener = null;
    /**
     * Used as the source for loadDrawable when the edge and scrollbar images are loaded.
     */
    private Context context;

    /**
     * Receives the moved object together with the object it was moved against.
     */
    public interface ObjectDepthChangeListener {
        void onObjectDepthChanged(ObjectInfo objectInfo, ObjectInfo targetInfo);
    }

    public interface OnDropperColorChangeListener {
        void onDropperColorChanged(int color);
    }

    public interface OnDropperModeEnabledListener {
        void onDropperModeEnabled(boolean enabled);
    }

    /**
     * The listener is stored on modeContext.mHistoryChangeListener, not on this view.
     */
    public interface OnHistoryChangeListener {
        void onHistoryChanged(boolean undoable, boolean redoable);
    }

    public interface OnHoverScrollListener {
        void onHoverScrollChange(int direction);

        void onHoverScrollEnd();
    }

    public interface OnInitializeFinishListener {
        void onFinish();
    }

    /**
     * Declares two overloads, one without and one with the press coordinates.
     */
    public interface OnLongPressListener {
        void onLongPress();

        void onLongPress(float x, float y);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

    /**
     * onStrokeInserting is the only callback that returns a value; the rest report inserts,
     * changes, deletes, clear-all and selection with undo and redo flags.
     */
    public interface OnObjectListener {
        void onObjectChanged(ObjectInfo info, boolean isUndo, boolean isRedo);

        void onObjectClearAll(boolean isUndo);

        void onObjectDeleted(ObjectInfo info, boolean isUndo, boolean isRedo, boolean isLast);

        void onObjectDeleted(ObjectInfo info, boolean isUndo, boolean isRedo, boolean isLast, boolean isMultiple);

        void onObjectInserted(ObjectInfo info, boolean isUndo, boolean isRedo);

        void onObjectInserted(ObjectInfo info, boolean isUndo, boolean isRedo, boolean isLast);

        void onObjectSelected(ObjectInfo info, boolean selected);

        boolean onStrokeInserting(StrokeInfo strokeInfo);
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(boolean portrait);
    }

    public interface OnSelectChangeListener {
        void onSelectChanged();
    }

    public interface OnSettingViewShowListener {
        void onEraserSettingViewShow(boolean shown);

        void onFillingSettingViewShow(boolean shown);

        void onPenSettingViewShow(boolean shown);

        void onTextSettingViewShow(boolean shown);
    }

    public interface OnVideoObjectListener {
        void onVideoObjectPlay(ObjectInfo info);
    }

    public interface OutOfMemoryListener {
        void onOutOfMemory();
    }

    /**
     * On true, queued work in the worker is cleared before blocking mode is entered; on false,
     * blocking mode is only lifted. Nothing happens while modeContext is null.
     */
    protected void setLoadState(boolean state) {
        if (modeContext != null) {
            modeContext.mSetting.setLoading(state);
            if (state) {
                modeContext.mThreadGroup.worker.clear();
                setBlockingMode2(true);
            } else {
                setBlockingMode2(false);
            }
        }
    }

    protected void setMaintainScaleOnResize(boolean enable) {
        maintainScaleOnResize = enable;
    }

    /**
     * Applies the given matrix directly, redraws, and posts an OnMatrixChanged event that carries
     * the same matrix object.
     */
    public void setMatrix(Matrix matrix) {
        zoomEnable = false;

        if (modeContext != null) {
            modeContext.applyMatrix(matrix);
            modeContext.invalidate();
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnMatrixChanged(matrix));
        }
    }

    /**
     * Sets maximum zoom in value.
     * 
     * @see CanvasView#setMinZoom(float)
     * @param maxScale  Maximum zoom in value
     */
    public void setMaxZoom(float maxScale) {
        // Unlike setMinZoom this does not create the controller, so zoomController must already
        // exist.
        zoomController.setMaxScale(maxScale);
    }

    /**
     * Sets minimum zoom out value. Values that are not positive are ignored.
     * 
     * @see CanvasView#setMaxZoom(float)
     * @param minScale Minimum zoom out value
     */
    public void setMinZoom(float minScale) {
        // Non-positive values are rejected, so 0 or -1 return at once while 0.5 is applied.
        if (minScale <= 0.0F) {
            return;
        }
        // Builds the controller on first use with canvasBounds and an empty Rect; forwardTouch
        // follows the current text editing state and the parent view receives forwarded touches.
        if (zoomController == null) {
            zoomController = new ZoomPanController(getContext(), canvasBounds, new Rect());
            zoomController.forwardTouch = mIsTextEditing;
            zoomController.forwardView = (View) getParent();
        }
        zoomController.setMinScale(minScale);
    }

    protected void setMultiSelectMode(boolean mutiSelectMode) {
        // Has no effect in compatible mode or before modeContext exists.
        if (modeContext != null && !modeContext.mSetting.isCompatibleMode()) {
            SPenLog.logVerboseFormat("previousMode", "call setMultiSelectMode %s", mutiSelectMode);
            modeContext.getSelectMode().setMultiSelectMode(modeContext, mutiSelectMode);
        }
    }

    public void setMultiTouchCancel(boolean enable) {
        // Stores the value in allowPanning.
        allowPanning = enable;
    }

    public void setObjectDepthChangeListener(ObjectDepthChangeListener listener) {
        objectDepthChangeListener = listener;
    }

    @Override
    public void setObjectID(int id) {
        lastObjectId = id;
    }

    protected void setObjectSupportPenOnly(boolean enable) {
        // Acts only when the value differs from the current setting; the else branch still keeps
        // the static AbstractSettingView flag in step, even with no modeContext.
        if (modeContext != null && modeContext.mSetting.isObjectSupportPenOnly() != enable) {
            modeContext.mSetting.setObjectSupportPenOnly(enable);

            if (canvasBounds != null) {
                try {
                    // Rebuilding the canvas can run out of memory; an OutOfMemoryEvent is then
                    // posted and the method returns before the static setting view flag is
                    // changed.
                    modeContext.changeCanvasSize(canvasBounds);
                } catch (OutOfMemoryError e) {
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OutOfMemoryEvent());
                    return;
                }
                // On enabling, the object layer is cleaned up and a HistoryChangeEvent is posted,
                // because the undo and redo state may change.
                if (enable) {
                    if (modeContext.mStage != null) {
                        modeContext.mStage.cleanUpObjectLayer();
                        modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable()));
                    }
                }
                modeContext.invalidate();
            }
            AbstractSettingView.setObjectSupportPenOnly(enable);
        } else {
            if (AbstractSettingView.isObjectSupportPenOnly() != enable) {
                AbstractSettingView.setObjectSupportPenOnly(enable);
            }
        }
    }

    protected void setOffscreenMode(boolean enable) {
        if (modeContext != null) {
            modeContext.setOffscreenMode(enable);
        }
    }

    /**
     *  Sets a listener to receive callbacks when the canvas matrix changes.
     * 
     * @see CanvasView.OnCanvasMatrixChangeListener
     * @param listener The callback that will run
     */
    public void setOnCanvasMatrixChangeListener(OnCanvasMatrixChangeListener listener) {
        canvasMatrixChangeListener = listener;
    }

    public void setOnDropperColorChangeListener(OnDropperColorChangeListener listener) {
        dropperColorChangeListener = listener;
    }

    public void setOnDropperModeEnabledListener(OnDropperModeEnabledListener listener) {
        dropperModeEnabledListener = listener;
    }

    /**
     *  Sets a listener to receive callbacks when the undo and redo state changes.
     * 
     * @see CanvasView.OnHistoryChangeListener
     * @param listener The callback that will run
     */
    public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
        // Needs a non-null modeContext, because the listener is stored on it.
        modeContext.mHistoryChangeListener = listener;
    }

    public void setOnHoverScrollListener(OnHoverScrollListener listener) {
        hoverScrollListener = listener;
    }

    public void setOnInitializeFinishListener(OnInitializeFinishListener listener) {
        onInitializeFinishListener = listener;
    }

    /**
     * Set the callback to be invoked when {@link CanvasView} is long clicked. Register a callback with <code>null</code> to clear it.
     * 
     * @see CanvasView.OnLongPressListener
     * @param listener The callback that will run
     */
    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        mModeChangedListener = listener;
    }

    OnModeChangedListener mModeChangedListener;

    /**
     * Set the callback to be invoked when objects of {@link CanvasView} change. Register a callback with <code>null</code> to clear it.
     * 
     * @see CanvasView.OnObjectListener
     * @param listener The callback that will run
     */
    public void setOnObjectListener(OnObjectListener listener) {
        objectListener = listener;
    }

    /**
     *  Sets a listener to receive callbacks when the orientation changes.
     * 
     * @see CanvasView.OnOrientationChangedListener
     * @param listener The callback that will run
     */
    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        orientationChangedListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mSelectChangeListener = listener;
    }

    public void setOnSelectedTextViewHoverListener(View.OnHoverListener listener) {
        // A release such as "4.1.2" creates the holder and routes listeners through it; a release
        // such as "5.0" leaves the holder null and stores the listener in hoverListener. Once a
        // holder exists, every later listener goes through it.
        String str = Build.VERSION.RELEASE;
        if (this.hoverHolder == null && str.startsWith("4")) {
            this.hoverHolder = new HoverListenerHolder();
        }
        if (this.hoverHolder != null) {
            this.hoverHolder.setHoverListener(listener);
        } else {
            hoverListener = listener;
        }
    }

    public void setOnSelectedTextViewTouchListener(View.OnTouchListener listener) {
        mTouchListener = listener;
    }

    public void setOnSettingViewShowListener(OnSettingViewShowListener listener) {
        settingViewShowListener = listener;
    }

    public void setOnVideoObjectListener(OnVideoObjectListener listener) {
        mVideoObjectListener = listener;
    }

    OnVideoObjectListener mVideoObjectListener;

    /**
     * Set the callback to be invoked when {@link CanvasView} is Out of Memory. Register a callback with <code>null</code> to clear it.
     * 
     * @see CanvasView.OutOfMemoryListener
     * @param listener The callback that will run
     */
    public void setOutOfMemoryListener(OutOfMemoryListener listener) {
        mOutOfMemoryListener = listener;
    }

    protected void setPanEnable(boolean enable) {
        // The flag is kept even when no controller exists yet.
        panEnable = enable;
        if (zoomController != null) {
            zoomController.setTranslateEnabled(panEnable);
        }
    }

    /**
     * Sets the panning mode.
     * 
     * @param enable true if activates panning mode, false otherwise.
     */
    public void setPanningMode(boolean enable) {
        panningMode = enable;
    }

    protected void setPatentMode(boolean enable) {
        if (modeContext != null) {
            modeContext.mSetting.setPatentMode(enable);
        }
    }

    /**
     * Changes the modes to pen mode.
     */
    public void setPenMode() {
        // Returns without switching when there is no mode context or no settings.
        if (modeContext == null || modeContext.mSetting == null) {
            return;
        }
        // The stroke type and width are copied from the pen settings before the switch, so the new
        // mode draws with them.
        if (penSettingInfo != null) {
            modeContext.mSetting.setStrokeType(PenSettingInfo.toStrokeType(penSettingInfo.getPenType()));
            modeContext.mSetting.setStrokeWidth(penSettingInfo.getPenWidth());
        }
        // Switches to mode 1 and then posts a ModeChangedEvent that carries the same number.
        modeContext.changeModeTo(1);
        // mode changed event
        modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(1));
    }

    /**
     * Set the pen setting value of this CanvasView.
     * 
     * @param info {@link PenSettingInfo} Object that has the setting value to use.
     */
    public void setPenSettingInfo(PenSettingInfo info) {
    	
        // Copies nothing unless both the argument and penSettingInfo exist; type, color, width and
        // alpha are always copied first.
        if (info != null && penSettingInfo != null) {
            penSettingInfo.setPenType(info.getPenType());
            penSettingInfo.setPenColor(info.getPenColor());
            penSettingInfo.setPenWidth(info.getPenWidth());
            penSettingInfo.setPenAlpha(info.getPenAlpha());

            // Read after setPenType, so this is the incoming type: type 4 also copies the eraser
            // width and type 7 also copies the beautify id, the effect indexes and every style
            // parameter.
            int penType = penSettingInfo.getPenType();
            if (penType == 4) {
                penSettingInfo.setEraserWidth(info.getEraserWidth());
            } else if (penType == 7) {
                penSettingInfo.setBeautifyId(info.getBeautifyId());
                penSettingInfo.setBeautifyEffectParams(info.getBeautifyLineFillStyleIndex(), info.getBeautifySlantIndex());
                int[] beautifyStyleParams = info.getBeautifyStyleParams();
                // Copies each incoming style parameter by index, for as many entries as the
                // incoming array holds.
                for (int i = 0; i < beautifyStyleParams.length; ++i) {
                    penSettingInfo.setBeautifyStyleParams(i, beautifyStyleParams[i]);
                }
            }
            // The mode context is attached before syncPenSettings is called.
            penSettingInfo.setModeContext(modeContext);
            syncPenSettings();
        }
    }

    /**
     * Sets the pen setting value, updates the setting view and switches between pen and beautify mode.
     */
    protected void setPenSettingViewInfo(PenSettingInfo settingInfo) {
        // Does the same copying as setPenSettingInfo, then also updates the setting view and may
        // switch the mode.
        if (settingInfo != null && penSettingInfo != null) {
            penSettingInfo.setPenType(settingInfo.getPenType());
            penSettingInfo.setPenColor(settingInfo.getPenColor());
            penSettingInfo.setPenWidth(settingInfo.getPenWidth());
            penSettingInfo.setPenAlpha(settingInfo.getPenAlpha());

            int penType = penSettingInfo.getPenType();
            if (penType == 4) {
                penSettingInfo.setEraserWidth(settingInfo.getEraserWidth());
            } else if (penType == 7) {
                penSettingInfo.setBeautifyId(settingInfo.getBeautifyId());
                penSettingInfo.setBeautifyEffectParams(settingInfo.getBeautifyLineFillStyleIndex(), settingInfo.getBeautifySlantIndex());
                int[] beautifyStyleParams = settingInfo.getBeautifyStyleParams();
                for (int i = 0; i < beautifyStyleParams.length; ++i) {
                    penSettingInfo.setBeautifyStyleParams(i, beautifyStyleParams[i]);
                }
            }
            penSettingInfo.setModeContext(modeContext);
            syncPenSettings();
            if (settingView != null) {
                settingView.applyPenSettingInfo(penSettingInfo);
            }
            // The mode changes only from mode 1 or 7: pen type 7 moves to mode 7, type 4 keeps the
            // current mode, and any other type moves to mode 1. From mode 3, for example, nothing
            // changes. modeContext is used here without a null check.
            if (modeContext.getMode() == 1 || modeContext.getMode() == 7) {
                if (penSettingInfo.getPenType() == 7) {
                    modeContext.changeModeTo(7);
                } else {
                    if (penSettingInfo.getPenType() != 4) {
                        modeContext.changeModeTo(1);
                    }
                }
            }
        }
    }

    public void setReObjectInfos(LinkedList<ObjectInfo> objectInfoList) {
        // mObjectInfos is reloaded from getObjectInfos().
        mObjectInfos = getObjectInfos();
    }

    /**
     * This property sets whether long press stroke will be removed or not.
     * 
     * @param enable Stroke removal authorization
     */
    protected void setRemoveLongPressStroke(boolean enable) {
        removeLongPressStroke = enable;
    }

    /**
     * set {@link com.samsung.sdraw.SystemResourceMonitor} for policy.
     * 
     * @param monitor SystemResourceMonitor for checking system resource .
     * 
     */
    @Override
    public void setResourceMonitor(SystemResourceMonitor monitor) {
        resourceMonitor = monitor;
    }

    /**
     * set policy for the motion event sensor.
     * 
     * @param resource MainResource for reading system resource
     */
    @Override
    public void setResourcePolicy(SystemResourceMonitor.MainResource resource) {
        // The OutOfMemory policy disables the motion event sensor; any other policy enables it
        // again once the context and sensor exist.
        mainResource = resource;

        if (mainResource == SystemResourceMonitor.MainResource.OutOfMemory) {
            modeContext.mMotionEventSensor.setEnabled(false);
        } else {
            if (modeContext != null && modeContext.mMotionEventSensor != null) {
                modeContext.mMotionEventSensor.setEnabled(true);
            }
        }
    }

    protected void setRestoreEnable(boolean b) {
        restoreEnable = b;
    }

    /**
     * Set scroll for drawing
     */
    public void setScrollDrawing(boolean enable) {
        // Redraws at once, so modeContext must be set.
        baseScaleApplied = enable;
        modeContext.invalidate();
    }

    protected void setScrollEdgeOnHover(boolean isEdge) {
        scrollEdgeOnHover = isEdge;
        // Drawables are loaded only when enabling and only if missing; disabling keeps those
        // already loaded.
        if (scrollEdgeOnHover) {
            if (leftEdgeDrawable == null) {
                leftEdgeDrawable = loadDrawable(context, "/tw_overscroll_glow_holo.png", 270.0F);
            }
            if (mTopRightHandle == null) {
                mTopRightHandle = loadDrawable(context, "/tw_overscroll_glow_holo.png", 0.0F);
            }
            if (mBottomLeftHandle == null) {
                mBottomLeftHandle = loadDrawable(context, "/tw_overscroll_glow_holo.png", 90.0F);
            }
            if (bottomEdgeDrawable == null) {
                bottomEdgeDrawable = loadDrawable(context, "/tw_overscroll_glow_holo.png", 180.0F);
            }
        }
    }

    protected void setScrollHoverMoveUnit(float moveUnit) {
        mHoverScrollStep = moveUnit;
    }

    protected void setScrollHoverWidthMax(int widthMax) {
        edgeMaxSize = widthMax;
    }

    /**
     * Returns true only when the tolerance reached mSetting, and false while modeContext or its
     * settings are null.
     */
    protected boolean setSelectBoxTolerance(int tolerance) {
        boolean isToleranceChanged = false;

        if (modeContext != null && modeContext.mSetting != null) {
            modeContext.mSetting.setSelectBoxTolerance(tolerance);
            isToleranceChanged = true;
        }

        return isToleranceChanged;
    }

    protected void setSelectLayer(int layer) {
        selectLayer = layer;
    }

    protected void setSerializeEnable(boolean enable) {
        autoSaveEnabled = enable;
    }

    public void setSettingView(SettingView view) {
        // A null view is ignored and any previous setting view stays attached.
        if (view != null) {
            settingView = view;
            
            fontPath = settingView.currentFontPath;

            closeDescription = settingView.getCloseDescription();
            dropperColorLabel = settingView.getDropperColorDescription();

            // The dropper view is attached only once, into dropperContainer.
            if (dropperView == null) {
                attachDropperView(dropperContainer);
            }

            settingView.updateOrientation(isPortraitRotation(), true);

            // The setting objects are created on first attach and reattached to the current
            // modeContext on later attaches.
            if (penSettingInfo == null) {
                penSettingInfo = new PenSettingInfo(getContext());
                if (penSettingInfo != null) {
                    penSettingInfo.setModeContext(modeContext);
                }
            } else {
                penSettingInfo.setModeContext(modeContext);
            }

            if (textSettingInfo == null) {
                textSettingInfo = new TextSettingInfo(getContext());
                if (textSettingInfo != null) {
                    textSettingInfo.setModeContext(modeContext);
                }
            } else {
                textSettingInfo.setModeContext(modeContext);
            }

            // Runs after textSettingInfo is made sure to exist, so the pending size always has a
            // target.
            if (hasPendingTextSize) {
                textSettingInfo.setTextSize(mMinSpacing);
            }

            settingView.setCanvasView(this);
            if (textBoxView != null) {
                textBoxView.setHint(settingView.getTextHint());
            }
            deleteLabel = settingView.getDeleteDescription();

            // modeContext is used here without a null check, so it must exist before a setting
            // view is attached.
            SelectMode selectMode = modeContext.getSelectMode();
            if (selectMode != null) {
                selectMode.setSelectBoxDescription(settingView.getSelectBoxDescription());
                selectMode.setResizeHandleDescription(settingView.getResizeHandleDescription());
                selectMode.setRotateHandleDescription(settingView.getRotateHandleDescription());
            }

            autoZoomEnabled = false;
            eraserChanged = false;
            pendingLayout = false;

            // mPenSettingsSource is built before the sync calls that follow; text settings are
            // synced only when objects are not restricted to pen-only support.
            if (restoreEnable) {
                mPenSettingsSource = new CanvasRenderer(settingView.getSettingSource());

                syncPenSettings2();
                syncFillingSettings();
                if (!getObjectSupportPenOnly()) {
                    syncTextSettings();
                }
                // With restored settings present, the pen type view gets (true, false) for pen
                // type 5, (false, true) for type 7 and (false, false) for any other type.
                if (settingView.restoredSetting != null) {
                    if (settingView.penTypeView != null) {
                        if (penSettingInfo.getPenType() == 5) {
                            settingView.penTypeView.updatePenTypeState(true, false);
                        } else if (penSettingInfo.getPenType() == 7) {
                            settingView.penTypeView.updatePenTypeState(false, true);
                        } else {
                            settingView.penTypeView.updatePenTypeState(false, false);
                        }
                    }

                    // Posts type, color, width and alpha events so that listeners see the restored
                    // pen values.
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenTypeChanged(
                            penSettingInfo.getPenType()));
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenColorChanged(
                            penSettingInfo.getPenColor()));
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenWidthChanged(
                            penSettingInfo.getPenWidth()));
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenAlphaChanged(
                            penSettingInfo.getPenAlpha()));
                }
            } else {
                settingView.currentSetting = settingView.restoredSetting;
            }

            // Loads only the drawables still missing, the same way setScrollEdgeOnHover does.
            if (leftEdgeDrawable == null) {
                leftEdgeDrawable = loadDrawable(context, "/tw_overscroll_glow_holo.png", 270.0F);
            }
            if (mTopRightHandle == null) {
                mTopRightHandle = loadDrawable(context, "/tw_overscroll_glow_holo.png", 0.0F);
            }
            if (mBottomLeftHandle == null) {
                mBottomLeftHandle = loadDrawable(context, "/tw_overscroll_glow_holo.png", 90.0F);
            }
            if (bottomEdgeDrawable == null) {
                bottomEdgeDrawable = loadDrawable(context, "/tw_overscroll_glow_holo.png", 180.0F);
            }

            if (horizontalThumbNormal == null) {
                horizontalThumbNormal = loadDrawable(context, "/snote_scroll_h.9.png", 0.0F);
            }
            if (horizontalThumbPressed == null) {
                horizontalThumbPressed = loadDrawable(context, "/snote_scroll_press_h.9.png", 0.0F);
            }
            if (mFillingDrawable == null) {
                mFillingDrawable = loadDrawable(context, "/snote_scroll_v.9.png", 0.0F);
            }
            if (mTextDrawable == null) {
                mTextDrawable = loadDrawable(context, "/snote_scroll_press_v.9.png", 0.0F);
            }
            // The scrollbar starts in its normal, not pressed, look.
            horizontalScrollDrawable = horizontalThumbNormal;
            mHandDrawable = mFillingDrawable;
        }
    }

    protected void setStrokeLongClickSelectOption(boolean mode) {
        if (modeContext != null && modeContext.mSetting != null) {
            modeContext.mSetting.setStrokeLongClickSelectOption(mode);
        }
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        // The text box is created once, on the first call that needs it.
        if(!imeConfigured) {
            createTextBox2();
            imeConfigured = true;
        }
        // Makes sure a text settings object exists even when no setting view has been attached.
        if (textSettingInfo == null) {
            textSettingInfo = new TextSettingInfo(getContext());
        }
        textSettingInfo.setTextAlignment(alignment);
        // While the pen is down or the text box is shown, only the gravity of a visible text box
        // changes; otherwise, in mode 3 with exactly one selected TextSprite, that sprite is
        // changed instead.
        if (mIsPenDown || isShowTextBox()) {
            if (isShowTextBox()) {
                switch (getAlignmentSwitchTable()[alignment.ordinal()]) {
                    case 1:
                        textBoxView.setGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case 2:
                        textBoxView.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case 3:
                        textBoxView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (modeContext.getMode() == 3) {
                ArrayList<AbstractSprite> selectedObjectList = modeContext.mStage.getSelectedSprites();
                if (selectedObjectList.size() == 1) {
                    AbstractSprite sprite = selectedObjectList.get(0);
                    if (sprite instanceof TextSprite) {
                        // textSettingCopied keeps the first snapshot of the text settings, so
                        // later alignment changes do not overwrite it.
                        if (!textSettingCopied && settingView != null && textSettingInfo != null) {
                            mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                            mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                            mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                            mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                            mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());

                            textSettingCopied = true;
                        }
                        TextSprite textS = (TextSprite) sprite;

                        // Keeps the sprite's position, size and text, and changes only its
                        // alignment.
                        modeContext.mStage.modifyTextSprite(textS, textS.position, (int) textS.getWidth(),
                                (int) textS.getHeight(), alignment, textS.getText(), true);
                        
                        // Refreshes the selection so its bounds match the changed sprite.
                        modeContext.getSelectMode().updateSelection(modeContext, selectedObjectList);
                    }
                }
            }
        }
    }
    
    /**
     * The size is stored before the box is created, and later calls only resize the existing box
     * through its RelativeLayout parameters.
     */
    protected void setTextBoxDefaultSize(int width, int height) {
        this.textBoxWidth = width;
        this.textBoxHeight = height;
        if (!imeConfigured) {
            createTextBox2();
            imeConfigured = true;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textBoxView.getLayoutParams();
            params.width = textBoxWidth;
            params.height = textBoxHeight;
            textBoxView.setLayoutParams(params);
        }
    }

    protected void setTextLongClickSelectOption(boolean mode) {
        if (modeContext != null && modeContext.mSetting != null) {
            modeContext.mSetting.setTextLongClickSelectOption(mode);
        }
    }

    /**
     * Sets the text setting value of this CanvasView.
     * 
     * @param info {@link TextSettingInfo} Object that has the setting value to use.
     */

    public void setTextSettingInfo(TextSettingInfo info) {
        if (info != null && textSettingInfo != null) {
            textSettingInfo.setTextType(info.getTextType());
            textSettingInfo.setTextColor(info.getTextColor());
            textSettingInfo.setTextSize(info.getTextSize());
            textSettingInfo.setTextFont(info.getTextFont());
            textSettingInfo.setTextAlignment(info.getTextAlignment());
            textSettingInfo.setModeContext(modeContext);
            applyTextType(textSettingInfo.getTextType());
            syncTextColor(textSettingInfo.getTextColor());
            syncTextSize(textSettingInfo.getTextSize());
            applyTextFont(textSettingInfo.getTextFont());
            applyTextAlignment(textSettingInfo.getTextAlignment());
        }
    }
    
    /**
     * Sets the text setting value and updates the setting view.
     * 
     * @param settingInfo {@link TextSettingInfo} Object that has the setting value to use.
     */
    protected void setTextSettingViewInfo(TextSettingInfo settingInfo) {
        // Does the same copying as setTextSettingInfo, but also needs modeContext and its
        // settings, and then updates the setting view.
        if (settingInfo != null && modeContext != null && modeContext.mSetting != null) {
            if (textSettingInfo != null) {
                textSettingInfo.setTextType(settingInfo.getTextType());
                textSettingInfo.setTextColor(settingInfo.getTextColor());
                textSettingInfo.setTextSize(settingInfo.getTextSize());
                textSettingInfo.setTextFont(settingInfo.getTextFont());
                textSettingInfo.setTextAlignment(settingInfo.getTextAlignment());
                textSettingInfo.setModeContext(modeContext);
                applyTextType(textSettingInfo.getTextType());
                syncTextColor(textSettingInfo.getTextColor());
                syncTextSize(textSettingInfo.getTextSize());
                applyTextFont(textSettingInfo.getTextFont());
                applyTextAlignment(textSettingInfo.getTextAlignment());
                if (settingView != null) {
                    settingView.applyTextSettingInfo(textSettingInfo);
                }
            }
        }
    }

    /**
     * Sets the touch event dispatch mode.
     * 
     * @param isBlock true to Block the touch event
     */
    protected void setTouchEventDispatchMode(boolean isBlock) {
        // Stores the blocking flag in mIsDirty.
        mIsDirty = isBlock;
    }

    /**
     * Sets the long click event listener mode of this CanvasView.
     * 
     * @param enable false to Disable Longclick event listener
     */
    protected void setUseLongPressListener(boolean enable) {
        // Stores the flag in longPressEnabled.
        longPressEnabled = enable;
    }

    /**
     * Sets whether use historical events for stroke.
     * 
     * @see MotionEvent#getHistorySize()
     * @see MotionEvent#getHistoricalEventTime(int)
     * @param isUse Using historical events or not.
     */
    public void setUsingHistoricalEventForStroke(boolean isUse) {
        if (modeContext != null) {
            // The flag is stored in mSetting; nothing happens while modeContext is null.
            modeContext.mSetting.setUseHistoricalEvents(isUse);
        }
    }
    
    /**
     * This property sets the zoomability.
     * @param enable [Enable on-screen pinch zoom]
     */
    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
        if (zoomController != null) {
            // Reaches the zoom controller only when it already exists.
            zoomController.setScaleEnabled(zoomEnable);
        }
    }

    /**
     * Applies zoom to fit the CanvasView to view.
     */
    protected void setZoomFitToView() {
        if (modeContext == null) {
            return;
        }

        int currentWidth = getWidth();
        int currentHeight = getHeight();

        // Each axis scale is the view size over the canvasRect size when dirty is set, or over
        // fallbackRect otherwise; a 1080x1920 view over a 540x1280 rect gives 2.0 and 1.5.
        float xScale = (float) currentWidth /
                (dirty ? canvasRect.width() : fallbackRect.width());
        float yScale = (float) currentHeight /
                (dirty ? canvasRect.height() : fallbackRect.height());
        // The larger scale is used, 2.0 in that example, so the canvas fills both dimensions; a
        // view of width 0 gives 0, which setMinZoom ignores.
        float ratio = Math.max(xScale, yScale);
        
        // While the dropper is shown, minZoomValue is used instead of the fitted ratio.
        if (dropperShown) {
            setMinZoom(minZoomValue);
            zoomTo(minZoomValue);
        } else {
            setMinZoom(ratio);
            zoomTo(ratio);
        }
    }

    /**
     * Sets centralized pivot of zoom for pinch zoom.
     */
    protected void setZoomPivotCenter(boolean enable) {
        if (zoomController != null) {
            zoomController.setFitCenterEnabled(enable);
        }
    }

    @Override
    public void showTextBox(boolean status){
    	// Does nothing until the text box exists; mIsHandleDragging follows the requested
    	// visibility.
    	if (this.textBoxView != null) {
            this.mIsHandleDragging = status;
            this.textBoxView.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
            // The popup follows the text box visibility: the kids popup in kids-popup mode,
            // otherwise the delete popup.
            if(modeContext != null && modeContext.mSetting.isKidsPopup()) {
            	if(this.kidsPopupView != null) {
            		this.kidsPopupView.setVisibility(this.textBoxView.getVisibility());
            	}
        	} else {
        		if (this.mTextDeletePopup != null) {
        			this.mTextDeletePopup.setVisibility(this.textBoxView.getVisibility());
        		}
        	}

            // Hiding the box also closes any open context menu and drops the reference to it.
            if(status == false && contextMenu != null) {
            	contextMenu.close();
            	contextMenu = null;
            }
        }
    }

    private enum ResizeHandle {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * The interface receiving updates of the canvas matrix.
     */
    public interface OnCanvasMatrixChangeListener {

        /**
         * This method is called after a change of the matrix has finished.
         */
        public void onMatrixChangeEnd();

        /**
         * This method is called when the matrix of the canvas changes.
         * 
         * @param m The current matrix of draw canvas.
         */
        public void onMatrixChanged(Matrix m);

        /**
         * This method is called when the matrix changes by scrollbar movement.
         */
        public void onMatrixChangedByScrollbar(Matrix m);
    }
}
