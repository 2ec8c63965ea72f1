/*
 * Hosts the drawing canvas and turns touch, mode and object requests into calls on the shared
 * modeContext, whose stage, setting, thread group and event bus do the actual work. Requests
 * usually wait for the draw thread to go idle, switch it off while the scene changes, switch it
 * back on, then post an event so listeners see the new state. createCanvasView must run at layout
 * before most other calls, because it sets the canvas bounds, the canvas size and the zoom, then
 * attaches the event bus. Text entry uses a separate edit box that createTextBox sizes, clamps to
 * the canvas and styles from textSettingInfo.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener,
		CanvasStateListener {
	private static int[] alignmentGravityMap;
	ModeContext modeContext;
	private DisallowInterceptEditText textBoxView;
	private SettingView settingView;
	PenSettingInfo penSettingInfo;
	TextSettingInfo textSettingInfo;
	FillingSettingInfo fillingSettingInfo;
	private Drawable editableTextBoxBackground;
	private Drawable backgroundDrawable;
	private Context context;
	private boolean lastLandscape;
	private boolean backgroundPending = false;
	int previousMode = 1;
	private Rect canvasRect = new Rect();
	private Rect canvasBounds;
	private SystemResourceMonitor.MainResource mainResource;
	private Rect fallbackRect = new Rect();
	private boolean dirty = false;
	boolean autoZoomEnabled = false;
	boolean eraserChanged = false;
	private boolean animateChanges = true;
	private int textBoxWidth = 300;
	private int textBoxHeight = 200;
	private float availableHeight;
	private boolean initialized;
	/**
	 * Canvas bounds in scene coordinates, 800 by 480 unless changed elsewhere; createTextBox
	 * clamps the text box against them.
	 */
	private RectF canvasBounds2 = new RectF(0.0f, 0.0f, 800.0f, 480.0f);
	private SystemResourceMonitor resourceMonitor;
	private boolean mIsEventBusAttached = false;
	/**
	 * Set when entering mode 4 turned zoom off, so that leaving for any other mode turns zoom back
	 * on exactly once.
	 */
	private boolean zoomDisabledForText = false;
	/**
	 * Guards the lazy createTextBox2 call so the text box is built only once, by whichever of
	 * changeModeTo(4) or createTextBox runs first.
	 */
	private boolean imeConfigured = false;
	private ZoomPanController zoomController;
	private boolean mForceResize = false;
	InitializeFinishListener initializeFinishListener;
	OnInitializeFinishListener onInitializeFinishListener;
	OnLongPressListener longPressListener;
	private boolean zoomEnable = true;
	/**
	 * A size stored here is used once by createCanvasView in place of the measured width and
	 * height, then cleared.
	 */
	private boolean hasPendingSize = false;
	private int pendingWidth = 0;
	private int pendingHeight = 0;
	private float minZoomValue = 1.0f;
	private boolean dropperShown = false;
	private int tabletMetaMask;
	private int eraserToolMask;
	private View.OnHoverListener hoverListener = null;
	private boolean colorSyncPending = false;
	boolean fillColorMode = false;
	private float density = 1.0f;
	private boolean mIsHandleDragging = false;
	int lastPenType = 0;
	private HoverListenerHolder hoverHolder;
	private enum ResizeHandle {
		NONE,
		LEFT,
		TOP,
		RIGHT,
		BOTTOM,
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	/**
	 * Keeps one forwarding listener object while the listener it delegates to can be replaced
	 * later; with no delegate set, onHover returns false, so the event is left unconsumed.
	 */
	static class HoverListenerHolder {
		public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener()  {
			@Override
			public boolean onHover(View view, MotionEvent event) {
				if (hoverListener != null) {
					return hoverListener.onHover(view, event);
				}
				return false;
			}
		};
		public View.OnHoverListener hoverListener;

		public void setHoverListener(View.OnHoverListener listener) {
			hoverListener = listener;
		}
	}

	private FinishJobListener finishJobListener;
	/**
	 * Replays a pen sample as a MotionEvent in view coordinates; only modes 1, 2 and 7 take input,
	 * and in every other mode, or before the stage exists, the sample is dropped.
	 */
	public void addTouchEvent(int touchStatus, float x, float y, float pressure, int tabletFillMode, long downTime, long eventTime) {
		if (this.modeContext.mStage != null) {
			PointF pf = this.modeContext.mStage.mapFromScene(new PointF(x, y));

			int metaState = 0;
			// tabletFillMode chooses which meta mask goes with the event: 0 none, 1
			// tabletMetaMask, 2 eraserToolMask; any other value leaves it 0.
			switch(tabletFillMode) {
				case 0:
					metaState = 0;
					break;
				case 1:
					metaState = this.tabletMetaMask;
					break;
				case 2:
					metaState = this.eraserToolMask;
					break;
				default:
					break;
			}

		
			int mode = this.modeContext.getMode();
			MotionEvent event;
			switch(mode) {
				case 1:
				case 2:
					// In modes 1 and 2 the point is mapped from scene to view coordinates and
					// keeps its real pressure.
					event = MotionEvent.obtain(downTime, eventTime, touchStatus, pf.x, pf.y, pressure, 1.0f, metaState, 0.0f, 0.0f, 0, 0);
					this.handleTouchEvent(event);
					// The obtained event comes from a pool, so it is recycled once
					// handleTouchEvent returns.
					event.recycle();
					break;
				case 7: 
					// Mode 7 uses the raw x and y instead of the mapped point, with pressure 1.0
					// and meta state 1.
					event = MotionEvent.obtain(downTime, eventTime, touchStatus, x, y, 1.0f, 1.0f, 1, 0.0f, 0.0f, 0, 0);
					this.handleTouchEvent(event);
					event.recycle();
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				default:
					break;
			}
		}
	}

	void saveContext() {
		this.modeContext.serializeContext(false);
	}

	/**
	 * The width applied is read from penSettingInfo, not from the argument, and only while the
	 * current mode is 2.
	 */
	void updateEraserWidth(int eraserWidth) {
		if (this.modeContext != null && this.modeContext.mSetting != null
				&& this.penSettingInfo != null) {
			if (this.modeContext.getMode() == 2) {
				this.modeContext.mSetting.setStrokeWidth(this.penSettingInfo
						.getEraserWidth());
			}
		}
	}

	/**
	 * Applies penSettingInfo's pen width to the live setting; the arguments are not read.
	 */
	void updatePenWidth(int penType, int penWidth) {
		if (this.modeContext != null && this.modeContext.mSetting != null
				&& this.penSettingInfo != null) {
				this.modeContext.mSetting
				.setStrokeWidth(this.penSettingInfo.getPenWidth());
		}
	}

	/**
	 * Acts only when the requested value differs from the current one, so repeated calls do not
	 * pause or resume the threads twice.
	 */
	void setBlockingMode2(boolean enable) {
		if (this.modeContext != null && this.modeContext.mSetting != null && this.modeContext.mStage != null
				&& this.modeContext.mSetting.isBlockingMode() != enable) {
			this.modeContext.mSetting.setBlockingMode(enable);
			if (this.modeContext.mThreadGroup != null) {
				if (enable) {
					this.modeContext.mThreadGroup.pauseAll(false);
				} else {
					this.modeContext.mThreadGroup.resumeAll(false);
				}
			}
			// Once blocking ends the view is redrawn, so anything drawn while it was paused
			// becomes visible.
			if (!enable) {
				this.modeContext.invalidate();
			}
		}
	}

	/**
	 * Moves the selected sprites using the stage, and only when the setting is not in compatible
	 * mode; in compatible mode the call does nothing.
	 */
	protected void bringSpriteToBack() {
		if (this.modeContext != null) {
			if (this.modeContext == null || !this.modeContext.mSetting.isCompatibleMode()) {
				ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
				this.modeContext.mStage.bringSpritesToBack(selectedSprites,
						true);
			}
		}
	}

	protected void bringSpriteToBottom() {
		if (this.modeContext != null) {
			if (this.modeContext == null || !this.modeContext.mSetting.isCompatibleMode()) {
				ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
				this.modeContext.mStage.bringSpritesToBottom(selectedSprites,
						true);
			}
		}
	}

	protected void bringSpriteToFront() {
		if (this.modeContext != null) {
			if (this.modeContext == null || !this.modeContext.mSetting.isCompatibleMode()) {
				ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
				this.modeContext.mStage.bringSpritesToFront(selectedSprites,
						true);
			}
		}
	}

	protected void bringSpriteToTop() {
		if (this.modeContext != null) {
			if (this.modeContext == null || !this.modeContext.mSetting.isCompatibleMode()) {
				ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
				this.modeContext.mStage.bringSpritesToTop(selectedSprites,
						true);
			}
		}
	}

	/**
	 * The colour written to the setting comes from fillingSettingInfo; the color argument is not
	 * read.
	 */
	void updateFillingColor(int color) {
		if (this.modeContext != null && this.modeContext.mSetting != null
				&& this.fillingSettingInfo != null) {
			this.modeContext.mSetting
					.setFillingColor(this.fillingSettingInfo.getFillingColor());
		}
	}

	/**
	 * Pushes penSettingInfo's colour including alpha into the setting; neither argument is read.
	 */
	void updateStrokeColor(int addColorInfo, int deleteColorInfo) {
		if (this.modeContext != null && this.modeContext.mSetting != null
				&& this.penSettingInfo != null) {
			this.modeContext.mSetting.setStrokeColor(this.penSettingInfo
					.getPenAlphaColor());
		}
	}

	void setHoverPending(boolean pending) {
		this.colorSyncPending = pending;
	}

 	boolean restoreContext() {
		return this.modeContext.deserializeContext(false);
	}

	/**
	 * Ends a stroke in progress by sending a synthetic ACTION_CANCEL at 0,0 through onTouchEvent,
	 * so the normal touch path cleans up.
	 */
	public void cancelDrawing() {
		if (this.isDrawing()) {
			MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
					MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
			onTouchEvent(event);
			event.recycle();
		}
	}

	public void changeModeTo(int mode) {
		// wait until the drawing thread is idle
		while (this.modeContext.mThreadGroup.drawThread.isBusy()) {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException ex) {
				SPenLog.logVerbose("CanvasView changeModeTo(int) InterruptedException");
			}
		}
		// Nothing happens when the mode is unchanged or resources are short; in that case no
		// ModeChangedEvent is posted either.
		if (this.modeContext.mMode != null && this.modeContext.getMode() != mode) {
			if (this.resourceMonitor.isResourceAvailable()) {
				if (this.getDropperMode()) {
					this.setDropperMode(false);
				}
				// Every switch first leaves dropper mode and clears fill colour mode; only case 5
				// sets fillColorMode again.
				this.fillColorMode = false;
				switch (mode) {
				case 2:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}

					// The pen type is kept only when coming from mode 1 and the pen is not type 4,
					// so lastPenType never holds type 4.
					if (this.modeContext.getMode() == 1
							&& this.penSettingInfo != null
							&& this.penSettingInfo.getPenType() != 4) {
						this.lastPenType = this.penSettingInfo.getPenType();
					}
					this.setEraserMode2(true);

					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(2);
						// When changes are not animated and the previous mode was 4, the zoom is
						// fitted to the view again, undoing the forced 1.0 zoom that mode 4
						// applies.
						if (prevMode == 4
								&& !this.animateChanges) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(2);
					}
					if (this.settingView != null) {
						PenSettingList idList = this.settingView
								.getPenSettingList();
						// After entering mode 2 the last entry of the pen setting list is
						// selected; an empty or absent list is skipped.
						if (idList != null && idList.size() > 0) {
							idList.setSelectedIndex(idList.size() - 1);
						}
					}
					break;
				case 3:
					// Outside compatible mode, more objects than getMaxObjectCount blocks mode 3;
					// the method returns before the event post, so listeners hear nothing.
					if (!this.modeContext.mSetting.isCompatibleMode()
							&& this.modeContext.mSetting
									.getMaxObjectCount() < this.modeContext.mStage.objectList
									.size()) {
						return;
					}
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == 1
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					this.previousMode = this.modeContext.getMode();
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(3);
						if (prevMode == 4) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(3);
					}
					break;
				case 4:
					// Blocked text input also returns early with no event posted.
					if (this.modeContext.mSetting.isTextInputBlocked()) {
						return;
					}
					if (!this.imeConfigured) {
						this.createTextBox2();
						this.imeConfigured = true;
					}
					if (this.modeContext.getMode() == 1
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					this.modeContext.changeModeTo(4);
					// Without animation, mode 4 fixes zoom at 1.0 and turns zoom off, setting
					// zoomDisabledForText only if zoom was on, so the other cases restore it only
					// when this code turned it off.
					if (!this.animateChanges) {
						this.setMinZoom(1.0f);
						this.zoomTo(1.0f);
						if (this.zoomEnable) {
							this.zoomDisabledForText = true;
							this.setZoomEnable(false);
						}
					}
					break;
				case 5:
					this.fillColorMode = true;
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == 1
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(5);
						if (prevMode == 4) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(5);
					}
					break;
				case 6:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == 1
							&& this.penSettingInfo != null) {
						this.lastPenType = this.penSettingInfo.getPenType();
					}
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(6);
						if (prevMode == 4) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(6);
					}
					break;
				case 1:
				case 7:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					this.setEraserMode2(false);
					int prevMode = this.modeContext.getMode();
					// Pen type 7 always enters mode 7 and any other pen type enters mode 1,
					// whichever of 1 or 7 was asked for.
					if (this.penSettingInfo.getPenType() == 7) {
						this.modeContext.changeModeTo(7);
					} else {
						this.modeContext.changeModeTo(1);
					}
					if (prevMode == 4 && !this.animateChanges) {
						this.updateZoomForSize(this.getWidth(),
								this.getHeight());
					}
					// The posted event always reports mode 1 for this case, even when mode 7 was
					// entered.
					mode = 1;
					break;
				default:
					break;
				}
				// An unknown mode passes the checks above, changes nothing, and is still posted as
				// a ModeChangedEvent.
				this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new ModeChangedEvent(mode));
			}
		}
	}

	/**
	 * Applies the next pen setting to the views, then picks the mode from the new pen type: 4 goes
	 * to mode 2, 7 to mode 7, anything else to mode 1.
	 */
	protected PenSettingInfo changeNextPenSetting(boolean isLeftSlide,
			boolean isNewSelectionMode, boolean compatibilitySetting) {
		PenSettingInfo nextPenSetting = this.getNextPenSetting(isLeftSlide,
				isNewSelectionMode, compatibilitySetting);
		this.setPenSettingViewInfo(nextPenSetting);
		if (this.penSettingInfo.getPenType() == 4) {
			this.changeModeTo(2);
		} else if (this.penSettingInfo.getPenType() == 7) {
			this.changeModeTo(7);
		} else {
			this.changeModeTo(1);
		}
		return nextPenSetting;
	}

	public boolean changeObject(ObjectInfo objectInfo) {
		boolean changed = false;
		if (objectInfo != null) {
			// An open text box is finished first, so its pending text is committed before the
			// object is updated.
			if (this.isShowTextBox()) {
				this.finishJobListener.onFinishJob(this.modeContext);
			}
			if (objectInfo instanceof ImageInfo) {
				changed = this.updateImageSprite((ImageInfo) objectInfo, false, true);
			} else if (objectInfo instanceof TextInfo) {
				changed = this.updateTextSprite((TextInfo) objectInfo, true);
			} else {
				changed = this.updateSpriteInfo(objectInfo, true);
			}
			// A history event with current undo and redo availability is posted only when the
			// update reports a change.
			if (changed && this.modeContext != null) {
				this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager
						.new HistoryChangeEvent(this.modeContext.mStage.isUndoable(),
						this.modeContext.mStage.isRedoable()));
			}
		}
		return changed;
	}

	/**
	 * With redraw false this defers to changeObject(ObjectInfo); with redraw true only ImageInfo
	 * is handled, so any other type returns false.
	 */
	protected boolean changeObject(ObjectInfo objectInfo, boolean redraw) {
		boolean changed = false;
		if (!redraw) {
			changed = this.changeObject(objectInfo);
		} else if (objectInfo != null) {
			if (this.isShowTextBox()) {
				this.finishJobListener.onFinishJob(this.modeContext);
			}
			if (objectInfo instanceof ImageInfo) {
				changed = this.updateImageSprite((ImageInfo) objectInfo, redraw,
						true);
				// In the redraw path the history event is posted whether or not the image update
				// reported a change.
				if (this.modeContext != null) {
					this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager
							.new HistoryChangeEvent(this.modeContext.mStage.isUndoable(),
							this.modeContext.mStage.isRedoable()));
				}
			}
		}
		return changed;
	}

	protected boolean changeObject(LinkedList<ObjectInfo> objectInfos,
			boolean layout) {
		boolean changed = false;
		if (objectInfos != null && !objectInfos.isEmpty()) {
			// Batch changes are accepted only in mode 3 with multi-select on; otherwise the call
			// is logged and returns false.
			if (this.getMode() == 3
					&& this.getMultiSelectMode()) {
				LinkedList<AbstractSprite> sprites = new LinkedList<AbstractSprite>();
				// collectSprites must succeed for the whole list before anything is changed.
				if (this.modeContext.mStage.collectSprites(objectInfos, sprites)) {
					// With layout false each object goes through changeObject, which posts its own
					// history event; with layout true the sprites are created from the list
					// instead.
					if (!layout) {
						for (ObjectInfo objectInfo : objectInfos) {
							this.changeObject(objectInfo);
						}
					} else {
						this.createSprites(objectInfos);
					}
					// Front and back sprites are placed again after the batch so their order
					// holds.
					this.modeContext.mStage.relocateFrontAndBackSprites();
					changed = true;
				}
			} else {
				SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
			}
		}
		return changed;
	}

	public void clear() {
		if (this.modeContext != null) {
			// The draw thread is off during the clear so it never draws a half-cleared scene.
			this.modeContext.mThreadGroup.drawThread.setEnabled(false);
			this.modeContext.clear();
			this.modeContext.mThreadGroup.drawThread.setEnabled(true);
		}
	}

	@Deprecated
	public void clearAll() {
		this.clearAll(true);
	}

	public void clearAll(boolean historical) {
		if (this.modeContext == null) {
			return;
		}
		// Waits for the draw thread to go idle, then turns it off, the same order changeModeTo
		// relies on.
		while (this.modeContext.mThreadGroup.drawThread.isBusy()) {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException ex) {
				SPenLog.logVerbose("CanvasView clearAll(boolean) InterruptedException");
			}
		}
		this.modeContext.mThreadGroup.drawThread.setEnabled(false);
		// The text edit target is dropped first, and an open text box is emptied and hidden with
		// its settings restored, so no text is committed into the cleared canvas.
		this.modeContext.getTextMode().editTarget = null;
		if (this.isShowTextBox()) {
			this.textBoxView.setText("");
			this.showTextBox(false);
			this
					.restoreTextSettingInfo();
		}
		// Each selected sprite is deselected and an OnObjectSelected(false) event is posted, so
		// listeners drop their selection before the clear.
		for (AbstractSprite sprite : this.modeContext.mStage.getSprites()) {
			if (sprite.isSelected()) {
				sprite.deselect();
				this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager
						.new OnObjectSelected(sprite.getObjectInfo(false), false));
			}
		}
		// The clear-all event is posted with the requested historical flag, before that flag can
		// be forced off for low resources below.
		this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager
				.new OnObjectClearAll(!historical));
		if (!this.resourceMonitor.isResourceAvailable()) {
			historical = false;
		}
		// The clear is recorded for undo only when asked for, resources allow it and the setting
		// supports history; otherwise a plain clear runs with no record.
		if (historical
				&& this.modeContext.mSetting.mHistoricalOperationSupport) {
			this.modeContext.mStage.recordClearAll();
			this.modeContext.clearAll();
		} else {
			this.modeContext.clear();
		}
		this.modeContext.mThreadGroup.drawThread.setEnabled(true);
	}

	/**
	 * Stops scroll drawing and deletes the serialized context file, then turns the draw thread off
	 * and waits for it to go idle before dispose releases the context.
	 */
	protected void closeCanvasView() {
		if (this.modeContext != null) {
			this.setScrollDrawing(false);
			this.modeContext.deleteSerializedFile();
			if (this.modeContext.mThreadGroup != null) {
				this.modeContext.mThreadGroup.drawThread.setEnabled(false);
				while (this.modeContext.mThreadGroup.drawThread.isBusy()) {
					try {
						Thread.sleep(1L);
					} catch (InterruptedException ex) {
						SPenLog.logVerbose("CanvasView closeCanvasView() InterruptedException");
					}
				}
			}
			this.modeContext.dispose();
		}
	}

	protected Bitmap createCanvasHoverPointerForStroke(PenSettingInfo penSettingInfo,
			int originalWidth, int canvasBitmap) {
		// Returns null unless a setting is given and both sizes are positive; pen type 4 gets the
		// eraser cursor, any other type the pen preview.
		if (penSettingInfo != null && originalWidth > 0 && canvasBitmap > 0) {
			if (penSettingInfo.getPenType() != 4) {
				return this.createPenPreview(penSettingInfo, originalWidth, canvasBitmap);
			}
			return this.createEraserCursor(penSettingInfo, originalWidth , canvasBitmap);
		}
		return null;
	}

	protected void createCanvasView(int w, int h) {
		// One-time setup: the canvas bounds are computed only when not already set, from the
		// padding and the view's left and top; for example left 0, width 800 and padding 10 give
		// left 10 and right 790.
		if (!this.initialized) {
			if (this.canvasBounds == null) {
				this.canvasBounds = new Rect(this.getPaddingLeft(),
						this.getPaddingTop(),
						this.getLeft() + w - this.getPaddingRight(),
						this.getTop() + h - this.getPaddingBottom());
			}
			this.initialized = true;
			this.resetCanvasState();

			// A background theme asked for before setup is drawn now that the context can be laid
			// out.
			if (this.backgroundPending) {
				this.backgroundPending = false;
				if (this.modeContext != null) {
					this.modeContext.drawBackgroundTheme();
				}
			}
		}
		// When the orientation flag has changed since the last layout while in mode 4 after setup,
		// the input method is hidden before the new layout.
		if (this.mIsEventBusAttached && this.lastLandscape != this.isPortraitRotation()
				&& this.modeContext != null
				&& this.modeContext.getMode() == 4) {
			this.hideImm();
		}
		if (this.zoomController != null) {
			this.zoomController.onLayout(true, 0 - this.getPaddingLeft(),
					0 - this.getPaddingTop(), w - this.getPaddingRight(), h
							- this.getPaddingBottom());
		}
		if (this.modeContext != null) {
			// The context gets its own copy of the bounds, so changes it makes do not reach
			// canvasBounds.
			Rect ctxRect = new Rect(this.canvasBounds);
			this.modeContext.onLayout(ctxRect);
		}
		// The first pass applies a size stored earlier if there is one, else the measured size,
		// sets the starting zoom, then attaches the event bus and calls both finish listeners.
		if (!this.mIsEventBusAttached) {
			if (this.hasPendingSize) {
				this.hasPendingSize = false;
				this.setCanvasSize(this.pendingWidth, this.pendingHeight);
			} else {
				this.setCanvasSize(w - 0, h - 0);
			}
			// The measured rectangle goes to canvasRect or fallbackRect depending on
			// isPortraitRotation; the result is also kept in dirty.
			this.dirty = this.isPortraitRotation();
			if (this.dirty) {
				this.canvasRect = new Rect(0, 0, w - 0, h - 0);
			} else {
				this.fallbackRect = new Rect(0, 0, w - 0, h - 0);
			}
			// While the dropper is shown, minZoomValue is used as both the zoom floor and the
			// starting zoom; otherwise both are 1.0.
			if (this.dropperShown) {
				this.setMinZoom(this.minZoomValue);
				this.zoomTo(this.minZoomValue);
			} else {
				this.setMinZoom(1.0f);
				this.zoomTo(1.0f);
			}
			this.lastLandscape = this.isPortraitRotation();

			this.attachEventBus();
			if (this.initializeFinishListener != null) {
				this.initializeFinishListener.onFinish();
			}
			// The hover delegate is installed only after setup, so the forwarding listener returns
			// false until then.
			if (this.hoverHolder != null && this.hoverListener != null) {
				this.hoverHolder.setHoverListener(this.hoverListener);
			}

			if (this.onInitializeFinishListener != null) {
				this.onInitializeFinishListener.onFinish();
			}

		} else if (this.modeContext != null) {
			// On later layouts an orientation change fits the zoom to the new size, except in mode
			// 4 without animation, where only the flag is updated so the fixed 1.0 zoom stays.
			if (this.lastLandscape != this.isPortraitRotation()) {
				if (this.modeContext.getMode() == 4) {
					if (this.animateChanges) {
						this.updateZoomForSize(w - 0, h - 0);
					} else {
						this.lastLandscape = this.isPortraitRotation();
					}
				} else {
					this.updateZoomForSize(w - 0, h - 0);
				}
			}
			this.modeContext.invalidate();
		}
		// The setting view is told the orientation on every layout, not only when it changes.
		if( this.settingView != null ) {
			this.settingView.updateOrientation(this.isPortraitRotation(), true);
		}
	}

	@Override
	public void createTextBox(Point point) {
		if (this.modeContext != null && !this.modeContext.mSetting.isTextInputBlocked()) {
			// Points outside the canvas are ignored, and so is blocked text input.
			if (!this.isOutsideCanvas(point.x, point.y)) {
				if (!this.imeConfigured) {
					this.createTextBox2();
					this.imeConfigured = true;
				}
				if (this.modeContext.mSetting.isTextEditable()) {
					this.textBoxView
							.setBackgroundDrawable(this.editableTextBoxBackground);
				} else {
					this.textBoxView
							.setBackgroundDrawable(this.backgroundDrawable);
				}
				// The 40 px padding matters below: it is added before mapping to scene coordinates
				// and taken off again after.
				this.textBoxView.setPadding(40, 40, 40, 40);
				this.textBoxView.setFocusableInTouchMode(true);
				this.modeContext.mSetting
						.setMaxTextSize(this.getMaxTextSize());

				RectF rectF1 = new RectF(this.canvasBounds2);

				RectF rectF2 = new RectF(this.modeContext.mStage
						.mapFromScene(rectF1));

				if ((RelativeLayout) this.getParent() != null) {
					this.mForceResize = true;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.textBoxView
							.getLayoutParams();
					// Subtracting getLeft() and then adding it back leaves the margin at point.x
					// minus 30; for example point.x 500 and getLeft() 100 give 370, then 470.
					layoutParams.leftMargin = point.x - 30 - this.getLeft();
					layoutParams.topMargin = point.y - 30 - this.getTop();
					layoutParams.width = this.textBoxWidth;
					layoutParams.height = this.textBoxHeight;
					layoutParams.leftMargin += this.getLeft();
					layoutParams.topMargin += this.getTop();
					PointF sceneMappedRectF1 = new PointF(
							layoutParams.leftMargin + this.textBoxView.getPaddingLeft(),
							layoutParams.topMargin + this.textBoxView.getPaddingTop());
					// The box's text origin is mapped into scene coordinates so it can be compared
					// with canvasBounds2.
					sceneMappedRectF1 = this.modeContext.mStage
							.mapToScene(sceneMappedRectF1);
					sceneMappedRectF1.x = Math.round(sceneMappedRectF1.x
							- this.textBoxView.getPaddingLeft());
					sceneMappedRectF1.y = Math.round(sceneMappedRectF1.y
							- this.textBoxView.getPaddingTop());
					// A box past the right scene edge is moved so its scaled width ends at the
					// mapped right edge; for example with scale 2 and width 300 the margin becomes
					// rectF2.right minus 600.
					if (sceneMappedRectF1.x + layoutParams.width > rectF1.right) {
						layoutParams.leftMargin = (int) (rectF2.right - layoutParams.width
								* this.getScale());
					}
					if (sceneMappedRectF1.x < rectF1.left) {
						layoutParams.leftMargin = (int) rectF2.left;
					}
					// The bottom and top clamps also move the scene y, so availableHeight below is
					// measured from the clamped position.
					if (sceneMappedRectF1.y + layoutParams.height > rectF1.bottom) {
						layoutParams.topMargin = (int) (rectF2.bottom - layoutParams.height
								* this.getScale());
						sceneMappedRectF1.y = rectF1.bottom
								- layoutParams.height;
					}
					if (sceneMappedRectF1.y < rectF1.top) {
						layoutParams.topMargin = (int) rectF2.top;
						sceneMappedRectF1.y = rectF1.top;
					}
					// When the box would reach past the view's right or bottom, the opposite
					// margin is set to its far edge; otherwise it is 0.
					if (layoutParams.leftMargin + layoutParams.width > this.getRight()) {
						layoutParams.rightMargin = layoutParams.leftMargin
								+ layoutParams.width;
					} else {
						layoutParams.rightMargin = 0;
					}
					if (layoutParams.topMargin + layoutParams.height > this
							.getBottom()) {
						layoutParams.bottomMargin = layoutParams.topMargin
								+ layoutParams.height;
					} else {
						layoutParams.bottomMargin = 0;
					}
					// With animation the box is scaled to the canvas zoom about a pivot of 39,39
					// and its rotation reset, so it lines up with the zoomed scene.
					if (this.animateChanges) {
						this.textBoxView.setPivotX(39.0f);
						this.textBoxView.setPivotY(39.0f);
						this.textBoxView.setScaleX(this.getScale());
						this.textBoxView.setScaleY(this.getScale());
						this.textBoxView.setRotation(0.0f);
					}
					try {
						// The handle-drag flag is raised before the text and layout are set and is
						// not lowered again in this method.
						this.mIsHandleDragging = true;
						this.textBoxView.setText("");
						this.textBoxView.setLayoutParams(layoutParams);
						// availableHeight is the screen height minus the box's scene y, the room
						// left below the box for text.
						this.availableHeight = (float) this.modeContext.mSetting
								.getScreenHeight() - sceneMappedRectF1.y;
					} catch (Exception e) {
						e.printStackTrace();
					}

					FontSpan fontSpan = new FontSpan(this.context,
							this.modeContext.mSetting.getTextFont());
					// A font missing from the cache is loaded from its path; if that fails the box
					// falls back to plain sans serif and the setting resets to the default font.
					if (!FontSpan.typefaceCache
							.containsKey(this.textSettingInfo.getTextFont())) {
						
						try {
							Typeface tf = Typeface
									.createFromFile(FontSpan.fontPaths
											.get(this.textSettingInfo.getTextFont()));
							this.textBoxView.setTypeface(tf);
							
						} catch (Exception e) {
							this.textBoxView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL ) );
							this.textSettingInfo.setTextFont(Setting.DEFAULT_FONT);
						}

						SPenLog.logDebug("VENDOR/DRAW", String.format("createTextBox(Point) => %s : not cached", "/system/fonts/"+this.textSettingInfo.getTextFont() ), new Object[0]);
					} else {
						Typeface typeface = FontSpan.typefaceCache
								.get(this.textSettingInfo.getTextFont());
						this.textBoxView.setTypeface(typeface);
						if (this.textSettingInfo.getTextFont() == null) {
							this.textSettingInfo
									.setTextFont(Setting.DEFAULT_FONT);
						}
					}
					// The box text size is four times the setting size divided by density; for
					// example size 10 at density 2 gives 20.
					this.textBoxView.setTextSize(this.textSettingInfo
							.getTextSize() * 4 / this.density);
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
							this.textBoxView.getText().toString());
					// Inclusive-inclusive spans cover the text now in the box and also stretch
					// over text typed at either end, so new input keeps the same style.
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(
											this.textSettingInfo.getTextColor()),
									0, spannableStringBuilder.length(),
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// The span size is four times the setting size in pixels, with no division by
					// density, so size 10 gives 40.
					spannableStringBuilder
							.setSpan(
									new AbsoluteSizeSpan(
											this.textSettingInfo
													.getTextSize() * 4), 0,
									spannableStringBuilder.length(),
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spannableStringBuilder.setSpan(fontSpan, 0,
							spannableStringBuilder.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					int len = spannableStringBuilder.length();
					int textType = this.textSettingInfo.getTextType();
					// textType is a bit mask: 1 adds bold, 2 italic, 4 underline; for example 5
					// gives bold and underline.
					if ((textType & 1) == 1) {
						spannableStringBuilder.setSpan(new StyleSpan(
								Typeface.BOLD), 0, len,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if ((textType & 2) == 2) {
						spannableStringBuilder.setSpan(new StyleSpan(
								Typeface.ITALIC), 0, len,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if ((textType & 4) == 4) {
						spannableStringBuilder.setSpan(new UnderlineSpan(), 0,
								len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					this.textBoxView.setText(spannableStringBuilder);
					this.textBoxView
							.setVisibility(View.VISIBLE);
					this.textBoxView.setSelection(0);
					this.setTextAlignment(this.textSettingInfo
							.getTextAlignment());
					// The box is shown and laid out with the caret at the start before it takes
					// focus; mForceResize stays true only for the span of this layout work.
					this.layoutPopup(true);
					this.textBoxView.requestFocus();
					this.textBoxView.invalidate();
					this.mForceResize = false;
				}
			}
		}
	}

}
