/*
 * A drawing canvas view that turns long presses into sprite selection or long-press events,
 * samples colors for a dropper preview, drives zoom with fade state, and forwards undo and ungroup
 * requests to a shared ModeContext. Nearly every path reads modeContext, which holds the current
 * mode id, the stage of sprites, the settings and the event bus. The dragging flag links the
 * long-press handler to later presses: once a long press has been acted on, further long-press
 * messages are ignored. Zoom calls go through zoomController only while zoomEnable is true, and
 * they update the fade alphas and scroll timestamps as they go.
 */
package com.samsung.sdraw;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements both canvas listener interfaces itself, and hands most of its work to modeContext and
 * zoomController.
 */
public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
	public enum ObjectType {
		/** None */
		None,
		/** Stroke */
		Stroke,
		/** Image */
		Image,
		/** Text */
		Text
	};

	/**
	 * Defines the callback called when an object (by selected, inserted or
	 * deleted etc.) is changed.
	 */
	public interface OnObjectListener {
		/** Called when a single object is changed(modified). */
		public void onObjectChanged(ObjectInfo objInfo, boolean insertByHistory, boolean insertByUser);

		/** Called when all objects are deleted. */
		public void onObjectClearAll(boolean deletedByHistory);

		/** Called when an object is deleted. */
		public void onObjectDeleted(ObjectInfo objInfo, boolean deleteByUndo, boolean multiDelete, boolean shapeDeletedByUndo);

		/** Called when an object is deleted. */
		public void onObjectDeleted(ObjectInfo objectInfo, boolean multiDelete, boolean redoByUser, boolean shapeDeletedByUndo, boolean groupdedByUndo);

		/** Called when an object is inserted. */
		public void onObjectInserted(ObjectInfo objInfo, boolean multiInsert, boolean insertByRedo);

		/** Called when an object is inserted. */
		public void onObjectInserted(ObjectInfo objInfo, boolean multiInsert, boolean insertByRedo, boolean groupedByUndo);

		/** Called when an object is selected. */
		public void onObjectSelected(ObjectInfo objInfo, boolean selectedFlag);

		/** Called when stroke object is inserting. */
		public boolean onStrokeInserting(StrokeInfo strokeInfo);
	}

	/**
	 * Receives the color sampled by the dropper, as an int.
	 */
	public interface OnDropperColorChangeListener {
		public void onDropperColorChanged(int dropperColor);
	}

	/**
	 * Reports when dropper mode is turned on or off.
	 */
	public interface OnDropperModeEnabledListener {
		public void onDropperModeEnabled(boolean enabled);
	}

	/**
	 * Defines the callback called when the enable status of the undo/redo is changed.
	 */
	public interface OnHistoryChangeListener {
		/** Called when the enable status of the undo/redo is changed. */
		public void onHistoryChanged(boolean canUndo, boolean canRedo);
	}

	/**
	 * Defines the callback called when the object selection status is changed.
	 */
	public interface OnSelectChangeListener {
		/**
		 * Called when the object selection status is changed.
		 * 
		 */
		public void onSelectChanged();
	}

	/**
	 * Defines the callback called when the mode is changed.
	 */
	public interface OnModeChangedListener {
		/**
		 * Called when the mode is changed.
		 * 
		 * @param mode : An integer value that represents the currently selected mode.
		 */
		public void onModeChanged(int mode);
	}

	/**
	 * Defines the callback called when the matrix of canvas view is changed.
	 * If this listener is registered to CanvasView, onMatrixChanged method will be called.
	 *  
	 */
	public interface OnCanvasMatrixChangeListener {

        /**
         * Called when the matrix of canvas view is changed.
         *
         * @param matrix
         */
		public void onMatrixChanged(Matrix matrix);

        /**
         * Called when the matrix of canvas view is changed by scrollbar.
         *
         * @param matrix
         */
        public void onMatrixChangedByScrollbar(Matrix matrix);

        /**
         * Called when the changing of the matrix is ended.
         */
        public void onMatrixChangeEnd();

	}

    /**
     * Defines the callback called when settings view is showed or hiden.
     * If this listener is registered to CanvasView, each methods will be called
     * on each events.
     */
	public interface OnSettingViewShowListener {
		/**
		 * Defines the callback called when pen setting view is to be showed or hiden.
		 *
		 *@param showFlag: True, when pen setting view is showed, otherwise false.
		 */
		public void onPenSettingViewShow(boolean showFlag);

		/**
		 * Defines the callback called when eraser setting view is to be showed or hiden.
		 *
		 *@param showFlag: True, when eraser setting view is showed, otherwise false.
		 */
		public void onEraserSettingViewShow(boolean showFlag);

		/**
		 * Defines the callback called when text setting view is to be showed or hiden.
		 *
		 *@param showFlag: True, when text setting view is showed, otherwise false.
		 */
		public void onTextSettingViewShow(boolean showFlag);

		/**
		 * Defines the callback called when filling setting view is to be showed or hiden.
		 *
		 *@param showFlag: True, when filling setting view is showed, otherwise false.
		 */
		public void onFillingSettingViewShow(boolean showFlag);
	}

	/**
	 * Defines a callback which is called when CanvasView has finished initializing.
	 */
	public interface OnInitializeFinishListener {
		/** Called when CanvasView has finished initializing */
		public void onFinish();
	}

	/**
	 * Defines a callback which is called on hover scrolling.
	 */
	public interface OnHoverScrollListener {
		/** Called when the hover scroll state changes */
		public void onHoverScrollChange(int state);

		/** Called when hover scrolling ends */
		public void onHoverScrollEnd();
	}

	/**
	 * Defines a callback which is called when CanvasView is long pressed.
	 */
	public interface OnLongPressListener {
		/** Called when CanvasView is long pressed */
		public void onLongPress(float x, float y);

		/** Called when CanvasView is long pressed */
		public void onLongPress();
	}
	
	/**
	 * Defines a callback which is called when CanvasView landscape mode is changed.
	 */
	public interface OnOrientationChangedListener {
		/** 
		* Called when CanvasView landscape flag is changed.
		* @param isLandscape If this value is true, canvas is in landscape mode.
		*/
		public void onOrientationChanged(boolean isLandscape);
	}

    public interface OnVideoObjectListener {
        /**
         * Defines a callback which is called when the content of VideoObject is to be played.
         */
        public void onVideoObjectPlay(ObjectInfo objectInfo);
    }

	/**
	 * Compared with the rect passed to updateDropperView; if they differ, the sample point is
	 * shifted into view coordinates.
	 */
	private Rect canvasBounds;
	/**
	 * When null, every zoomTo overload does nothing.
	 */
	private ZoomController zoomController;
	/**
	 * Checked before ungrouping and at the start of the long-press handler; while resources are
	 * unavailable, both return without acting.
	 */
	private SystemResourceMonitor resourceMonitor;
	InitializeFinishListener initializeFinishListener;
	float storedValue;

	/**
	 * One value per edge and per corner, with NONE for no handle.
	 */
	private enum ResizeHandle {
		NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
	 * Starts at 1; the long-press handler stores the current mode here before switching to mode 3.
	 */
	int previousMode = 1;
	/**
	 * Null-checked in undo and in the long-press handler, but dereferenced directly by most other
	 * methods.
	 */
	ModeContext modeContext;

	/**
	 * Set to true when a long press is acted on; while true, the handler ignores later long-press
	 * messages.
	 */
	boolean dragging = false;
	private boolean pendingLayout = false;
	boolean initialized = false;
	
	/**
	 * When false, selecting a text sprite by long press resets zoom to 1 and turns zoom off.
	 */
	private boolean animateChanges = true;
	
	//For fixed zoom action
	private boolean instantZoom = false;
	/**
	 * Set by the animated zoom path, which also clears instantZoom; the instant path sets
	 * instantZoom and leaves this flag unchanged.
	 */
	private boolean animatedZoom = false;
	/**
	 * The instant zoom path sets this to 255.
	 */
	private int mHoverState = 0;
	/**
	 * Records that a long press on text turned zoom off while it was on, so it is known that zoom
	 * was enabled before.
	 */
	private boolean zoomDisabledForText = false;
	/**
	 * While false, all four zoomTo overloads are no-ops.
	 */
	private boolean zoomEnable = true;
    /**
     * Controls whether a long press posts a LongPressEvent and sets dragging; removing the stroke
     * is controlled separately by removeLongPressStroke.
     */
    private boolean longPressEnabled = true;

	OnDropperColorChangeListener dropperColorChangeListener = null;
	boolean dropperEnabled = false;
	/**
	 * Invalidated on every updateDropperView call when it is not null, whatever the event action.
	 */
	private View dropperView;

	
	/**
	 * Both alphas run from 0 to 255. An animated zoom sets them to 0, and the plain zoomTo
	 * overloads put them back to 255 only when they are exactly 0.
	 */
	private int mAlphaValue = 255;
	private int horizontalFadeAlpha = 255;
	/**
	 * An animated zoom stamps this and lastVerticalScrollTime with the current time.
	 */
	private long lastHorizontalScrollTime = 0;
	private long lastVerticalScrollTime = 0;
	
	/**
	 * When true, a long press that hits no sprite also removes the stroke currently being drawn.
	 */
	private boolean removeLongPressStroke = true;
	private boolean restoreEnable = true;

	private static int[] alignmentGravityMap;

    /**
     * Maps each point through createFitMatrix(originalRect, rectf, angle) and scales the width by
     * the ratio of the two rects' widths. For example, an originalRect 100 wide, a rectf 200 wide
     * and a width of 4 give a new width of 8. Only the horizontal ratio affects the width.
     */
    protected StrokeInfo transfromStrokeInfo(StrokeInfo strokeInfo){
		Matrix mat = createFitMatrix(strokeInfo.originalRect, strokeInfo.rectf, strokeInfo.angle);
		float[] values = new float[9]; 
		mat.getValues(values);

		float widthRatio = strokeInfo.rectf.width() / strokeInfo.originalRect.width();
		PointF[] points = new PointF[strokeInfo.points.length];
		// A single two-float buffer reused for every point; mapPoints overwrites it in place, so
		// each result is copied out before the next point is loaded.
		float[] morphPoints = new float[2]; 
		for (int i = 0; i < points.length; i++){
			morphPoints[0] = strokeInfo.points[i].x;
			morphPoints[1] = strokeInfo.points[i].y;
			mat.mapPoints(morphPoints);
			points[i] = new PointF();
			points[i].x = morphPoints[0];
			points[i].y = morphPoints[1];
		}
		// Copies type, color, alpha, pressure, meta_state and event_time unchanged; only the width
		// and the points are new.
		StrokeInfo info = new StrokeInfo(strokeInfo.type, strokeInfo.color, strokeInfo.alpha, strokeInfo.width*widthRatio, strokeInfo.pressure, points, strokeInfo.meta_state, strokeInfo.event_time);
		// The rotation is already applied to the mapped points, so the result carries no angle.
		info.angle = 0;  
		return info;
    }

	/**
	 * Outside mode 3 this only hides the input method. In mode 3 it clears an existing selection;
	 * if nothing is selected, it returns to the previous mode instead.
	 */
	protected void unSelectAll() {
		if (this.modeContext.getMode() != 3) {
			this.hideImm();
		} else {
			SelectMode selectOperation = this.modeContext.getSelectMode();
			if (selectOperation.hasSelection()) {
				selectOperation.clearSelection(this.modeContext);
				// Runs after every clear, in the same way ungroupObject calls it after ungrouping.
				this.modeContext.mStage.relocateFrontAndBackSprites();
			} else {
				// A negative id means there is no mode to go back to, and the mode is left as it
				// is.
				int newMode = this.modeContext.toModeId(this.modeContext.getPreviousMode());
				if (newMode >= 0) {
					this.changeModeTo(newMode);
				}
			}
		}
	}


	/**
	 * Returns false when modeContext is null, when the settings turn off historical operations, or
	 * when nothing can be undone. A true result means the undo was requested, not that it has
	 * finished.
	 */
	public boolean undo() {
		boolean ret = false;
		if (this.modeContext != null) {
			if ((this.modeContext.mSetting != null) && !this.modeContext.mSetting.mHistoricalOperationSupport) {
				return ret;
			}

			if (this.modeContext.isUndoable()) {
				// While the thread group is running in non-blocking mode, the undo is queued on
				// the history thread and may finish after this returns. If mSetting is null or the
				// mode is blocking, the undo runs here synchronously.
				if (this.modeContext.mThreadGroup.isRunning() && this.modeContext.mSetting != null && this.modeContext.mSetting.isBlockingMode() == false) {
					this.modeContext.mThreadGroup.historyThread.requestUndo();
				} else {
					this.modeContext.undo();
				}
				// Reapplies the text setting info after the undo whenever a text box is showing.
				if (this.isShowTextBox()) {
					this.restoreTextSettingInfo();
				}
				ret = true;
			}

		}
		return ret;
	}

	/**
	 * Ungroups every selected sprite. Does nothing in compatible mode or while resources are
	 * unavailable; note that mSetting is dereferenced without a null check.
	 */
	protected void ungroupGroupedSprite() {
		List<AbstractSprite> selSpriteList = null;
		
		if (this.modeContext != null && (this.modeContext != null && !this.modeContext.mSetting.isCompatibleMode())) {
			if (this.resourceMonitor.isResourceAvailable() == false) {
				return;
			}
			
			selSpriteList = this.modeContext.mStage.getSelectedSprites();
			this.modeContext.mStage.ungroupSprites(selSpriteList, true);
		}
	}
	

	/**
	 * Returns null when the object is not a GroupInfo, when not in mode 3 with multi-select on, or
	 * when no sprite has that id. Otherwise it returns ObjectInfos for the sprites the ungroup
	 * produced; createMetaInfo is passed straight to the stage.
	 */
	protected LinkedList<ObjectInfo> ungroupObject(ObjectInfo objectInfo, boolean createMetaInfo) {
		LinkedList<ObjectInfo> resOjectInfoList = null;
		List<AbstractSprite> addedSpriteList = null;
		
		
		if (objectInfo instanceof GroupInfo) {	
			if ((this.getMode() == 3 && this.getMultiSelectMode())) {	
				// The id of a GroupInfo is expected to resolve to a GroupSprite; any other sprite
				// type makes this cast throw.
				GroupSprite groupSprite = (GroupSprite)this.modeContext.mStage.findSpriteById(objectInfo.getID());
				if (groupSprite == null){
					return resOjectInfoList;
				}
				addedSpriteList = this.modeContext.mStage.ungroup(groupSprite, true, createMetaInfo);
				this.modeContext.mStage.relocateFrontAndBackSprites();
				resOjectInfoList = this.toObjectInfos(addedSpriteList); 
			} else {
				// Outside multi-select this only logs, and the method returns null.
				SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
			}
		}
		
		return resOjectInfoList;
	}

	/**
	 * Samples only on ACTION_DOWN inside the view's own 0..width by 0..height box. Every other
	 * event only refreshes dropperView.
	 */
	protected void updateDropperView(MotionEvent mEv, ModeContext currentModeContext, Rect currentCanvasRect) {
		int color;
		if( dropperView != null ){
			dropperView.invalidate();
		}
		
		if(mEv.getAction() == MotionEvent.ACTION_DOWN && new RectF(0, 0, getWidth(), getHeight()).contains(mEv.getX(), mEv.getY())) {
			float x = mEv.getX();
			float y = mEv.getY();
			
			// If the given canvas rect differs from the view bounds, shift the sample position into view coordinates
			if (!currentCanvasRect.equals(this.canvasBounds)) { 
				// Example: rect left 50 and view left 10 give a delta of 40, so x 100 becomes 60
				// and a rect right of 300 becomes 260 with its origin moved to 0.
				int locationDeltaX = currentCanvasRect.left - this.getLeft();
				int locationDeltaY = currentCanvasRect.top - this.getTop();
                x = x - locationDeltaX;
                y = y - locationDeltaY;
                
                currentCanvasRect = new Rect(0, 0,currentCanvasRect.right - locationDeltaX, currentCanvasRect.bottom - locationDeltaY);
			}
			
			// When the given context differs from this view's own, the color is sampled from this
			// view's context first. The later sample from currentModeContext is applied last, so
			// its color is the one the preview keeps.
			if (!this.modeContext.equals(currentModeContext)) { 
				// sampling color and update preview
				color = this.sampleColor(x, y, this.modeContext, currentCanvasRect);
				this.applyPreviewColor(color);
			}
			
			// sampling color and update preview
			color = this.sampleColor(x, y, currentModeContext, currentCanvasRect);
			this.applyPreviewColor(color);
		}
	}//end of updateDropperView


	/**
	 * Zooms with the controller's zoomTo. Any fade alpha left at 0 by an animated zoom is made
	 * fully opaque again.
	 */
	public void zoomTo(float scale) {
		if (this.zoomEnable && this.zoomController != null) {
			this.zoomController.zoomTo(scale);
			if (this.mAlphaValue == 0) {
				this.mAlphaValue = 255;
			}
			if (this.horizontalFadeAlpha == 0) {
				this.horizontalFadeAlpha = 255;
			}
		}
	}


	/**
	 * Same as zoomTo(scale), but scales around the point (x, y) by calling scaleAt.
	 */
	public void zoomTo(float scale, float x, float y) {
		if (this.zoomEnable && this.zoomController != null) {
			this.zoomController.scaleAt(scale, x, y);
			if (this.mAlphaValue == 0) {
				this.mAlphaValue = 255;
			}
			if (this.horizontalFadeAlpha == 0) {
				this.horizontalFadeAlpha = 255;
			}
		}
	}

	

	/**
	 * With animated false, the hover state and both alphas are set to 255 and instantZoom is set.
	 * With animated true, the scroll timestamps are stamped, the alphas are set to 0 and
	 * animatedZoom is set. This state is written before scaleAt runs.
	 */
	protected void zoomTo(float scale, float x, float y, boolean animated) {
		if (this.zoomEnable && this.zoomController != null) {
			if (!animated) {
				this.mHoverState = 255;
				this.mAlphaValue = 255;
				this.horizontalFadeAlpha = 255;
				this.instantZoom = true;
			} else {
				this.lastHorizontalScrollTime = System.currentTimeMillis();
				this.lastVerticalScrollTime = System.currentTimeMillis();
				this.mAlphaValue = 0;
				this.horizontalFadeAlpha = 0;
				this.animatedZoom = true;
				this.instantZoom = false;
			}

			this.zoomController.scaleAt(scale, x, y);
		}
	}


	/**
	 * Same state changes as the pivoted overload, but zooms with the controller's zoomTo and no
	 * pivot point.
	 */
	protected void zoomTo(float scale, boolean animated) {
		if (this.zoomEnable && this.zoomController != null) {
			if (!animated) {
				this.mHoverState = 255;
				this.mAlphaValue = 255;
				this.horizontalFadeAlpha = 255;
				this.instantZoom = true;
			} else {
				this.lastHorizontalScrollTime = System.currentTimeMillis();
				this.lastVerticalScrollTime = System.currentTimeMillis();
				this.mAlphaValue = 0;
				this.horizontalFadeAlpha = 0;
				this.animatedZoom = true;
				this.instantZoom = false;
			}

			this.zoomController.zoomTo(scale);
		}


	}

	/**
	 * Handles only message 2, which carries pos_x and pos_y in its data bundle; any other message
	 * id throws. When resources are unavailable, the message is passed to the superclass and
	 * nothing else happens.
	 */
	private class LongPressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (resourceMonitor.isResourceAvailable() == false) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {

                case 2:
    				if (modeContext != null && !dragging && resourceMonitor.isResourceAvailable()) {
    					Bundle bnd = msg.getData();
    
    					// A synthetic ACTION_DOWN at the stored position, with both times set to
    					// 0; it is recycled after use.
    					MotionEvent ev = MotionEvent.obtain(0,0, MotionEvent.ACTION_DOWN, bnd.getFloat("pos_x"), bnd.getFloat("pos_y"), 0);
    					// Only modes 1, 2 and 7 hit-test for a sprite; in any other mode the press
    					// is reported as a LongPressEvent.
    					if (modeContext.getMode() == 1
    							|| modeContext.getMode() == 2
    							|| modeContext.getMode() == 7) {
    						previousMode = modeContext.getMode();
    						AbstractSprite sprite = null;
    						// Hit-testing runs only in compatible mode or while the stage holds
    						// fewer sprites than the maximum object count. Otherwise sprite stays
    						// null and the no-hit branch runs.
    						if (modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getMaxObjectCount() > modeContext.mStage.sprites.size()) {
    							// The hit area radius is 10 for Tablet input and 12 otherwise. The
    							// area is built in view coordinates and then mapped to scene
    							// coordinates.
    							int fingerSize = modeContext.mSetting.getStrokeInput() == StrokeSprite.InputMethod.Tablet ? 10
    									: 12;
    							
    							RectF strokeArea = modeContext.mStage.createHitTestArea(ev.getX(), ev.getY(), fingerSize);
    							strokeArea = modeContext.mStage.mapToScene(strokeArea);
    							sprite = modeContext.mStage.getHittedSprite(strokeArea);
    						} 
    						if (sprite != null) {
    							// Long-click selection disabled for this kind of sprite: ignore the press
    							if (((sprite instanceof TextSprite) && !modeContext.mSetting.getTextLongClickSelectOption())
    									|| ((sprite instanceof RemovableSprite) && !modeContext.mSetting.getStrokeLongClickSelectOption())) {
    								break;
    							}
    								
    							modeContext.getSelectMode().select(modeContext, sprite);
    							modeContext.removeCurrentStrokeSpriteForce();
    							if (sprite instanceof TextSprite) {
    								// zoomTo(1) must run before setZoomEnable(false), because
    								// zoomTo does nothing once zoom is disabled.
    								// zoomDisabledForText is set only when zoom was on.
    								if (!animateChanges) {
                                        setMinZoom(1);
    									zoomTo(1);
                                        if (zoomEnable) {
    										zoomDisabledForText = true;
    										setZoomEnable(false);
    									}
                                    }

                                    modeContext.mSetting.setIsTextSelected(true);

								}
								// Marks the press as handled, switches to mode 3 and replays the
								// down event so that mode starts from the press point, then posts
								// the mode change on the event bus.
								dragging = true;
								setEraserMode2(false);
								modeContext.changeModeTo(3);
								modeContext.onTouchEvent(ev);
								
								modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(3));
						} else {
                            if (longPressEnabled) {
                                modeContext.mEventBusManager.post(modeContext.mEventBusManager.new LongPressEvent(ev.getX(), ev.getY()));
                                dragging = true;
                            }
                            // Runs whether or not longPressEnabled is set, followed by a redraw.
                            if (removeLongPressStroke) modeContext.removeCurrentStrokeSpriteForce();
							modeContext.invalidate();
						}

					} else {
						// Outside the drawing modes, any text box input method is hidden before
						// the long press is posted.
						if (longPressEnabled) {
							if (isShowTextBox()) {
								hideImm();
							}
							modeContext.mEventBusManager.post(modeContext.mEventBusManager.new LongPressEvent(ev.getX(), ev.getY()));
							dragging = true;
						}
					}
					ev.recycle();
				}
				super.handleMessage(msg);
				break;
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}

	};// end make handler for long press.


	/**
	 * forwardingHoverListener is one fixed instance that passes events to whatever hoverListener
	 * is currently set, and returns false when none is set. The target can therefore be swapped
	 * without registering a new listener.
	 */
	static class HoverListenerHolder {
		public View.OnHoverListener hoverListener;
		public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {

			@Override
			public boolean onHover(View v, MotionEvent event) {
				return hoverListener != null ? hoverListener.onHover(v, event) : false;
			}
		};

		public void setHoverListener(View.OnHoverListener listener) {
			this.hoverListener = listener;
		}
	}// end of HoverListenerHolder

	public interface OutOfMemoryListener {
		public void onOutOfMemory();
	}

	/**
	 * The type of the initializeFinishListener field.
	 */
	public interface InitializeFinishListener {
		public void onFinish();
	}

	/**
	 * Reports the objects directly above and below after a depth change.
	 */
	public interface ObjectDepthChangeListener {
		public void onObjectDepthChanged(ObjectInfo aboveObject, ObjectInfo belowObject);
	}
	
	
}
