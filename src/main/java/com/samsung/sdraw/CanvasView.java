/*
 * CanvasView is an Android View that receives canvas events and state changes, and holds the
 * drawing, text, zoom, scroll and hover state for the canvas. It defines the public editing modes,
 * metastates and layer indices, and a set of callback interfaces through which callers learn about
 * initialization, objects, settings panels, dropper color, orientation and memory. Its main logic
 * is an internal touch listener for the floating text box: an edge touch picks a resize handle,
 * each move reshapes the box's RelativeLayout params and clamps them to the canvas bounds, and
 * lifting the finger finalizes the layout and reports the height change. A focus listener shows or
 * hides the soft keyboard as the text box gains or loses focus.
 */
package com.samsung.sdraw;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {

	// Scroll_on_hover Flags
	protected static final int SCROLL_ON_HOVER_NONE = 0;
	/**
	 * Each flag is a distinct power of two, so several can be OR'd into one mask; for example LEFT
	 * | TOP gives 3 and still tests true for both bits.
	 */
	protected static final int SCROLL_ON_HOVER_LEFT = 1;
	protected static final int SCROLL_ON_HOVER_TOP = 2;
	protected static final int SCROLL_ON_HOVER_RIGHT = 4;
	protected static final int SCROLL_ON_HOVER_BOTTOM = 8;

	/**
	 * Modes run from 1 to 6, so 0 is never a valid mode; previousMode starts at PEN_MODE.
	 */
	public static final int PEN_MODE = 1;
	public static final int ERASER_MODE = 2;
	public static final int SELECT_MODE = 3;
	public static final int TEXT_MODE = 4;
	public static final int FILLING_MODE = 5;
	public static final int IMAGE_FILLING_MODE = 6;

	/**
	 * METASTATE_MAX equals the number of metastates, because the three values 0, 1 and 2 are
	 * contiguous from zero.
	 */
	public static final int METASTATE_MAX = 3;
	public static final int METASTATE_HAND = 0;
	public static final int METASTATE_PEN = 1;
	public static final int METASTATE_ERASER = 2;

	/**
	 * Zero-based layer indices; only two layers exist.
	 */
	protected static final int LAYER1 = 0;
	protected static final int LAYER2 = 1;

	private static int[] switchMap;

	/**
	 * Both timeouts are read once, at class load, from the platform's ViewConfiguration defaults.
	 */
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

	/**
	 * NONE means the touch landed away from every edge; each corner value stands for a touch that
	 * hit two edges at once.
	 */
	private enum ResizeHandle {
		NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	int selectLayer;
	SpriteManager mSpriteManager;
	CanvasRenderer mRenderer;
	OnModeChangedListener mModeChangedListener;
	OnVideoObjectListener mVideoObjectListener;
	int mCurrentState;
	private Rect canvasBounds;
	private SettingView settingView;
	private TextSettingInfo mTextSettingCopy;
	private float mPreviousScale;
	private boolean initialized;
	private boolean forceTouchHandler;
	private int mDragMode;
	ModeContext modeContext;
	private DisallowInterceptEditText textBoxView;
	private TextBoxController textBoxController;
	private ResourceHelper resourceHelper;
	private int downX;
	private int downY;
	private boolean dualLayerMode;
	private LongPressHandler longPressHandler;
	private int popupWidth;
	private int popupHeight;
	private ImageButton mDeleteButton;
	private ImageButton closeButton;
	private ImageView arrowImage;
	private View mTextDeletePopup;
	private View popupView;
	private int mMarginTop;
	private int mMarginLeft;
	private int mMarginRight;
	private int mMarginBottom;
	private Drawable editableTextBoxBackground;
	private Drawable textBoxBackground;
	private CanvasController controller;
	private float availableHeight;
	private Editable mEditableText;
	private ResizeHandle mHandlePosition;
	PenSettingInfo penSettingInfo;
	private ContextMenu contextMenu;
	private HoverListenerHolder hoverHolder;
	private View.OnTouchListener mTouchListener;
	private SystemResourceMonitor.MainResource mainResource;
	private SystemResourceMonitor resourceMonitor;
	private View dropperView;
	private ImageButton mCancelButton;
	private View indicatorView;
	TextSettingInfo textSettingInfo;
	private Drawable backgroundDrawable;
	private Drawable mHandDrawable;
	private Drawable mFillingDrawable;
	private Drawable mTextDrawable;
	private Drawable iconCapture;
	private Drawable horizontalScrollDrawable;
	FillingSettingInfo fillingSettingInfo;
	private boolean drawableEnabled;
	PenPreset penPreset;
	InitializeFinishListener initializeFinishListener;
	OnInitializeFinishListener onInitializeFinishListener;
	OnObjectListener objectListener;
	OutOfMemoryListener outOfMemoryListener;
	OnLongPressListener longPressListener;
	ObjectDepthChangeListener objectDepthChangeListener;
	OnSettingViewShowListener settingViewShowListener;
	OnDropperModeEnabledListener dropperModeEnabledListener;
	OnOrientationChangedListener orientationChangedListener;
	LinkedList<ObjectInfo> mObjectInfos;
	PenSettingInfo latestPenSettings;
	float mLastX;
	float mLastY;

	/**
	 * -1 is kept before any object id has been recorded.
	 */
	private int lastObjectId = -1;
	private boolean fitOnResize = false;
	private boolean maintainScaleOnResize = false;
	private boolean backgroundPending = false;
	int previousMode = PEN_MODE;
	boolean dirty = false;
	private Rect canvasRect = new Rect();
	private Rect tempRect = new Rect();
	private boolean dragging = false;
	boolean autoZoomEnabled = false;
	boolean eraserChanged = false;
	boolean pendingLayout = false;
	private boolean animateChanges = true;
	private boolean mIsPenDown = false;
	private int defaultBoxWidth = 300;
	private int defaultBoxHeight = 200;
	/**
	 * Defaults to an 800 by 480 area; its top edge is the limit the text box's top margin is
	 * clamped to while dragging the top handle.
	 */
	private RectF canvasBoundsRect = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
	private boolean mIsAttached = false;
	private boolean mIsCanvasChanged = false;
	String fontPath = "";
	private boolean eraserActive = false;
	private boolean instantZoom = false;
	private boolean animatedZoom = false;
	private int mHoverState = 0;
	private boolean baseScaleApplied = true;
	private boolean zoomDisabledForText = false;
	private boolean imeConfigured = false;
	private boolean gestureEnabled = true;
	private int mScrollMode = 0;
	private boolean mForceResize = false;
	/**
	 * -1 stands for no recorded cursor position.
	 */
	private int cursorPosition = -1;
	private boolean zoomEnable = true;
	private boolean hasPendingSize = false;
	private int pendingWidth = 0;
	private int pendingHeight = 0;
	private boolean dropperMode = false;
	private boolean longPressEnabled = true;
	private boolean panningMode = false;
	private boolean allowPanning = true;
	private boolean mIsDirty = false;
	private float minZoomValue = 1.0F;
	private boolean dropperShown = false;
	private boolean hoverScrolling = false;
	private boolean hoverScrollStarted = false;
	private boolean disableMultiTouch = false;
	private boolean panEnable = true;
	private boolean mIsSaving = false;
	OnDropperColorChangeListener dropperColorChangeListener = null;
	private View.OnHoverListener hoverListener = null;
	boolean fillColorMode = false;
	private boolean canvasBoundaryScroll = true;
	private int blockingState = CanvasDefaults.INITIAL_STATE;
	private boolean firstInsert = false;
	private boolean horizontalThumbDragging = false;
	boolean mIsVideoPlaying = false;
	private boolean mHandVisibility = false;
	private int mPreviousScrollMode = 0;
	private boolean mIsShadowShown = false;
	private boolean reentrantHide = false;
	private float baseScale = 1.0F;
	private int eraserToolMask = 0;
	private ViewGroup popupContainer = null;
	private boolean reentrantShow = false;
	private boolean mIsVideoPlayEnabled = true;
	private String deleteLabel = "Delete";
	private String closeDescription = "Close";
	private String dropperColorLabel = "DropperView Color";
	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
	 */
	private int backgroundColor = -1;
	private int selectedColor = -1;
	private boolean mObjectStateSaved = false;
	private float mPreviousZoom = 1.0F;
	private boolean mIsHandleDragging = false;
	private boolean pendingAttachedLayout = false;
	private int tabletMetaMask = 0;
	private boolean gallerystartHandlerDone = false;
	private boolean isRedoButtonAdded = false;
	private boolean penLayerShow = false;
	private boolean dropEventHandled = false;
	private boolean clipBoundaryEnabled = false;
	private float scrollStartX = 0.0F;
	private float scrollStartY = 0.0F;
	private float scrollEndX = 0.0F;
	private float scrollEndY = 0.0F;
	private int scrollDirection = 0;
	private boolean mIsScrolling = false;
	private boolean showScrollBar = true;
	private int verticalFadeAlpha = 255;
	private int horizontalFadeAlpha = 255;
	private RectF horizontalScrollRect = null;
	private RectF verticalScrollRect = null;
	private long lastHorizontalScrollTime = 0L;
	private long lastVerticalScrollTime = 0L;
	private long scrollFadeDelay = 500L;
	private boolean scrollFading = false;
	int mPointerCount = 0;

	// Handles touches on the text box: dropper picking and resizing by its edges
	private View.OnTouchListener mInternalTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// The external listener runs first on every event, but its return value is ignored, so
			// it can observe events but never consume them here.
			if (mTouchListener != null) {
				mTouchListener.onTouch(view, event);
			}

			boolean stopPropogation = false;

			// In dropper mode every event goes to the dropper view and is consumed, so no resize
			// handling happens.
			if (getDropperMode()) {
				event.setLocation(event.getX(), event.getY());
				updateDropperView(event, modeContext, canvasBounds);

				stopPropogation = true;
			} else {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// When text is not editable the box is only marked as dragged and shown;
						// edge detection is skipped and the event is not consumed.
						if (!modeContext.mSetting.isTextEditable()) {
							mIsHandleDragging = true;
							textBoxView.setVisibility(VISIBLE);
							break;
						}
						boolean onTopHandle = false;
						boolean onLeftHandle = false;
						boolean onRightHandle = false;
						boolean onBottomHandle = false;
						// Each edge has a 5 pixel hit band. The bottom test reduces to y > height
						// - 10 with height already reduced by the top padding: for a 200 px view
						// with 20 px top padding, height is 180 and only y > 170 counts.
						int height = view.getHeight() - view.getPaddingTop();
						int width = view.getWidth() - view.getPaddingLeft();
						if (view.getPaddingTop() + 5 > event.getY()) {
							onTopHandle = true;
						}
						if (view.getPaddingLeft() + 5 > event.getX()) {
							onLeftHandle = true;
						}
						if (height - 5 < event.getY() + 5) {
							onBottomHandle = true;
						}
						if (width - 5 < event.getX() + 5) {
							onRightHandle = true;
						}
						mIsHandleDragging = true;
						textBoxView.setVisibility(VISIBLE);
						// Left and right are tested first, and a corner is chosen when top or
						// bottom also matched; top beats bottom when a very small box matches
						// both.
						mHandlePosition = ResizeHandle.NONE;
						if (onLeftHandle) {
							if (onTopHandle) {
								mHandlePosition = ResizeHandle.TOP_LEFT;
							} else if (onBottomHandle) {
								mHandlePosition = ResizeHandle.BOTTOM_LEFT;
							} else {
								mHandlePosition = ResizeHandle.LEFT;
							}
						} else if (onRightHandle) {
							if (onTopHandle) {
								mHandlePosition = ResizeHandle.TOP_RIGHT;
							} else if (onBottomHandle) {
								mHandlePosition = ResizeHandle.BOTTOM_RIGHT;
							} else {
								mHandlePosition = ResizeHandle.RIGHT;
							}
						} else if (onTopHandle) {
							mHandlePosition = ResizeHandle.TOP;
						} else if (onBottomHandle) {
							mHandlePosition = ResizeHandle.BOTTOM;
						}
						// Consuming DOWN and cancelling the long press keeps an edge drag from
						// also firing a long press; otherwise control reaches the final return
						// false and the view handles the touch normally.
						if (mHandlePosition != ResizeHandle.NONE) {
							view.cancelLongPress();
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Resizing happens only after DOWN has picked a handle and while text is
						// editable; any other move falls through and is not consumed.
						if ((mHandlePosition != ResizeHandle.NONE) && (modeContext.mSetting.isTextEditable())) {
							RelativeLayout.LayoutParams textboxParams = (RelativeLayout.LayoutParams) textBoxView
									.getLayoutParams();
							// This Rect holds left, top, width and height in its left, top, right
							// and bottom fields, so right and bottom are sizes here, not
							// coordinates.
							Rect mTmpRect = new Rect(textboxParams.leftMargin,
                                    textboxParams.topMargin, textboxParams.width,
                                    textboxParams.height);
							if (mHandlePosition == ResizeHandle.LEFT
									|| mHandlePosition == ResizeHandle.TOP_LEFT
									|| mHandlePosition == ResizeHandle.BOTTOM_LEFT) {

								// point is the new left edge in parent coordinates and deltaX is
								// how far it moved outward, divided by the scale. The minimum
								// width is textSize * 4 plus horizontal padding: with textSize 20
								// and padding 10 the minimum is 90, so a 100 px box dragged 20 px
								// outward becomes 120 wide, while 20 px inward (80) is rejected
								// and the width stays 100.
								int point = (int) (textboxParams.leftMargin + event
										.getX());
								int deltaX = Math.round((mTmpRect.left - point) / getScale());
								int padding = textBoxView.getPaddingLeft()
										+ textBoxView.getPaddingRight();

								// Adding deltaX twice on the accepted path and subtracting it once
								// afterwards leaves right at width + deltaX if accepted and at the
								// old width if rejected.
								mTmpRect.right += deltaX;
								if (mTmpRect.right > textSettingInfo.getTextSize() * 4 + padding) {
									mTmpRect.left = textboxParams.leftMargin;
									textboxParams.leftMargin = point;
									textboxParams.width += deltaX;
									mTmpRect.right += deltaX;

								}
								mTmpRect.right -= deltaX;

								if (mTmpRect.right < textSettingInfo.getTextSize() * 4 + padding) {
									mTmpRect.right = textSettingInfo.getTextSize() * 4 + padding;
								}

							}
							if (mHandlePosition == ResizeHandle.RIGHT
									|| mHandlePosition == ResizeHandle.TOP_RIGHT
									|| mHandlePosition == ResizeHandle.BOTTOM_RIGHT) {
								// The event x is relative to the box, so it is used directly as
								// the new width, raised to the same textSize * 4 plus padding
								// minimum.
								mTmpRect.right = (int) event.getX();
								int padding = textBoxView.getPaddingLeft()
										+ textBoxView.getPaddingRight();

								if (mTmpRect.right < textSettingInfo.getTextSize() * 4 + padding) {
									mTmpRect.right = padding + textSettingInfo.getTextSize() * 4;
								}
							}
							if (mHandlePosition == ResizeHandle.TOP
                                    || mHandlePosition == ResizeHandle.TOP_LEFT
									|| mHandlePosition == ResizeHandle.TOP_RIGHT) {

								// deltaY is the scaled distance the top edge moved upward, found
								// the same way as for the left edge.
								int point = (int) (textboxParams.topMargin + event
										.getY());
								int deltaY = Math.round((mTmpRect.top - point) / getScale());

								// The current text is laid out at the box's content width to
								// measure its wrapped height, so the top edge can only move while
								// the content area stays taller than the text.
								TextPaint paint = new TextPaint();
								SpannableStringBuilder builder = new SpannableStringBuilder(
										textBoxView.getText());

								// An empty box is measured with the placeholder text, so it keeps
								// room for at least that text.
								if (builder.length() <= 0) {
									if (settingView != null) {
										builder.append(settingView.getDefaultText());
									} else {
										builder.append("Insert Text");
									}
								}
								DynamicLayout dynamicLayout = new DynamicLayout(
										builder,
										paint,
										mTmpRect.right
												- (textBoxView.getPaddingLeft() + textBoxView
														.getPaddingRight()),
										textBoxView.getLayout() == null ? null
												: textBoxView.getLayout()
														.getAlignment(), 1.0f, 0.0f,
										false);

								int CutPadding = textboxParams.height
										+ deltaY
										- (textBoxView.getPaddingTop() + textBoxView
												.getPaddingBottom());

								// Grow upwards only while the text still fits
								if (CutPadding > dynamicLayout.getHeight()) {
									textboxParams.topMargin = point;
									mTmpRect.top = point;
									mTmpRect.bottom += deltaY;
									textboxParams.height += deltaY;

									// If the new top passes canvasBoundsRect.top, the overshoot
									// (divided by the scale) is taken off the height and the top
									// is pinned to the bound; with bound 0, topMargin -30 and
									// scale 1, height drops by 30 and top becomes 0.
									if (textboxParams.topMargin < canvasBoundsRect.top) {
										mTmpRect.bottom -= Math
												.round((canvasBoundsRect.top - textboxParams.topMargin)
														/ getScale());
										textboxParams.height -= Math
												.round((canvasBoundsRect.top - textboxParams.topMargin)
														/ getScale());
										textboxParams.topMargin = (int) canvasBoundsRect.top;
										mTmpRect.top = (int) canvasBoundsRect.top;
									}

								}

							}

							if (mHandlePosition == ResizeHandle.BOTTOM
									|| mHandlePosition == ResizeHandle.BOTTOM_LEFT
									|| mHandlePosition == ResizeHandle.BOTTOM_RIGHT) {
								// The event y becomes the new height, never below 100 px.
								mTmpRect.bottom = (int) event.getY();
								if (mTmpRect.bottom < 100) {
									mTmpRect.bottom = 100;
								}
							}
							// The params take the new rect only when layoutTextBox returns true;
							// false is passed while dragging and true on release.
							if (layoutTextBox(mTmpRect, false)) {
								textboxParams.width = mTmpRect.right;
								textboxParams.height = mTmpRect.bottom;
								textboxParams.leftMargin = mTmpRect.left;
								textboxParams.topMargin = mTmpRect.top;
							}

							// Text box position in scene coordinates
							PointF sceneCoords = modeContext.mStage
									.mapToScene(new PointF(mTmpRect.left
											+ textBoxView.getPaddingLeft(),
											mTmpRect.top + textBoxView.getPaddingTop()));
							sceneCoords.x = Math.round(sceneCoords.x
									- textBoxView.getPaddingLeft());
							sceneCoords.y = Math.round(sceneCoords.y
									- textBoxView.getPaddingTop());
							// Keep the text box inside the canvas bounds
							if (sceneCoords.x < canvasBounds.left) {
								textboxParams.width = mTmpRect.right;
								textboxParams.leftMargin = canvasBounds.left;
							}
							if (sceneCoords.y < canvasBounds.top) {
								textboxParams.height = mTmpRect.bottom;
								textboxParams.topMargin = canvasBounds.top;
							}

							if (sceneCoords.x + textboxParams.width > canvasBounds.right) {
								textboxParams.width = (int) (canvasBounds.right - sceneCoords.x);
							}

							if (sceneCoords.y + textboxParams.height > canvasBounds.bottom) {
								textboxParams.height = (int) (canvasBounds.bottom - sceneCoords.y);
							}

							// The right and bottom margins are recomputed from the view size so
							// they stay consistent with the new left, top, width and height.
							textboxParams.rightMargin = getWidth()
									- (textboxParams.leftMargin + textboxParams.width);
							textboxParams.bottomMargin = getHeight()
									- (textboxParams.topMargin + textboxParams.height);

							textBoxView.setLayoutParams(textboxParams);
							// The popup is laid out again so it follows the resized box, and the
							// move is consumed.
							layoutPopup(false);

							return true;
						}
						break;
					case MotionEvent.ACTION_UP: {
						RelativeLayout.LayoutParams textboxParams = (RelativeLayout.LayoutParams) textBoxView
								.getLayoutParams();
						// The height before finalizing is captured so the resize listener gets
						// both the old and the new value.
						int oldHeight = textboxParams.height;
						Rect mTmpRect = new Rect(textboxParams.leftMargin,
                                textboxParams.topMargin, textboxParams.width,
                                textboxParams.height);
						PointF sceneCoords = modeContext.mStage
								.mapToScene(new PointF(mTmpRect.left + textBoxView.getPaddingLeft(),
										mTmpRect.top + textBoxView.getPaddingTop()));
						sceneCoords.x = Math.round(sceneCoords.x
								- textBoxView.getPaddingLeft());
						sceneCoords.y = Math.round(sceneCoords.y
								- textBoxView.getPaddingTop());
						// Passing true finalizes the layout on release, unlike the false used
						// during moves.
						layoutTextBox(mTmpRect, true);

						if (textBoxController.resizeListener != null) {
							textBoxController.resizeListener.onTextBoxResized(oldHeight, textboxParams.height);
						}
						break;
					}
					default:
						break;
				}
			}

			// Apart from the early returns for handle DOWN and resize MOVE, only dropper mode
			// consumes the event.
			return stopPropogation;
		}
	};

	// Shows the soft keyboard while the text box has focus
	private View.OnFocusChangeListener mInternalFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus the keyboard is requested for the focused view; on loss it is hidden with
			// this canvas's window token.
			InputMethodManager inputMethodManager = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (hasFocus) {
				inputMethodManager.showSoftInput(v, 0);

			} else {
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	};

	public interface OnInitializeFinishListener {
		/**
		 * Called when initialization is finished.
		 */
		void onFinish();
	}

	public interface InitializeFinishListener {
		void onFinish();
	}

	/**
	 * The overloads differ only by extra trailing flags, so an implementer must handle every
	 * variant that may be called.
	 */
	public interface OnObjectListener {
		void onObjectInserted(ObjectInfo info, boolean withinGroup, boolean fromUser);

		void onObjectInserted(ObjectInfo info, boolean withinGroup, boolean fromUser, boolean restored);

		void onObjectDeleted(ObjectInfo info, boolean withinGroup, boolean fromUser, boolean notify);

        void onObjectDeleted(ObjectInfo info, boolean withinGroup, boolean fromUser, boolean notify, boolean restore);

		void onObjectChanged(ObjectInfo info, boolean withinGroup, boolean fromUser);

		void onObjectSelected(ObjectInfo info, boolean fromUser);

		void onObjectClearAll(boolean restore);

		boolean onStrokeInserting(StrokeInfo strokeInfo);
	}

	public interface OnVideoObjectListener {
		void onVideoObjectPlay(ObjectInfo info);
	}

	public interface OnSettingViewShowListener {
		public void onTextSettingViewShow(boolean show);

		public void onPenSettingViewShow(boolean show);

		public void onEraserSettingViewShow(boolean show);

		public void onFillingSettingViewShow(boolean show);
	}

	public interface OnModeChangedListener {
		public void onModeChanged(int penMode);
	}

	public interface OnLongPressListener {
		/**
		 * Called when long pressed.
		 */
		void onLongPress();

		/**
		 * Called when long pressed location.
		 */
		void onLongPress(float locX, float locY);
	}

	public interface ObjectDepthChangeListener {
		public void onObjectDepthChanged(ObjectInfo obj1, ObjectInfo obj2);
	}

	public interface OnOrientationChangedListener {
		public void onOrientationChanged(boolean isLandscape);
	}

	public interface OutOfMemoryListener {
		/**
		 * Called when out of memory occurres.
		 */
		void onOutOfMemory();
	}

	public interface OnDropperModeEnabledListener {
		public void onDropperModeEnabled(boolean enabled);
	}

	public interface OnDropperColorChangeListener {
		public void onDropperColorChanged(int color);
	}

	/**
	 * forwardingHoverListener is one fixed instance that delegates to the current hoverListener,
	 * so it can be registered once while setHoverListener swaps the target; with no target set it
	 * returns false and the hover is not handled.
	 */
	static class HoverListenerHolder {
		public View.OnHoverListener hoverListener;
		public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent e) {

				return hoverListener != null && hoverListener.onHover(v, e);
			}
		};

		public void setHoverListener(View.OnHoverListener listener) {
			this.hoverListener = listener;
		}
	}

}
