/*
 * Hosts the drawing editor as an Android view. Most methods check that the shared modeContext
 * exists, then forward to its stage, setting, thread group and event bus, and post
 * ModeChangedEvent or HistoryChangeEvent so listeners stay in step. Selection methods move the
 * editor into mode 3, the mode handled by SelectMode, and save the mode to return to in
 * previousMode; fill-color and dropper modes save their return mode the same way. Bitmap loaders
 * pause the draw thread while they clear the stage and draw into its base bitmap and first layer.
 * Some fields hold values until later objects exist, such as a canvas size kept until a zoom
 * controller is present and a text setting kept until it can be restored.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A {@code CanvasView} object is a view to handle a Canvas object.
 */
public class CanvasView extends View implements CanvasEventListener,
		CanvasStateListener {

	/**
	 * Callback kept in initializeFinishListener by setInitializeFinishListener.
	 */
	public interface InitializeFinishListener {
		void onFinish();
	}

	/**
	 * The edges and corners a resize can grab, with NONE meaning no handle.
	 */
	private enum ResizeHandle {
		NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
	 * Lets one fixed listener be registered with a view while the real target changes.
	 * forwardingHoverListener reads hoverListener on every event, so setHoverListener takes effect
	 * without registering again. With no target set, the event is reported as not handled.
	 */
	static class HoverListenerHolder {
		public View.OnHoverListener hoverListener;

		// forwards hover events to the currently set listener, if any
		public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if (hoverListener != null)
					return hoverListener.onHover(v, event);
				return false;
			}
		};

		public void setHoverListener(View.OnHoverListener onHoverListener) {
			this.hoverListener = onHoverListener;
		}

	}

	private static int[] switchTable;

	private boolean animateChanges = true;
	/**
	 * Last size passed to setCanvasSize. It is null until the first call, so that first call never
	 * matches and always goes ahead.
	 */
	private Rect canvasBounds;
	/**
	 * Starts at 800x480; setDrawingRect replaces it with the drawing rectangle.
	 */
	private RectF canvasBounds2 = new RectF(0F, 0F, 800F, 480F);
	private boolean drawableEnabled = true;
	private boolean dualLayerMode;
	private boolean zoomEnable = true;

	// size to apply once the zoom controller exists
	private boolean hasPendingSize = false;
	private int pendingWidth = 0;
	private int pendingHeight = 0;

	// used by dropper mode
	private boolean dropperMode = false;
	OnDropperColorChangeListener dropperColorChangeListener = null;
	/**
	 * Reset to DEFAULT_COLOR whenever dropper mode is switched off.
	 */
	private int dropperColor = ModeConstants.DEFAULT_COLOR;
	private boolean colorPicked = false;
	/**
	 * Mode that was active when dropper mode was switched on; the picked color is applied to this
	 * mode on exit.
	 */
	int dropperPreviousMode;
	private View dropperView;
	private ViewGroup dropperContainer = null;
	/**
	 * A value of -1 means the size is not yet known.
	 */
	private int dropperViewWidth = -1;
	private int dropperViewHeight = -1;

	boolean fillColorMode = false;
	/**
	 * setBackgroundColor skips the work when the color equals this field. The exception is
	 * backgroundDirty, which setBackgroundImage sets because an image has replaced the color fill.
	 */
	private int backgroundColor = 0;
	private boolean backgroundDirty = false;

	InitializeFinishListener initializeFinishListener;
	private boolean ignoreMultiTouch = false;
	/**
	 * Reset to 0 whenever blocking mode is turned off.
	 */
	private int blockingState = 0;

	private ZoomPanController zoomController;

	private Drawable drawable;
	private View popupView;
	boolean initialized = false;

	// Sub Settings related
	PenSettingInfo penSettingInfo;
	PenSettingInfo latestPenSettings;

	private SettingView settingView;

	/**
	 * Mode to return to when leaving mode 3 or mode 5; starts at 1.
	 */
	int previousMode = 1;

	FillingSettingInfo fillingSettingInfo;
	private DisallowInterceptEditText textBoxView;
	// text setting still to be restored
	private boolean textSettingPending = false;
	/**
	 * Applied by restoreTextSettingInfo only while textSettingPending is true.
	 */
	private TextSettingInfo mTextSettingCopy;
	private boolean canvasBoundaryScroll = true;

	// Event listener
	OnObjectListener objectListener;
	ModeContext modeContext;

	/**
	 * Set to false by setBaseScale.
	 */
	private boolean baseScaleApplied = true;

	// Keyboard related variable
	private boolean imeConfigured = false;

	/**
	 * Redoes only when history support is on (or no setting exists) and the editor reports
	 * something to redo. If the worker threads are running and blocking mode is off, the request
	 * goes to the command thread so it is handled after queued work; otherwise it runs at once.
	 * Returns true once a redo has been issued.
	 */
	public boolean redo() {
		if (modeContext != null) {
			// the editor supports historical operations, or no setting is set
			if ((modeContext.mSetting == null || modeContext.mSetting.mHistoricalOperationSupport)
					&& modeContext.isRedoable()) {

				if (modeContext.mThreadGroup.isRunning()
						&& modeContext.mSetting != null
						&& !modeContext.mSetting.isBlockingMode()) {
					modeContext.mThreadGroup.commandThread.requestRedo();
				} else {
					modeContext.redo();
				}
				// After a redo while the text box is shown, the saved text setting may need to be
				// put back.
				if (isShowTextBox())
					restoreTextSettingInfo();
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the saved copy only once. This happens when the text box is hidden or the editor is
	 * in mode 3, and a copy is pending. Clearing textSettingPending stops later calls from
	 * applying it again.
	 */
	@Override
	public void restoreTextSettingInfo() {
		if ((!isShowTextBox() || modeContext.getMode() == 3)
				&& textSettingPending && mTextSettingCopy != null) {
			setTextSettingViewInfo(mTextSettingCopy);
			textSettingPending = false;
		}
	}

	/**
	 * Only acts in mode 3. Rotates the first selected ImageSprite by 90 degrees (negative for
	 * left) and records both the new and the old angle on the stage. Selection handles and the
	 * history state are refreshed afterwards, even when no image was selected.
	 */
	public void rotateImageSprite(boolean rotateLeft) {
		if (modeContext != null && modeContext.getMode() == 3) {
			LinkedList<AbstractSprite> sprites = modeContext.mStage.getSprites();
			int size = sprites.size();
			for (int index = 0; index < size; index++) {
				AbstractSprite sprite = sprites.get(index);
				// rotateSprite takes a list, so each sprite is wrapped on its own.
				ArrayList<AbstractSprite> list = new ArrayList<AbstractSprite>();
				list.add(sprite);
				if (sprite instanceof ImageSprite && sprite.isSelected()) {
					ImageSprite imageSprite = (ImageSprite) sprite;
					int oldRotation = imageSprite.rotation;
					imageSprite.rotateBy(rotateLeft ? -90 : 90);
					modeContext.mStage.rotateSprite(list, imageSprite.rotation,
							oldRotation, true);
					// Only the first selected image is rotated.
					break;
				}
			}
			((SelectMode) modeContext.mMode).updateSelection(modeContext);
			modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(
					modeContext.mStage.isUndoable(),
					modeContext.mStage.isRedoable()));
		}
	}

	/**
	 * Works only in mode 3 with multi-select on, where it selects every sprite on the stage
	 * without toggling. Otherwise it logs and returns false.
	 */
	protected boolean selectAll() {
		if (getMode() == 3 && getMultiSelectMode()) {
			return selectSprites(modeContext.mStage.getSprites(), false);
		} else {
			SPenLog.logInfoFormat("multiObjectAPI",
					"This is not multiselection mode");
			return false;
		}
	}

	/**
	 * Maps the view point to scene coordinates, selects the sprite hit there, switches to mode 3
	 * and returns that sprite's info. Returns null when nothing is hit. An active dropper is
	 * switched off first.
	 */
	public ObjectInfo selectObject(int x, int y) {

		AbstractSprite targetObject = modeContext.mStage.selectHittedSprite(modeContext.mStage
				.mapToScene(new PointF(x, y)));

		if (targetObject != null) {
			if (dropperMode) {
				setDropperMode(false);
			}
			modeContext.getSelectMode().selectSprite(modeContext, targetObject);
			if (targetObject instanceof TextSprite) {
				// For a text sprite with animateChanges off, zoom is pinned to 1 and zooming is
				// disabled.
				if (!animateChanges) {
					// temporarily disable canvas zoom
					setMinZoom(1.0f);
					zoomTo(1.0f);
					setZoomEnable(false);
				}
				modeContext.mSetting.setIsTextSelected(true);
			}
			modeContext.changeModeTo(3);
			modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(
					3));
			return targetObject.getObjectInfo(false);
		} else {
			return null;
		}
	}

	/**
	 * Same steps as the point overload, but finds the sprite by mObjectID and stops at the first
	 * match. Returns false when no sprite has that id or modeContext is null.
	 */
	public boolean selectObject(int id) {
		if (modeContext != null) {
			for (AbstractSprite sprite : modeContext.mStage
					.getSprites()) {
				if (sprite.mObjectID == id) {
					if (dropperMode) {
						setDropperMode(false);
					}
					modeContext.getSelectMode().selectSprite(modeContext, sprite);
					if (sprite instanceof TextSprite) {
						if (!animateChanges) {
							// temporarily disable canvas zoom
							setMinZoom(1.0f);
							zoomTo(1.0f);
							setZoomEnable(false);
						}
						modeContext.mSetting.setIsTextSelected(true);
					}
					modeContext.changeModeTo(3);
					modeContext.mEventBusManager
							.post(modeContext.mEventBusManager.new ModeChangedEvent(
									3));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Area selection for mode 3 with multi-select on. toggle is passed through to selectSprites.
	 */
	protected boolean selectObject(RectF rect, boolean toggle) {
		if (getMode() == 3 && getMultiSelectMode()) {
			return selectSprites(
					modeContext.mStage.getSpritesFromArea(rect),
					toggle);
		} else {
			SPenLog.logInfoFormat("multiObjectAPI",
					"This is not multiselection mode");
		}
		return false;
	}

	/**
	 * Adds one object to a multi-selection in mode 3. If the sprite is already selected, it
	 * returns true with no change. Otherwise enterMultiSelect provides the select mode,
	 * multi-select is started if it is off, and the sprite is added and given handles. Returns
	 * false for null info, another mode, an unknown id or a null select mode.
	 */
	protected boolean selectObject(ObjectInfo objectInfo) {
		if (objectInfo == null) {
			return false;
		}
		if (getMode() != 3) {
			SPenLog.logInfoFormat("multiObjectAPI",
					"This is not a SELECT MODE");
			return false;
		}
		AbstractSprite ownerSprite = modeContext.mStage.findSpriteById(objectInfo
				.getID());
		if (ownerSprite != null) {
			if (ownerSprite.isSelected()) {
				return true;
			} else {
				SelectMode selectMode = enterMultiSelect(false, false);
				if (selectMode != null) {
					if (!selectMode.isMultiSelect()) {
						selectMode.beginMultiSelect(modeContext);
					}
					selectMode.addToSelection(modeContext, ownerSprite);
					updateSelectionHandles(ownerSprite);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves the ObjectInfo list to stage sprites and selects the ones found. The return value
	 * is collectSprites' result, so sprites can be selected even when it is false. A null or empty
	 * list returns false before multi-select is entered.
	 */
	protected boolean selectObject(LinkedList<ObjectInfo> objectList,
			boolean toggle) {

		if (objectList == null || objectList.isEmpty()) {
			return false;
		}
		SelectMode selectMode = enterMultiSelect(true, toggle);
		if (selectMode != null) {
			LinkedList<AbstractSprite> spriteList = new LinkedList<AbstractSprite>();
			boolean result = modeContext.mStage
					.collectSprites(objectList, spriteList);
			selectMode.selectSprites(modeContext, spriteList);
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Selects the object at the given point, switching to select mode if
	 * needed.
	 * 
	 * @param newPt
	 */
	protected LinkedList<ObjectInfo> selectObjects(android.graphics.PointF newPt) {

		// A null context returns null, while the editable-limit check below returns an empty list,
		// so callers must handle both.
		if (modeContext == null) {
			return null;
		}

		LinkedList<ObjectInfo> selectedObjectAtPoint = new LinkedList<ObjectInfo>();

		// Turns the android PointF into the PointF type the stage methods take.
		PointF p = new PointF(newPt.x, newPt.y);

		// skip sprite selection if not in compatible mode and there are more
		// objects than the editable limit.
		if (!modeContext.mSetting.isCompatibleMode()
				&& modeContext.mSetting
						.getEditableObjectLimit() < modeContext.mStage.editableObjects
						.size()) {
			return selectedObjectAtPoint;
		}

		int lastModeId = modeContext.getMode();
		// Without multi-select this is a single hit test. A miss while in mode 3 returns to
		// previousMode; a hit from another mode saves that mode and enters mode 3.
		if (!modeContext.getSelectMode().isMultiSelect()) {
			AbstractSprite curSprite = modeContext.mStage.selectHittedSprite(p);
			modeContext.getSelectMode().selectHitSprite(modeContext, curSprite);
			if (curSprite == null) {
				if (lastModeId == 3)
					changeModeTo(previousMode);

				return getSelectedObjectInfos();
			} else if (lastModeId != 3) {
				previousMode = lastModeId;
				changeModeTo(3);
			}
		} else {
			if (lastModeId != 3) {
				previousMode = lastModeId;
				changeModeTo(3);
			}

			// With multi-select on, the point is fed to the mode as a synthetic down, move and up
			// gesture, so the select mode's own touch handling decides the result. Blocking mode
			// is forced on for the gesture and, only if it was off before, turned off again
			// followed by a redraw.
			boolean lastBlockingMode = true;
			if (!modeContext.mSetting.isBlockingMode()) {

				lastBlockingMode = false;
				setBlockingMode2(true);
			}

			// The hit test above uses the point without mapToScene, so it is treated as a scene
			// point and mapped back to view coordinates for the touch events.
			PointF pt = modeContext.mStage.mapFromScene(p);

			// Simulate Touch Down
			MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					pt.x, pt.y, 0);
			modeContext.onTouchEvent(event);

			// Simulate Touch MOVE
			event.setAction(MotionEvent.ACTION_MOVE);
			modeContext.onTouchEvent(event);

			// Simulate Touch UP
			event.setAction(MotionEvent.ACTION_UP);
			modeContext.onTouchEvent(event);

			// One pooled event serves all three actions and is returned to the pool here.
			event.recycle();

			if (!lastBlockingMode) {
				setBlockingMode2(false);
				modeContext.invalidate();
			}
		}

		selectedObjectAtPoint = getSelectedObjectInfos();

		return selectedObjectAtPoint;

	}

	/**
	 * Requires multi-select to be on already and returns null otherwise. Outside compatible mode
	 * with more editable objects than the limit (for example 101 objects with a limit of 100), it
	 * returns an empty list. Otherwise it enters mode 3 if needed, selects every sprite in the
	 * area and returns the resulting selection.
	 */
	protected LinkedList<ObjectInfo> selectObjects(RectF rect) {
		if (modeContext == null) {
			return null;
		}

		LinkedList<ObjectInfo> selectObjects = new LinkedList<ObjectInfo>();

		if (!modeContext.getSelectMode()
				.isMultiSelect()) {
			return null;
		}

		// skip sprite selection if not in compatible mode and there are more
		// objects than the editable limit.
		if (!modeContext.mSetting.isCompatibleMode()
				&& modeContext.mSetting
						.getEditableObjectLimit() < modeContext.mStage.editableObjects
						.size()) {
			return selectObjects;
		}

		if (modeContext.getMode() != 3) {
			previousMode = modeContext.getMode();
			changeModeTo(3);
		}

		LinkedList<AbstractSprite> list = modeContext.mStage.getSpritesFromArea(rect);
		modeContext.getSelectMode().selectSprites(modeContext, list);

		return getSelectedObjectInfos();
	}

	@Override
	public void setBackgroundColor(int color) {
		if (modeContext != null && !modeContext.mSetting.isBackgroundLocked()) {
			if (backgroundColor != color || backgroundDirty) {
				try {
					// Create an empty bitmap to be used for background colors
					Bitmap backgroundBitmap = Bitmap.createBitmap(
							modeContext.mSetting.getCanvasWidth(),
							modeContext.mSetting.getCanvasHeight(),
							Bitmap.Config.ARGB_8888);
					backgroundBitmap.eraseColor(color);
					setBackgroundBitmaps(null, backgroundBitmap, null);
					backgroundColor = color;
					backgroundDirty = false;
					BitmapIo
							.recycleBitmap(backgroundBitmap);

				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the cached color is not updated, so a later call with
					// the same color tries again.
					handleOutOfMemory();
				}
			}
		}
	}

	/**
	 * Makes a new bitmap from the image, scaled with filtering when the sizes differ; for example,
	 * 400x240 on an 800x480 canvas becomes 800x480. Marks the background as custom, installs it as
	 * the middle layer and redraws. Returns false with no context, a locked background, or a null
	 * or recycled image.
	 */
	public boolean setBackgroundImage(Bitmap background) {
		Bitmap secondBackground = null;
		if (modeContext != null && !modeContext.mSetting.isBackgroundLocked()
				&& background != null && !background.isRecycled()) {
			int canvasWidth = modeContext.mSetting.getCanvasWidth();
			int canvasHeight = modeContext.mSetting.getCanvasHeight();
			int bitmapWidth = background.getWidth();
			int bitmapHeight = background.getHeight();

			try {
				if (canvasWidth == bitmapWidth && canvasHeight == bitmapHeight) {
					secondBackground = Bitmap.createBitmap(background);
				} else {
					secondBackground = Bitmap.createScaledBitmap(background,
							canvasWidth, canvasHeight, true);
				}

				modeContext.mSetting.setCustomBackground(true);
				modeContext.mStage.setBackgroundImages(null,
						secondBackground, null);
				modeContext.drawBackgroundTheme();

			} catch (OutOfMemoryError e) {
				handleOutOfMemory();
				BitmapIo
						.recycleBitmap(secondBackground);
			}
			// Marks the color cache stale, so the next setBackgroundColor repaints even with the
			// same color.
			backgroundDirty = true;
			backgroundColor = 0;
			return true;
		}
		return false;
	}

	/**
	 * Clears the custom-background flag before installing the three template bitmaps.
	 */
	public boolean setBackgroundTemplate(Bitmap behindTemplate,
			Bitmap background, Bitmap frontTemplate) {
		if (modeContext != null) {
			modeContext.mSetting.setCustomBackground(false);
		}
		return setBackgroundBitmaps(behindTemplate, background, frontTemplate);
	}

	/**
	 * Puts a uniform scale in the controller's preMatrix, then calls scaleAt with factor 1 at the
	 * origin so no extra zoom is added. zoomController must not be null here.
	 */
	public void setBaseScale(float scale) {
		zoomController.preMatrix.setScale(scale, scale);
		zoomController.scaleAt(1f, 0, 0);
		baseScaleApplied = false;
	}

	/**
	 * Replaces the canvas content with a bitmap. With isCopy a private copy is drawn and then
	 * recycled at the end; otherwise the caller's bitmap is used directly and must be mutable, or
	 * the call is ignored. Listeners receive a clear-all event and an empty history.
	 */
	public void setBitmap(Bitmap bitmap, boolean isCopy) {
		Bitmap bmp = null;

		if (bitmap == null) {
			return;
		}

		if (isCopy) {
			bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					bitmap.getConfig());
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			if (!bitmap.isMutable()) {
				return;
			}
			bmp = bitmap;
		}

		// Drawing stays paused while the stage is cleared and repainted, and resumes below.
		modeContext.mThreadGroup
				.drawThread.setDrawEnabled(false);

		// If mode 3 is active, it returns to previousMode before the stage is cleared.
		if (modeContext.getMode() == 3) {
			changeModeTo(previousMode);
		}

		// Clear the stage
		modeContext.mStage.clearStage(false);
		// create the base bitmap layer
		if (modeContext.mStage.baseBitmap == null) {
			try {
				modeContext.mStage.baseBitmap = Bitmap.createBitmap(
						modeContext.mSetting.getCanvasWidth(),
						modeContext.mSetting.getCanvasHeight(),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				handleOutOfMemory();
				BitmapIo
						.recycleBitmap(modeContext.mStage.baseBitmap);
				modeContext.mStage.baseBitmap = null;
			}
		}
		Canvas canvas = new Canvas(modeContext.mStage.baseBitmap);
		canvas.drawBitmap(bmp, (float) 0, (float) 0, null);

		// The image goes into both the base bitmap and the canvas of layer 0.
		Canvas c = modeContext.mStage.getLayerCanvas(0);

		if (c != null) {
			c.drawBitmap(bmp, 0f, 0f, null);
		}

		modeContext.mThreadGroup
				.drawThread.setDrawEnabled(true);
		modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnObjectClearAll(true));
		modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(
				false, false));
		modeContext.invalidate();

		if (isCopy) {
			BitmapIo.recycleBitmap(bmp);
		}

	}

	/**
	 * Acts only when the value changes, and does nothing if the context, setting or stage is
	 * missing. Turning blocking on stops the worker threads. Turning it off restarts them, redraws
	 * and resets blockingState.
	 */
	public void setBlockingMode(boolean blockingMode) {
		if (modeContext == null || modeContext.mSetting == null
				|| modeContext.mStage == null) {
			return;
		}

		if (modeContext.mSetting.isBlockingMode() != blockingMode) {
			modeContext.mSetting.setBlockingMode(blockingMode);

			if (modeContext.mThreadGroup != null) {
				if (blockingMode) {
					modeContext.mThreadGroup
							.stopThreads(false);
				} else {
					modeContext.mThreadGroup
							.startThreads(false);
				}
			}
			if (!blockingMode) {
				modeContext.invalidate();
				blockingState = 0;
			}
		}
	}

	protected void setCanvasBoundaryScroll(boolean flag) {
		canvasBoundaryScroll = flag;
	}

	/**
	 * Hides the keyboard when a text box is shown and returns early if the size matches the
	 * current one. Otherwise it resizes the canvas and the screen to the same rectangle and resets
	 * zoom to 1 and pan to 0. canvasBounds is updated even when modeContext is null.
	 */
	public void setCanvasSize(int width, int height) {
		if (isShowTextBox()) {
			hideImm();
		}

		Rect newRect = new Rect(0, 0, width, height);
		if (newRect.equals(canvasBounds)) {
			return;
		}

		canvasBounds = newRect;

		if (modeContext != null) {
			try {
				// change canvas, screen size based on Rect type
				modeContext.changeCanvasSize(canvasBounds);
				modeContext.changeScreenSize(canvasBounds);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError an event is posted and the zoom and pan reset is skipped.
				modeContext.mEventBusManager
						.post(modeContext.mEventBusManager.new OutOfMemoryEvent());
				return;
			}

			modeContext.setZoom(1f);
			modeContext.setPanning(0f, 0f);

			if (zoomController != null) {
				zoomController.setContentRect(canvasBounds);
			} else {
				// no zoom controller yet, keep the size for later
				hasPendingSize = true;
				pendingWidth = width;
				pendingHeight = height;
			}

		}
	}

	/**
	 * Positions the dropper view through its margins inside its parent, attaching it to
	 * dropperContainer first if needed. Only FrameLayout and RelativeLayout parents are supported;
	 * any other parent returns false.
	 */
	protected boolean setColorDropperViewOffset(int offsetX, int offsetY) {
		if (dropperView == null) {
			if (attachDropperView(dropperContainer) == false) {
				// no container view
				return false;
			}
		}

		int maxOffsetX = 0, maxOffsetY = 0;
		int containerWidth = 0, containerHeight = 0;

		containerWidth = ((View) dropperView.getParent()).getWidth();
		containerHeight = ((View) dropperView.getParent()).getHeight();

		if (dropperViewWidth == -1) {
			dropperView.getMeasuredWidth();
		}
		if (dropperViewHeight == -1) {
			dropperView.getMeasuredHeight();
		}

		// check range
		if (offsetX < 0 || dropperViewWidth + offsetX > containerWidth) {
			maxOffsetX = containerWidth - dropperViewWidth;
			SPenLog.logInfoMessage("setColorDropperViewOffset"
					+ ", offsetX range is invalid."
					+ " (0 <= offsetX <= " + maxOffsetX + ")");
			return false;
		}
		if (offsetY < 0 || dropperViewHeight + offsetY > containerHeight) {
			maxOffsetY = containerHeight - dropperViewHeight;
			SPenLog.logInfoMessage("setColorDropperViewOffset"
					+ ", offsetY range is invalid."
					+ " (0 <= offsetY <= " + maxOffsetY + ")");
			return false;
		}

		if (dropperView.getParent() instanceof android.widget.FrameLayout) {
			android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) dropperView
					.getLayoutParams();
			params.leftMargin = offsetX;
			params.topMargin = offsetY;
			dropperView.setLayoutParams(params);
			dropperView.invalidate();
		} else if (dropperView.getParent() instanceof android.widget.RelativeLayout) {
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) dropperView
					.getLayoutParams();
			params.leftMargin = offsetX;
			params.topMargin = offsetY;
			dropperView.setLayoutParams(params);
			dropperView.invalidate();
		} else {
			return false;
		}

		return true;

	}

	/**
	 * Turning compatible mode on resizes layer 2 to screen size, turns off multi-select and sets
	 * the history limit to 30. Turning it off shrinks that layer to 1x1 and sets the limit to 100.
	 * All sprites are then rendered again, and mode 3 is left for previousMode.
	 */
	protected void setCompatibleMode(boolean isCompatible) {
		if (modeContext != null) {
			modeContext.mSetting.setCompatibleMode(isCompatible);
			if (isCompatible) {
				((Layer) modeContext.mStage.getLayers().get(2))
						.resize(modeContext.mSetting.getScreenWidth(),
								modeContext.mSetting.getScreenHeight());
				modeContext.getSelectMode().setMultiSelect(modeContext, false);
				modeContext.mSetting
						.setHistoryLimit(30);
			} else {
				((Layer) modeContext.mStage.getLayers().get(2))
						.resize(1, 1);
				modeContext.mSetting.setHistoryLimit(100);
			}
			modeContext.mStage.renderAllSprites(null);
			if (this.modeContext.getMode() == 3) {
				this.switchToMode(this.previousMode, false);
			}
			modeContext.invalidate();
		}
	}

	/**
	 * Decodes image bytes with BitmapFactory; null data, a missing context or bytes that fail to
	 * decode return silently. Like setBitmap, it clears the stage and draws into the base bitmap
	 * and layer 0 with drawing paused. Unlike setBitmap, it posts only the empty-history event and
	 * does not leave mode 3.
	 */
	public void setData(byte[] data) {
		if ((data == null) || (modeContext == null)) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return;
		}

		modeContext.mThreadGroup
				.drawThread.setDrawEnabled(false);

		modeContext.mStage.clearStage(false);

		if (modeContext.mStage.baseBitmap == null) {
			try {
				modeContext.mStage.baseBitmap = Bitmap.createBitmap(
						modeContext.mSetting.getCanvasWidth(),
						modeContext.mSetting.getCanvasHeight(),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				handleOutOfMemory();
				BitmapIo
						.recycleBitmap(modeContext.mStage.baseBitmap);
				modeContext.mStage.baseBitmap = null;
			}
		}
		Canvas canvas = new Canvas(modeContext.mStage.baseBitmap);

		canvas.drawBitmap(bitmap, (float) 0, (float) 0, null);

		Canvas c = modeContext.mStage.getLayerCanvas(0);

		if (c != null) {
			c.drawBitmap(bitmap, 0f, 0f, null);
		}

		modeContext.mThreadGroup
				.drawThread.setDrawEnabled(true);
		modeContext.invalidate();

		modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(false,
				false));
	}

	public void setDrawable(boolean isDrawable) {
		drawableEnabled = isDrawable;
	}

	protected void setDrawingFront(boolean front) {
	}

	/**
	 * Limits the screen to imageBox and makes it both the bounds and the content of the zoom
	 * controller. modeContext and zoomController must both be non-null.
	 */
	protected void setDrawingRect(Rect imageBox) {
		modeContext.useLimitedScreen(imageBox);
		modeContext.mSetting.setScreenRect(imageBox);
		canvasBounds2 = new RectF(imageBox);
		zoomController.setBounds(imageBox);
		zoomController.setContentRect(imageBox);
	}

	protected void setDrawingUpdatable(boolean drawingUpdatable) {
		if (modeContext != null) {
			modeContext.setBUpdateScreen(drawingUpdatable);
		}
	}

	/**
	 * Transparent is rejected with a log message; any other color is shown as a preview.
	 */
	protected void setDropperColor(int color) {

		if (color == Color.TRANSPARENT) {
			SPenLog.logInfoMessage("setDropperColor, Transparent can not be set.");
			return;
		}

		applyPreviewColor(color);

	}

	/**
	 * Turning the dropper on saves the current mode and updates the floating popup for it. Turning
	 * it off applies the picked color to the saved mode, but only when the dropper view is
	 * visible, then hides the view and resets the picked state. Hover follows the dropper state,
	 * and an event reports the change.
	 */
	public void setDropperMode(boolean drop) {
		dropperMode = drop;
		if (dropperMode) {
			dropperPreviousMode = modeContext.getMode();
			updateFloatingPopup(dropperPreviousMode);
		} else {
			if (dropperView != null) {
				if (dropperView.getVisibility() == View.VISIBLE) {
					applyColorToMode(dropperPreviousMode, dropperColor, false);
					dropperView.setVisibility(View.INVISIBLE);
				}
			}
			colorPicked = false;
			dropperColor = ModeConstants.DEFAULT_COLOR;
		}

		setHoverEnabled(dropperMode);

		if (modeContext != null) {
			modeContext.mEventBusManager
					.post(modeContext.mEventBusManager.new onDropperModeEnabled(dropperMode));
		}

	}

	protected void setDualLayerMode(boolean mode) {
		dualLayerMode = mode;
	}

	/**
	 * The flag is stored, and it is also passed on at once when a zoom controller exists.
	 */
	public void setEnableZoom(boolean isEnable) {
		zoomEnable = isEnable;
		if (zoomController != null) {
			zoomController.setScaleEnabled(isEnable);
		}
	}

	/*
	 * Shows or hides the eraser cursor.
	 */
	public void setEraserCursorVisible(boolean visible) {
		modeContext.setCursorVisible(visible);
	}

	/**
	 * Sets the eraser stroke type, takes the width from penSettingInfo when one exists, switches
	 * to mode 2 and posts the mode change.
	 */
	public void setEraserMode() {
		if (modeContext != null && modeContext.mSetting != null) {
			modeContext.mSetting.setStrokeType(StrokeSprite.Type.Eraser);
			if (penSettingInfo != null) {
				modeContext.mSetting.setStrokeWidth(penSettingInfo
						.getEraserWidth());
			}
			modeContext.changeModeTo(2);
			modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(
					2));
		}
	}

	/**
	 * Turning this on from another mode saves that mode and enters mode 5. Every other call
	 * returns to previousMode, whether it turns the mode off or turns it on while already in mode
	 * 5.
	 */
	protected void setFillColorMode(boolean fillColorMode) {
		this.fillColorMode = fillColorMode;
		if (this.fillColorMode && modeContext.getMode() != 5) {
			previousMode = modeContext.getMode();
			changeModeTo(5);
		} else {
			changeModeTo(previousMode);
		}
	}

	/**
	 * Copies only the filling color into the existing info, binds that info to modeContext and
	 * applies the color. Nothing happens when no info exists yet.
	 */
	protected void setFillingSettingInfo(FillingSettingInfo fillingSettingInfo) {
		if (fillingSettingInfo == null) {
			return;
		}
		if (this.fillingSettingInfo != null) {
			this.fillingSettingInfo.setFillingColor(fillingSettingInfo
					.getFillingColor());
			this.fillingSettingInfo.setModeContext(modeContext);
			updateFillingColor(this.fillingSettingInfo.getFillingColor());
		}
	}

	/**
	 * Same as setFillingSettingInfo, and it also refreshes the settings view when one exists.
	 */
	protected void setFillingSettingViewInfo(FillingSettingInfo fillingSettingInfo) {
		if (fillingSettingInfo == null) {
			return;
		}
		if (this.fillingSettingInfo != null) {
			this.fillingSettingInfo.setFillingColor(fillingSettingInfo
					.getFillingColor());
			this.fillingSettingInfo.setModeContext(modeContext);
			updateFillingColor(this.fillingSettingInfo.getFillingColor());
			if (settingView != null) {
				settingView.updateFillingSettingInfo(this.fillingSettingInfo);
			}
		}
	}

	/**
	 * 0 turns the kids popup off and 1 turns it on; other values are ignored.
	 */
	protected void setGUIStyle(int value) {
		if (value == 0) {
			modeContext.mSetting.useKidsPopup(false);
		} else if (value == 1) {
			modeContext.mSetting.useKidsPopup(true);
		}
	}

	/**
	 * Turning support off clears the stage history and posts an empty history event, so listeners
	 * see nothing to undo or redo.
	 */
	protected void setHistoricalOperationSupport(boolean isSupport) {
		if (modeContext != null && modeContext.mSetting != null) {
			modeContext.mSetting.mHistoricalOperationSupport = isSupport;
			if (!isSupport) {
				if (modeContext.mStage != null) {
					modeContext.mStage.clearHistory();
				}
				if (modeContext != null) {
					modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(
							false, false));
				}
			}
		}
	}

	/**
	 * modeContext must not be null.
	 */
	protected void setHistorySize(int historySize) {
		modeContext.mSetting
				.setHistoryLimit(historySize);
	}

	protected void setIgnoreMultiTouch(boolean ignore) {
		ignoreMultiTouch = ignore;
	}

	/**
	 * Sets the minimum editable size for image objects.
	 * 
	 * @param size
	 */
	protected void setImageObjectMinimumEditableSize(int size) {
		if (modeContext != null) {
			modeContext.mSetting
					.setImageObjectMinimumEditableSize(size);
		}
	}

	/**
	 * Sets the callback invoked when the canvas has finished initializing.
	 * 
	 * @param listener
	 */
	public void setInitializeFinishListener(InitializeFinishListener listener) {
		initializeFinishListener = listener;
	}

	/**
	 * Creates the text box on the first call only, then sets the raw input type and private IME
	 * options that turn prediction off or on.
	 */
	protected void setKeyboardPredictiveTextDisable(boolean mode) {
		if (!imeConfigured) {
			createTextBox2();
			imeConfigured = true;
		}

		if (mode) {
			textBoxView.setRawInputType(212993);
			textBoxView
					.setPrivateImeOptions("inputType=PredictionOff;disablePrediction=true;XT9disable");
		} else {
			textBoxView.setRawInputType(147457);
			textBoxView
					.setPrivateImeOptions("inputType=PredictionOn;disablePrediction=false;XT9enable");
		}
	}

	/**
	 * Applies latestPenSettings again through setPenSettingInfo.
	 */
	protected void setLatestPenInfo() {
		setPenSettingInfo(latestPenSettings);
	}

}
