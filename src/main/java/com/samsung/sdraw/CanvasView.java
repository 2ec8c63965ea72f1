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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.common.io.Closeables;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener, EventBusManager.Listener {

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
	/**
     * Both timeouts are read from ViewConfiguration once, when the class loads.
     */
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

	/**
	 * NONE means the touch landed away from every edge; each corner value stands for a touch that
	 * hit two edges at once.
	 */
	/**
     * Nine constants: NONE, four edges and four corners.
     */
	/**
     * Identifies a grab point on a bounding box: none, one of the four edges, or one of the four
     * corners.
     */
	/**
   * Edges and corners a resize drag can hold, with NONE when no handle is held.
   */
	/**
	 * The edges and corners a resize can grab, with NONE meaning no handle.
	 */
	/**
	 * One value per edge and per corner, with NONE for no handle.
	 */
	private enum ResizeHandle {
		NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	/**
     * Written by setSelectLayer; no method here reads it.
     */
	int selectLayer;
	CanvasRenderer mRenderer;
	OnModeChangedListener mModeChangedListener;
	OnVideoObjectListener mVideoObjectListener;
	int mCurrentState;
	/**
     * Passed to the mode context as both canvas and screen size in resetCanvasState, and used as
     * the zoom controller's bounds.
     */
	/**
     * Set once in onSizeChanged; an ACTION_DOWN whose point, mapped to scene coordinates, falls
     * outside it is rejected.
     */
	/**
	 * Last size passed to setCanvasSize. It is null until the first call, so that first call never
	 * matches and always goes ahead.
	 */
	/**
     * Handed to the ZoomPanController when setMinZoom creates it, and to changeCanvasSize in
     * setObjectSupportPenOnly; while it is null that method skips the canvas rebuild.
     */
	/**
	 * Compared with the rect passed to updateDropperView; if they differ, the sample point is
	 * shifted into view coordinates.
	 */
	private Rect canvasBounds;
	private SettingView settingView;
	/**
     * Backup of the text settings, taken once through textSettingCopied before a selected text
     * sprite is first restyled.
     */
	/**
     * One-time copy of the text settings, taken before the first style change to a selected text
     * sprite; textSettingCopied keeps later calls from overwriting it.
     */
	/**
     * Snapshot of textSettingInfo taken at most once, guarded by textSettingCopied, before the
     * first text box overwrites the settings with an object's style.
     */
	/**
	 * Applied by restoreTextSettingInfo only while textSettingPending is true.
	 */
	private TextSettingInfo mTextSettingCopy;
	/**
     * Stroke width restored by handleTouchEvent when an eraser gesture ends; it must be set before
     * eraserActive becomes true.
     */
	/**
     * Stroke width saved before the eraser switch sets it to 40; restored on ACTION_UP.
     */
	private float mPreviousScale;
	/**
     * When true, every touch in both panning and normal modes goes straight to
     * zoomController.dispatchTouch.
     */
	private boolean forceTouchHandler;
	/**
     * Holds this view's hashCode, which initializeState passes on as the canvas id.
     */
	private int mDragMode;
	/**
     * Supplies mSetting, mStage, mEventBusManager and the select mode. The text watcher and click
     * listener dereference it without null checks, so it must be set before edits or clicks
     * arrive.
     */
	/**
     * Central state for the canvas; many setters return early while it is null, but
     * setOnHistoryChangeListener, setScrollDrawing, setResourcePolicy and setSettingView
     * dereference it directly.
     */
	/**
	 * Null-checked in undo and in the long-press handler, but dereferenced directly by most other
	 * methods.
	 */
	ModeContext modeContext;
	/**
     * The in-place text editor. The watcher casts its layout params to
     * RelativeLayout.LayoutParams, so it must sit inside a RelativeLayout.
     */
	private DisallowInterceptEditText textBoxView;
	/**
     * Down position of the current drawing gesture, used for the 15 px drag threshold.
     */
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
	/**
     * layoutPopup uses these two as the width and height of the normal delete popup.
     */
	private int mMarginLeft;
	private int mMarginRight;
	private int mMarginBottom;
	private Drawable editableTextBoxBackground;
	private Drawable textBoxBackground;
	/**
     * Upper bound for downward growth of the text box. It is recomputed whenever the box is
     * shifted upward.
     */
	/**
     * Height left from the text box origin to the screen bottom, stored by layoutTextBox.
     */
	/**
     * Scene height left below the box's top edge, worked out by both createTextBox overloads.
     */
	/**
   * Height limit that getMaxTextSize checks the last line's bottom edge against, after subtracting
   * the text box padding.
   */
	private float availableHeight;
	// Memory for text box
	/**
     * Holds a copy of the text box content only while applyTextStyle rewrites its spans; it is
     * null again once setText has run.
     */
	private Editable mEditableText;
	/**
     * Which edge or corner of the text box a press grabbed; NONE means no resize is in progress,
     * so moves fall through to normal handling.
     */
	private ResizeHandle mHandlePosition;
	/**
   * 펜/지우개 설정 정보
   */
	// Sub Settings related
	/**
     * Created by setSettingView when absent; setPenSettingInfo and setPenSettingViewInfo copy
     * nothing while it is still null.
     */
	PenSettingInfo penSettingInfo;
	private ContextMenu contextMenu;
	/**
     * Created from ICS on (initializeState, setOnSelectedTextViewHoverListener); otherwise the
     * listener is stored in hoverListener.
     */
	private HoverListenerHolder hoverHolder;
	/**
     * Stored by setOnSelectedTextViewTouchListener.
     */
	private View.OnTouchListener mTouchListener;
	/**
     * Last policy passed to setResourcePolicy; OutOfMemory turns the motion event sensor off.
     */
	private SystemResourceMonitor.MainResource mainResource;
	/**
	 * Checked before ungrouping and at the start of the long-press handler; while resources are
	 * unavailable, both return without acting.
	 */
	private SystemResourceMonitor resourceMonitor;
	/**
	 * Invalidated on every updateDropperView call when it is not null, whatever the event action.
	 */
	private View dropperView;
	private ImageButton mCancelButton;
	private View indicatorView;
	TextSettingInfo textSettingInfo;
	private Drawable backgroundDrawable;
	private Drawable mHandDrawable;
	private Drawable mFillingDrawable;
	private Drawable mTextDrawable;
	private Drawable iconCapture;
	/**
     * The two drawables that are actually drawn. onScrollBarTouch swaps them between the normal
     * and pressed variants below.
     */
	private Drawable horizontalScrollDrawable;
	FillingSettingInfo fillingSettingInfo;
	PenPreset penPreset;
	/**
     * Callback fields stay package-visible and keep whatever their setter stored, including null.
     */
	InitializeFinishListener initializeFinishListener;
	OnInitializeFinishListener onInitializeFinishListener;
	// Event listener
	OnObjectListener objectListener;
	OutOfMemoryListener outOfMemoryListener;
	OnLongPressListener longPressListener;
	ObjectDepthChangeListener objectDepthChangeListener;
	OnSettingViewShowListener settingViewShowListener;
	OnDropperModeEnabledListener dropperModeEnabledListener;
	OnOrientationChangedListener orientationChangedListener;
	/**
     * Read by no code in this listing.
     */
	/**
     * Returned as is by getReObjectInfos, with no copy made.
     */
	/**
     * Reloaded from getObjectInfos() by setReObjectInfos.
     */
	LinkedList<ObjectInfo> mObjectInfos;
	PenSettingInfo latestPenSettings;
	/**
     * Last raw pointer position during a dropper drag, so each move applies only the delta since
     * the previous event.
     */
	float mLastX;

	/**
	 * -1 is kept before any object id has been recorded.
	 */
	/**
   * Stays -1 until createTextSprite records the id of the text object it built.
   */
	/**
     * Starts at -1 and is returned unchanged by getObjectID.
     */
	/**
     * Stays -1 until the drawing core calls setObjectID.
     */
	private int lastObjectId = -1;
	private boolean fitOnResize = false;
	/** This property sets that maintain scale when view is resize. */
	private boolean maintainScaleOnResize = false;
	/**
     * When true, onSizeChanged draws the background theme on the first real size and then clears
     * this flag.
     */
	private boolean backgroundPending = false;
	// Previous mode index
	/**
     * Mode that applyColorToMode uses in place of select mode. It starts at pen mode, so a color
     * picked before any other value is stored goes to the pen settings.
     */
	/**
     * Starts at pen mode, the mode that applyPenTypeToSettings picks for ordinary pens.
     */
	/**
     * Mode the dropper returns to when updateFloatingPopup is called in select mode; eraser mode
     * makes the dropper refuse to open.
     */
	/**
     * Mode to go back to after an object added with selection, or deleted while selected, leaves
     * select mode; it is recorded only when the current mode is not already select mode.
     */
	/**
   * 오브젝트 삽입 전의 mode를 저장하기 위한 변수
   */
	/**
     * Mode that readyToFileLoad returns to from select mode; it is recorded when a text-mode tap
     * selects a text sprite.
     */
	/**
	 * Mode to return to when leaving select mode or filling mode; starts at pen mode.
	 */
	/**
	 * Starts at pen mode; the long-press handler stores the current mode here before switching to
	 * select mode.
	 */
	int previousMode = PEN_MODE;
	boolean dirty = false;
	/**
     * updateZoomForSize fits to canvasRect once dirty is set, and to fallbackRect before that.
     */
	/**
     * Layout size stored at the first layout: it goes into canvasRect when isPortraitRotation() is
     * true and into fallbackRect otherwise.
     */
	private Rect canvasRect = new Rect();
	private Rect tempRect = new Rect();
	/**
     * Starts disabled.
     */
	/**
     * Despite its name, this is the once-only guard registerSettingInfo uses for modes 1 and 2;
     * they share it, so whichever registers first blocks the other.
     */
	/**
     * This flag, eraserChanged and pendingLayout are reset to false each time a setting view is
     * attached.
     */
	boolean autoZoomEnabled = false;
	/**
     * Once-only guard registerSettingInfo uses for mode 3, the text setting.
     */
	boolean eraserChanged = false;
	/**
     * Once-only guard registerSettingInfo uses for mode 4, the filling setting.
     */
	boolean pendingLayout = false;
	/**
     * When true, createTextBox scales the box by getScale() around a pivot just inside the padding
     * so it matches the canvas zoom.
     */
	/**
	 * When false, selecting a text sprite by long press resets zoom to 1 and turns zoom off.
	 */
	private boolean animateChanges = true;
	/**
     * True only while createTextBox is positioning and filling the box; reset to false before
     * either overload returns from its main branch.
     */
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
	/**
     * Copied from settingView.currentFontPath in setSettingView.
     */
	String fontPath = "";
	/**
     * True while a stylus eraser tool has switched the view into eraser mode for the current
     * gesture; cleared on ACTION_UP after the width and mode are restored.
     */
	private boolean eraserActive = false;
	/**
     * Set to true by handler message 2 together with hoverScrolling.
     */
	/**
     * True while a pinch or a non-animated pan is changing the matrix; the next ACTION_UP turns it
     * into a matrix-change-end notification.
     */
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
     * drawScrollBars draws nothing while this is false.
     */
	/**
	 * Set to false by setBaseScale.
	 */
	/**
     * Toggled by setScrollDrawing, which redraws right away.
     */
	private boolean baseScaleApplied = true;
	/**
	 * Set when entering text mode turned zoom off, so that leaving for any other mode turns zoom
	 * back on exactly once.
	 */
	/**
	 * Records that a long press on text turned zoom off while it was on, so it is known that zoom
	 * was enabled before.
	 */
	private boolean zoomDisabledForText = false;
	/**
	 * Guards the lazy createTextBox2 call so the text box is built only once, by whichever of
	 * changeModeTo(ModeContext.MODE_TEXT) or createTextBox runs first.
	 */
	/**
     * Ensures createTextBox runs createTextBox2 only once, so the box and its input setup are not
     * rebuilt on every call.
     */
	/*******************************************************************************************************************
   * Functions for drawing
   ******************************************************************************************************************/
	// Keyboard related variable
	private boolean imeConfigured = false;
	private boolean gestureEnabled = true;
	// Text height measured before the last edit
	private int mScrollMode = 0;
	// Whether to force resize
	private boolean mForceResize = false;
	/**
	 * -1 stands for no recorded cursor position.
	 */
	/**
     * Value -1 selects the branch of applyFontFamily that moves the cursor to the end and writes
     * the font back to the settings. Any other value keeps the user's selection.
     */
	/**
     * -1 means no cursor position is recorded; changeTextSize branches on this.
     */
	/**
     * When -1, applyTextStyle records the style bits in textSettingInfo and moves the cursor to
     * the end; any other value makes it restore the earlier selection instead.
     */
	private int cursorPosition = -1;
	/** This property the zoomability. */
	/**
	 * While false, all four zoomTo overloads are no-ops.
	 */
	private boolean zoomEnable = true;
	/**
	 * A size stored here is used once by createCanvasView in place of the measured width and
	 * height, then cleared.
	 */
	/**
     * Canvas size to apply at the first layout instead of the view size; it is used only once.
     */
	// size to apply once the zoom controller exists
	private boolean hasPendingSize = false;
	private int pendingWidth = 0;
	private int pendingHeight = 0;
	// used by dropper mode
	private boolean dropperMode = false;
	/**
     * Controls whether a long press posts a LongPressEvent and sets dragging; removing the stroke
     * is controlled separately by removeLongPressStroke.
     */
	private boolean longPressEnabled = true;
	/**
     * Set by setPanningMode.
     */
	private boolean panningMode = false;
	/**
     * When false, handler message 1 sets disableMultiTouch.
     */
	/**
     * Set by setMultiTouchCancel.
     */
	private boolean allowPanning = true;
	/**
     * Reported by getTouchEventDispatchMode.
     */
	private boolean mIsDirty = false;
	/**
     * Zoom used as both the minimum and the target while the dropper is shown.
     */
	private float minZoomValue = 1.0F;
	private boolean dropperShown = false;
	private boolean hoverScrolling = false;
	private boolean hoverScrollStarted = false;
	private boolean disableMultiTouch = false;
	/** This property the panability. */
	private boolean panEnable = true;
	/**
     * Set while a long stroke has just been split at the point limit; cleared when a later move
     * sees an empty stroke.
     */
	private boolean mIsSaving = false;
	OnDropperColorChangeListener dropperColorChangeListener = null;
	private View.OnHoverListener hoverListener = null;
	boolean fillColorMode = false;
	private boolean canvasBoundaryScroll = true;
	private boolean firstInsert = false;
	/**
     * True while the horizontal thumb is dragged; each move then sets the horizontal position from
     * the pointer delta.
     */
	private boolean horizontalThumbDragging = false;
	boolean mIsVideoPlaying = false;
	private boolean mHandVisibility = false;
	private int mPreviousScrollMode = 0;
	private boolean mIsShadowShown = false;
	private boolean reentrantHide = false;
	private float baseScale = 1.0F;
	/**
   * createStrokeSprite maps a stored meta_state of 2 to this mask and 1 to tabletMetaMask; the
   * Tablet input method is chosen only when every tabletMetaMask bit is set in the result.
   */
	/**
     * Set per Android release in applyVersionSettings; they keep their zero default on releases
     * that no branch there matches.
     */
	/**
   * Meta state used for synthesized touch events when the tool type is 2 (see drawStrokePoint).
   */
	/**
     * Any bit of eraserToolMask found in the tool type or meta state triggers the eraser switch,
     * while tabletMetaMask must match all of its bits to mark tablet input.
     */
	private int eraserToolMask = 0;
	private ViewGroup popupContainer = null;
	private boolean reentrantShow = false;
	private boolean mIsVideoPlayEnabled = true;
	/**
     * These three labels start with these defaults and are replaced by the setting view's
     * descriptions when one is attached.
     */
	private String deleteLabel = "Delete";
	private String closeDescription = "Close";
	private String dropperColorLabel = "DropperView Color";
	private int selectedColor = -1;
	private boolean mObjectStateSaved = false;
	private float mPreviousZoom = 1.0F;
	private boolean mIsHandleDragging = false;
	private boolean pendingAttachedLayout = false;
	/**
     * Bit mask matched against MotionEvent meta state. All of its bits must be present for input
     * to count as tablet input, so a mask of 0 makes every event tablet input.
     */
	/**
   * Meta state used for synthesized touch events when the tool type is 1.
   */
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
	/**
     * Horizontal thumb rectangle in view coordinates, rebuilt by each drawScrollBars call and null
     * until the first one.
     */
	private RectF horizontalScrollRect = null;
	private RectF verticalScrollRect = null;
	/**
     * Times of the last scroll on each axis, taken from System.currentTimeMillis.
     */
	/**
	 * An animated zoom stamps this and lastVerticalScrollTime with the current time.
	 */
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

						if (finishJobListener.listener != null) {
							finishJobListener.listener.onLayoutChanged(finishJobListener.listener.getJobId(), textboxParams.height);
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

	/**
	 * forwardingHoverListener is one fixed instance that delegates to the current hoverListener,
	 * so it can be registered once while setHoverListener swaps the target; with no target set it
	 * returns false and the hover is not handled.
	 */
	// Forwards hover events to the listener that is currently set, if any
	/**
   * Adds one level of indirection, so forwardingHoverListener can be installed once and the real
   * listener swapped later with setHoverListener.
   */
	/**
     * Lets a hover listener be swapped after registration. The forwarding listener is what gets
     * registered, and it reads hoverListener on every event.
     */
	/** Holds a replaceable hover listener behind a fixed forwarding listener. */
	/**
	 * Keeps one forwarding listener object while the listener it delegates to can be replaced
	 * later; with no delegate set, onHover returns false, so the event is left unconsumed.
	 */
	/**
     * Holds a stable forwarding listener that can be registered once, while the real hover
     * listener behind it can be swapped later.
     */
	/**
	 * Lets one fixed listener be registered with a view while the real target changes.
	 * forwardingHoverListener reads hoverListener on every event, so setHoverListener takes effect
	 * without registering again. With no target set, the event is reported as not handled.
	 */
	/**
     * Places a fixed forwarding listener in front of a replaceable target, so
     * forwardingHoverListener can be registered once and the real listener swapped later through
     * setHoverListener without registering again.
     */
	// end make handler for long press.
	/**
	 * forwardingHoverListener is one fixed instance that passes events to whatever hoverListener
	 * is currently set, and returns false when none is set. The target can therefore be swapped
	 * without registering a new listener.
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

/*
 * A custom drawing canvas View that also hosts an in-place text box editor, handlers for the
 * selection toolbar buttons, a draggable colour dropper and hover-scroll state. A TextWatcher
 * measures the text box's laid-out height with DynamicLayout before and after each edit. It then
 * grows the box downward, shifts it upward, or rolls the edit back when the text would exceed the
 * available height, and reports each new height through finishJobListener. Click listeners send
 * toolbar buttons to the selection mode and stage for delete, rotate and play, then post history
 * events through modeContext's event bus. A Handler turns touch and hover flags on in response to
 * messages, and a touch listener drags the dropper view within its parent.
 */
/**
 * Implements both the canvas event and canvas state listener interfaces, so callbacks arrive on
 * the view itself. Most editing state is reached through modeContext.
 */
    private static int[] switchTable;

    /**
     * Used as the source for loadDrawable when the edge and scrollbar images are loaded.
     */
    private Context context;
    // Cursor
    private int mCursor = -1;
    /**
     * Its listener field receives the job id and the new text height after each resize. The holder
     * itself is dereferenced without a null check in the watcher.
     */
    private FinishJobListener finishJobListener;
    /**
	 * Mode that was active when dropper mode was switched on; the picked color is applied to this
	 * mode on exit.
	 */
    int dropperPreviousMode;

    /**
     * While true, afterTextChanged takes the resize branch even when the measured height has not
     * changed.
     */
    private boolean m_ColorChanged = false;
    /**
     * While true, every edit ends with the text box stretched to the full height of this view.
     */
    private boolean mIsHandleActive = false;
    float mLastY2;

    /**
     * beforeTextChanged records a rollback snapshot, the cursor and the pre-edit height.
     * afterTextChanged remeasures and chooses among growing, shifting up or rolling back.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // A snapshot is taken only when none is pending, so the earliest text of an unfinished
            // edit is kept for rollback.
            if(mEditableText == null) {
                mEditableText = new SpannableStringBuilder(textBoxView.getText());
            }
            // Saved so the cursor can be put back if the edit is rolled back.
            cursorPosition = textBoxView.getSelectionEnd();
            SpannableStringBuilder ssb =  new SpannableStringBuilder(textBoxView.getText());
            //force append the default text in order to measure line height
            if(ssb.length() <= 0) {
                // Empty text would measure as zero height. A placeholder at 40 px gives the height
                // of one line instead.
                if(settingView != null) {
                    ssb.append(settingView.getDefaultText());
                } else {
                    ssb.append("Insert Text");
                }
                ssb.setSpan(new AbsoluteSizeSpan(40), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // The width floor of 1 keeps the layout valid before the view has a width, or when
            // padding exceeds it. For example, width 20 with padding 30 gives 1. The alignment is
            // null while the view has no layout yet.
            DynamicLayout l = new DynamicLayout(ssb, textBoxView.getPaint(),
                    Math.max(1, textBoxView.getWidth() - (textBoxView.getPaddingLeft() + textBoxView.getPaddingRight())),
                    textBoxView.getLayout() == null ? null : textBoxView.getLayout().getAlignment(),1, 0, false);
            // The pre-edit height that afterTextChanged compares against.
            mScrollMode = l.getHeight();
        }
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {           
        }
        public void afterTextChanged(Editable s) {
            // Underline spans over the character just before the cursor are removed only when
            // their flags equal 289. Other underline spans stay.
            if( textBoxView.getText().length() > 0) {
                SpannableStringBuilder ssb = (SpannableStringBuilder)textBoxView.getText();
                int end = textBoxView.getSelectionEnd();
                UnderlineSpan[] spans = ssb.getSpans(end-1, end, UnderlineSpan.class);
                for(int i=0; i<spans.length; i++) {
                    if(ssb.getSpanFlags(spans[i]) == 289) {
                        ssb.removeSpan(spans[i]);
                    }
                }
            }
            // Before the view is laid out there is no width to measure against, so the snapshot is
            // dropped and nothing is resized.
            if(textBoxView.getWidth() <= 0) {
                mEditableText = null;
                return;
            }
			int linecount = 0;
			// Fallback used for the minimum box width when no textSettingInfo is set.
			int textSize = 10;
			if( textSettingInfo != null) {
				textSize = textSettingInfo.getTextSize();
			}
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textBoxView.getLayoutParams();
            DynamicLayout l = null;
            // Defaults to the current box height, which is the value compared when the text is
            // null.
            int calculatedHeight = params.height;
            if(textBoxView.getText() != null) {
            	SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                //force append the default text in order to measure line height
                if(ssb.length() <= 0) {
                    Typeface selectedFont = null;
                    // An uncached font is loaded from its file path. Any failure falls back to
                    // sans serif normal. The typeface is set on the box so that the placeholder is
                    // measured with the chosen font.
                    if( !FontSpan.fontTypefaces.containsKey(modeContext.mSetting.getTextFont())) {
                        try {
                            selectedFont = Typeface.createFromFile(FontSpan.fontPaths.get(modeContext.mSetting.getTextFont()));
                            textBoxView.setTypeface(selectedFont);
                        } catch(Exception e) {
                            selectedFont = Typeface.SANS_SERIF;
                            textBoxView.setTypeface(Typeface.create(selectedFont, Typeface.NORMAL));
                        }
                    } else {
                        selectedFont = FontSpan.fontTypefaces.get(modeContext.mSetting.getTextFont());
                        textBoxView.setTypeface(selectedFont);
                    }
                    if(settingView != null) {
                        ssb.append(settingView.getDefaultText());
                    } else {
                        ssb.append("Insert Text");
                    }
                    ssb.setSpan(new AbsoluteSizeSpan(40), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                int padding = textBoxView.getPaddingLeft() + textBoxView.getPaddingRight();
                // Minimum width is four text sizes plus horizontal padding. For example, textSize
                // 10 with padding 20 forces at least 60.
                if(params.width < textSize*4 + padding) {
                    params.width = textSize*4 + padding;
                    textBoxView.setLayoutParams(params);
                }
                // When the params width leaves no room after padding, the view's measured width is
                // used instead.
                if(textBoxView.getLayoutParams().width <= padding) {
                    l = new DynamicLayout(ssb, textBoxView.getPaint(),
                            textBoxView.getWidth() - padding,
                            textBoxView.getLayout() == null ? null : textBoxView.getLayout().getAlignment(),1, 0, false);
                }else {
                    l = new DynamicLayout(ssb, textBoxView.getPaint(),
                            textBoxView.getLayoutParams().width - padding,
                            textBoxView.getLayout() == null ? null : textBoxView.getLayout().getAlignment(), 1, 0, false);
                }
				// Line count and height of the post-edit text, which feed the branch choice below.
				linecount = l.getLineCount();
				calculatedHeight = l.getHeight();
            }
            // Nothing is resized when the colour is unchanged and either the height matches the
            // pre-edit height or mForceResize is set. The snapshot is discarded in that case.
            if(!m_ColorChanged &&(calculatedHeight == mScrollMode || mForceResize == true)) {
                //Height no need change, do nothing
                mEditableText = null;
                // Stretches the box to the view height. A negative topMargin is clamped so the
                // bottom edge stays at least 100 px into the view. For example, height 800 and
                // topMargin -750 become -700, putting the bottom edge at 100. bottomMargin is then
                // set so that top, height and bottom add up to the view height.
                if(mIsHandleActive){
                    params = (RelativeLayout.LayoutParams) textBoxView
                            .getLayoutParams();
                    params.height = getHeight();
                    if (params.topMargin < 0
                            && Math.abs(params.topMargin) > params.height - 100) {
                        params.topMargin = -params.height
                                + 100;
                    }
                    params.bottomMargin = getHeight()
                            - (params.topMargin + params.height);
                    textBoxView.setLayoutParams(params);

                }
                return;
            } else {
                // Resizing needs at least one measured line.
                if(linecount > 0 && l != null) {
                    Rect textRect = new Rect();
                    int padding = textBoxView.getPaddingBottom() + textBoxView.getPaddingTop();
                    l.getLineBounds(linecount - 1, textRect);
                    int textHeight = textRect.bottom;
                    // The text fits below availableHeight, so the box grows downward with the top
                    // fixed. Height is capped at availableHeight - 10 and at the view height. For
                    // example, layout 300 plus padding 20 against availableHeight 310 gives 300.
                    if(textHeight + padding < availableHeight) {
                        //Grow downwards, no need change the top margin
                        params.height = l.getHeight() + padding;
                        if(params.height > availableHeight) {
                            params.height =  (int) (availableHeight - 10.0F);
                        }
                        if(getHeight() < params.height) {
                            params.height = getHeight();
                        }
                        params.bottomMargin = getHeight() - (params.topMargin + params.height);
                        textBoxView.setLayoutParams(params);
                        // Reports the text height without padding.
                        if(finishJobListener.listener != null) {
                            finishJobListener.listener.onLayoutChanged(finishJobListener.listener.getJobId(), l.getHeight());
                        }
                    }

                    /**
                     * if textHeight is still less than readOnlyCanvasRect.height
                     * and the text view is lower than the text, the text view
                     * grows upwards by the height of the current line
                     */
                    else if ((textHeight + padding) < modeContext.mSetting
                            .getReadOnlyCanvasRect().height()
                            && textBoxView.getHeight() < textHeight + padding) {
                        // The shift upward equals the height of the cursor's line, measured on the
                        // text box's own layout.
                        Rect lineBounds2 = new Rect();
                        textBoxView.getLineBounds(
                                l.getLineForOffset(textBoxView
                                        .getSelectionEnd()), lineBounds2);
                        params.topMargin -= lineBounds2.height();
                        // The top is clamped to the read-only screen top, and the full screen
                        // height then becomes available. Otherwise the new top is mapped to scene
                        // coordinates and subtracted from the screen height.
                        if (params.topMargin < modeContext.mSetting
                                .getReadOnlyScreenRect().top) {
                            params.topMargin = modeContext.mSetting
                                    .getReadOnlyScreenRect().top;
                            availableHeight = modeContext.mSetting
                                    .getScreenHeight();
                        } else {
                            PointF p = modeContext.mStage
                                    .mapToScene(new PointF(0.0F, params.topMargin));
                            availableHeight = modeContext.mSetting
                                    .getScreenHeight() - p.y;
                        }
                        params.height = l.getHeight() + padding;
                        if (getHeight() < params.height) {
                            params.height = getHeight();
                        }
                        params.bottomMargin = getHeight()
                                - (params.topMargin + params.height);
                        textBoxView.setLayoutParams(params);
                        if (finishJobListener.listener != null) {
                            finishJobListener.listener.onLayoutChanged(
                                    finishJobListener.listener
                                            .getJobId(), l.getHeight());
                        }
                    } else if(textHeight + padding > availableHeight) {
                        //Should not grow downwards, rollback
                        if(mEditableText == null) {
                            mEditableText = new SpannableStringBuilder(textBoxView.getText());
                        }
                        int length = mEditableText.length();
                        // The text is restored only when the current text is at least as long as
                        // the snapshot, so deletions are never reverted.
                        if(textBoxView.getText().length() >= length) {
                            // The watcher is detached during setText so that restoring the text
                            // does not re-enter afterTextChanged.
                            textBoxView.removeTextChangedListener(mTextWatcher);
                            textBoxView.setText(mEditableText);
                            // A cursor outside 0..length, including the unset value -1, is moved
                            // to the end of the restored text.
                            if(cursorPosition < 0 || cursorPosition > length) {
                                cursorPosition = length;
                            }
                            textBoxView.setSelection(cursorPosition);
                            cursorPosition = -1;
                            textBoxView.addTextChangedListener(mTextWatcher);
                        }


                        if(mEditableText == null) {
                            mEditableText = new SpannableStringBuilder(textBoxView.getText());
                        }
                        padding = textBoxView.getPaddingLeft() + textBoxView.getPaddingRight();
                        // Remeasures the restored text. The box height becomes the bottom of its
                        // last line plus vertical padding.
                        l = new DynamicLayout(mEditableText, textBoxView.getPaint(),
                                textBoxView.getLayoutParams().width - padding,
                                textBoxView.getLayout() == null ? null : textBoxView.getLayout().getAlignment(),1, 0, false);
                        l.getLineBounds(l.getLineCount() -1, textRect);
                        params.height = textRect.bottom + textBoxView.getPaddingBottom() + textBoxView.getPaddingTop();
                        if(getHeight() < params.height) {
                            params.height = getHeight();
                        }
                        // Here bottomMargin is computed from the canvas rect bottom rather than
                        // from the view height.
                        params.bottomMargin = modeContext.mSetting.getCanvasRect().bottom - (params.topMargin + params.height);
                        textBoxView.setLayoutParams(params);
                        mEditableText = null;
                        if(finishJobListener.listener != null) {
                            // This path reports the top of the last line rather than the layout
                            // height.
                            finishJobListener.listener.onLayoutChanged(finishJobListener.listener.getJobId(), textRect.top);
                        }
                    }
                    // Runs after every resize path so the popup follows the box.
                    layoutPopup(false);
                }

                if(mIsHandleActive){
                    params = (RelativeLayout.LayoutParams) textBoxView
                            .getLayoutParams();
                    params.height = getHeight();
                    if (params.topMargin < 0
                            && Math.abs(params.topMargin) > params.height - 100) {
                        params.topMargin = -params.height
                                + 100;
                    }
                    params.bottomMargin = getHeight()
                            - (params.topMargin + params.height);
                    textBoxView.setLayoutParams(params);
                }
                // Cleared so the next edit takes a fresh snapshot.
                mEditableText = null;
            }
        }
    };

    /**
     * Cancel and delete buttons go to deleteSelectedObject. Any other view is matched against the
     * selection mode's buttons and acts on the selected sprite.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(mCancelButton) || v.equals(mDeleteButton)) {
                deleteSelectedObject();
            } else {
                if (modeContext.getSelectMode() != null) {
                    SelectMode selectMode = modeContext.getSelectMode();
                    AbstractSprite sprite = selectMode.getSelectedSprite();
                    if(sprite != null) {
                        // True in compatible mode. Otherwise it is false when the stage holds more
                        // sprites than the setting's object count. The value is passed to the
                        // stage with each delete or rotate.
                        boolean isSingleAction = true;
                        if (modeContext.mSetting.isCompatibleMode() == true) {
                            isSingleAction = true;
                        } else if(modeContext.mSetting.getObjectCount() < modeContext.mStage.sprites.size()){
                            isSingleAction = false;
                        }
                        if (v.equals(selectMode.deleteButton) || v.equals(selectMode.closeButton) || v.equals(selectMode.removeButton)) {
                            modeContext.mStage.deleteSprite(sprite, isSingleAction);
                            selectMode.onFinishJob(modeContext);
                            selectMode.refresh(modeContext);
                        } else if (v.equals(selectMode.rotateLeftButton)) {
                            // The angle is read before rotateBy, so the stage receives both the
                            // old and the new angle. Related sprites are passed along with it.
                            int beforeAngle = sprite.angle;
                            LinkedList<AbstractSprite> relatedSprite = selectMode.getRelatedSprites();
                            sprite.rotateBy(-90.0F);
                            modeContext.mStage.rotateSprite(relatedSprite, sprite.angle, beforeAngle, isSingleAction);
                            selectMode.refresh(modeContext);
                        } else if (v.equals(selectMode.rotateRightButton)) {
                            int beforeAngle = sprite.angle;
                            LinkedList<AbstractSprite> relatedSprite = selectMode.getRelatedSprites();
                            sprite.rotateBy(90.0F);
                            modeContext.mStage.rotateSprite(relatedSprite, sprite.angle, beforeAngle, isSingleAction);
                            selectMode.refresh(modeContext);
                        } else if (v.equals(selectMode.playButton)) {
                            selectMode.onFinishJob(modeContext);
                            modeContext.mEventBusManager.post(
                                    modeContext.mEventBusManager.new onVideoObjectPlay(sprite.getObjectInfo(false))
                            );
                        }
                        // Posted after every button on a selected sprite, carrying the current
                        // undo and redo availability.
                        modeContext.mEventBusManager.post(
                                modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable())
                        );
                        // Once nothing is selected, the view returns to previousMode unless
                        // multi-select is on. The play button always returns.
                        if(modeContext.mStage.selectedSprite() == null) {
                            if(!getMultiSelectMode() || v.equals(selectMode.playButton)) {
                                changeModeTo(previousMode);
                            }
                        }
                    }
                }
            }
        }
    };

    private OnSelectChangeListener mSelectChangeListener = null;
    OnCanvasMatrixChangeListener canvasMatrixChangeListener = null;

    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 disables multi-touch only when panning is not allowed. Message 2 starts
            // hover scrolling and instant zoom, then redraws. Other codes change nothing.
            switch (msg.what) {
                case 1:
                    if (!allowPanning) {
                        disableMultiTouch = true;
                    }
                    break;
                case 2:
                    hoverScrolling = true;
                    instantZoom = true;
                    invalidate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * A click from an ImageButton passes false to applyColorToMode, and any other view passes
     * true. Both paths leave dropper mode afterwards.
     */
    private View.OnClickListener dropperClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v instanceof ImageButton) {
                applyColorToMode(dropperPreviousMode, dropperColor, false);
            } else {
                applyColorToMode(dropperPreviousMode, dropperColor, true);
            }
            setDropperMode(false);
        }
    };

    // Drags the dropper view inside its parent layout
    private View.OnTouchListener dropperTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled;
            // Action 0 records the start point, 1 is consumed, 2 moves the view, and any other
            // action is reported as not handled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getRawX();
                    mLastY2 = event.getRawY();
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - mLastX;
                    float dy = event.getRawY() - mLastY2;
                    // The two branches apply the same clamping and differ only in the LayoutParams
                    // class that holds the margins.
                    if (dropperView.getParent() instanceof FrameLayout) {
                        FrameLayout parent = (FrameLayout) dropperView.getParent();
                        int width = parent.getWidth();
                        int height = parent.getHeight();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dropperView.getLayoutParams();
                        // The left margin is clamped at 0. The view moves only while its right
                        // edge stays inside the parent, otherwise the margin is left as it was.
                        // For example, parent width 500, view width 100, margin 390 and dx 20 give
                        // 510, which is not below 500, so the margin stays 390.
                        if (params.leftMargin + dx < 0.0F) {
                            params.leftMargin = 0;
                        } else if (params.leftMargin + dropperView.getWidth() + dx < width) {
                            params.leftMargin = (int) (dx + params.leftMargin);
                        }
                        // The same rule applies vertically, against the parent height.
                        if (params.topMargin + dy < 0.0F) {
                            params.topMargin = 0;
                        } else if (params.topMargin + dropperView.getHeight() + dy < height) {
                            params.topMargin = (int) (params.topMargin + dy);
                        }
                        dropperView.setLayoutParams(params);
                    } else if (dropperView.getParent() instanceof RelativeLayout) {
                        RelativeLayout parent = (RelativeLayout) dropperView.getParent();
                        int width = parent.getWidth();
                        int height = parent.getHeight();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dropperView.getLayoutParams();
                        if (params.leftMargin + dx < 0.0F) {
                            params.leftMargin = 0;
                        } else if (params.leftMargin + dropperView.getWidth() + dx < width) {
                            params.leftMargin = (int) (dx + params.leftMargin);
                        }
                        if (params.topMargin + dy < 0.0F) {
                            params.topMargin = 0;
                        } else if (params.topMargin + dropperView.getHeight() + dy < height) {
                            params.topMargin = (int) (params.topMargin + dy);
                        }
                        dropperView.setLayoutParams(params);
                    }
                    // Updated on every move so the next delta is incremental.
                    mLastX = event.getRawX();
                    mLastY2 = event.getRawY();
                    handled = true;
                    break;
                }
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    };

    /**
     * Hover-scroll settings and runtime state with their starting values. The hoverScrolling flag
     * above is the one handler message 2 switches on.
     */
    private boolean hoverScrollEnabled = true;
    private boolean scrollBarEnabled = true;
    private long hoverScrollDelay = 300L;
    private int hoverRegionSize = 36;
    private int hoverScrollX = 0;
    private int hoverScrollY = 0;
    private boolean firstHover = true;
    private boolean hoverScrollActive = false;
    private float hoverScrollStep = 10.0F;
    /**
     * A single matrix object created with the view.
     */
    private Matrix hoverMatrix = new Matrix();
    private int boundsLeft = 0;
    private int boundsTop = 0;
    private int boundsRight = 0;
    private int boundsBottom = 0;
    private float hoverStartX = 0.0F;
    private float hoverStartY = 0.0F;
    private float hoverLastX = 0.0F;
    private float hoverLastY = 0.0F;
    private int scrollRange = 100;
    private int scrollMargin = 10;
    private boolean hoverIconShown = false;
    private Drawable hoverIconLeft = null;
    private Drawable hoverIconTop = null;
    private Drawable hoverIconRight = null;
    private Drawable hoverIconBottom = null;
    private boolean scrollingLeft = false;
    private boolean scrollingTop = false;
    private boolean scrollingRight = false;
    private boolean scrollingBottom = false;
    private OnHoverScrollListener hoverScrollListener = null;


	/**
	 * Each constructor stores the context and then calls initializeState.
	 */
	public CanvasView(Context context) {
		super(context);
        this.context = context;
		initializeState();
	}

	public CanvasView(Context context, AttributeSet atty) {
		super(context, atty);
        this.context = context;
		initializeState();
	}

	/**
	 * Only this three-argument constructor also calls attachEventBus.
	 */
	public CanvasView(Context context, AttributeSet atty, int defstyle) {
		super(context, atty, defstyle);
        this.context = context;
		initializeState();
		attachEventBus();
	}

/*
 * Rebuilds drawing objects (strokes, text, images, fills and groups) from stored descriptions and
 * adds them as sprites to the stage held by modeContext, and also provides the dropper's color
 * sampling and popup layout, pen preview bitmaps and asset drawables. Strokes are not built
 * directly but replayed: the current pen is captured, the mode and settings are switched to match
 * the stored stroke, synthetic touch events are pushed through the shared mSpriteManager, and then
 * the pen and mode are restored. Group creation recurses through createSprite and grows a
 * caller-supplied RectF with every child's bounds. Shared state such as penSettingInfo,
 * textSettingInfo, lastObjectId and blockingState is read and changed as a side effect of these
 * builders.
 */
  private static int[] alignmentGravityMap;

  /**
   * Created on the first replayed stroke and then reused; later strokes only call update on it, so
   * it carries the meta_state passed when it was created.
   */
  TouchEventWrapper mSpriteManager;

  private BeautifyMode beautifyMode;

  private DefaultDialog resourceHelper;

  private View dropperView2;
  /**
   * Used only by createTextSprite's top-side path, when the stored text rect has no positive width
   * or height.
   */
  private int textBoxWidth = 300;
  private int textBoxHeight = 200;
  /**
   * Incremented once at the end of every replayed stroke.
   */
  /**
	 * Reset to 0 whenever blocking mode is turned off.
	 */
  private int blockingState = 0;
  /**
     * When false, setSettingView skips syncing the pen, text and filling settings from the
     * panel's settings source.
     */
  private boolean restoreEnable = true;

  /**
   * Rebuilds the visible color under a point by drawing the pixel of each layer onto a 1x1 bitmap
   * in stacking order: background, then layer 2 when compatible mode is on, then layers 0 and 1.
   * Each later pixel is painted over the earlier ones, so translucent layers blend and fully
   * transparent pixels leave the result unchanged. Returns 0 when there is no stage.
   */
  private int sampleColor(float x, float y, final ModeContext mc, Rect rect) {
    int selectedColor = 0;
    if (mc.mStage == null)
      return selectedColor;

    // The touch point is in view coordinates, while the layer bitmaps are indexed in scene
    // coordinates.
    PointF point = mc.mStage.mapToScene(new PointF(x, y));

    Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(dst);

    // Clamps the point to one pixel inside rect so getPixel stays inside it; for rect 0..100 an x
    // of 150 becomes 99 and an x of -5 becomes 1.
    if(point.x < rect.left+1 ){
      point.x = rect.left+1;
    }
    if(point.y < rect.top+1){
      point.y = rect.top+1;
    }
    if(point.x > rect.right- 1){
      point.x = rect.right-1;
    }
    if(point.y > rect.bottom -1){
      point.y = rect.bottom -1;
    }

    Bitmap bg = mc.mStage.getLayerBitmap(mc.mStage.getBackgroundId());
    if (bg != null && !bg.isRecycled()) {
      int bgColor = bg.getPixel((int) (point.x), (int) (point.y));
      Paint bgPaint = new Paint();
      bgPaint.setColor(bgColor);
      canvas.drawPoint(0.5f, 0.5f, bgPaint);
    }

    if (modeContext.mSetting.isCompatibleMode()) {
      Bitmap compatLayer = mc.mStage.getLayerBitmap(2);
      if (compatLayer != null && !compatLayer.isRecycled()) {
        int compatColor = compatLayer.getPixel((int) (point.x), (int) (point.y));
        Paint compatPaint = new Paint();
        compatPaint.setColor(compatColor);
        canvas.drawPoint(0.5f, 0.5f, compatPaint);
      }
    }

    Bitmap source0 = mc.mStage.getLayerBitmap(0);

    if (source0 != null && !source0.isRecycled()) {
      int color = source0.getPixel((int) (point.x), (int) (point.y));
      Paint paint = new Paint();
      paint.setColor(color);
      canvas.drawPoint(0.5f, 0.5f, paint);
    }

    Bitmap source1 = mc.mStage.getLayerBitmap(1);

    if (source1 != null && !source1.isRecycled()) {
      int color = source1.getPixel((int) (point.x), (int) (point.y));
      Paint paint = new Paint();
      paint.setColor(color);
      canvas.drawPoint(0.5f, 0.5f, paint);
    }
   
    // The composite color read back after all layers have been drawn. Each layer's point is
    // drawn at the pixel's centre, so an anti-aliased paint covers the whole pixel.
    selectedColor = dst.getPixel(0, 0);
    BitmapIo.recycleBitmap(dst);

    // A result of 0 posts no dropper event but is still returned.
    if (selectedColor != 0) {
      mc.mEventBusManager.post(mc.mEventBusManager.new DropperColorChangeEvent(selectedColor));
    }
    return selectedColor;
  }
  
  /**
   * A requested width or height of exactly 1 means keep that source dimension; any other value is
   * capped at the source size, so images are only shrunk. For an 800x600 source with width 400 and
   * height 1, the result is 400x600. Returns null after notifyOutOfMemory if the scaled copy
   * cannot be allocated.
   */
  private Bitmap scaleBitmap(Bitmap imgBitmap, int width, int height) {
    Bitmap bitmap = null;
    int imageWidth = imgBitmap.getWidth();
    int imageHeight = imgBitmap.getHeight();

    if (width != 1) {
      imageWidth = Math.min(width, imgBitmap.getWidth());
    }
    if (height != 1) {
      imageHeight = Math.min(height, imgBitmap.getHeight());
    }
    try {
      bitmap = Bitmap.createScaledBitmap(imgBitmap, imageWidth, imageHeight, true);
    } catch (OutOfMemoryError e) {

      notifyOutOfMemory();
    }
    return bitmap;
  }
  
  /**
   * Returns null for a null info or a non-positive size. Otherwise it draws the pen stroke first
   * and the overlay image for the pen type last, so the overlay sits on top; if the overlay cannot
   * be loaded, a blank bitmap of the same size is drawn instead.
   */
  private Bitmap createPenPreview(PenSettingInfo info, int w, int h) {
    Bitmap dst = null;
    if (info == null || w <= 0 || h <= 0) {
      dst = null;
    } else {
      String penTypeFormat = "/snote_popup_btn_05_hover.png";
      String[] penTypeFormats = {
          "/snote_popup_btn_03_hover.png",
          "/snote_popup_btn_04_hover.png",
          "/snote_popup_btn_02_hover.png",
          "/snote_popup_btn_01_hover.png",
          null,
          penTypeFormat,
          "/snote_popup_btn_02_hover.png",
          penTypeFormat
      };

      // The array is indexed directly by pen type, so only types 0 to 7 have an entry.
      Bitmap dst1 = SpriteFactory.loadPresetBitmap(context, fontPath, penTypeFormats[info.getPenType()], w, h);
      if (dst1 == null) {
        dst1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      }
     
      dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(dst);
      // For other types the pen's own sprite is rendered, then disposed, because it is only needed
      // for this bitmap.
      if (info.getPenType() != 3) {
        CachedSprite sprite = createPenSprite(info, w, h);
        if (sprite != null) {
          sprite.draw(canvas, sprite.getBounds());
          sprite.dispose();
        }

       
      } else {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(info.getPenColor());
        paint.setAlpha(info.getPenAlpha());
        // Pen type 3 is drawn as a plain bar from x 24 to 55, centered on y 63 and as tall as the
        // pen width; a width of 10 fills y 58 to 68.
        canvas.drawRect(24, 63 - info.getPenWidth() / 2.0f, 55, 63 + info.getPenWidth() / 2.0f,
            paint);
       
      }
      canvas.drawBitmap(dst1, 0, 0, null);     
    }
    return dst;
  }
  
  /**
   * Maps src onto dst: it moves src's top-left corner to the origin, scales uniformly by the width
   * ratio only, moves to dst's top-left corner and finally rotates about dst's center. For src
   * 0,0,100,50 and dst 10,10,210,110 the scale is 2, so src lands on 10,10,210,110 before
   * rotation.
   */
  private Matrix createFitMatrix(RectF src, RectF dst, float angle) {
    Matrix m = new Matrix();

    float scale = dst.width() / src.width();
    m.postTranslate(-src.left, -src.top);
    m.postScale(scale, scale);
    m.postTranslate(dst.left, dst.top);
    m.postRotate(angle, dst.centerX(), dst.centerY());

    return m;
  }
  
  /**
   * Looks for the file in the app assets under fontPath first, then as a classpath resource under
   * the drawable-xhdpi folder. It decodes the file, closes the stream, optionally rotates the
   * bitmap, and wraps it as a NinePatchDrawable when it has a valid chunk, otherwise as a
   * BitmapDrawable. Returns null if the file is not found (this is also logged), if the classpath
   * stream cannot be opened, or if decoding fails.
   */
  private Drawable loadDrawable(Context context, String filename, float degree) {
    InputStream in = null;
    Drawable newImage = null;
    Bitmap bitmap = null;
    Rect outPadding = new Rect();
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int beforeScreenDpi = dm.densityDpi;
    // At the default density the screen density is kept; otherwise it is 320 / dpi * 160,
    // truncated. A 240 dpi screen gives 213 and a 320 dpi screen gives 160. This value becomes
    // inDensity, the source density the decoder scales from.
    int targetDpi = (int) (dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT ? beforeScreenDpi
        : (320.0f / beforeScreenDpi * 160.0f));
    try {
      in = this.context.getAssets().open(fontPath + filename);
    } catch (IOException ex) {
    }

    if (in == null) {
      URL url = getClass().getResource("/resource/drawable-xhdpi" + filename);
      if (url != null) {
        try {
          in = url.openStream();
        } catch (IOException e) {
          return null;
        }
      }
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDensity = targetDpi;
    if (in != null) {
      // On releases whose version string starts with "4.1" the stream is decoded without options,
      // so neither inDensity nor the padding output applies.
      if (Build.VERSION.RELEASE.startsWith("4.1")) {
        bitmap = BitmapFactory.decodeStream(in);
      } else {
        bitmap = BitmapFactory.decodeStream(in, outPadding, options);
      }
      
      Closeables.closeQuietly(in);

      if (bitmap == null)
        return null;
      // The nine-patch chunk is read from the decoded bitmap before any rotation.
      byte[] chunks = bitmap.getNinePatchChunk();
      boolean isNinePatch = NinePatch.isNinePatchChunk(chunks);

      if (degree != 0.0) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        try {
          Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
              bitmap.getHeight(), matrix, false);
          // createBitmap can return the same instance; the original is recycled only when a new
          // bitmap was made. If the rotation runs out of memory, the unrotated bitmap is kept.
          if (!bitmap.equals(temp)) {
            bitmap.recycle();

          }
          bitmap = temp;
        } catch (OutOfMemoryError e) {
          notifyOutOfMemory();
        }
      }

      if (isNinePatch) {
        newImage = new NinePatchDrawable(this.context.getResources(), bitmap, chunks,
            outPadding, null);
      } else {
        newImage = new BitmapDrawable(this.context.getResources(), bitmap);
      }
    } else {
      Log.e("SPen", String.format("Loading resource failed: %s", fontPath + filename));
    }

    return newImage;
  }

  /**
   * Builds the dropper popup, a RelativeLayout holding a close button and a color view, both wired
   * to dropperClickListener. It replaces the closeButton and dropperView2 fields every time it is
   * called. Sizes are given in units converted by resourceHelper.toPixel. A width of 213 scales
   * only the full-size values, and a width of 240 (bSmall) changes only the compact values.
   */
  private ViewGroup createSpoidLayout(boolean bFullsize, int width) {
    float layoutSizePercent = 1.0f;
    float iconSizePercent = 1.0f;
    float iconXPercent = 1.0f;
    float iconYPercent = 1.0f;
    float closeSize = 1.0f;
    float closeXPercent = 1.0f;
    float closeYPercent = 1.0f;

    if (width == 213) {
      layoutSizePercent = 0.75f;
      iconSizePercent = 0.755f;
      iconXPercent = 0.755f;
      iconYPercent = 0.79f;
      closeSize = 0.755f;
      closeXPercent = 0.755f;
      closeYPercent = 0.77f;

    }

    boolean bSmall = false;
    if (width == 240) {
      bSmall = true;
    }

    RelativeLayout spoid = new RelativeLayout(context);
    // Full-size at width 213 gives 198 * 0.75 = 148.5 by 48 units; compact is always 99 by 32.
    RelativeLayout.LayoutParams spoidParams = new RelativeLayout.LayoutParams(resourceHelper
        .toPixel((bFullsize) ? 198 * layoutSizePercent : 99),
        resourceHelper.toPixel((bFullsize) ? 64 * layoutSizePercent : 32));
    spoid.setLayoutParams(spoidParams);

    closeButton = new ImageButton(context);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
        resourceHelper.toPixel((bFullsize) ? 48f * closeSize : (bSmall == true) ? 24.5f : 24f),
        resourceHelper.toPixel((bFullsize) ? 48f * closeSize : (bSmall == true) ? 24.5f : 24f));
    // Compact layouts put the close button at 71.5 units when bSmall and at 72 otherwise, with a
    // matching 24.5 or 24 unit size.
    buttonParams.leftMargin = resourceHelper.toPixel((bFullsize) ? 143f * closeXPercent : (bSmall == true) ? 71.5f : 72);
    buttonParams.topMargin = resourceHelper.toPixel((bFullsize) ? 6f * closeYPercent : 3f);
    closeButton.setLayoutParams(buttonParams);
    closeButton.setBackgroundDrawable(resourceHelper
        .createStateDrawable("/snote_spoid_btn_close_normal.png", "/snote_spoid_btn_close_press.png",
            "/snote_spoid_btn_close_press.png"));
    closeButton.setOnClickListener(dropperClickListener);
   
    closeButton.setContentDescription(closeDescription);
    spoid.addView(closeButton);

    dropperView2 = new View(context);
    RelativeLayout.LayoutParams dropperParams = new RelativeLayout.LayoutParams(
        resourceHelper.toPixel((bFullsize) ? 40f * iconSizePercent : (bSmall == true) ? 21f : 20f),
        resourceHelper.toPixel((bFullsize) ? 40f * iconSizePercent : (bSmall == true) ? 21f : 20f));
    dropperParams.leftMargin = resourceHelper.toPixel(
        (bFullsize) ? 89f * iconXPercent : 44.5f);
    dropperParams.topMargin = resourceHelper.toPixel((bFullsize) ? 10f * iconYPercent : 5f);
    dropperView2.setLayoutParams(dropperParams);
    dropperView2.setOnClickListener(dropperClickListener);
   
    dropperView2.setContentDescription(dropperColorLabel);
    spoid.addView(dropperView2);

    return spoid;
  }  
  
  /**
   * Chooses the builder by the runtime type of info and returns null for types it does not know.
   * Only strokes and groups grow groupBounds; text, image and fill sprites leave it unchanged.
   */
  private AbstractSprite createSprite(ObjectInfo info, RectF groupBounds) {
    AbstractSprite sprite = null;

    if (info instanceof StrokeInfo) {
      StrokeInfo strokeInfo = (StrokeInfo) info;
      CachedSprite tempSprite = createStrokeSprite(strokeInfo);

      if (tempSprite != null) {
        // Bounds are merged both before and after the resize and rotation, so groupBounds covers
        // the stroke's replayed extent as well as its final extent.
        groupBounds.union(tempSprite.getBounds());

        if (strokeInfo.rectf != null && !isSameRect(strokeInfo.rectf, tempSprite.getBounds())) {
          tempSprite.resizeTo(strokeInfo.rectf);
        }

        if (strokeInfo.angle != 0) {
          tempSprite.rotateTo(strokeInfo.angle);
        }

        groupBounds.union(tempSprite.getBounds());
        sprite = tempSprite;
      }
    } else if (info instanceof TextInfo) {
      TextSprite tempSprite = createTextSprite((TextInfo) info, false, false);
      sprite = tempSprite;
    } else if (info instanceof ImageInfo) {
      BitmapSprite tempSprite = createImageSprite((ImageInfo) info, false);
      sprite = tempSprite;
    } else if (info instanceof FillColorInfo) {
      FillSprite tempSprite = createFillSprite((FillColorInfo) info);
      sprite = tempSprite;
    } else if (info instanceof GroupInfo) {
      GroupSprite tempSprite = createGroupSprite((GroupInfo) info, groupBounds);
      sprite = tempSprite;
    }
    return sprite;
  }
  
  /**
   * Starts from a fresh PenSettingInfo, so every value applyCopierToPenSettings does not set keeps
   * its default.
   */
  private PenSettingInfo toPenSettingInfo(PenPreset source) {
    PenSettingInfo info = new PenSettingInfo();
    applyCopierToPenSettings(source, info);
    return info;
  }
  
  /**
   * Returns null if there is no holder or it has no next setting. The base values (type, color,
   * alpha and width) are always copied; the beautify style params, id and effect indexes are
   * copied only for pen type 7.
   */
  private PenSettingInfo penSettingFromHolder(PenSettingList psl) {
    if (psl == null) {
      return null;
    }

    PenSetting ps = psl.nextPenSetting();
    if (ps == null) {
      return null;
    }

    PenSettingInfo newSetting = new PenSettingInfo();
    newSetting.setPenType(ps.getType());
    newSetting.setPenColor(ps.getColor());
    newSetting.setPenAlpha(ps.getAlpha());
    newSetting.setPenWidth(ps.getWidth());

    if (newSetting.getPenType() == 7) {
      PenPreset pp = ps.getPenAttributes();
      int[] beautifyParams = pp.getBeautifyStyleParams();

      for (int i = 0; i < beautifyParams.length; ++i) {
        newSetting.setBeautifyStyleParams(i, beautifyParams[i]);
      }

      newSetting.setBeautifyId(pp.getBeautifyId());

      newSetting.setBeautifyEffectParams(pp.getLineFillStyleIndex(),
          pp.getSlantIndex());
    }

    return newSetting;
  }
  
  /**
   * Returns the select mode only when getMode() is SELECT_MODE, a select mode exists and, for
   * top-side calls, it already has a selection. When flag is set it is refreshed first. In every
   * other case this is logged and null is returned.
   */
  private SelectMode enterMultiSelect(boolean bTopSide, boolean flag) {
    SelectMode select = modeContext.getSelectMode();
    if (getMode() == SELECT_MODE && select != null && (!bTopSide || select.getSelectedSprite() != null)) {
      if (flag)
        select.refresh(modeContext);
    } else {
      SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
      select = null;
    }
    return select;
  }
   
  /**
   * Builds a spannable with color, size and font spans over the whole text and creates the sprite
   * at the stored rect, recording its id in both the sprite and lastObjectId. The top-side path
   * makes a second sprite placed relative to the view and closes the setting view unless the mode
   * is text mode. The other path adds the style and alignment spans and lays the text out at the
   * rect's top-left corner. Either way the sprite is added to the stage.
   */
  private TextSprite createTextSprite(TextInfo info, boolean bTopSide, boolean flag) {

    // Must run before the size span below, which reads the size back from textSettingInfo.
    textSettingInfo.setTextSize(info.size);
    RectF rect = new RectF(info.rectf);
    TextSprite tsprite = null;
    FontSpan fontSpan = null;
    PointF pointf = new PointF(rect.left, rect.top);
    SpannableStringBuilder ssb = null;
    String textFont = info.textFont;
    fontSpan = new FontSpan(context, info.textFont);
    ssb = new SpannableStringBuilder(info.text);
    ssb.setSpan(new ForegroundColorSpan(info.color), 0, ssb.length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    // The absolute size is four times the text size; a size of 10 gives a 40 px span.
    ssb.setSpan(new AbsoluteSizeSpan(textSettingInfo.getTextSize() * 4), 0,
        ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(fontSpan, 0, ssb.length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    tsprite = modeContext.mFactory.createTextSprite(rect.left, rect.top, (int) rect.width(), (int) rect.height(),
        info.alignment, ssb, textFont);
    lastObjectId = info.getID();
    tsprite.mObjectID = info.getID();

    if (tsprite.bounds3 != null && tsprite.getLayout() != null) {
      // Shrinks or grows the rect to the laid-out text height; a top of 50 with a layout 120 high
      // gives a bottom of 170.
      tsprite.bounds3.bottom = rect.top + tsprite.getLayout().getHeight();
      rect.bottom = rect.top + tsprite.getLayout().getHeight();
    }

    changeTextSize(info.size);

    int ssbLength = 0;
    
    if (bTopSide) {
      PointF pointf2 = new PointF();
      // Negative positions are clamped to 0 and then shifted by the view's offset; a left of -20
      // with a view left of 10 ends at -10.
      pointf2.x = Math.max(rect.left, 0);
      pointf2.y = Math.max(rect.top, 0);

      pointf2.x = pointf2.x - modeContext.mView.getLeft();
      pointf2.y = pointf2.y - modeContext.mView.getTop();
      int newWidth = (int) ((rect.width() > 0) ? rect.width() : textBoxWidth);
      int newHeight = (int) ((rect.height() > 0) ? rect.height() : textBoxHeight);
      tsprite = modeContext.mFactory.createTextSprite(pointf2.x, pointf2.y, newWidth, newHeight,
          info.alignment, ssb, textFont);
      tsprite.mObjectID = info.getID();
      setObjectID(info.getID());
      if (settingView != null && modeContext.getMode() != ModeContext.MODE_TEXT) {
        settingView.closeView();
      }
      modeContext.mStage.addSprite(tsprite, flag);
    } else {

      ssbLength = ssb.length();

      applyTextStyleSpans(info, ssb, ssbLength);

      ssb.setSpan(info.alignment, 0, ssbLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      tsprite.setLayoutAtPoint(ssb, pointf, (int) rect.width(), (int) rect.height(), info.alignment);
      tsprite.setVisible(true);
      modeContext.mStage.addSprite(tsprite, flag);
    }
    return tsprite;
  }
  
  private FillSprite createFillSprite(FillColorInfo info) {
    // The stored alpha is dropped, so fills are always opaque: 0x80123456 becomes 0xFF123456.
    int color = 0xFF000000 | (0x00FFFFFF & info.color);
    FillSprite sprite = modeContext.mFactory.createStringSprite(modeContext, info.x,
        info.y, color, info.fillingBound, info.cachePath);
    sprite.mObjectID = info.getID();
    sprite.rotateTo(info.angle);

    return sprite;
  }
  
  /**
   * Builds each child through createSprite, skipping nulls and making the rest visible, then wraps
   * them in one group sprite. When the group has an angle and a stored rect, its corners are
   * rebuilt from that rect, rotated about its center, and the bounds are recomputed. The group is
   * added with the stage's own history setting.
   */
  private GroupSprite createGroupSprite(GroupInfo groupinfo, RectF bounds) {
    List<AbstractSprite> sprites = new ArrayList<AbstractSprite>();
    for (int i = 0; i < groupinfo.size(); i++) {
      AbstractSprite sprite = createSprite(groupinfo.get(i), bounds);

      if (sprite != null) {
        sprites.add(sprite);
        sprite.setVisible(true);
      }
    }
    GroupSprite gs = modeContext.mFactory.createGroup(sprites, modeContext.mStage);
    bounds.union(gs.getBounds());
    gs.mObjectID = groupinfo.getID();
    if (groupinfo.getAngle() != 0 && groupinfo.getRect() != null) {
      gs.corners = SpriteGeometry.rectToHandlePoints(groupinfo.getRect());
      Matrix m = SpriteGeometry.createRotateMatrixAtCenter(gs.corners, groupinfo.getAngle());
      gs.meshPoints = SpriteGeometry.toFloatArray(gs.corners);
      m.mapPoints(gs.meshPoints);
      gs.corners = SpriteGeometry.floatArrayToPoints(gs.meshPoints);
      gs.angle = groupinfo.getAngle();
      gs.computeBounds();
    }
    bounds.union(gs.getBounds());
    modeContext.mStage.addSprite(gs, modeContext.mStage.isHistoryEnabled());
    return gs;
  }
  
  /**
   * Returns null after notifyOutOfMemory when resources are reported short. Unless the main
   * resource is Memory, the image is first halved (1000x800 becomes 500x400) and the original is
   * recycled, which replaces imageInfo.img for the caller. The pixels are copied into a new bitmap
   * that is RGB_565 when the image has no alpha, halving its per-pixel size.
   */
  private BitmapSprite createImageSprite(ImageInfo imageInfo, boolean flag) {
    BitmapSprite isprite = null;
    if (mainResource == SystemResourceMonitor.MainResource.NotEnoughResources
        || mainResource == SystemResourceMonitor.MainResource.NotEnoughMemory) {
      notifyOutOfMemory();
    } else {
      if (mainResource != SystemResourceMonitor.MainResource.Memory) {
        try {
          Bitmap newbmp = Bitmap.createScaledBitmap(imageInfo.getImg(),
              imageInfo.getImg().getWidth() / 2, imageInfo.getImg().getHeight() / 2, true);
          BitmapIo.recycleBitmap(imageInfo.img);
          imageInfo.img = newbmp;
        } catch (OutOfMemoryError e) {
        notifyOutOfMemory();
        // On failure the source bitmap is recycled before returning null, so imageInfo.img must
        // not be used afterwards.
        BitmapIo.recycleBitmap(imageInfo.img);
        return null;
        }
      }

      Canvas canvas = new Canvas();
      Bitmap bmp = null;
      Bitmap.Config imageConfig = Bitmap.Config.ARGB_8888;
      
      if (imageInfo.getImg().hasAlpha() == false) {
        imageConfig = Bitmap.Config.RGB_565;
      }
      try {
        bmp = Bitmap.createBitmap(imageInfo.getImg().getWidth(), imageInfo.getImg().getHeight(),
            imageConfig);
      } catch (OutOfMemoryError e) {  
      notifyOutOfMemory();
        BitmapIo.recycleBitmap(imageInfo.img);
        return null;
      }
     
      resourceMonitor.requestCheck();
      canvas.setBitmap(bmp);
      canvas.drawBitmap(imageInfo.getImg(), 0, 0, new Paint());
      RectF rectf = imageInfo.getRect();
      float angle = imageInfo.getAngle();
      int style = imageInfo.getStyle();

      PointF pointFSize = new PointF(rectf.width(), rectf.height());
      PointF pointF = new PointF(rectf.left, rectf.top);
      // The sprite's size comes from the stored rect, not from the bitmap, so a halved bitmap
      // still fills the original area.
      isprite = modeContext.mFactory.createShapeSprite((int) pointF.x, (int) pointF.y, (int) pointFSize.x,
          (int) pointFSize.y, style);
      isprite.mObjectID = imageInfo.getID();
      isprite.setBitmap(bmp);
      isprite.rotateTo(angle);
      isprite.setStyle(style);
      modeContext.mStage.addSprite(isprite, flag);
    }

    return isprite;
  }

  /**
   * Replays a stored stroke through the live input pipeline. It clamps the stored values, captures
   * the current pen as usingPen, switches the mode to match the stroke type, applies the stroke's
   * settings with recording off, and feeds its points as events. Afterwards it re-enables
   * recording and restores both the pen and the prior mode. Points and pressure must be non-empty
   * and of equal length.
   */
  private CachedSprite createStrokeSprite(StrokeInfo strokeInfo) {
    // Types outside 0..7 fall back to 0; type 4 caps the width at 69 and the others at 72, so a
    // stored width of 0 becomes 1.
    if (strokeInfo.type >= 8 || strokeInfo.type < 0) {
      strokeInfo.type = 0;
    }

    if (strokeInfo.type == 4) {
      strokeInfo.width = Math.min(Math.max(1.0f, strokeInfo.width), 69.0f);
    } else {
      strokeInfo.width = Math.min(Math.max(1.0f, strokeInfo.width), 72.0f);
    }

    strokeInfo.alpha = Math.min(Math.max(0, strokeInfo.alpha), 255);
    StrokeInfo usingPen;
    CachedSprite resultSprite = null;
    // The current pen is captured so it can be reapplied after the replay; pen type 7 needs the
    // BeautifyInfo form to keep its beautify parameters.
    if (penSettingInfo == null) {
      usingPen = null;
    } else if (penSettingInfo.getPenType() != 7) {
      usingPen = new StrokeInfo(penSettingInfo.getPenType(),
          penSettingInfo.getPenColor(),
          penSettingInfo.getPenAlpha(), 
          penSettingInfo.getPenWidth(),
          strokeInfo.pressure, 
          strokeInfo.points,
          strokeInfo.meta_state,
          strokeInfo.event_time
          );
    } else {
      usingPen = new BeautifyInfo(
          penSettingInfo.getPenColor(),
          penSettingInfo.getPenAlpha(),
          penSettingInfo.getPenWidth(), 
          strokeInfo.pressure, 
          strokeInfo.points,
          strokeInfo.meta_state,
          strokeInfo.event_time,
          penSettingInfo.getBeautifyId(),
          penSettingInfo.getBeautifyStyleParams(),
          penSettingInfo.getBeautifyLineFillStyleIndex(),
          penSettingInfo.getBeautifySlantIndex()); 
              
    }

    // Saved before the switch below so the original mode can be restored at the end.
    int mode = modeContext.getMode();

    if (strokeInfo.type == 4) {
      switchToMode(ModeContext.MODE_ERASER, false);
    } else if (strokeInfo.type == 7){
      switchToMode(ModeContext.MODE_PEN, true);
    } else {
      switchToMode(ModeContext.MODE_PEN, false);
    }

    applyStrokeSettings(strokeInfo);
    PenMode pm = modeContext.getPenMode();
    pm.setRecordEnabled(false);
    int meta = 0;
    
    // Any meta_state other than 1 or 2 is treated as 0.
    if (strokeInfo.meta_state == 0) {
      meta = 0;
    } else if (strokeInfo.meta_state == 1) {
      meta = tabletMetaMask;
    } else if (strokeInfo.meta_state == 2) {
      meta = eraserToolMask;
    }

    if ((meta & tabletMetaMask) == tabletMetaMask) {
      modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
    } else {
      modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
    }

    if (mSpriteManager == null) {
      mSpriteManager = new TouchEventWrapper(0, strokeInfo.points[0].x,
          strokeInfo.points[0].y, 0, 0, strokeInfo.pressure[0], strokeInfo.meta_state);
    } else {
      mSpriteManager.update(0, strokeInfo.points[0].x, strokeInfo.points[0].y,
          0, 0, strokeInfo.pressure[0]);
    }

    dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);

    // The sprite is taken after the first event, when the mode has begun the stroke, and its id is
    // set before the remaining points are fed.
    if (modeContext.mMode instanceof PenMode) {
      resultSprite = ((PenMode) modeContext.mMode).getSprite();
    } else if (modeContext.mMode instanceof BeautifyMode) {
      resultSprite = ((BeautifyMode) modeContext.mMode).getSprite();
    }

    if (resultSprite != null) {
      resultSprite.mObjectID = strokeInfo.getID();
    }

    // Interior points use action 2, the first uses 0 and the last uses 1; with three points that
    // is p0, p1 and p2 in turn, and with one point the loop is skipped and that point is sent
    // twice.
    for (int i = 1; i < strokeInfo.points.length - 1; ++i) {
      mSpriteManager.update(2, strokeInfo.points[i].x, strokeInfo.points[i].y,
          0, 0, strokeInfo.pressure[i]);
      dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);
    }

    int lastIdx = strokeInfo.points.length - 1;
    mSpriteManager.update(1, strokeInfo.points[lastIdx].x,
        strokeInfo.points[lastIdx].y, 0, 0, strokeInfo.pressure[lastIdx]);
    dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);

    blockingState++;
    pm.setRecordEnabled(true);
    applyStrokeSettings(usingPen);

    // A saved beautify mode is not restored as such but through a forced switch to pen mode.
    if (mode == ModeContext.MODE_BEAUTIFY) {
      switchToMode(ModeContext.MODE_PEN, true);
    } else {
      switchToMode(mode, false);
    }

    return resultSprite;
  }

/*
 * Runs a drawing canvas view: it sends picked colors, touches and mode switches into a shared
 * ModeContext and draws its own scroll bars on top of the canvas. onScrollBarTouch handles bar
 * gestures and moves the view through the zoom controller; dispatchTouchToMode passes other
 * touches to the beautify mode or the current pen mode. drawScrollBars works out the thumb
 * rectangles on each draw and keeps them in horizontalScrollRect and mClipBoundsBackup.
 * onScrollBarTouch hit-tests those fields, so bar touches are ignored until a draw has run. Mode
 * switches record lastPenType, and batched object edits rebuild sprites and post undo/redo
 * availability.
 */
    /**
     * Built lazily on the first screen draw, so getScale and getZoomLevel report 0 until the view
     * has drawn once.
     */
    /**
	 * When null, every zoomTo overload does nothing.
	 */
    private ZoomPanController zoomController;
    /**
	 * setBackgroundColor skips the work when the color equals this field. The exception is
	 * backgroundDirty, which setBackgroundImage sets because an image has replaced the color fill.
	 */
    private int backgroundColor = 0;
    /**
     * Set, together with backgroundColor reset to 0, whenever setBackgroundBitmaps receives a
     * non-null bitmap.
     */
    private boolean backgroundDirty = false;
    /**
     * Set by a down on the horizontal track outside the thumb after the view has paged once. Until
     * the up, the flag only swallows moves.
     */
    private boolean mIsPenActive = false;
    /**
     * Set by a down on the vertical track outside the thumb after one page step. Like
     * mIsPenActive, it swallows moves until the up.
     */
    private boolean mIsFillingActive = false;
    /**
     * True while the vertical thumb is dragged; each move then sets the vertical position from the
     * pointer delta.
     */
    private boolean mIsSelectActive = false;
    /**
     * Set by a down in the corner square between both tracks, after both axes have paged; cleared
     * on the up.
     */
    private boolean cornerDragging = false;
    /**
     * Pointer position and zoom translation captured at the down. Thumb drags add the pointer
     * delta to this base instead of adding up per-move deltas.
     */
    private float mTouchDownX = 0.0f;
    private float mTouchDownY = 0.0f;
    private float mTouchOffsetX = 0.0f;
    private float mTouchOffsetY = 0.0f;
    /**
     * Thickness of the touch strips and how far the thumb hit areas are widened. At 0 the track
     * and corner strips have no area, and the thumbs get no widening.
     */
    private int mTouchSlop = 0;
    /**
     * True between a down and its up or cancel. A move that arrives while this is false is treated
     * as a down.
     */
    private boolean mIsMoving = false;
    private Drawable horizontalThumbNormal;
    private Drawable horizontalThumbPressed;
    /**
     * Alpha of the vertical bar; horizontalFadeAlpha is the alpha of the horizontal bar. Every bar
     * interaction sets both back to 255.
     */
    /**
	 * Both alphas run from 0 to 255. An animated zoom sets them to 0, and the plain zoomTo
	 * overloads put them back to 255 only when they are exactly 0.
	 */
    private int mAlphaValue = 255;
    /**
     * Vertical thumb rectangle in view coordinates, kept like horizontalScrollRect.
     */
    /**
     * Starts as null and has no assignment in the code here.
     */
    private RectF mClipBoundsBackup = null;
    private Matrix mMatrix = new Matrix();
    /**
     * Pen type recorded by switchToMode when pen mode is left for another mode.
     */
    int lastPenType = 0;
    
    /**
     * Applies each object info to its sprite on the stage and returns the sprites in input order.
     * If any update reports a change, the whole batch is recorded as one stage modification, and
     * one HistoryChangeEvent posts the current undo and redo availability. An empty list returns
     * an empty list and changes nothing.
     */
    private LinkedList<AbstractSprite> createSprites(final LinkedList<ObjectInfo> list) {
        final LinkedList<AbstractSprite> sprites = new LinkedList<AbstractSprite>();
        boolean changed = false;
        for (final ObjectInfo objectInfo : list) {
            // An open text box is finished before each object is applied, so pending text is
            // committed before the stage changes.
            if (this.isShowTextBox()) {
                this.finishJobListener.onFinishJob(this.modeContext);
            }
            if (objectInfo instanceof ImageInfo) {
                changed |= this.updateImageSprite((ImageInfo)objectInfo, false, false);
            }
            else if (objectInfo instanceof TextInfo) {
                changed |= this.updateTextSprite((TextInfo)objectInfo, false);
            }
            else {
                changed |= this.updateSpriteInfo(objectInfo, false);
            }
            // The sprite is looked up even when nothing changed, so the result always matches the
            // input one to one.
            sprites.add(this.modeContext.mStage.findSpriteById(objectInfo.getID()));
        }
        if (changed) {
            this.modeContext.mStage.modifySprites(sprites, list);
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new HistoryChangeEvent(this.modeContext.mStage.isUndoable(), this.modeContext.mStage.isRedoable()));
        }
        return sprites;
    }
    
    /**
     * Maps sprites to their object infos in order, calling getObjectInfo(false) on each. A null
     * list gives null, not an empty list.
     */
    private LinkedList<ObjectInfo> toObjectInfos(final List<AbstractSprite> list) {
        LinkedList<ObjectInfo> infos;
        if (list != null) {
            infos = new LinkedList<ObjectInfo>();
            final Iterator<AbstractSprite> iterator = list.iterator();
            while (iterator.hasNext()) {
                infos.add(iterator.next().getObjectInfo(false));
            }
        }
        else {
            infos = null;
        }
        return infos;
    }
    
    /**
     * Stores a picked color in the settings of the mode it targets, updates the setting panel, then
     * switches to that mode. Pen and beautify modes use the pen settings (panel 1), text mode the
     * text settings (panel 3) and filling mode the filling settings (panel 4). Other modes store no
     * color but are still switched to. Example: select mode with previousMode text mode sets the
     * text color, updates panel 3 and changes to text mode.
     */
    private void applyColorToMode(int mode, final int color, final boolean showSetting) {
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; the dropper overlay is hidden as soon as a
        // color is applied.
        if (this.dropperView.getVisibility() == 0) {
            this.dropperView.setVisibility(View.INVISIBLE);
        }
        // In select mode the color goes to the mode that was active before it.
        if (mode == ModeContext.MODE_SELECT) {
            mode = this.previousMode;
        }
        if (mode != ModeContext.MODE_PEN && mode != ModeContext.MODE_BEAUTIFY) {
            if (mode != ModeContext.MODE_TEXT) {
                if (mode == ModeContext.MODE_FILLING) {
                    this.fillingSettingInfo.setFillingColor(color);
                    if (this.settingView != null) {
                        this.settingView.updateColor(4, color);
                        // showSetting chooses between opening the panel for the updated category
                        // and closing the setting view.
                        if (showSetting) {
                            this.settingView.showView(4);
                        }
                        else {
                            this.settingView.closeView();
                        }
                    }
                }
            }
            else {
                this.textSettingInfo.setTextColor(color);
                if (this.settingView != null) {
                    this.settingView.updateColor(3, color);
                    if (showSetting) {
                        this.settingView.showView(3);
                    }
                    else {
                        this.settingView.closeView();
                    }
                }
            }
        }
        else {
            this.penSettingInfo.setPenColor(color);
            // Only the pen path runs applyPenSetting after storing the color. Text and filling
            // colors are only stored.
            this.applyPenSetting(this.penSettingInfo);
            if (this.settingView != null) {
                this.settingView.updateColor(1, color);
                if (showSetting) {
                    this.settingView.showView(1);
                }
                else {
                    this.settingView.closeView();
                }
            }
        }
        // Uses the resolved mode, so picking a color in select mode leaves it for previousMode.
        this.changeModeTo(mode);
    }

    /**
     * Sends a touch to the beautify mode when mode is 7, otherwise to this.modeContext's current
     * mode as a PenMode. Actions 0, 2 and 1 are MotionEvent down, move and up; any other action,
     * cancel included, is dropped.
     */
    private void dispatchTouchToMode(final int mode, final ModeContext modeContext, final TouchEventWrapper touchEventWrapper) {
        if (mode == 7) {
            final BeautifyMode beautifyMode = this.modeContext.getBeautifyMode();
            switch (touchEventWrapper.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    beautifyMode.handleTouchDown(this.modeContext, touchEventWrapper);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    beautifyMode.handleTouchMove(this.modeContext, touchEventWrapper);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    beautifyMode.handleTouchUp(this.modeContext, touchEventWrapper);
                    break;
                }
            }
        }
        else {
            // The cast requires the current mode object to be a PenMode whenever mode is not 7;
            // any other type throws ClassCastException.
            final PenMode penMode = (PenMode)this.modeContext.mMode;
            switch (touchEventWrapper.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    penMode.onTouchDownEvent(this.modeContext, touchEventWrapper);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    penMode.onTouchMoveEvent(this.modeContext, touchEventWrapper);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    penMode.onTouchUpEvent(this.modeContext, touchEventWrapper);
                    break;
                }
            }
        }
    }
    
    /**
     * Changes the mode context to the requested mode if it differs from the current one; force
     * skips that check. When pen mode is left for text, filling or image filling mode, the pen type
     * is saved in lastPenType. Select and text modes are refused while edit is locked. Example: in
     * pen mode with pen type 2, switchToMode(ModeContext.MODE_FILLING, false) sets lastPenType to 2
     * and changes to filling mode.
     */
    private void switchToMode(final int mode, final boolean force) {
        // Without force, a null modeContext or null current mode makes the call a no-op. With
        // force those fields are used directly and must be set.
        if (force || (this.modeContext != null && this.modeContext.mMode != null && this.modeContext.getMode() != mode)) {
            if (this.getDropperMode()) {
                this.setDropperMode(false);
            }
            // A forced request for pen mode enters beautify mode instead. Both paths turn the
            // eraser flag off first.
            if (mode == ModeContext.MODE_PEN) {
                this.setEraserMode2(false);
                if (force) {
                    this.modeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
                }
                else {
                    this.modeContext.changeModeTo(ModeContext.MODE_PEN);
                }
            }
            else if (mode == ModeContext.MODE_ERASER) {
                // Pen type 4 is never saved when entering eraser mode, so lastPenType keeps the
                // type that was in use before it.
                if (this.modeContext.getMode() == ModeContext.MODE_PEN && this.penSettingInfo != null && this.penSettingInfo.getPenType() != 4) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.setEraserMode2(true);
                this.modeContext.changeModeTo(ModeContext.MODE_ERASER);
            }
            else if (mode == ModeContext.MODE_SELECT) {
                if (!this.modeContext.mSetting.isEditLocked()) {
                    // Coming from pen mode, select mode reapplies the pen setting instead of saving
                    // lastPenType.
                    if (this.modeContext.getMode() == ModeContext.MODE_PEN && this.penSettingInfo != null) {
                        this.applyPenSetting(this.penSettingInfo);
                    }
                    this.modeContext.changeModeTo(ModeContext.MODE_SELECT);
                }
            }
            else if (mode == ModeContext.MODE_TEXT) {
                if (!this.modeContext.mSetting.isEditLocked()) {
                    if (this.settingView != null) {
                        this.settingView.closeView();
                    }
                    if (this.modeContext.getMode() == ModeContext.MODE_PEN && this.penSettingInfo != null) {
                        this.lastPenType = this.penSettingInfo.getPenType();
                    }
                    this.modeContext.changeModeTo(ModeContext.MODE_TEXT);
                }
            }
            else if (mode == ModeContext.MODE_FILLING) {
                if (this.modeContext.getMode() == ModeContext.MODE_PEN && this.penSettingInfo != null) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.modeContext.changeModeTo(ModeContext.MODE_FILLING);
            }
            else if (mode == ModeContext.MODE_IMAGE_FILLING) {
                if (this.modeContext.getMode() == ModeContext.MODE_PEN && this.penSettingInfo != null) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.modeContext.changeModeTo(ModeContext.MODE_IMAGE_FILLING);
            }
        }
    }

    /**
     * Draws the horizontal and vertical scroll thumbs. Each thumb's length reflects how much of
     * the zoomed canvas is visible, and its position follows the current translation. A visible
     * bar takes 36 px off the other bar's track so the two don't meet in the corner. The thumb
     * rectangles are stored in fields so onScrollBarTouch can hit-test what was drawn.
     */
    private void drawScrollBars(final Canvas canvas) {
        if (this.baseScaleApplied && this.modeContext != null) {
            canvas.save();
            // These paints only carry alpha values (paint for the vertical bar, paint1 for the
            // horizontal); nothing is drawn with them.
            final Paint paint = new Paint();
            final Paint paint1 = new Paint();
            paint.setColor(-12303292);
            paint1.setColor(-12303292);
            // A scroll bar is hidden when the scaled canvas fits into the view.
            if ((int)(this.canvasBounds.height() * this.zoomController.getScale()) <= this.getHeight()) {
                paint.setAlpha(0);
            }
            else {
                paint.setAlpha(this.mAlphaValue);
            }
            if ((int)(this.canvasBounds.width() * this.zoomController.getScale()) <= this.getWidth()) {
                paint1.setAlpha(0);
            }
            else {
                paint1.setAlpha(this.horizontalFadeAlpha);
            }
            int bottom;
            // bottom and right are 36, the bar thickness, only when the other bar is visible;
            // otherwise that track runs the full length.
            if (paint1.getAlpha() == 0) {
                bottom = 0;
            }
            else {
                bottom = 36;
            }
            int right;
            if (paint.getAlpha() == 0) {
                right = 0;
            }
            else {
                right = 36;
            }
            final float scale = this.zoomController.getScale();
            int thumbWidth;
            if (scale != 0.0f && this.horizontalScrollDrawable != null) {
                // Thumb length is the visible share of the track, with the drawable's intrinsic
                // width as a minimum. Example: view width 1000, vertical bar visible so right is
                // 36, canvas 2000 at scale 1: 964 * 1000 / 2000 = 482.
                thumbWidth = Math.max((int)((this.getWidth() - right) * this.getWidth() / (this.canvasBounds.width() * scale)), this.horizontalScrollDrawable.getIntrinsicWidth());
            }
            else {
                // A zero scale or a drawable not loaded yet gives a zero-width thumb and avoids
                // dividing by zero.
                thumbWidth = 0;
            }
            this.horizontalScrollRect = new RectF(0.0f, (float)(this.getHeight() - 36), (float)thumbWidth, (float)this.getHeight());
            // Maps the translation range onto the free track. Using the example above with
            // translateX -500: scrollable range is 2000 - 1000 = 1000, so the offset is (1000 -
            // 482 - 36) * 500 / 1000 = 241.
            final int offsetX = (int)((float)(this.getWidth() - thumbWidth - right) * -this.zoomController.getTranslateX() / (this.zoomController.getScale() * this.canvasBounds.width() - (float)this.getWidth()));
            this.horizontalScrollRect.offset((float)offsetX, 0.0f);
            // An odd thumb width is trimmed by one pixel so the width is always even.
            if (this.horizontalScrollRect.width() % 2.0f != 0.0f) {
                this.horizontalScrollRect.right -= 1.0f;
            }
            if (this.horizontalScrollDrawable != null) {
                this.horizontalScrollDrawable.setAlpha(paint1.getAlpha());
                this.horizontalScrollDrawable.setBounds((int)this.horizontalScrollRect.left, (int)this.horizontalScrollRect.top, (int)this.horizontalScrollRect.right, (int)this.horizontalScrollRect.bottom);
                // Drawn only where the bounds meet the clip, so partial invalidations of other
                // areas skip the bar.
                if (Rect.intersects(this.horizontalScrollDrawable.getBounds(), canvas.getClipBounds())) {
                    this.horizontalScrollDrawable.draw(canvas);
                }
            }
            else if (this.context != null) {
                this.horizontalScrollDrawable = this.loadDrawable(this.context, "/snote_scroll_h.9.png", 0.0f);
                if (this.horizontalScrollDrawable != null) {
                    this.horizontalScrollDrawable.setAlpha(paint1.getAlpha());
                    this.horizontalScrollDrawable.setBounds((int)this.horizontalScrollRect.left, (int)this.horizontalScrollRect.top, (int)this.horizontalScrollRect.right, (int)this.horizontalScrollRect.bottom);
                    if (Rect.intersects(this.horizontalScrollDrawable.getBounds(), canvas.getClipBounds())) {
                        this.horizontalScrollDrawable.draw(canvas);
                    }
                }
            }
            int thumbHeight = 0;
            if (scale != 0.0f && this.mHandDrawable != null) {
                // Same visible-share rule as the horizontal thumb, with bottom reserving the
                // corner and the intrinsic height as a minimum.
                thumbHeight = Math.max((int)((this.getHeight() - bottom) * this.getHeight() / (this.canvasBounds.height() * scale)), this.mHandDrawable.getIntrinsicHeight());
            }
            // The vertical thumb runs down the right edge at 36 px wide, and its rectangle is kept
            // in mClipBoundsBackup for hit-testing.
            this.mClipBoundsBackup = new RectF((float)(this.getWidth() - 36), 0.0f, (float)this.getWidth(), (float)thumbHeight);
            final int offsetY = (int)((this.getHeight() - thumbHeight - bottom) * -this.zoomController.getTranslateY() / (this.zoomController.getScale() * this.canvasBounds.height() - this.getHeight()));
            this.mClipBoundsBackup.offset(0.0f, (float)offsetY);
            if (this.mClipBoundsBackup.height() % 2.0f != 0.0f) {
                this.mClipBoundsBackup.bottom -= 1.0f;
            }
            if (this.mHandDrawable != null) {
                this.mHandDrawable.setAlpha(paint.getAlpha());
                this.mHandDrawable.setBounds((int)this.mClipBoundsBackup.left, (int)this.mClipBoundsBackup.top, (int)this.mClipBoundsBackup.right, (int)this.mClipBoundsBackup.bottom);
                if (Rect.intersects(this.mHandDrawable.getBounds(), canvas.getClipBounds())) {
                    this.mHandDrawable.draw(canvas);
                }
            }
            else if (this.context != null) {
                this.mHandDrawable = this.loadDrawable(this.context, "/snote_scroll_v.9.png", 0.0f);
                if (this.mHandDrawable != null) {
                    this.mHandDrawable.setAlpha(paint.getAlpha());
                    this.mHandDrawable.setBounds((int)this.mClipBoundsBackup.left, (int)this.mClipBoundsBackup.top, (int)this.mClipBoundsBackup.right, (int)this.mClipBoundsBackup.bottom);
                    if (Rect.intersects(this.mHandDrawable.getBounds(), canvas.getClipBounds())) {
                        this.mHandDrawable.draw(canvas);
                    }
                }
            }
            canvas.restore();
        }
    }
    
    /**
     * Adds a sprite to the selection. In select mode it joins the current selection; otherwise a
     * new selection starts with it, the mode changes to select mode and a ModeChangedEvent is
     * posted. Dropper mode is turned off first.
     */
    private void selectSprite(final AbstractSprite abstractSprite) {
        if (this.dropperMode) {
            this.setDropperMode(false);
        }
        if (this.modeContext.getMode() == ModeContext.MODE_SELECT) {
            this.modeContext.getSelectMode().addToSelection(this.modeContext, abstractSprite);
        }
        else {
            this.modeContext.getSelectMode().beginSelection(this.modeContext, abstractSprite);
            this.modeContext.changeModeTo(ModeContext.MODE_SELECT);
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new ModeChangedEvent(ModeContext.MODE_SELECT));
        }
    }

    /**
     * Copies width, color and alpha for pen indices 0 to 7, then the beautify id, effect params
     * and style params, from source into target. If equals reports the two as equal, nothing is
     * copied; target must not be null.
     */
    private void copyPenSettings(final PenSettingInfo target, final PenSettingInfo source) {
        if (target.equals(source)) {
            return;
        }
        for (int i = 0; i < 8; ++i) {
            target.setPenWidth(i, source.getPenWidth(i));
            target.setPenColor(i, source.getPenColor(i));
            target.setPenAlpha(i, source.getPenAlpha(i));
        }
        target.setBeautifyId(source.getBeautifyId());
        target.setBeautifyEffectParams(source.getBeautifyLineFillStyleIndex(), source.getBeautifySlantIndex());
        final int[] beautifyStyleParams = source.getBeautifyStyleParams();
        // Each of source's style params is written through the setter index by index, so target
        // must accept every index source has.
        for (int j = 0; j < beautifyStyleParams.length; ++j) {
            target.setBeautifyStyleParams(j, beautifyStyleParams[j]);
        }
    }

    /**
     * Delegates to PenPreset.copyFromSettings with the arguments in the same order.
     */
    private void applyPenSettingsFromCopier(final PenSettingInfo ps, final PenPreset p) {
        PenPreset.copyFromSettings(ps, p);
    }

    /**
     * Applies the textStyle bit flags to the first length characters: 0x1 bold, 0x2 italic, 0x4
     * underline. The flags combine, so 0x5 gives bold underlined text. StyleSpan 1 and 2 are
     * Typeface.BOLD and ITALIC. With SPAN_INCLUSIVE_INCLUSIVE, text inserted at either
     * end takes the style.
     */
    private void applyTextStyleSpans(final TextInfo textInfo, final SpannableStringBuilder builder, final int length) {
        if ((textInfo.textStyle & 0x1) == 0x1) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if ((textInfo.textStyle & 0x2) == 0x2) {
            builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if ((textInfo.textStyle & 0x4) == 0x4) {
            builder.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Delegates to PenPreset.copyToSettings with the arguments in the same order.
     */
    private void applyCopierToPenSettings(final PenPreset ps, final PenSettingInfo p) {
        PenPreset.copyToSettings(ps, p);
    }

    /**
     * Scales each given bitmap to the canvas size from the settings, passes all three to the stage
     * and redraws the background theme. Null bitmaps are passed through as null. Returns false,
     * with no change, when modeContext or its settings are missing.
     */
    private boolean setBackgroundBitmaps(Bitmap firstBitmap, Bitmap secondBitmap, Bitmap thirdBitmap) {
        if (this.modeContext != null && this.modeContext.mSetting != null) {
            final int canvasWidth = this.modeContext.mSetting.getCanvasWidth();
            final int canvasHeight = this.modeContext.mSetting.getCanvasHeight();
            if (firstBitmap != null) {
                this.backgroundDirty = true;
                this.backgroundColor = 0;
                firstBitmap = this.scaleBitmap(firstBitmap, canvasWidth, canvasHeight);
            }
            Bitmap scaledSecond;
            if (secondBitmap != null) {
                this.backgroundDirty = true;
                this.backgroundColor = 0;
                scaledSecond = this.scaleBitmap(secondBitmap, canvasWidth, canvasHeight);
            }
            else {
                scaledSecond = null;
            }
            Bitmap scaledThird;
            if (thirdBitmap != null) {
                this.backgroundDirty = true;
                this.backgroundColor = 0;
                scaledThird = this.scaleBitmap(thirdBitmap, canvasWidth, canvasHeight);
            }
            else {
                scaledThird = null;
            }
            this.modeContext.mStage.setBackgroundImages(firstBitmap, scaledSecond, scaledThird);
            this.modeContext.drawBackgroundTheme();
            return true;
        }
        return false;
    }
    
    /**
     * Measures the text box content and adjusts rect so the box fits its text and stays within the
     * screen height; returns whether rect was adjusted. rect.right and rect.bottom are used as
     * width and height, not as edges. The copy measured here is independent of the box, so the box
     * text itself is never modified.
     */
    private boolean layoutTextBox(final Rect rect, final boolean shrinkToText) {
        boolean laidOut = false;
        final SpannableStringBuilder text = new SpannableStringBuilder(this.textBoxView.getText());
        final TextPaint textPaint = new TextPaint();
        // The top-left content corner is mapped to scene coordinates, then the padding is
        // subtracted again and the result rounded, giving the box origin.
        final PointF mapToScene = this.modeContext.mStage.mapToScene(new PointF(rect.left + this.textBoxView.getPaddingLeft(), rect.top + this.textBoxView.getPaddingTop()));
        mapToScene.x = Math.round(mapToScene.x - this.textBoxView.getPaddingLeft());
        mapToScene.y = Math.round(mapToScene.y - this.textBoxView.getPaddingTop());
        this.availableHeight = this.modeContext.mSetting.getScreenHeight() - mapToScene.y;
        // If the width is smaller than the horizontal padding, no text can be laid out, and the
        // method returns false with rect untouched.
        if (rect.right - (this.textBoxView.getPaddingLeft() + this.textBoxView.getPaddingRight()) < 0) {
            return false;
        }
        // An empty box is measured with placeholder text.
        if (text.length() <= 0) {
            if (this.settingView != null) {
                text.append(this.settingView.getDefaultText());
            }
            else {
                text.append("Insert Text");
            }
            // Placeholder text is measured at an absolute size of 40 px with the same inclusive
            // span flag.
            text.setSpan(new AbsoluteSizeSpan(40), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        final int paddingTop = this.textBoxView.getPaddingTop();
        final int paddingBottom = this.textBoxView.getPaddingBottom();
        // After a trailing newline a '0' is appended so the last line holds a character when
        // measured.
        if (text.charAt(text.length() - 1) == '\n') {
            text.append('0');
        }
        // The layout uses a new TextPaint at default size, line spacing 1.0 with no extra, and no
        // font padding. Alignment follows the box's current layout when it has one.
        final DynamicLayout dynamicLayout = new DynamicLayout(text, textPaint, rect.right - (this.textBoxView.getPaddingLeft() + this.textBoxView.getPaddingRight()), (this.textBoxView.getLayout() == null) ? null : this.textBoxView.getLayout().getAlignment(), 1.0f, 0.0f, false);
        final Rect lastLineBounds = new Rect();
        dynamicLayout.getLineBounds(dynamicLayout.getLineCount() - 1, lastLineBounds);
        // When text plus padding is taller than the whole screen height (availableHeight plus
        // origin y), only the width is reset to the box's current width.
        if (dynamicLayout.getHeight() + (paddingTop + paddingBottom) > this.availableHeight + mapToScene.y) {
            rect.right = this.textBoxView.getWidth();
            laidOut = true;
        }
        else {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.textBoxView.getLayoutParams();
            // The left edge is taken from the box's layout margin, and the width is clamped to the
            // view's right edge. Example: margin 700, width 500, view right 1080 gives width 380.
            rect.left = layoutParams.leftMargin;
            if (rect.left + rect.right > this.getRight()) {
                rect.right = this.getRight() - rect.left;
            }
            // If the text fits the current height, the height is capped at availableHeight; with
            // shrinkToText it is then set to text height plus padding.
            if (lastLineBounds.bottom <= rect.bottom - (paddingTop + paddingBottom)) {
                if (rect.bottom > this.availableHeight) {
                    rect.bottom = (int)this.availableHeight;
                }
                if (shrinkToText) {
                    rect.bottom = lastLineBounds.bottom + paddingTop + paddingBottom;
                }
            }
            else if (lastLineBounds.bottom < this.availableHeight - (paddingTop + paddingBottom)) {
                rect.bottom = lastLineBounds.bottom + paddingTop + paddingBottom;
            }
            else {
                // Otherwise the box moves up by the overflow. Example: text plus padding 500,
                // height 300, availableHeight 400: top moves up 200 and bottom becomes 400 + 500 -
                // 300 = 600.
                rect.top -= dynamicLayout.getHeight() + (paddingTop + paddingBottom) - rect.bottom;
                rect.bottom = (int)this.availableHeight + dynamicLayout.getHeight() + (paddingTop + paddingBottom) - rect.bottom;
            }
            laidOut = true;
        }
        return laidOut;
    }

    /**
     * Compares all four edges with exact float equality and no tolerance.
     */
    private boolean isSameRect(final RectF first, final RectF second) {
        return first.left == second.left && first.right == second.right && first.top == second.top && first.bottom == second.bottom;
    }

    /**
     * Handles touches on the scroll bars and returns true when it consumed the event. A down on a
     * thumb starts a drag that maps pointer travel to translation. A down on a track outside the
     * thumb moves one page toward the touch, and a down in the corner pages both axes. Each
     * gesture keeps its flag until the up, and the parent is told not to intercept while one runs.
     */
    private boolean onScrollBarTouch(final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // When the zoomed canvas fits the view on both axes, there is nothing to scroll, and no
        // bar state is touched.
        if (this.canvasBounds.height() * this.zoomController.getScale() <= this.getHeight() && this.canvasBounds.width() * this.zoomController.getScale() <= this.getWidth()) {
            return false;
        }
        // Any bar interaction brings faded bars back to full alpha.
        if (this.mAlphaValue == 0) {
            this.mAlphaValue = 255;
        }
        if (this.horizontalFadeAlpha == 0) {
            this.horizontalFadeAlpha = 255;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.mIsMoving = true;
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            this.mIsMoving = false;
            // On up (1) or cancel (3), the parent may intercept again, and an active bar gesture
            // triggers a redraw showing the bars at rest.
            if (this.getParent() != null) {
                this.getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (this.horizontalThumbDragging || this.mIsSelectActive || this.mIsFillingActive || this.mIsPenActive) {
                this.invalidate();
            }
            else if (this.cornerDragging) {
                this.invalidate();
            }
        }
        // A move without a preceding down is handled as a down.
        int effectiveAction = action;
        if (!this.mIsMoving && action == 2) {
            effectiveAction = 0;
            this.mIsMoving = true;
        }
        // Thumb rectangles exist only after drawScrollBars has run at least once.
        if (this.horizontalScrollRect == null || this.mClipBoundsBackup == null) {
            return false;
        }
        final RectF horizontalThumbArea = new RectF(this.horizontalScrollRect);
        final RectF verticalThumbArea = new RectF(this.mClipBoundsBackup);
        // The hit areas extend the horizontal thumb upward and the vertical thumb leftward by
        // mTouchSlop, so touches just beside a thin bar still catch it.
        horizontalThumbArea.union(this.horizontalScrollRect.right, this.horizontalScrollRect.top - this.mTouchSlop);
        verticalThumbArea.union(this.mClipBoundsBackup.left - this.mTouchSlop, this.mClipBoundsBackup.bottom);
        // A thumb down counts only when that axis is scrollable, matching the test drawScrollBars
        // uses to hide the bar.
        if (effectiveAction == 0 && horizontalThumbArea.contains(motionEvent.getX(), motionEvent.getY()) && !(this.canvasBounds.width() * this.zoomController.getScale() <= this.getWidth())) {
            if (this.getParent() != null) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.requestParentDisallowIntercept(true);
            }
            this.horizontalThumbDragging = true;
            this.mTouchDownX = motionEvent.getX();
            this.mTouchDownY = motionEvent.getY();
            this.mTouchOffsetX = this.zoomController.getTranslateX();
            this.mTouchOffsetY = this.zoomController.getTranslateY();
            // While the horizontal thumb is dragged, the pressed horizontal drawable is shown;
            // only the enlarged thumb area is invalidated.
            this.horizontalScrollDrawable = this.horizontalThumbPressed;
            this.mHandDrawable = this.mFillingDrawable;
            this.invalidate(new Rect((int)horizontalThumbArea.left, (int)horizontalThumbArea.top, (int)horizontalThumbArea.right, (int)horizontalThumbArea.bottom));
            return true;
        }
        if (effectiveAction == 0 && verticalThumbArea.contains(motionEvent.getX(), motionEvent.getY()) && !(this.canvasBounds.height() * this.zoomController.getScale() <= this.getHeight())) {
            if (this.getParent() != null) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.requestParentDisallowIntercept(true);
            }
            this.mIsSelectActive = true;
            this.mTouchDownX = motionEvent.getX();
            this.mTouchDownY = motionEvent.getY();
            this.mTouchOffsetX = this.zoomController.getTranslateX();
            this.mTouchOffsetY = this.zoomController.getTranslateY();
            // While the vertical thumb is dragged, mHandDrawable shows mTextDrawable; the up
            // restores mFillingDrawable.
            this.horizontalScrollDrawable = this.horizontalThumbNormal;
            this.mHandDrawable = this.mTextDrawable;
            this.invalidate(new Rect((int)verticalThumbArea.left, (int)verticalThumbArea.top, (int)verticalThumbArea.right, (int)verticalThumbArea.bottom));
            return true;
        }
        // On up, the normal drawables are restored and both thumb-drag flags are cleared before
        // the gesture branches below are checked.
        if (effectiveAction == 1) {
            this.horizontalThumbDragging = false;
            this.mIsSelectActive = false;
            this.horizontalScrollDrawable = this.horizontalThumbNormal;
            this.mHandDrawable = this.mFillingDrawable;
        }
        if (effectiveAction == 0) {
            // The tracks are mTouchSlop-thick strips along the bottom and right edges, each ending
            // where the corner square begins.
            final RectF horizontalTrack = new RectF(0.0f, (float)(this.getHeight() - this.mTouchSlop), (float)(this.getWidth() - this.mTouchSlop), (float)this.getHeight());
            final RectF verticalTrack = new RectF((float)(this.getWidth() - this.mTouchSlop), 0.0f, (float)this.getWidth(), (float)(this.getHeight() - this.mTouchSlop));
            // The corner between both bars pages in both directions at once.
            if (new RectF((float)(this.getWidth() - this.mTouchSlop), (float)(this.getHeight() - this.mTouchSlop), (float)this.getWidth(), (float)this.getHeight()).contains(motionEvent.getX(), motionEvent.getY())) {
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    this.requestParentDisallowIntercept(true);
                }
                this.cornerDragging = true;
                this.mTouchOffsetX = this.zoomController.getTranslateX();
                this.mTouchOffsetY = this.zoomController.getTranslateY();
                // The page step is one thumb length in canvas terms. Corner paging subtracts it on
                // both axes, the same direction as a tap past the thumb on each track.
                this.mTouchOffsetX -= this.canvasBounds.width() * this.zoomController.getScale() / (this.getWidth() / horizontalThumbArea.width());
                this.mTouchOffsetY -= this.canvasBounds.height() * this.zoomController.getScale() / (this.getHeight() / verticalThumbArea.height());
                this.zoomController.clampPosition(-this.mTouchOffsetX, -this.mTouchOffsetY);
                if (this.canvasMatrixChangeListener != null) {
                    this.canvasMatrixChangeListener.onMatrixChangedByScrollbar(this.mMatrix);
                }
                this.horizontalFadeAlpha = 255;
                // Both bars are set to full alpha and their scroll times recorded.
                this.lastHorizontalScrollTime = System.currentTimeMillis();
                this.mAlphaValue = 255;
                this.lastVerticalScrollTime = System.currentTimeMillis();
                return true;
            }
            if (horizontalTrack.contains(motionEvent.getX(), motionEvent.getY()) && !horizontalThumbArea.contains(motionEvent.getX(), motionEvent.getY())) {
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    this.requestParentDisallowIntercept(true);
                }
                this.mIsPenActive = true;
                this.mTouchOffsetX = this.zoomController.getTranslateX();
                this.mTouchOffsetY = this.zoomController.getTranslateY();
                // Page step = zoomed canvas width * thumb width / view width. Example: 2000 * 1 *
                // 482 / 1000 = 964 px, subtracted for taps right of the thumb and added for taps
                // left of it.
                if (motionEvent.getX() > horizontalThumbArea.right) {
                    this.mTouchOffsetX -= this.canvasBounds.width() * this.zoomController.getScale() / (this.getWidth() / horizontalThumbArea.width());
                }
                else {
                    this.mTouchOffsetX += this.canvasBounds.width() * this.zoomController.getScale() / (this.getWidth() / horizontalThumbArea.width());
                }
                this.zoomController.clampPosition(-this.mTouchOffsetX, -this.mTouchOffsetY);
                if (this.canvasMatrixChangeListener != null) {
                    this.canvasMatrixChangeListener.onMatrixChangedByScrollbar(this.mMatrix);
                }
                this.horizontalFadeAlpha = 255;
                this.lastHorizontalScrollTime = System.currentTimeMillis();
                return true;
            }
            if (verticalTrack.contains(motionEvent.getX(), motionEvent.getY()) && !verticalThumbArea.contains(motionEvent.getX(), motionEvent.getY())) {
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    this.requestParentDisallowIntercept(true);
                }
                this.mIsFillingActive = true;
                this.mTouchOffsetX = this.zoomController.getTranslateX();
                this.mTouchOffsetY = this.zoomController.getTranslateY();
                // The vertical track excludes the thumb, so y beyond the thumb's top means a tap
                // below it, which pages forward.
                if (motionEvent.getY() > verticalThumbArea.top) {
                    this.mTouchOffsetY -= this.canvasBounds.height() * this.zoomController.getScale() / (this.getHeight() / verticalThumbArea.height());
                }
                else {
                    this.mTouchOffsetY += this.canvasBounds.height() * this.zoomController.getScale() / (this.getHeight() / verticalThumbArea.height());
                }
                this.zoomController.clampPosition(-this.mTouchOffsetX, -this.mTouchOffsetY);
                if (this.canvasMatrixChangeListener != null) {
                    this.canvasMatrixChangeListener.onMatrixChangedByScrollbar(this.mMatrix);
                }
                this.mAlphaValue = 255;
                this.lastVerticalScrollTime = System.currentTimeMillis();
                return true;
            }
        }
        if (this.horizontalThumbDragging) {
            if (effectiveAction == 2) {
                // This is the inverse of the thumb placement in drawScrollBars. Example:
                // scrollable range 1000, free track 1000 - 482 - 36 = 482, so dragging 100 px
                // moves the position by 100 * 1000 / 482 ≈ 207 from where it was at the down.
                this.zoomController.clampPosition((motionEvent.getX() - this.mTouchDownX) * (this.zoomController.getScale() * this.canvasBounds.width() - this.getWidth()) / (this.getWidth() - this.horizontalScrollRect.width() - 36.0f) + -this.mTouchOffsetX, -this.mTouchOffsetY);
                if (this.canvasMatrixChangeListener != null) {
                    this.canvasMatrixChangeListener.onMatrixChangedByScrollbar(this.mMatrix);
                }
                this.horizontalFadeAlpha = 255;
                this.lastHorizontalScrollTime = System.currentTimeMillis();
                // In select mode, selection handles are refreshed after each pan so they stay on
                // the selected sprite.
                if (this.getMode() == SELECT_MODE && this.modeContext.getSelectMode() != null) {
                    this.updateSelectionHandles(this.modeContext.getSelectMode().getSelectedSprite());
                }
                return true;
            }
            if (effectiveAction == 1) {
                this.horizontalThumbDragging = false;
                return true;
            }
        }
        else if (this.mIsSelectActive) {
            if (effectiveAction == 2) {
                this.zoomController.clampPosition(-this.mTouchOffsetX, (motionEvent.getY() - this.mTouchDownY) * (this.zoomController.getScale() * this.canvasBounds.height() - this.getHeight()) / (this.getHeight() - this.mClipBoundsBackup.height() - 36.0f) + -this.mTouchOffsetY);
                if (this.canvasMatrixChangeListener != null) {
                    this.canvasMatrixChangeListener.onMatrixChangedByScrollbar(this.mMatrix);
                }
                this.mAlphaValue = 255;
                this.lastVerticalScrollTime = System.currentTimeMillis();
                if (this.getMode() == SELECT_MODE && this.modeContext.getSelectMode() != null) {
                    this.updateSelectionHandles(this.modeContext.getSelectMode().getSelectedSprite());
                }
                return true;
            }
            if (effectiveAction == 1) {
                this.mIsSelectActive = false;
                return true;
            }
        }
        else if (this.cornerDragging) {
            // Corner and track gestures do nothing on move; they only keep consuming events until
            // the up.
            if (effectiveAction == 2) {
                return true;
            }
            if (effectiveAction == 1) {
                this.cornerDragging = false;
                return true;
            }
        }
        else if (this.mIsPenActive) {
            if (effectiveAction == 2) {
                return true;
            }
            if (effectiveAction == 1) {
                this.mIsPenActive = false;
                return true;
            }
        }
        else if (this.mIsFillingActive) {
            if (effectiveAction == 2) {
                return true;
            }
            if (effectiveAction == 1) {
                this.mIsFillingActive = false;
                return true;
            }
        }
        // Events outside any bar gesture return false so the caller handles them as canvas input.
        return false;
    }

/*
 * Hosts an interactive drawing canvas. It routes touches either to a mode context or to a zoom/pan
 * controller, and pushes edits from info objects (image, stroke, fill, group, text) into the
 * matching sprites on the stage. It also renders single sprites into the stage layers and animates
 * four edge overlay drawables. It applies font changes to either the live text box or a selected
 * text sprite, and attaches a colour-dropper view beside the settings view. Nearly every path goes
 * through the shared modeContext: its mStage holds the sprites, its mSetting the current pen state
 * and its mThreadGroup the render and snapshot threads.
 */
/**
 * Registered as both canvas event and canvas state listener, so the same instance receives
 * callbacks and exposes the helpers below to them.
 */
    /**
     * Default scene rectangle, 800 by 480. updateImageSprite rejects any image rectangle not fully
     * inside it.
     */
    /**
     * Scene-space bounds used by isOutsideCanvas; starts as 800x480 and is replaced by the
     * read-only canvas rect in resetCanvasState.
     */
    /**
	 * Canvas bounds in scene coordinates, 800 by 480 unless changed elsewhere; createTextBox
	 * clamps the text box against them.
	 */
    /**
	 * Starts at 800x480; setDrawingRect replaces it with the drawing rectangle.
	 */
    private RectF canvasBounds2 = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    /**
     * Guards the one-time copy of textSettingInfo into mTextSettingCopy in applyFontFamily. While
     * true, later font changes do not overwrite the saved copy.
     */
    private boolean textSettingCopied = false;
    /**
     * True once the current gesture became a pinch or moved more than 15 px from its down point;
     * reset on each drawing down.
     */
    /**
	 * Set to true when a long press is acted on; while true, the handler ignores later long-press
	 * messages.
	 */
    boolean dragging = false;
    /**
     * Used as the per-frame growth of the top overlay in drawTopEdge.
     */
    /**
     * Despite their names, this field and mSavedTranslateX hold the top and the negated right edge
     * speeds set by setHoverScrollSpeed.
     */
    private float mSavedScaleY = 0.0F;
    /**
     * Used as the per-frame growth of the right overlay in drawRightEdge.
     */
    private float mSavedTranslateX = 0.0F;
    /**
     * Upper bound, in pixels, for every edge overlay offset. It is also the thickness of the strip
     * each draw method invalidates.
     */
    /**
     * Set by setScrollHoverWidthMax.
     */
    private int edgeMaxSize = 100;
    private Drawable mTopRightHandle = null;
    private Drawable mBottomLeftHandle = null;
    private boolean mScrollTopActive = false;
    private boolean mScrollRightActive = false;
    private int leftEdgeOffset = 0;
    /**
     * Current height of the top overlay. A negative value means fully retracted.
     */
    private int mLastY = 0;
    /**
     * Current width of the right overlay. A negative value means fully retracted.
     */
    private int mStartX = 0;
    private int bottomEdgeOffset = 0;
    private float leftEdgeSpeed = 0.0F;
    private float bottomEdgeSpeed = 0.0F;
    /**
     * Loaded lazily by setScrollEdgeOnHover or setSettingView from one image with the angle
     * arguments 270, 0, 90 and 180; a drawable already loaded is never loaded again.
     */
    private Drawable leftEdgeDrawable = null;
    private Drawable bottomEdgeDrawable = null;
    /**
     * Per-edge flags; all four are cleared whenever hover scrolling stops, and on hover exit a
     * redraw is issued if any of them was set.
     */
    private boolean leftEdgeShowing = false;
    private boolean bottomEdgeShowing = false;
    private boolean canvasDidChange = true;


    /**
     * Builds the dropper container once and adds it, invisible, to a parent. Returns false if a
     * dropper already exists or no usable parent is found. The parent is the supplied group when
     * one is given; otherwise the settingView's parent is used, and only a FrameLayout or
     * RelativeLayout parent is accepted.
     */
    private boolean attachDropperView(ViewGroup parentGroup) {
        if (this.dropperView != null) {
            return false;
        }
        this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
        LinearLayout container = new LinearLayout(this.context);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // At 240 dpi (hdpi) the container gets a fixed 99 by 32 dp size. Every other density keeps
        // wrap-content.
        if (displayMetrics.densityDpi == 240) {
            params = new LinearLayout.LayoutParams(this.resourceHelper.toPixel(99.0f), this.resourceHelper.toPixel(32.0f));
        }

        container.setLayoutParams(params);
        container.setBackgroundDrawable(this.resourceHelper.loadDrawable("/snote_spoid_bg.png"));
        // Only 160 dpi (mdpi) and 213 dpi (tvdpi) pass true to createSpoidLayout; all other
        // densities pass false.
        if (displayMetrics.densityDpi != 160 && displayMetrics.densityDpi != 213) {
            container.addView(createSpoidLayout(false, displayMetrics.densityDpi));
        } else {
            container.addView(createSpoidLayout(true, displayMetrics.densityDpi));
        }
        dropperView = container;
        // Touches on the dropper go to the drag listener, so the dropper can be moved
        // independently of canvas touches.
        this.dropperView.setOnTouchListener(this.dropperTouchListener);
        this.dropperView.setVisibility(View.INVISIBLE);
        if (parentGroup != null) {
            parentGroup.addView(this.dropperView);
            return true;
        }
        else if (this.settingView != null) {
            if (this.settingView.getParent() != null) {
                if ((this.settingView.getParent() instanceof FrameLayout)) {
                    ((FrameLayout) this.settingView.getParent()).addView(this.dropperView);
                    return true;
                }
                if ((this.settingView.getParent() instanceof RelativeLayout)) {
                    ((RelativeLayout) this.settingView.getParent()).addView(this.dropperView);
                    return true;
                }
                SPenLog.logInfoMessage("makeDropperSettingView, SettingView must set on RelativeLayout or FrameLayout.");
                return false;
            }
            SPenLog.logInfoMessage("makeDropperSettingView, SettingView has no parent.");
            return false;
        }
        else {
            SPenLog.logInfoMessage("makeDropperSettingView, SettingView is null.");
            return false;
        }
    }

    /**
     * Finds the BitmapSprite whose object ID equals the info's ID. selected is the selection
     * state written into the info; apply decides whether the stage sprite is actually
     * modified. Returns true whenever a valid match is found, even if apply is false, so
     * the call also works as a lookup that fills in a missing rectangle.
     */
    private boolean updateImageSprite(ImageInfo imageInfo, boolean selected, boolean apply) {
        if (imageInfo != null) {
            Iterator iterator = this.modeContext.mStage.getSprites().iterator();
            while (iterator.hasNext()) {
                AbstractSprite sprite = (AbstractSprite) iterator.next();
                if (((sprite instanceof BitmapSprite)) && (sprite.mObjectID == imageInfo.getID())) {
                    // A null rectangle is filled from the sprite's current corner bounds, so the
                    // later modify keeps the image where it is.
                    if (imageInfo.rectf == null) {
                        imageInfo.rectf = sprite.getCornerBounds();
                    }
                    else if ((!this.canvasBounds2.contains(imageInfo.rectf))
                            || (imageInfo.rectf.left >= imageInfo.rectf.right) || (imageInfo.rectf.top >= imageInfo.rectf.bottom)) {
                        break;
                    }
                    imageInfo.setSelected(selected);
                    if (apply) {
                        this.modeContext.mStage.modifyImageSprite((BitmapSprite) sprite, imageInfo, selected);
                        // Re-establishes front/back ordering after the sprite changed, because
                        // modifying it may disturb the order on the stage.
                        this.modeContext.mStage.relocateFrontAndBackSprites();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the sprite with the info's ID and checks the pairing: a CachedSprite must receive a
     * StrokeInfo or FillColorInfo, and a GroupSprite a GroupInfo. A matching ID with any other
     * pairing is skipped and the search continues. A non-empty or freshly filled rectangle sets
     * flag. The stage is modified only if apply is true, but true is returned either way.
     */
    private boolean updateSpriteInfo(ObjectInfo objectInfo, boolean apply) {
        if (objectInfo != null) {
            Iterator iterator = this.modeContext.mStage.getSprites().iterator();
            // Only ever set to true right before the method returns, so within one search it acts
            // as "this match is usable".
            boolean flag = false;
            while (iterator.hasNext()) {
                AbstractSprite sprite = (AbstractSprite) iterator.next();
                if (sprite.mObjectID != objectInfo.getID()) {
                    continue;
                }
                if (sprite instanceof CachedSprite) {
                    if (objectInfo instanceof StrokeInfo) {
                        // No rectangle given: adopt the sprite's current corner bounds, as
                        // updateImageSprite does.
                        if (((StrokeInfo) objectInfo).rectf == null) {
                            ((StrokeInfo) objectInfo).rectf = sprite.getCornerBounds();
                            flag = true;
                        }
                        else {
                            RectF cb = new RectF(((StrokeInfo) objectInfo).rectf);
                            // Only positive width and height are accepted. An empty or inverted
                            // rectangle ends the whole search with false rather than trying later
                            // sprites.
                            if ((cb.left < cb.right) && (cb.top < cb.bottom)) {
                                flag = true;
                            }
                            else {
                                return false;
                            }
                        }
                    }
                    else if ((objectInfo instanceof FillColorInfo)) {
                        if (((FillColorInfo) objectInfo).fillingBound == null) {
                            ((FillColorInfo) objectInfo).fillingBound = sprite.getCornerBounds();
                            flag = true;
                        }
                        else {
                            RectF bounds = new RectF(((FillColorInfo) objectInfo).fillingBound);
                            if ((bounds.left < bounds.right) && (bounds.top < bounds.bottom)) {
                                flag = true;
                            }
                            else {
                                return false;
                            }
                        }
                    }
                }
                else if ((sprite instanceof GroupSprite)) {
                    if ((objectInfo instanceof GroupInfo)) {
                        if (((GroupInfo) objectInfo).getRect() == null) {
                            ((GroupInfo) objectInfo).setRect(sprite.getCornerBounds());
                            flag = true;
                        }
                        else {
                            RectF cb = new RectF(((GroupInfo) objectInfo).getRect());
                            if ((cb.left < cb.right) && (cb.top < cb.bottom)) {
                                flag = true;
                            }
                            else {
                                return false;
                            }
                        }
                    }
                }
                else {
                    continue;
                }
                if (flag == false) {
                    continue;
                }
                if (apply) {
                    this.modeContext.mStage.modifySprite(sprite, objectInfo);
                    this.modeContext.mStage.relocateFrontAndBackSprites();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the geometry stored in a StrokeInfo to a sprite. Resizing happens only when a
     * rectangle exists and isScaled is set; rotation happens for any non-zero angle. Returns
     * whether at least one of the two was applied.
     */
    private boolean applyStrokeTransform(StrokeInfo strokeInfo, CachedSprite sprite) {
        boolean flag = false;
        if ((strokeInfo.rectf != null) && (strokeInfo.isScaled)) {
            flag = true;
            sprite.resizeTo(strokeInfo.rectf);
        }
        if (strokeInfo.angle != 0) {
            flag = true;
            sprite.rotateTo(strokeInfo.angle);
        }
        return flag;
    }

    /**
     * Finds the TextSprite with the info's ID and rebuilds its styled text from the info. Fields
     * left null (rectangle, alignment, text, font) are filled from the sprite first. The info
     * always receives the new Editable, even when apply is false and the stage is left
     * unchanged.
     */
    private boolean updateTextSprite(TextInfo textInfo, boolean apply) {
        if (textInfo != null) {
            // Size is clamped to 5..20 before use. For example, size 3 becomes 5, and size 25
            // becomes 20.
            if (textInfo.size < 5) {
                textInfo.size = 5;
            }
            else if (textInfo.size > 20) {
                textInfo.size = 20;
            }
            Iterator iterator = this.modeContext.mStage.getSprites().iterator();
            while (iterator.hasNext()) {
                AbstractSprite sprite = (AbstractSprite) iterator.next();
                if (((sprite instanceof TextSprite)) && (sprite.mObjectID == textInfo.getID())) {
                    if (textInfo.rectf == null) {
                        textInfo.rectf = sprite.getCornerBounds();
                    }
                    // Position and size are taken from the rectangle. Width and height are
                    // truncated to int, so 120.9 becomes 120.
                    PointF position = new PointF(textInfo.rectf.left, textInfo.rectf.top);
                    int width = (int) textInfo.rectf.width();
                    int height = (int) textInfo.rectf.height();
                    if (textInfo.alignment == null) {
                        textInfo.alignment = ((TextSprite) sprite).getAlignment();
                    }
                    Layout.Alignment alignment = textInfo.alignment;
                    if (textInfo.text == null) {
                        textInfo.text = ((TextSprite) sprite).getText().toString();
                    }
                    Editable editable = new SpannableStringBuilder(textInfo.text);
                    // Every span covers the whole text and is inclusive at both ends, so
                    // characters typed at either end inherit the same styling.
                    editable.setSpan(new ForegroundColorSpan(textInfo.color), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // The pixel size is four times the clamped size, giving a range of 20 to 80
                    // pixels. For example, size 12 becomes a 48 px span.
                    editable.setSpan(new AbsoluteSizeSpan(4 * textInfo.size), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // A font name not found in FontSpan.fontNames is replaced by
                    // Setting.defaultFont. A null font is taken from the sprite instead.
                    if (textInfo.textFont != null) {
                        Iterator fontNames = FontSpan.fontNames.iterator();
                        int found = 0;
                        while (fontNames.hasNext()) {
                            if (((String) fontNames.next()).equals(textInfo.textFont)) {
                                found = 1;
                                break;
                            }
                        }
                        if (found == 0) {
                            textInfo.textFont = Setting.defaultFont;
                        }
                    }
                    else {
                        textInfo.textFont = ((TextSprite) sprite).getFontFamily();
                    }
                    editable.setSpan(new FontSpan(this.context, textInfo.textFont), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // textStyle is a bit set: bit 1 adds bold (StyleSpan 1 is Typeface.BOLD), bit
                    // 2 italic, bit 4 underline. For example, 5 gives bold plus underline.
                    if ((0x1 & textInfo.textStyle) == 1) {
                        editable.setSpan(new StyleSpan(Typeface.BOLD), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ((0x2 & textInfo.textStyle) == 2) {
                        editable.setSpan(new StyleSpan(Typeface.ITALIC), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ((0x4 & textInfo.textStyle) == 4) {
                        editable.setSpan(new UnderlineSpan(), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    textInfo.setEditable(editable);
                    if (apply) {
                        this.modeContext.mStage.modifyTextSprite((TextSprite) sprite, position, width, height, alignment, editable, true);
                        this.modeContext.mStage.relocateFrontAndBackSprites();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches into multi-select through enterMultiSelect and adds every visible, not yet selected
     * sprite. Returns true if at least one listed sprite was visible, including ones that were
     * already selected. An empty or null list, or a failed mode switch, returns false.
     */
    private boolean selectSprites(List<AbstractSprite> sprites, boolean refresh) {
        boolean anyVisible = false;
        if ((sprites != null) && (!sprites.isEmpty())) {
            SelectMode selectMode = enterMultiSelect(true, refresh);
            if (selectMode != null) {
                Iterator iterator = sprites.iterator();
                while (iterator.hasNext()) {
                    AbstractSprite sprite = (AbstractSprite) iterator.next();
                    if (sprite.isVisible()) {
                        if (!sprite.isSelected()) {
                            selectMode.addToSelection(this.modeContext, sprite);
                        }
                        anyVisible = true;
                    }
                }
                LinkedList relatedSprites = selectMode.getRelatedSprites();
                // Handles are positioned only when the final selection holds exactly one sprite.
                if (relatedSprites.size() == 1) {
                    updateSelectionHandles((AbstractSprite) relatedSprites.get(0));
                }
                this.modeContext.mStage.relocateFrontAndBackSprites();
            }
        }
        return anyVisible;
    }

    /**
     * Draws an eraser cursor bitmap: a black 1 px outline of diameter getEraserWidth, with a white
     * fill 1 px inside it, centred in a bitmap of the given size. For example, a 40x40 bitmap with
     * width 20 gives a centre of (20,20), outline radius 10 and fill radius 9. Returns null for a
     * null setting or a non-positive size.
     */
    private Bitmap createEraserCursor(PenSettingInfo penInfo, int width, int height) {
        if ((penInfo != null) && (width > 0) && (height > 0)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.0F);
                canvas.drawCircle(width / 2.0F, height / 2.0F, penInfo.getEraserWidth() / 2.0F, paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(width / 2.0F, height / 2.0F, penInfo.getEraserWidth() / 2.0F - 1.0F, paint);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Animates the left overlay by one step per draw. While showing, the offset grows by
     * leftEdgeSpeed up to edgeMaxSize; while hidden, it shrinks by 10. Drawing stops once it is
     * hidden and the offset has gone below 0; for example, from 100 it goes 90, 80 ... 0, -10 and
     * then stops.
     */
    private void drawLeftEdge(Canvas canvas) {
        if (((!this.leftEdgeShowing) && (this.leftEdgeOffset < 0)) || (this.leftEdgeDrawable == null)) {
            return;
        }
        if (this.leftEdgeShowing) {
            this.leftEdgeOffset = (int) (this.leftEdgeOffset + this.leftEdgeSpeed);
            if (this.leftEdgeOffset > this.edgeMaxSize) {
                this.leftEdgeOffset = this.edgeMaxSize;
            }
        }
        else {
            this.leftEdgeOffset -= 10;
        }
        // Invalidating the strip from inside the draw pass schedules the next frame, which is what
        // keeps the animation running without a separate timer.
        invalidate(0, 0, this.edgeMaxSize, getHeight());
        this.leftEdgeDrawable.setBounds(0, 0, this.leftEdgeOffset, getHeight());
        this.leftEdgeDrawable.draw(canvas);
    }

    /**
     * Re-renders one sprite with the render thread paused, so the stage draw does not overlap it.
     * It then refreshes the selection handles and invalidates the sprite's bounds after mapping
     * them from scene to view coordinates.
     */
    private void refreshSprite(AbstractSprite sprite) {
        RectF bounds = sprite.getBounds();
        this.modeContext.mThreadGroup.systemManager.setEnabled(false);
        this.modeContext.mStage.renderSprite(1, sprite, bounds);
        this.modeContext.mThreadGroup.systemManager.setEnabled(true);
        updateSelectionHandles(sprite);
        RectF viewBounds = this.modeContext.mStage.mapFromScene(bounds);
        this.modeContext.invalidate(viewBounds);
    }

    /**
     * Copies a stroke's properties into the current pen setting. Beautify strokes set style id,
     * parameters and fill style; other strokes set a stroke type converted from their type code.
     * Does nothing without a modeContext or stroke.
     */
    private void applyStrokeSettings(StrokeInfo strokeInfo) {
        if ((this.modeContext == null) || (strokeInfo == null)) {
            return;
        }
        StrokeSprite.ThicknessParameter thicknessParameter = this.modeContext.mSetting.getThicknessParameter();
        if ((strokeInfo instanceof BeautifyInfo)) {
            BeautifyInfo beautifyInfo = (BeautifyInfo) strokeInfo;
            this.modeContext.mSetting.setBeautifyId(beautifyInfo.styleId);
            this.modeContext.mSetting.setStyleParams(beautifyInfo.styleValues);
            this.modeContext.mSetting.setLineFillStyle(beautifyInfo.lineFillStyle);
        }
        else {
            StrokeSprite.Type strokeType = PenSettingInfo.toStrokeType(strokeInfo.type);
            this.modeContext.mSetting.setStrokeType(strokeType);
        }
        this.modeContext.mSetting.setStrokeWidth(strokeInfo.width);
        // Alpha goes into the top byte and only the low 24 bits of color are kept. For example,
        // alpha 0x80 with color 0xFF123456 gives 0x80123456.
        this.modeContext.mSetting.setStrokeColor(strokeInfo.alpha << 24 | 0xFFFFFF & strokeInfo.color);
        this.modeContext.mSetting.setStrokeParameter(thicknessParameter);
    }

    /**
     * Applies a font file to text. If the text box is showing, the change goes to the text box; in
     * selection mode with exactly one TextSprite selected, it goes to that sprite. The text box is
     * created lazily on the first call. Every existing FontSpan is removed before one new span
     * covering the whole text is added, so only one font remains in use.
     */
    private void applyFontFamily(String ttfFile) {
        String foundFont;
        int selectionStart;
        if (!this.imeConfigured) {
            createTextBox2();
            this.imeConfigured = true;
        }
        if (isShowTextBox()) {
            selectionStart = this.textBoxView.getSelectionStart();
            int selectionEnd = this.textBoxView.getSelectionEnd();
            SpannableStringBuilder text = (SpannableStringBuilder) this.textBoxView.getText();
            int length = text.length();
            // A copy of the text is kept in mEditableText only while setText runs, and it is
            // cleared right after.
            this.mEditableText = new SpannableStringBuilder(text);
            // Starts as the current setting's font; each removed span overwrites it, so it ends up
            // as the family of the last FontSpan found on the text.
            foundFont = this.textSettingInfo.getTextFont();
            FontSpan[] fontSpans = text.getSpans(0, length, FontSpan.class);
            for (int spanIndex = 0; spanIndex < fontSpans.length; ++spanIndex) {
                foundFont = fontSpans[spanIndex].getFamily();
                text.removeSpan(fontSpans[spanIndex]);
            }
            text.setSpan(new FontSpan(this.context, ttfFile), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.textBoxView.setText(text);
            this.mEditableText = null;
            // With a known cursor, the old selection is restored, clamped to the new length. For
            // example, a selection end of 12 on 10 characters becomes 10.
            if (this.cursorPosition != -1) {
                if (selectionStart > this.textBoxView.getText().length()) {
                    selectionStart = this.textBoxView.getText().length();
                }
                if (selectionEnd > this.textBoxView.getText().length()) {
                    selectionEnd = this.textBoxView.getText().length();
                }
                this.textBoxView.setSelection(selectionStart, selectionEnd);
            }
            else {
                // Without a known cursor, the settings receive the family found on the text before
                // the replacement, the settings view is refreshed, and the cursor moves to the
                // end.
                this.textSettingInfo.setTextFont(foundFont);
                if (this.settingView != null) {
                    this.settingView.setSettingInfo(this.textSettingInfo);
                }
                this.textBoxView.setSelection(this.textBoxView.getText().length());
            }
        }
        // select mode
        else if (this.modeContext.getMode() == ModeContext.MODE_SELECT) {
            ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
            if (selectedSprites.size() == 1) {
                AbstractSprite sprite = selectedSprites.get(0);
                if ((sprite instanceof TextSprite)) {
                    TextSprite textSprite = (TextSprite) sprite;
                    // The current text settings are saved once into mTextSettingCopy. This needs
                    // settingView, textSettingInfo and mTextSettingCopy to be non-null.
                    if (!this.textSettingCopied) {
                        if ((this.settingView != null) && (this.textSettingInfo != null)) {
                            this.mTextSettingCopy.setTextColor(this.textSettingInfo.getTextColor());
                            this.mTextSettingCopy.setTextSize(this.textSettingInfo.getTextSize());
                            this.mTextSettingCopy.setTextType(this.textSettingInfo.getTextType());
                            this.mTextSettingCopy.setTextFont(this.textSettingInfo.getTextFont());
                            this.mTextSettingCopy.setTextAlignment(this.textSettingInfo.getTextAlignment());
                            this.textSettingCopied = true;
                        }
                    }
                    Editable editable = new SpannableStringBuilder((SpannableStringBuilder) textSprite.getText());
                    FontSpan fontSpan = new FontSpan(this.context, ttfFile);
                    FontSpan[] fontSpans = editable.getSpans(0, editable.length(), FontSpan.class);
                    for (int spanIndex = 0; spanIndex < fontSpans.length; ++spanIndex) {
                        editable.removeSpan(fontSpans[spanIndex]);
                    }
                    editable.setSpan(fontSpan, 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Keeps the sprite's position, size and alignment and swaps only the text
                    // spans. Width and height are truncated to int.
                    this.modeContext.mStage.modifyTextSprite(textSprite, textSprite.position, (int) textSprite.getWidth(), (int) textSprite.getHeight(),
                            textSprite.getAlignment(), editable, true);
                    // The selection is set again so that handles and selection state match the
                    // modified sprite.
                    this.modeContext.getSelectMode().setSelection(this.modeContext, selectedSprites);
                }
            }
        }
    }

    /**
     * Decides whether a touch belongs to the zoom controller. With forceTouchHandler set, every
     * event goes to it. A multi-finger touch outside selection mode starts instant zooming; in
     * non-panning mode this also needs multi-touch enabled and clears pending message 1. An
     * ACTION_UP ends it with an animated zoom, and the result stays true. The return value is true
     * unless the controller returns otherwise.
     */
    private boolean dispatchTouchToDelegate(MotionEvent event) {
        int action = event.getAction();
        boolean result = true;
        if (this.panningMode) {
            if (this.forceTouchHandler) {
                if (this.zoomController != null) {
                    result = this.zoomController.dispatchTouch(this, event);
                }
            }
            else if ((this.zoomController != null) && (event.getPointerCount() > 1) && (this.modeContext.getMode() != ModeContext.MODE_SELECT)) {
                this.dragging = true;
                this.instantZoom = true;
                // On ACTION_POINTER_DOWN, the mode context gets a copy of the event turned into
                // ACTION_CANCEL. This abandons the single-finger stroke already in progress before
                // the zoom takes over.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    this.modeContext.onTouchEvent(cancel);
                    cancel.recycle();
                }
                result = this.zoomController.dispatchTouch(this, event);
            }
            else if ((this.zoomController != null) && (action == MotionEvent.ACTION_UP)) {
                this.animatedZoom = true;
                this.instantZoom = false;
                if (this.zoomController != null) {
                    this.zoomController.dispatchTouch(this, event);
                }
            }
        }
        else if (this.forceTouchHandler) {
            if (this.zoomController != null) {
                result = this.zoomController.dispatchTouch(this, event);
            }
        }
        else if ((this.zoomController != null) && (event.getPointerCount() > 1) && (this.modeContext.getMode() != ModeContext.MODE_SELECT) && (!this.disableMultiTouch)) {
            this.mMessageHandler.removeMessages(1);
            this.dragging = true;
            this.instantZoom = true;
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                this.modeContext.onTouchEvent(cancel);
                cancel.recycle();
            }
            result = this.zoomController.dispatchTouch(this, event);
        }
        else if ((this.zoomController != null) && (action == MotionEvent.ACTION_UP)) {
            this.animatedZoom = true;
            this.instantZoom = false;
            if (this.zoomController != null) {
                this.zoomController.dispatchTouch(this, event);
            }
        }
        return result;
    }

    /**
     * Builds a preview sprite for a pen setting. Preview points for the pen type are scaled to the
     * given width and height and then handed to the sprite factory. Returns null for a null
     * setting or a non-positive size.
     */
    private CachedSprite createPenSprite(PenSettingInfo penInfo, int width, int height) {
        if ((penInfo != null) && (width > 0) && (height > 0)) {
            SpriteFactory spriteFactory = this.modeContext.spriteFactory;
            PointF[] previewPoints = spriteFactory.createScaledPreviewPoints(penInfo.getPenType(), width, height);
            return spriteFactory.createSprite(penInfo, previewPoints);
        }
        return null;
    }

    /**
     * Same step logic as drawLeftEdge for the top overlay. mLastY grows by mSavedScaleY while
     * active, is capped at edgeMaxSize, and shrinks by 10 otherwise. The overlay spans the full
     * width.
     */
    private void drawTopEdge(Canvas canvas) {
        if (((!this.mScrollTopActive) && (this.mLastY < 0)) || (this.mTopRightHandle == null)) {
            return;
        }
        if (this.mScrollTopActive) {
            this.mLastY = (int) (this.mLastY + this.mSavedScaleY);
            if (this.mLastY > this.edgeMaxSize) {
                this.mLastY = this.edgeMaxSize;
            }

        }
        else {
            this.mLastY -= 10;
        }
        invalidate(0, 0, getWidth(), this.edgeMaxSize);
        this.mTopRightHandle.setBounds(0, 0, getWidth(), this.mLastY);
        this.mTopRightHandle.draw(canvas);
    }

    /**
     * Renders one sprite into the stage using its computed bounds, with the render thread paused
     * during the stage call, then invalidates the mapped view area. In compatible mode it renders
     * with mode 2 only. Otherwise it may first queue a snapshot and then renders with mode 0.
     */
    private void renderSpriteToCanvas(AbstractSprite sprite) {
        RectF renderBounds = sprite.computeBounds();
        if (this.modeContext.mSetting.isCompatibleMode()) {
            this.modeContext.mThreadGroup.systemManager.setEnabled(false);
            this.modeContext.mStage.renderSprite(2, sprite, renderBounds);
            this.modeContext.mThreadGroup.systemManager.setEnabled(true);
            this.modeContext.invalidate(this.modeContext.mStage.mapFromScene(renderBounds));
        }
        else {
            // When the stage holds more layers than the setting allows, the sprite is drawn
            // offscreen and the matching region of layer 0 is cropped. Both bitmaps are queued to
            // the snapshot thread along with the sprite.
            if ((!this.modeContext.mSetting.isCompatibleMode()) && (this.modeContext.mSetting.getMaxLayers() < this.modeContext.mStage.layers.size())) {
                Bitmap currentCanvas = this.modeContext.mStage.getLayerBitmap(0);
                Rect bounds = this.modeContext.mStage.calculateSpriteBounds(this.modeContext, renderBounds);
                try {
                    Bitmap spriteRender = sprite.createOffscreen(bounds, null, false);
                    Bitmap region = Bitmap.createBitmap(currentCanvas, bounds.left, bounds.top, bounds.width(), bounds.height());
                    this.modeContext.mThreadGroup.strokeCacheBuilder.enqueue(new SpriteSnapshot(sprite, spriteRender, region));
                }
                catch (OutOfMemoryError oomE) {
                    notifyOutOfMemory();
                }
            }
            this.modeContext.mThreadGroup.systemManager.setEnabled(false);
            if (this.modeContext.mSetting.isCompatibleMode()) {
                this.modeContext.mStage.renderSprite(2, sprite, renderBounds);
            }
            else {
                this.modeContext.mStage.renderSprite(0, sprite, renderBounds);
            }
            this.modeContext.mThreadGroup.systemManager.setEnabled(true);
            RectF mappedBounds = this.modeContext.mStage.mapFromScene(renderBounds);
            this.modeContext.invalidate(mappedBounds);
        }
    }

    /**
     * Forwards a touch to the mode context after handling parent interception and choosing the
     * input method. Returns false only when there is no mode context or setting; otherwise it
     * returns true so the view keeps receiving the rest of the gesture.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        if ((this.modeContext == null) || (this.modeContext.mSetting == null)) {
            return false;
        }
        int action = event.getAction();
        // On ACTION_DOWN, the parent and a CanvasScrollContainer grandparent are told not to
        // intercept. A synthetic ACTION_CANCEL event at (0,0) is fed to the parent so it drops any
        // gesture of its own.
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if ((parent != null) && ((parent instanceof ViewGroup))) {
                parent.requestDisallowInterceptTouchEvent(true);
                requestParentDisallowIntercept(true);
                MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                ((ViewGroup) parent).onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        else if (action == MotionEvent.ACTION_UP) {
            ViewParent parent = getParent();
            if ((parent != null) && ((parent instanceof ViewGroup))) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        int metaState = event.getMetaState();
        if ((metaState & this.tabletMetaMask) == this.tabletMetaMask) {
            this.modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
        }
        else {
            this.modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
        }
        this.modeContext.onTouchEvent(event);
        // An eraser gesture is temporary: when the finger lifts, the saved stroke width returns and
        // the mode switches back to pen mode. This runs after the mode context has seen the up
        // event, so the erase completes first.
        if ((action == MotionEvent.ACTION_UP) && (this.eraserActive)) {
            this.eraserActive = false;
            this.modeContext.mSetting.setStrokeWidth(this.mPreviousScale);
            changeModeTo(ModeContext.MODE_PEN);
        }

        return true;
    }

    /**
     * Same step logic as drawLeftEdge for the right overlay. mStartX grows by mSavedTranslateX
     * while active and shrinks by 10 otherwise, and the drawable is anchored to the right edge.
     */
    private void drawRightEdge(Canvas canvas) {
        if (((!this.mScrollRightActive) && (this.mStartX < 0)) || (this.mBottomLeftHandle == null)) {
            return;
        }
        if (this.mScrollRightActive) {
            this.mStartX = (int) (this.mStartX + this.mSavedTranslateX);
            if (this.mStartX > this.edgeMaxSize) {
                this.mStartX = this.edgeMaxSize;
            }
        }
        else {
            this.mStartX -= 10;
        }
        invalidate(getWidth() - this.edgeMaxSize, 0, getWidth(), getHeight());
        this.mBottomLeftHandle.setBounds(getWidth() - this.mStartX, 0, getWidth(), getHeight());
        this.mBottomLeftHandle.draw(canvas);
    }

    /**
     * Shows selection handles at the sprite's top, horizontal centre and bottom. The style is 2
     * unless a BitmapSprite supplies its own. The text flag is true for a TextSprite or a
     * GroupSprite that contains text.
     */
    private void updateSelectionHandles(AbstractSprite sprite) {
        if ((sprite == null) || (this.modeContext == null)) {
            return;
        }
        RectF bounds = sprite.getBounds();
        int style = ImageInfo.NORMAL_STYLE;
        boolean isText = false;
        if ((sprite instanceof BitmapSprite)) {
            BitmapSprite bitmapSprite = (BitmapSprite) sprite;
            style = bitmapSprite.getStyle();
        }
        else if ((sprite instanceof TextSprite)) {
            isText = true;
        }
        else if (((sprite instanceof GroupSprite)) && (((GroupSprite) sprite).containsText())) {
            isText = true;
        }
        this.modeContext.getSelectMode().showSelectionHandles(this.modeContext, bounds.top, bounds.centerX(), bounds.bottom, style, isText);

    }

    /**
     * Rounds the touch point to whole pixels, so 10.5 becomes 11, and returns whether that point
     * lies outside the canvas.
     */
    private boolean hitTestHandles(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        return isOutsideCanvas(x, y);
    }

    /**
     * Same step logic as drawLeftEdge for the bottom overlay, drawn upward from the bottom edge.
     */
    private void drawBottomEdge(Canvas canvas) {
        if (((!this.bottomEdgeShowing) && (this.bottomEdgeOffset < 0)) || (this.bottomEdgeDrawable == null)) {
            return;
        }
        if (this.bottomEdgeShowing) {
            this.bottomEdgeOffset = (int) (this.bottomEdgeOffset + this.bottomEdgeSpeed);
            if (this.bottomEdgeOffset > this.edgeMaxSize) {
                this.bottomEdgeOffset = this.edgeMaxSize;
            }
        }
        else {
            this.bottomEdgeOffset -= 10;
        }
        invalidate(0, getHeight() - this.edgeMaxSize, getWidth(), getHeight());
        this.bottomEdgeDrawable.setBounds(0, getHeight() - this.bottomEdgeOffset, getWidth(), getHeight());
        this.bottomEdgeDrawable.draw(canvas);
    }

    /**
     * Needs getParent() to be non-null, since it reads the grandparent directly. Only a
     * CanvasScrollContainer grandparent is affected.
     */
    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent grandparent = getParent().getParent();
        if ((grandparent != null) && ((grandparent instanceof CanvasScrollContainer))) {
            ((CanvasScrollContainer) grandparent).requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Draw order is left, top, right, bottom, so at the corners later overlays cover earlier ones.
     */
    private void drawEdgeEffects(Canvas canvas) {
        drawLeftEdge(canvas);
        drawTopEdge(canvas);
        drawRightEdge(canvas);
        drawBottomEdge(canvas);
    }

    /**
     * The flags are inverse: enabling hover turns gestures off, and disabling hover turns them
     * back on.
     */
    private void setHoverEnabled(boolean enabled) {
        if (enabled) {
            this.gestureEnabled = false;
        }
        else {
            this.gestureEnabled = true;
        }
    }

/*
 * Keeps a drawing canvas view in step with its mode context, its pen, text and fill settings, and
 * a floating text box with a delete popup. On setup, initializeState builds the ModeContext and
 * hands it to every settings object, and the per-release flags are set. resetCanvasState then
 * sizes the scene, resets zoom and pan, and creates the zoom controller. Pen and text changes go
 * through the context's mSetting, or through the spans of the text box or the selected TextSprite.
 * createTextBox2 adds the edit box to a RelativeLayout parent, and layoutPopup places the delete
 * popup next to it.
 */
    /**
     * The isPortraitRotation() result seen at the last handled layout; it is compared against the
     * current value to detect a rotation.
     */
    private boolean lastLandscape;
    /**
     * Receives message 2, with pos_x and pos_y extras, once a press lasts past the tap timeout
     * plus the long-press timeout.
     */
    private LongPressHandler fillHandler;
    private View kidsPopupView;
    /**
     * Size of the kids popup, used in its place when the setting's kids popup flag is on.
     */
    private int kidsPopupWidth;
    private int kidsPopupHeight;
    private Rect fallbackRect = new Rect();
    boolean textModeJustEntered = false;
    boolean penChanged = false;
    private boolean windowFocusGained = true;
    private boolean mIsTextEditing = false;
    private float density = 1.0f;
    private boolean mIsHoverVisible = false;
    /**
     * One-shot zoom target: if it is not 1 it is applied on the next resize and then reset to 1.
     */
    private float mPenScale = 1.0f;

    /**
     * Picks the tool masks, the animation flag and text zoom/rotate mode from the prefix of the
     * release string. Other releases keep the field defaults and leave mSetting untouched. Needs
     * modeContext to exist already.
     */
    private void applyVersionSettings() {
        if (Build.VERSION.RELEASE.startsWith("2.3")) {
            eraserToolMask = 1024;
            tabletMetaMask = 512;
            animateChanges = false;
            modeContext.mSetting.setTextZoomRotateMode(false);
        } else if (Build.VERSION.RELEASE.startsWith("3")) {
            eraserToolMask = 67108864;
            tabletMetaMask = 33554432;
            animateChanges = true;
            modeContext.mSetting.setTextZoomRotateMode(true);
        } else if (Build.VERSION.RELEASE.startsWith("4")) {
            eraserToolMask = 4;
            tabletMetaMask = 2;
            animateChanges = true;
            modeContext.mSetting.setTextZoomRotateMode(true);
        }
    }

    /**
     * Recomputes zoom after a size change unless maintainScaleOnResize is set. A pending hover
     * flag uses up one resize: it is cleared and no zoom is applied for that call.
     */
    private void updateZoomForSize(int width, int height) {
        lastLandscape = isPortraitRotation();
        if (!maintainScaleOnResize) {
            if (mIsHoverVisible) {
                mIsHoverVisible = false;
            } else {
                float zoom;
                float zoomW = (float) width;
                float zoomH = (float) height;

                // fit the canvas to the view size
                if (dirty) {
                    // Fit by the larger ratio so the canvas covers the view; for example, a
                    // 1600x960 view over an 800x480 canvas gives max(2, 2) = 2.
                    zoom = Math.max(zoomW / canvasRect.width(), zoomH
                            / canvasRect.height());
                } else {
                    zoom = Math.max(zoomW / fallbackRect.width(), zoomH
                            / fallbackRect.height());
                }

                // While the dropper is shown the fitted zoom is ignored and minZoomValue is used
                // both as the floor and as the target.
                if (dropperShown) {
                    setMinZoom(minZoomValue);
                    zoomTo(minZoomValue);
                } else {
                    setMinZoom(zoom);
                    // A stored pen scale wins over the fitted zoom for this one resize, but the
                    // fitted zoom still becomes the minimum.
                    if (mPenScale != 1.0f) {
                        zoomTo(mPenScale);
                        mPenScale = 1.0f;
                    } else {
                        zoomTo(zoom);
                    }
                }
            }
        }
    }

    /** Places the delete popup above or below the text box, kept inside the view. */
    private void layoutPopup(boolean animate) {
        // Does nothing until the text box exists. The right popup is created on first use: the
        // kids layout when the setting's kids popup flag is on, the normal one otherwise.
        if (textBoxView != null) {
            if (modeContext.mSetting.isKidsPopup() && kidsPopupView == null) {
                makeTextDeletePopupKids();
            } else if (mTextDeletePopup == null) {
                makeTextDeletePopup();
            }

            RelativeLayout.LayoutParams boxRLP = (RelativeLayout.LayoutParams) textBoxView.getLayoutParams();

            // Limits are the view's own area in its own coordinates, so the popup is kept within
            // 0..width and 0..height.
            Rect shownArea = new Rect(0, 0, getWidth(), getHeight());
            float scaleFactor = 1.0f;
            float scaleFactorY = 1.0f;
            float marginLeft = 0.0f;
            float marginTop = 0.0f;

            // Scaling about a pivot moves the left edge by pivot minus scale times pivot; for
            // example, pivot 100 and scale 1.5 shift it by -50. Without animation support the
            // layout margins are used as they are.
            if (animateChanges) {
                scaleFactor = textBoxView.getScaleX();
                scaleFactorY = textBoxView.getScaleY();
                marginLeft = textBoxView.getPivotX() - scaleFactor
                        * textBoxView.getPivotX();
                marginTop = textBoxView.getPivotY() - scaleFactorY
                        * textBoxView.getPivotY();
            }

            float activeLeftMargin = boxRLP.leftMargin + marginLeft;
            float activeTopMargin = boxRLP.topMargin + marginTop;

            // Content rectangle of the box: the margins plus padding, with width, height and
            // padding scaled by the current view scale.
            RectF textBounds = new RectF(activeLeftMargin
                    + textBoxView.getPaddingLeft() * scaleFactor,
                    activeTopMargin + textBoxView.getPaddingTop()
                            * scaleFactorY, activeLeftMargin
                            + boxRLP.width * scaleFactor
                            - textBoxView.getPaddingRight() * scaleFactor,
                    activeTopMargin + boxRLP.height * scaleFactorY
                            - textBoxView.getPaddingBottom() * scaleFactorY);

            // use the bounding box of the rotated text box
            if (animateChanges && textBoxView.getRotation() != 0) {
                // Rotates the four corners of the content rectangle about the scaled pivot, then
                // keeps their axis-aligned bounding box, so the popup clears the rotated box.
                Matrix rotRect = new Matrix();
                PointF tempCenter = new PointF(activeLeftMargin
                        + scaleFactor * textBoxView.getPivotX(),
                        activeTopMargin + scaleFactorY
                                * textBoxView.getPivotY());
                rotRect.preRotate(textBoxView.getRotation(), tempCenter.x,
                        tempCenter.y);
                float[] tempData = SpriteGeometry
                        .toFloatArray(SpriteGeometry
                                .rectToHandlePoints(textBounds));
                rotRect.mapPoints(tempData);
                PointF[] points = SpriteGeometry
                        .floatArrayToPoints(tempData);
                // Seeds all four edges with the first corner so the min/max loop below grows the
                // box from a real point.
                textBounds.left = points[0].x;
                textBounds.right = points[0].x;
                textBounds.top = points[0].y;
                textBounds.bottom = points[0].y;

                for (int i = 0; i < 4; i++) {
                    if (points[i].x < textBounds.left) {
                        textBounds.left = points[i].x;
                    }
                    if (points[i].x > textBounds.right) {
                        textBounds.right = points[i].x;
                    }
                    if (points[i].y > textBounds.bottom) {
                        textBounds.bottom = points[i].y;
                    }
                    if (points[i].y < textBounds.top) {
                        textBounds.top = points[i].y;
                    }
                }
            }

            int w;
            int h;
            int bottomMargin;

            // The kids popup sits 22 px from the box, the normal popup 44 px.
            if (modeContext.mSetting.isKidsPopup()) {
                w = kidsPopupWidth;
                h = kidsPopupHeight;
                bottomMargin = 22;
            } else {
                w = mMarginLeft;
                h = mMarginTop;
                bottomMargin = 44;
            }

            // Above the box is tried first; for example, top 30, height 60 and margin 44 give -74,
            // which is off-screen, so the popup moves below the box's bottom.
            float topValue = textBounds.top - h - bottomMargin;
            boolean below = false;

            if (topValue < shownArea.top) {
                topValue = textBounds.bottom + bottomMargin;
                below = true;
            }
            // If the popup would also run past the bottom, it goes back above: pinned against the
            // view's bottom when the box itself runs past it, otherwise just above the box's
            // bottom edge.
            if (topValue + h > shownArea.bottom) {
                if (textBounds.bottom > shownArea.bottom) {
                    topValue = shownArea.bottom - h - bottomMargin;
                } else {
                    topValue = textBounds.bottom - h - bottomMargin;
                }

                below = false;
            }

            // Centred on the box and then clamped to the sides; for example, centre 50 and width
            // 200 give left -50, which is clamped to 0.
            int leftValue = (int) (textBounds.centerX() - w / 2.0f);
            int rightValue = leftValue + w;
            if (leftValue < shownArea.left) {
                leftValue = shownArea.left;
            } else if (rightValue > shownArea.right) {
                leftValue = shownArea.right - w;
            }
            if (modeContext.mSetting.isKidsPopup()) {
                RelativeLayout.LayoutParams kidsParams = (RelativeLayout.LayoutParams) kidsPopupView
                        .getLayoutParams();
                kidsParams.leftMargin = leftValue;
                kidsParams.topMargin = (int) topValue;

                LinearLayout.LayoutParams cancelParams;
                // The kids background and the cancel button margins change with the side, so that
                // the padding faces the box.
                if (below) {
                    kidsPopupView.setBackgroundDrawable(resourceHelper
                            .loadDrawable("/kids_color_it_popup_bg2.png"));
                    cancelParams = (LinearLayout.LayoutParams) mCancelButton
                            .getLayoutParams();
                    cancelParams.topMargin = resourceHelper.toPixel(17.0f);
                    cancelParams.bottomMargin = resourceHelper.toPixel(10.0f);
                } else {
                    kidsPopupView.setBackgroundDrawable(resourceHelper
                            .loadDrawable("/kids_color_it_popup_bg1.png"));
                    cancelParams = (LinearLayout.LayoutParams) mCancelButton
                            .getLayoutParams();
                    cancelParams.topMargin = resourceHelper.toPixel(6.0f);
                    cancelParams.bottomMargin = resourceHelper.toPixel(21.0f);
                }

                // A failure here is only printed; the popup keeps its previous params.
                try {
                    kidsPopupView.setLayoutParams(kidsParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shown only when animate is requested; a hidden popup otherwise just gets its
                // position updated.
                if (animate && !kidsPopupView.isShown()) {
                    kidsPopupView.setVisibility(View.VISIBLE);
                }
            } else {
                RelativeLayout.LayoutParams textDeleteRLP = (RelativeLayout.LayoutParams) mTextDeletePopup
                        .getLayoutParams();
                textDeleteRLP.leftMargin = leftValue;
                textDeleteRLP.topMargin = (int) topValue;

                ((LinearLayout) mTextDeletePopup).removeAllViews();

                if (below) {
                    if (mDeleteButton != null && arrowImage != null) {
                        arrowImage
                                .setImageDrawable(resourceHelper
                                        .loadDrawable("/ploating_popup_picker_up.png"));
                        ((LinearLayout) mTextDeletePopup)
                                .addView(arrowImage);
                        ((LinearLayout) mTextDeletePopup)
                                .addView(mDeleteButton);
                    }
                } else {
                    if (mDeleteButton != null && arrowImage != null) {
                        arrowImage
                                .setImageDrawable(resourceHelper
                                        .loadDrawable("/ploating_popup_picker_down.png"));
                        ((LinearLayout) mTextDeletePopup)
                                .addView(mDeleteButton);
                        ((LinearLayout) mTextDeletePopup)
                                .addView(arrowImage);
                    }
                }

                try {
                    mTextDeletePopup.setLayoutParams(textDeleteRLP);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (animate && !mTextDeletePopup.isShown()) {
                    mTextDeletePopup.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Order matters: the ModeContext must exist before the settings objects receive it and before
     * applyVersionSettings reads its mSetting.
     */
    private void initializeState() {
        initialized = false;

        mDragMode = hashCode();

        modeContext = new ModeContext(this);
        modeContext.mSetting.setCanvasId(mDragMode);

        penSettingInfo = new PenSettingInfo(getContext());
        if (penSettingInfo != null)
            penSettingInfo.setModeContext(modeContext);
        modeContext.penSettingInfo = penSettingInfo;

        textSettingInfo = new TextSettingInfo(getContext());
        // The backup copy is created here but gets no mode context.
        mTextSettingCopy = new TextSettingInfo(getContext());
        if (textSettingInfo != null)
            textSettingInfo.setModeContext(modeContext);

        fillingSettingInfo = new FillingSettingInfo(getContext());
        if (fillingSettingInfo != null)
            fillingSettingInfo.setModeContext(modeContext);

        longPressHandler = new LongPressHandler();

        // Returns false, so long clicks on the canvas are never consumed by this listener.
        setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return false;
            }

        });

        applyVersionSettings();

        // The hover holder is created from ICS on, the same releases on which createTextBox2
        // installs its forwarding listener.
        if (hoverHolder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hoverHolder = new HoverListenerHolder();
        }
    }

    /**
     * Maps the view point into scene space and tests it against canvasBounds2, edges included; a
     * point exactly on the border counts as inside.
     */
    private boolean isOutsideCanvas(int x, int y) {
        PointF p = modeContext.mStage.mapToScene(new PointF(x, y));
        if (!(p.x >= canvasBounds2.left && p.x <= canvasBounds2.right
                && p.y >= canvasBounds2.top && p.y <= canvasBounds2.bottom))
            return true;
        return false;
    }

    private void resetCanvasState() {
        // Running out of memory while resizing posts an OutOfMemoryEvent and returns early, so the
        // scene bounds, zoom, pan and zoom controller are left as they were.
        try {
            modeContext.changeCanvasSize(canvasBounds);
            modeContext.changeScreenSize(canvasBounds);
        } catch (OutOfMemoryError e) {
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OutOfMemoryEvent());
            return;
        }
        canvasBounds2 = new RectF(modeContext.mSetting.getReadOnlyCanvasRect());
        // Resets the view to zoom 1 with no panning before reactivating, so the new canvas starts
        // unscaled at the origin.
        modeContext.setZoom(1.0f);
        modeContext.setPanning(0.0f, 0.0f);
        modeContext.onActivate(true);

        zoomController = new ZoomPanController(getContext(), canvasBounds,
                new Rect());

        if (zoomController != null) {
            zoomController.setModeContext(modeContext);
            // Copies the current text-editing flag so that the new controller forwards touches the
            // same way as before.
            zoomController.forwardTouch = mIsTextEditing;
            zoomController.forwardView = (View) getParent();
        }

        modeContext.drawBackgroundTheme();
        finishJobListener = modeContext.getTextMode();
    }

    /**
     * Does nothing when the pen settings or the context are missing. The mode only changes when the
     * current mode is pen, eraser or beautify mode, and the new mode is chosen from the stored pen
     * type: 7 gives beautify mode, 4 gives eraser mode, anything else gives pen mode. Stroke type
     * and thickness come from the penType argument.
     */
    private void applyPenTypeToSettings(int penType) {
        if (penSettingInfo == null || modeContext == null)
            return;
        StrokeSprite.Type t = PenSettingInfo.toStrokeType(penType);
        StrokeSprite.ThicknessParameter p = modeContext.mSetting.getThicknessParameter();
        if (modeContext.getMode() == ModeContext.MODE_PEN
                || modeContext.getMode() == ModeContext.MODE_ERASER
                || modeContext.getMode() == ModeContext.MODE_BEAUTIFY) {
            if (penSettingInfo.getPenType() == 7) {
                modeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
            } else if (penSettingInfo.getPenType() != 4) {
                modeContext.changeModeTo(ModeContext.MODE_PEN);
            } else {
                modeContext.changeModeTo(ModeContext.MODE_ERASER);
            }
        }
        if (modeContext.mSetting != null) {
            modeContext.mSetting.setStrokeType(t);
            modeContext.mSetting.setStrokeColor(penSettingInfo
                    .getPenAlphaColor());
            modeContext.mSetting.setStrokeParameter(p);
        }
    }

    /**
     * Pushes every stored pen value into the canvas. The mode change comes first, then the eraser
     * width only for pen type 4, then alpha, colour and width for the current type. Type 7 also
     * replays its beautify id, line and slant style, and each style parameter by index.
     */
    private void syncPenSettings() {
        if (penSettingInfo != null) {
            int penType = penSettingInfo.getPenType();
            applyModeChange(penType);
            if (penSettingInfo.getPenType() == 4) {
                updateEraserWidth(penSettingInfo.getEraserWidth());
            }
            syncStrokeColor(penType, penSettingInfo.getPenAlpha(penType));
            updateStrokeColor(penType, penSettingInfo.getPenColor(penType));
            updatePenWidth(penType, penSettingInfo.getPenWidth(penType));
            if (penType == 7) {
                applyBeautifyId(penSettingInfo.getBeautifyId());
                applyLineFillStyle(
                        penSettingInfo.getBeautifyLineFillStyleIndex(),
                        penSettingInfo.getBeautifySlantIndex());
                int[] styleParams = penSettingInfo.getBeautifyStyleParams();
                for (int i = 0; i < styleParams.length; i++) {
                    applyStyleParams(i, styleParams[i]);
                }
            }
        }
    }

    /**
     * Clamps the size to 5..20, so 3 becomes 5 and 25 becomes 20. Spans and view sizes use four
     * times that value: size 12 gives a 48 px span, and at density 2 a text size of 24.
     */
    private void changeTextSize(int size) {
        if (size < 5) {
            size = 5;
        } else if (size > 20) {
            size = 20;
        }
        if (isShowTextBox()) {
            int start = textBoxView.getSelectionStart();
            int end = textBoxView.getSelectionEnd();
            SpannableStringBuilder builder = (SpannableStringBuilder) textBoxView
                    .getText();
            // Holds a copy of the text only while the spans are rewritten, and is cleared again
            // right after setText.
            mEditableText = new SpannableStringBuilder(builder);
            AbsoluteSizeSpan[] ss = builder.getSpans(0, builder.length(),
                    AbsoluteSizeSpan.class);
            int previousSize = 0;
            for (int i = 0; i < ss.length; i++) {
                // Keeps the size of the last span removed, divided back by four; it stays 0 when
                // the text has no size span.
                previousSize = ss[i].getSize() / 4;
                builder.removeSpan(ss[i]);
            }
            builder.setSpan(new AbsoluteSizeSpan(size * 4), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textBoxView.setText(builder);
            textBoxView.setTextSize(size * 4 / density);
            mEditableText = null;
            // With a recorded cursor, the old selection is restored after being clamped to the new
            // text length. Otherwise the view size and the text setting take the previous span
            // size, the setting view is refreshed, and the cursor moves to the end.
            if (cursorPosition != -1) {
                if (start > textBoxView.getText().length()) {
                    start = textBoxView.getText().length();
                }
                if (end > textBoxView.getText().length()) {
                    end = textBoxView.getText().length();
                }
                textBoxView.setSelection(start, end);
            } else {
                textBoxView.setTextSize(previousSize * 4 / density);
                textSettingInfo.setTextSize(previousSize);
                if (settingView != null) {
                    settingView.setSettingInfo(textSettingInfo);
                }

                textBoxView.setSelection(textBoxView.getText().length());
            }
        } else {
            // Without a visible text box, a size change only applies in select mode when exactly
            // one sprite is selected and it is a TextSprite.
            if (modeContext.getMode() == ModeContext.MODE_SELECT) {
                ArrayList<AbstractSprite> arrays = modeContext.mStage
                        .getSelectedSprites();
                if (arrays.size() == 1) {
                    AbstractSprite sprite = arrays.get(0);
                    if (sprite instanceof TextSprite) {
                        // The current text settings are copied into the backup only on the first
                        // such edit, while textSettingBackedUp is still false.
                        if (textSettingBackedUp == false && settingView != null
                                && textSettingInfo != null) {
                            mTextSettingCopy.setTextColor(textSettingInfo
                                    .getTextColor());
                            mTextSettingCopy.setTextSize(textSettingInfo
                                    .getTextSize());
                            mTextSettingCopy.setTextType(textSettingInfo
                                    .getTextType());
                            mTextSettingCopy.setTextFont(textSettingInfo
                                    .getTextFont());
                            mTextSettingCopy.setTextAlignment(textSettingInfo
                                    .getTextAlignment());
                            textSettingBackedUp = true;
                        }
                        TextSprite tSprite = (TextSprite) sprite;
                        // Works on a copy of the sprite's text and writes it back through
                        // modifyTextSprite with the same position, size and alignment, then
                        // refreshes the selection so its outline matches.
                        SpannableStringBuilder spb = new SpannableStringBuilder(
                                tSprite.getText());
                        AbsoluteSizeSpan[] szSpans = spb.getSpans(0,
                                spb.length(), AbsoluteSizeSpan.class);
                        for (int i = 0; i < szSpans.length; i++) {
                            spb.removeSpan(szSpans[i]);
                        }
                        spb.setSpan(new AbsoluteSizeSpan(size * 4), 0,
                                spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        modeContext.mStage.modifyTextSprite(tSprite,
                                tSprite.position, (int) tSprite.getWidth(),
                                (int) tSprite.getHeight(), tSprite.getAlignment(), spb,
                                true);
                        modeContext.getSelectMode().refreshSelection(modeContext, arrays);
                    }
                }
            }
        }
    }

    /**
     * Snapshots type, width, colour and alpha of the current pen into a new latestPenSettings
     * object, replacing any earlier snapshot.
     */
    private void backupPenSettings() {
        PenSettingInfo settings = getPenSettingInfo();
        latestPenSettings = new PenSettingInfo();
        latestPenSettings.setPenType(settings.getPenType());
        latestPenSettings.setPenWidth(settings.getPenWidth());
        latestPenSettings.setPenColor(settings.getPenColor());
        latestPenSettings.setPenAlpha(settings.getPenAlpha());
    }

    /**
     * In the open text box every colour span is replaced in place with one span over the whole
     * text; no setText or selection handling is needed.
     */
    private void changeTextColor(int color) {
        if (isShowTextBox()) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) textBoxView
                    .getText();
            ForegroundColorSpan[] pSpans = ssb.getSpans(0, ssb.length(),
                    ForegroundColorSpan.class);
            for (int i = 0; i < pSpans.length; i++) {
                ssb.removeSpan(pSpans[i]);
            }
            ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // Same single-TextSprite rule and one-time settings backup as changeTextSize.
            if (modeContext.getMode() == ModeContext.MODE_SELECT) {
                ArrayList<AbstractSprite> arrays = modeContext.mStage
                        .getSelectedSprites();
                if (arrays.size() == 1) {
                    AbstractSprite sprite = arrays.get(0);
                    if (sprite instanceof TextSprite) {
                        if (textSettingBackedUp == false && settingView != null
                                && textSettingInfo != null) {
                            mTextSettingCopy.setTextColor(textSettingInfo
                                    .getTextColor());
                            mTextSettingCopy.setTextSize(textSettingInfo
                                    .getTextSize());
                            mTextSettingCopy.setTextType(textSettingInfo
                                    .getTextType());
                            mTextSettingCopy.setTextFont(textSettingInfo
                                    .getTextFont());
                            mTextSettingCopy.setTextAlignment(textSettingInfo
                                    .getTextAlignment());
                            textSettingBackedUp = true;
                        }
                        TextSprite tSprite = (TextSprite) sprite;
                        SpannableStringBuilder spb = new SpannableStringBuilder(
                                tSprite.getText());
                        ForegroundColorSpan[] szSpans = spb.getSpans(0,
                                spb.length(), ForegroundColorSpan.class);
                        for (int i = 0; i < szSpans.length; i++) {
                            spb.removeSpan(szSpans[i]);
                        }
                        // The colour for the sprite is read from the mode context's current text
                        // colour.
                        spb.setSpan(new ForegroundColorSpan(
                                modeContext.mSetting.getTextColor()), 0,
                                spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        modeContext.mStage.modifyTextSprite(tSprite,
                                tSprite.position, (int) tSprite.getWidth(),
                                (int) tSprite.getHeight(), tSprite.getAlignment(), spb,
                                true);
                        modeContext.getSelectMode().refreshSelection(modeContext, arrays);
                    }
                }
            }
        }
    }

    /**
     * Runs only when the parent is a RelativeLayout. The edit box is built once, and not at all
     * while mIsCanvasChanged is set, but the resource helper and density are refreshed and the
     * delete popup is rebuilt on every call.
     */
    private void createTextBox2() {
        if (getParent() instanceof RelativeLayout) {
            RelativeLayout parentLayout = (RelativeLayout) getParent();
            resourceHelper = new DefaultDialog(context, fontPath);
            if (textBoxView == null && !mIsCanvasChanged) {
                textBoxView = new DisallowInterceptEditText(context);
                // Missing cursor colour support shows up as NoSuchMethodError, which is logged so
                // that setup goes on.
                try {
                    textBoxView.setCursorColor(Color.BLACK);
                } catch (NoSuchMethodError e) {
                    SPenLog.logInfoMessage("makeEditText, EditText.setCursorColor, NoSuchMethodError");
                }
                textBoxView
                        .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                            public void onCreateContextMenu(ContextMenu menu,
                                    View v, ContextMenu.ContextMenuInfo menuInfo) {
                                // Keeps the last context menu built for the box.
                                contextMenu = menu;
                            }
                        });
                if (settingView != null) {
                    textBoxView.setHint(settingView.getTextHint());
                } else {
                    textBoxView.setHint("Insert Text");
                }

                // Raw input type sets multi-line, sentence-capitalised text without changing how
                // the box displays it; the extract-UI flag keeps the keyboard from covering the
                // canvas with a full-screen editor.
                textBoxView.setRawInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                textBoxView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                textBoxView.setGravity(Gravity.TOP);

                textBoxView.addTextChangedListener(mTextWatcher);

                textBoxView.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        // A long press with a selection moves the cursor to 0 before default
                        // handling; returning false lets that handling go on.
                        if (textBoxView.hasSelection()) {
                            textBoxView.setSelection(0);
                        }
                        return false;
                    }
                });

                // The editable background is only loaded here and kept for later; the box starts
                // with the other background.
                editableTextBoxBackground = resourceHelper
                        .loadDrawable("/textbox1.9.png");
                backgroundDrawable = resourceHelper.loadDrawable("/textbox2.9.png");
                textBoxView.setBackgroundDrawable(backgroundDrawable);

                // Padding is 40 px on each side; layoutPopup takes this padding back out when it
                // measures the box.
                textBoxView.setPadding(40, 40, 40, 40);

                if (parentLayout != null) {
                    RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(
                            textBoxWidth, textBoxHeight);
                    // Inserting at the setting view's index puts the box beneath it in drawing
                    // order. If the setting view is not a child, the index is -1 and the box is
                    // added at the end.
                    int settingIndex = parentLayout.indexOfChild(settingView);
                    parentLayout.addView(textBoxView, settingIndex, RLP);
                }
                textBoxView.setOnTouchListener(mInternalTouchListener);

                // Matches initializeState, which creates hoverHolder from ICS on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    textBoxView.setOnHoverListener(hoverHolder.forwardingHoverListener);
                }

                textBoxView.setOnFocusChangeListener(mInternalFocusListener);
                mIsHandleDragging = false;
                // The box starts hidden and waits to be shown and positioned when text entry
                // begins.
                textBoxView.setVisibility(INVISIBLE);
                textBoxView.setIncludeFontPadding(false);
            }
            // Density turns span pixel sizes back into text sizes in changeTextSize.
            density = getContext().getResources().getDisplayMetrics().density;
            if (modeContext.mSetting.isKidsPopup()) {
                makeTextDeletePopupKids();
            } else {
                makeTextDeletePopup();
            }
        }
    }

/*
 * Hosts the drawing surface and keeps three pairs in step: the renderer's stored pen, text and
 * filling state; the setting infos held here; and the setting panel and mode context that apply
 * them. Data flows inward through the sync methods (renderer snapshot to setting info to panel)
 * and outward through the apply methods (setting info to modeContext.mSetting). Text styling goes
 * either to the live text box or to a single selected TextSprite on the stage. The dropper
 * preview, the text delete popups and hover edge scrolling share the color, size and flag fields
 * declared here, and both popups need a RelativeLayout parent.
 */
    OutOfMemoryListener mOutOfMemoryListener;
    /**
     * Holds the most recent non-eraser pen preset; setEraserMode2 reads its pen type back when
     * leaving eraser mode.
     */
    /**
     * When null and the pen is not the eraser, getNextPenSetting first applies the current pen
     * setting.
     */
    PenPreset backgroundInfo;
    CanvasRenderer renderer;
    /**
     * Filled by applyPenSetting only when the setting panel's list has no matching preset and the
     * pen is not the eraser; syncPenSettings2 seeds it once if it is still null.
     */
    /**
     * Saved pen preset compared against the setting list in getNextPenSetting; it may be null.
     */
    private PenPreset lastPenSetting = null;
    /**
     * Chooses between the first-layout setup and the later rotation handling in onLayout.
     */
    private boolean mIsEventBusAttached = false;
    /**
     * Preview color shown by the dropper popup, always stored with full alpha.
     */
    /**
     * The colour that dropperClickListener applies to dropperPreviousMode.
     */
    /**
	 * Reset to DEFAULT_COLOR whenever dropper mode is switched off.
	 */
    private int dropperColor = ColorPalette.DEFAULT_COLOR;
    /**
     * False until a color has been shown once; updateFloatingPopup then paints this color instead
     * of reading it from the current setting.
     */
    private boolean colorPicked = false;
    /**
     * One-shot flag: applyTextAlignment and applyTextFont push the value to the text box only
     * while it is set, then clear it.
     */
    /**
     * When true, the next syncTextType call also reapplies the text type to the box and then
     * clears the flag, so the style is applied once per request.
     */
    private boolean colorSyncPending = false;
    private ViewGroup dropperContainer = null;
    /**
     * -1 means not yet cached; clampPopupToParent stores the measured size on its first run and
     * reuses it afterwards.
     */
    /**
	 * A value of -1 means the size is not yet known.
	 */
    private int dropperViewWidth = -1;
    private int dropperViewHeight = -1;
    private long mHoverScrollInterval = 300;
    /**
     * Edge bits read by onHoverScrollTick: 1 scrolls by +dx, 4 by -dx, 2 by +dy, 8 by -dy; 0 stops
     * scrolling.
     */
    /**
     * Bit set of the edges the hover point is near, using the values in onHoverEvent. A bit is set
     * only on an axis where the mapped canvas is larger than the view, and zero cancels hover
     * scrolling.
     */
    private int edgeScrollFlags = 0;
    /**
     * Flags seen on the previous tick; the hover listener is notified only when the current flags
     * differ from this value.
     */
    private int hoverScrollCount = 0;
    /**
     * When false, onHoverEvent skips all edge tracking and only calls super.
     */
    /**
     * When turned on, setScrollEdgeOnHover loads the four edge drawables that are not loaded yet.
     */
    private boolean scrollEdgeOnHover = true;
    private boolean hovering = false;
    /**
     * Base hover scroll distance, multiplied by the zoom scale on each tick.
     */
    /**
     * Set by setScrollHoverMoveUnit.
     */
    private float mHoverScrollStep = 10.0f;

    // Style bits: 1 = bold, 2 = italic, 4 = underline
    private void applyTextStyle(int style) {
        // Two paths: restyle the whole text of the visible text box, or, in select mode, restyle
        // the one selected TextSprite on the stage.
        if (isShowTextBox()) {
            SpannableStringBuilder spannableStr = (SpannableStringBuilder) this.textBoxView.getText();
            // Snapshot of the text before the spans are changed; it is cleared again just after
            // setText.
            this.mEditableText = new SpannableStringBuilder(spannableStr);
            int tempStart = this.textBoxView.getSelectionStart();
            int tempEnd = this.textBoxView.getSelectionEnd();
            // Every StyleSpan is removed while the old style is read into type; a span whose style
            // is 3 (bold and italic together) is removed but adds no bit.
            StyleSpan[] sp = spannableStr.getSpans(0, spannableStr.length(), StyleSpan.class);
            int type = 0;
            for (int i = 0; i < sp.length; i++) {
                if (sp[i].getStyle() == Typeface.BOLD) {
                    type |= 1;
                }
                if (sp[i].getStyle() == Typeface.ITALIC) {
                    type |= 2;
                }
                spannableStr.removeSpan(sp[i]);
            }
            // Any underline span anywhere in the text sets bit 4.
            for (UnderlineSpan span : spannableStr.getSpans(0, spannableStr.length(), UnderlineSpan.class)) {
                type |= 4;
                spannableStr.removeSpan(span);
            }
            // New spans always cover the whole text with SPAN_INCLUSIVE_INCLUSIVE, so
            // text typed at either end picks up the style. For example, style 5 adds bold and
            // underline and leaves italic off.
            if ((style & 1) == 1) {
                spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if ((style & 2) == 2) {
                spannableStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if ((style & 4) == 4) {
                spannableStr.setSpan(new UnderlineSpan(), 0, spannableStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // setText replaces the content and resets the selection, so the selection saved before
            // must be put back.
            this.textBoxView.setText(spannableStr);
            this.mEditableText = null;
            if (this.cursorPosition != -1) {
                // The saved bounds are clamped to the new length so setSelection cannot throw
                // IndexOutOfBoundsException.
                if (tempStart > this.textBoxView.getText().length()) {
                    tempStart = this.textBoxView.getText().length();
                }
                if (tempEnd > this.textBoxView.getText().length()) {
                    tempEnd = this.textBoxView.getText().length();
                }
                this.textBoxView.setSelection(tempStart, tempEnd);
                return;
            }
            // This stores the bits found before the call (type), not the style just applied.
            this.textSettingInfo.setTextType(type);
            if (this.settingView != null) {
                this.settingView.setSettingInfo(this.textSettingInfo);
            }
            // With no tracked cursor position, the cursor is placed after the last character.
            this.textBoxView.setSelection(this.textBoxView.getText().length());
        } else if (this.modeContext.getMode() == ModeContext.MODE_SELECT) {
            ArrayList<AbstractSprite> sprites = this.modeContext.mStage.getSelectedSprites();
            // Only a selection of exactly one sprite, and only a TextSprite, is restyled; anything
            // else is ignored.
            if (sprites.size() == 1) {
                AbstractSprite sprite = sprites.get(0);
                if (sprite instanceof TextSprite) {
                    if (!this.textSettingCopied && this.settingView != null && this.textSettingInfo != null) {
                        this.mTextSettingCopy.setTextColor(this.textSettingInfo.getTextColor());
                        this.mTextSettingCopy.setTextSize(this.textSettingInfo.getTextSize());
                        this.mTextSettingCopy.setTextType(this.textSettingInfo.getTextType());
                        this.mTextSettingCopy.setTextFont(this.textSettingInfo.getTextFont());
                        this.mTextSettingCopy.setTextAlignment(this.textSettingInfo.getTextAlignment());
                        this.textSettingCopied = true;
                    }
                    TextSprite textSprite = (TextSprite) sprite;
                    // Works on a new builder built from the sprite's text, so the sprite is
                    // changed only through modifyTextSprite below.
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(textSprite.getText());
                    // This array holds all StyleSpans; the first loop removes the bold ones and
                    // the loop further down reuses it to remove the italic ones, so spans of style
                    // 3 stay in place.
                    StyleSpan[] styleSpans = spannableBuilder.getSpans(0, spannableBuilder.length(), StyleSpan.class);
                    for (int i = 0; i < styleSpans.length; i++) {
                        if (styleSpans[i].getStyle() == Typeface.BOLD) {
                            spannableBuilder.removeSpan(styleSpans[i]);
                        }
                    }
                    if ((style & 1) == 1) {
                        spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    for (int i = 0; i < styleSpans.length; i++) {
                        if (styleSpans[i].getStyle() == Typeface.ITALIC) {
                            spannableBuilder.removeSpan(styleSpans[i]);
                        }
                    }
                    if ((style & 2) == 2) {
                        spannableBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    UnderlineSpan[] underlineSpans = spannableBuilder.getSpans(0, spannableBuilder.length(), UnderlineSpan.class);
                    for (int i = 0; i < underlineSpans.length; i++) {
                        spannableBuilder.removeSpan(underlineSpans[i]);
                    }
                    if ((style & 4) == 4) {
                        spannableBuilder.setSpan(new UnderlineSpan(), 0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Position, width, height and alignment are passed unchanged, so only the
                    // spans of the text differ.
                    this.modeContext.mStage.modifyTextSprite(textSprite, textSprite.position, (int) textSprite.getWidth(), (int) textSprite.getHeight(), textSprite.getAlignment(), spannableBuilder, true);
                    // Selecting the same sprites again refreshes the selection state after the
                    // sprite has been replaced.
                    this.modeContext.getSelectMode().selectSprites(this.modeContext, sprites);
                }
            }
        }
    }

    /**
     * Returns a preset of pen type 4, the type the rest of this code treats as the eraser, with
     * only the eraser width set; all other fields keep their defaults.
     */
    private PenSettingInfo createEraserSetting(int eraserWidth) {
        PenSettingInfo eraserSetting = new PenSettingInfo();
        eraserSetting.setPenType(4);
        eraserSetting.setEraserWidth(eraserWidth);
        return eraserSetting;
    }

    /**
     * Does nothing until both the mode context and its event bus exist; the current mode is
     * applied again before this view is registered with the bus.
     */
    private void attachEventBus() {
        if (this.modeContext != null && this.modeContext.mEventBusManager != null) {
            changeModeTo(this.modeContext.getMode());
            this.mIsEventBusAttached = true;
            this.modeContext.mEventBusManager.setCanvasView(this);
        }
    }

    /**
     * Receives, on the main thread, each event the engine posts once attachEventBus has run, and
     * hands it to the listener or hook it is meant for.
     */
    @Override
    public void onEvent(EventBusManager.Event event) {
        if (event instanceof EventBusManager.InitializeFinished) {
            if (initializeFinishListener != null) {
                initializeFinishListener.onFinish();
            }
            if (onInitializeFinishListener != null) {
                onInitializeFinishListener.onFinish();
            }
        } else if (event instanceof EventBusManager.ModeChangedEvent) {
            int mode = ((EventBusManager.ModeChangedEvent) event).value;
            if (mModeChangedListener != null) {
                mModeChangedListener.onModeChanged(mode == ModeContext.MODE_BEAUTIFY ? PEN_MODE : mode);
            }
        } else if (event instanceof EventBusManager.HistoryChangeEvent) {
            EventBusManager.HistoryChangeEvent history = (EventBusManager.HistoryChangeEvent) event;
            if (modeContext.mHistoryChangeListener != null) {
                modeContext.mHistoryChangeListener.onHistoryChanged(history.undoable, history.redoable);
            }
        } else if (event instanceof EventBusManager.OnObjectInserted) {
            EventBusManager.OnObjectInserted inserted = (EventBusManager.OnObjectInserted) event;
            if (objectListener != null) {
                objectListener.onObjectInserted(inserted.info, inserted.undo, inserted.redo, inserted.group);
            }
        } else if (event instanceof EventBusManager.OnObjectChanged) {
            EventBusManager.OnObjectChanged changed = (EventBusManager.OnObjectChanged) event;
            if (objectListener != null) {
                objectListener.onObjectChanged(changed.info, changed.undo, changed.redo);
            }
        } else if (event instanceof EventBusManager.OnObjectDeleted) {
            EventBusManager.OnObjectDeleted deleted = (EventBusManager.OnObjectDeleted) event;
            if (objectListener != null) {
                objectListener.onObjectDeleted(deleted.info, deleted.undo, deleted.redo, deleted.group, deleted.clear);
            }
        } else if (event instanceof EventBusManager.OnObjectSelected) {
            EventBusManager.OnObjectSelected selected = (EventBusManager.OnObjectSelected) event;
            if (objectListener != null) {
                objectListener.onObjectSelected(selected.info, selected.selected);
            }
            if (mSelectChangeListener != null) {
                mSelectChangeListener.onSelectChanged();
            }
        } else if (event instanceof EventBusManager.OnObjectClearAll) {
            if (objectListener != null) {
                objectListener.onObjectClearAll(((EventBusManager.OnObjectClearAll) event).cleared);
            }
        } else if (event instanceof EventBusManager.OnChangeScale) {
            applyMatrix(((EventBusManager.OnChangeScale) event).matrix);
        } else if (event instanceof EventBusManager.OnMatrixChanged) {
            if (canvasMatrixChangeListener != null) {
                canvasMatrixChangeListener.onMatrixChanged(((EventBusManager.OnMatrixChanged) event).matrix);
            }
        } else if (event instanceof EventBusManager.OnMatrixChangedByScrollbar) {
            if (canvasMatrixChangeListener != null) {
                canvasMatrixChangeListener.onMatrixChangedByScrollbar(((EventBusManager.OnMatrixChangedByScrollbar) event).matrix);
            }
        } else if (event instanceof EventBusManager.OnMatrixChangeEnd) {
            if (canvasMatrixChangeListener != null) {
                canvasMatrixChangeListener.onMatrixChangeEnd();
            }
        } else if (event instanceof EventBusManager.OutOfMemoryEvent) {
            notifyOutOfMemory();
        } else if (event instanceof EventBusManager.LongPressEvent) {
            EventBusManager.LongPressEvent press = (EventBusManager.LongPressEvent) event;
            if (longPressListener != null) {
                longPressListener.onLongPress(press.x, press.y);
            }
        } else if (event instanceof EventBusManager.DropperColorChangeEvent) {
            if (dropperColorChangeListener != null) {
                dropperColorChangeListener.onDropperColorChanged(((EventBusManager.DropperColorChangeEvent) event).value);
            }
        } else if (event instanceof EventBusManager.onDropperModeEnabled) {
            if (dropperModeEnabledListener != null) {
                dropperModeEnabledListener.onDropperModeEnabled(((EventBusManager.onDropperModeEnabled) event).enabled);
            }
        } else if (event instanceof EventBusManager.onVideoObjectPlay) {
            if (mVideoObjectListener != null) {
                mVideoObjectListener.onVideoObjectPlay(((EventBusManager.onVideoObjectPlay) event).info);
            }
        } else if (event instanceof EventBusManager.OnOrientationChanged) {
            if (orientationChangedListener != null) {
                orientationChangedListener.onOrientationChanged(((EventBusManager.OnOrientationChanged) event).portrait);
            }
        } else if (event instanceof EventBusManager.OnFillingColorChangedByFSI) {
            updateFillingColor(((EventBusManager.OnFillingColorChangedByFSI) event).value);
        } else if (event instanceof EventBusManager.OnPenTypeChanged) {
            applyModeChange(((EventBusManager.OnPenTypeChanged) event).value);
        } else if (event instanceof EventBusManager.OnPenColorChanged || event instanceof EventBusManager.OnPenAlphaChanged) {
            updateStrokeColor(((EventBusManager.IntEvent) event).value, 0);
        } else if (event instanceof EventBusManager.OnPenWidthChanged) {
            updatePenWidth(penSettingInfo.getPenType(), ((EventBusManager.OnPenWidthChanged) event).value);
        }
    }

    private void syncPenSettings2() {
        // The preset index is the pen type slot; slot 4 is the eraser and gives only its width.
        PenPreset[] penPresets = this.mPenSettingsSource.getPenPresets();
        if (this.penSettingInfo == null && getContext() != null) {
            this.penSettingInfo = new PenSettingInfo(getContext());
        }
        if (this.penSettingInfo != null) {
            for (int i = 0; i < penPresets.length; i++) {
                if (penPresets[i] != null) {
                    if (i == 4) {
                        this.penSettingInfo.setEraserWidth(penPresets[i].getPenWidth());
                    } else {
                        this.penSettingInfo.setPenColor(i, penPresets[i].getPenColor());
                        this.penSettingInfo.setPenAlpha(i, penPresets[i].getPenAlpha());
                        this.penSettingInfo.setPenWidth(i, penPresets[i].getPenWidth());
                        // Only presets of type 7 also carry beautify style and effect parameters,
                        // which are copied one index at a time.
                        if (penPresets[i].getPenType() == 7) {
                            int[] arr = penPresets[i].getBeautifyStyleParams();
                            for (int j = 0; j < arr.length; j++) {
                                this.penSettingInfo.setBeautifyStyleParams(j, arr[j]);
                            }
                            this.penSettingInfo.setBeautifyId(penPresets[i].getBeautifyId());
                            this.penSettingInfo.setBeautifyEffectParams(penPresets[i].getLineFillStyleIndex(), penPresets[i].getSlantIndex());
                        }
                    }
                }
            }
            int penType = this.mPenSettingsSource.getPenType();
            // An active eraser overrides the renderer's pen type with 4.
            if (this.mPenSettingsSource.isEraserMode(true)) {
                penType = 4;
            }
            this.penSettingInfo.setPenType(penType);
            setPenSettingInfo(this.penSettingInfo);
            // Only the first sync seeds lastPenSetting; later syncs leave it to applyPenSetting.
            if (this.lastPenSetting == null) {
                this.lastPenSetting = new PenPreset();
                applyPenSettingsFromCopier(this.penSettingInfo, this.lastPenSetting);
            }
        }
        // Eraser color and background visibility are passed straight from the renderer to the
        // setting panel.
        int eraserColor = this.mPenSettingsSource.getEraserColor(true);
        boolean isBackgroundShowing = this.mPenSettingsSource.isBackgroundShowing(true);
        this.settingView.setEraserColor(eraserColor);
        this.settingView.setBackgroundShowing(isBackgroundShowing);
    }

    // Shows the dropper preview popup filled with the current color of the given mode
    private void updateFloatingPopup(int type) {
        // The setting panel is closed so it does not cover the dropper preview.
        if (this.settingView != null) {
            this.settingView.closeView();
        }
        // The dropper view is attached lazily to the container stored by addDropperSettingView; if
        // it cannot be attached, nothing else happens.
        if (this.dropperView != null || attachDropperView(this.dropperContainer)) {
            if (this.modeContext.getMode() == ModeContext.MODE_TEXT) {
                // Visibility 0 is VISIBLE; finishing the text job first stops an open text box
                // from staying active under the dropper.
                if (this.textBoxView.getVisibility() == 0) {
                    this.modeContext.getTextMode().onFinishJob(this.modeContext);
                }
            } else if (this.modeContext.getMode() == ModeContext.MODE_SELECT) {
                // From select mode the view switches back to previousMode and takes that mode's
                // color source; when previousMode is eraser mode the dropper is turned off instead.
                if (this.previousMode == ModeContext.MODE_ERASER) {
                    this.dropperMode = false;
                    return;
                }
                changeModeTo(this.previousMode);
                this.dropperMode = true;
                type = this.previousMode;
            }
            if (this.colorPicked) {
                this.dropperView2.setBackgroundColor(this.dropperColor);
            } else {
                // Color source by type: pen or beautify mode use the pen color, text mode the text
                // color, filling mode the filling color; any other type returns without showing the
                // popup.
                if (type == ModeContext.MODE_PEN || type == ModeContext.MODE_BEAUTIFY) {
                    if (this.penSettingInfo != null) {
                        this.dropperColor = this.penSettingInfo.getPenColor();
                    }
                } else if (type == ModeContext.MODE_TEXT) {
                    if (this.textSettingInfo != null) {
                        this.dropperColor = this.textSettingInfo.getTextColor();
                    }
                } else if (type != ModeContext.MODE_FILLING) {
                    return;
                } else {
                    if (this.fillingSettingInfo != null) {
                        this.dropperColor = this.fillingSettingInfo.getFillingColor();
                    }
                }
                // Forces full alpha, so a semi-transparent 0x80FF0000 is shown as 0xFFFF0000.
                this.dropperColor |= 0xff000000;
                // The first showing uses a bitmap background instead of a flat color; colorPicked
                // then makes later calls paint dropperColor.
                this.dropperView2.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(ImageResources.DROPPER_BACKGROUND, 0, ImageResources.DROPPER_BACKGROUND.length)));
                this.colorPicked = true;
            }
            // Position is corrected before the popup is made visible, so it never appears past the
            // parent's right or bottom edge.
            clampPopupToParent();
            // 4 is INVISIBLE, the state the popup is left in after it is attached.
            if (this.dropperView.getVisibility() == 4) {
                this.dropperView.setVisibility(View.VISIBLE);
            }
            this.dropperView.invalidate();
        }
    }

    /**
     * Works only when a setting panel exists; without a snapshot the panel is prepared but no
     * values change.
     */
    private void syncTextSettings() {
        TextSettingSnapshot snapshot = this.mPenSettingsSource.getTextSnapshot();
        if (this.settingView != null) {
            if (snapshot != null) {
                if (this.textSettingInfo == null && getContext() != null) {
                    this.textSettingInfo = new TextSettingInfo(getContext());
                }
                if (this.textSettingInfo != null) {
                    this.textSettingInfo.setTextFont(snapshot.getFont());
                    String key = snapshot.getAlignment();
                    // The stored alignment is a string compared with the enum names; any unknown
                    // value falls back to ALIGN_NORMAL.
                    if (key.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    } else if (key.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    } else {
                        this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    }
                    this.textSettingInfo.setTextColor(snapshot.getColor());
                    this.textSettingInfo.setTextType(snapshot.getType());
                    this.textSettingInfo.setTextSize(snapshot.getSize());
                    setTextSettingInfo(this.textSettingInfo);
                }
            }
        }
    }

    /**
     * A color of 0 is ignored; any other color gets full alpha, for example 0x00123456 becomes
     * 0xFF123456. The color is recorded even when the views do not exist yet.
     */
    private void applyPreviewColor(int color) {
        if (color != 0) {
            this.dropperColor = 0xff000000 | color;
            this.colorPicked = true;
            if (this.dropperView != null && this.dropperView2 != null) {
                this.dropperView2.setBackgroundColor(this.dropperColor);
                this.dropperView.invalidate();
            }
        }
    }

    private void syncFillingSettings() {
        FillingSettingSnapshot fillingSnapshot = this.mPenSettingsSource.getFillingSnapshot();
        // With no filling snapshot, the filling settings are left as they are.
        if (fillingSnapshot != null) {
            if (this.fillingSettingInfo == null && getContext() != null) {
                this.fillingSettingInfo = new FillingSettingInfo(getContext());
            }
            if (this.fillingSettingInfo != null) {
                this.fillingSettingInfo.setFillingColor(fillingSnapshot.getColor());
                setFillingSettingInfo(this.fillingSettingInfo);
            }
        }
    }

    /**
     * True for ROTATION_0 and ROTATION_180, which are portrait only on devices whose natural
     * orientation is portrait.
     */
    private boolean isPortraitRotation() {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == 0 || rotation == 2;
    }

    private void scheduleHoverScroll() {
        // Message 2 on mMessageHandler is the hover scroll tick, posted after mHoverScrollInterval
        // milliseconds (300 by default).
        this.mMessageHandler.sendEmptyMessageDelayed(2, this.mHoverScrollInterval);
    }

    private void cancelHoverScroll() {
        // Removes every pending message 2, so a queued scroll tick does not run after hovering
        // stops.
        this.mMessageHandler.removeMessages(2);
    }

    // Scrolls the canvas while the pen hovers near an edge, if the system hover settings allow it
    private void onHoverScrollTick() {
        // Both system settings must be non-zero, and a missing setting counts as 0; scrolling also
        // needs scrollEdgeOnHover, hoverScrolling and at least one edge bit.
        if (Settings.System.getInt(this.context.getContentResolver(), "pen_hovering", 0) != 0 && Settings.System.getInt(this.context.getContentResolver(), "pen_hovering_list_scroll", 0) != 0 && this.scrollEdgeOnHover && this.edgeScrollFlags != 0 && this.hoverScrolling) {
            float dx = 0.0f;
            float dy = 0.0f;
            if (this.hoverScrollListener != null && this.edgeScrollFlags != this.hoverScrollCount && this.edgeScrollFlags != 0) {
                this.hoverScrollListener.onHoverScrollChange(this.edgeScrollFlags);
            }
            // Bit 1 wins over bit 4 and bit 2 over bit 8. With a step of 10 and a zoom scale of 2,
            // each tick moves 20 on that axis.
            if ((this.edgeScrollFlags & 1) != 0) {
                dx = this.mHoverScrollStep * this.zoomController.getScale();
            } else if ((this.edgeScrollFlags & 4) != 0) {
                dx = -(this.mHoverScrollStep * this.zoomController.getScale());
            }
            if ((this.edgeScrollFlags & 2) != 0) {
                dy = this.mHoverScrollStep * this.zoomController.getScale();
            } else if ((this.edgeScrollFlags & 8) != 0) {
                dy = -(this.mHoverScrollStep * this.zoomController.getScale());
            }
            if (dx != 0.0f || dy != 0.0f) {
                this.zoomController.scrollBy(dx, dy);
                // The posted event carries mMatrix, which is the matrix last given to applyMatrix,
                // not one read back after scrolling.
                this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnMatrixChangedByScrollbar(this.mMatrix));
                // In select mode the selection is refreshed so its bounds follow the scrolled
                // content.
                if (getMode() == SELECT_MODE && this.modeContext.getSelectMode() != null) {
                    updateSelectionHandles(this.modeContext.getSelectMode().getSelectedSprite());
                }
                invalidate();
            }
            // Stored after the scroll so the next tick can tell whether the edge flags changed.
            this.hoverScrollCount = this.edgeScrollFlags;
        }
    }

    /**
     * Moves the popup left or up only; margins are never increased. Example: parent 720 wide,
     * popup 200 wide, leftMargin 600 becomes 520.
     */
    private void clampPopupToParent() {
        if (this.dropperView != null && this.dropperView.getParent() != null) {
            if (this.dropperViewWidth == -1) {
                this.dropperViewWidth = this.dropperView.getMeasuredWidth();
            }
            if (this.dropperViewHeight == -1) {
                this.dropperViewHeight = this.dropperView.getMeasuredHeight();
            }
            // FrameLayout and RelativeLayout use different LayoutParams classes, so each is
            // handled separately; any other parent is left untouched.
            if (this.dropperView.getParent() instanceof FrameLayout) {
                FrameLayout parent = (FrameLayout) this.dropperView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams) this.dropperView.getLayoutParams();
                if (lpt.leftMargin + this.dropperViewWidth > parentWidth) {
                    lpt.leftMargin = parentWidth - this.dropperViewWidth;
                }
                if (lpt.topMargin + this.dropperViewHeight > parentHeight) {
                    lpt.topMargin = parentHeight - this.dropperViewHeight;
                }
                this.dropperView.setLayoutParams(lpt);
            } else if (this.dropperView.getParent() instanceof RelativeLayout) {
                RelativeLayout parent2 = (RelativeLayout) this.dropperView.getParent();
                int parentWidth2 = parent2.getWidth();
                int parentHeight2 = parent2.getHeight();
                RelativeLayout.LayoutParams lpt2 = (RelativeLayout.LayoutParams) this.dropperView.getLayoutParams();
                if (lpt2.leftMargin + this.dropperViewWidth > parentWidth2) {
                    lpt2.leftMargin = parentWidth2 - this.dropperViewWidth;
                }
                if (lpt2.topMargin + this.dropperViewHeight > parentHeight2) {
                    lpt2.topMargin = parentHeight2 - this.dropperViewHeight;
                }
                this.dropperView.setLayoutParams(lpt2);
            }
        }
    }

    private void makeTextDeletePopup() {
        // Requires a RelativeLayout parent and builds the popup only once; later calls return as
        // soon as mTextDeletePopup exists.
        if (!(getParent() instanceof RelativeLayout)) {
            SPenLog.logInfoMessage("makeTextDeletePopup, CanvasView must set on RelativeLayout");
        } else if (this.mTextDeletePopup == null) {
            if (this.resourceHelper == null) {
                this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
            }
            RelativeLayout parent = (RelativeLayout) getParent();
            LinearLayout textDeletePopup = new LinearLayout(this.context);
            // The layout wraps its content, is vertical and centered horizontally, with the delete
            // button above the arrow.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textDeletePopup.setLayoutParams(lpp);
            textDeletePopup.setOrientation(LinearLayout.VERTICAL);
            textDeletePopup.setGravity(Gravity.CENTER_HORIZONTAL);
            textDeletePopup.setPadding(0, 0, 0, 0);
            if (this.mDeleteButton == null) {
                this.mDeleteButton = new ImageButton(this.context);
                this.mDeleteButton.setFocusable(true);
                this.mDeleteButton.setContentDescription(this.deleteLabel);
                this.mDeleteButton.setBackgroundDrawable(this.resourceHelper.createStateDrawable("/ploating_popup_text_n.png", "/ploating_popup_text_p.png", "/ploating_popup_text_p.png"));
                StateListDrawable listDrawable = this.resourceHelper.createStateDrawable("/ploating_popup_icon_delete_n.png", "/ploating_popup_icon_delete_d.png", "/ploating_popup_icon_delete_d.png");
                // Image, size and padding are applied only when the icon drawable loads, but the
                // button is added either way.
                if (listDrawable != null) {
                    this.mDeleteButton.setImageDrawable(listDrawable);
                    this.mDeleteButton.setLayoutParams(lpp);
                    this.mDeleteButton.setPadding(0, 0, 0, 0);
                }
                textDeletePopup.addView(this.mDeleteButton);
                this.mDeleteButton.setOnClickListener(this.mClickListener);
            }
            if (this.arrowImage == null) {
                this.arrowImage = new ImageView(this.context);
                this.arrowImage.setFocusable(false);
                Drawable imgDrawable = this.resourceHelper.loadDrawable("/ploating_popup_picker_down.png");
                if (imgDrawable != null) {
                    this.arrowImage.setImageDrawable(imgDrawable);
                    this.arrowImage.setLayoutParams(lpp);
                    this.arrowImage.setPadding(0, 0, 0, 0);
                }
                textDeletePopup.addView(this.arrowImage);
            }
            Bitmap bDeletePopup = this.resourceHelper.loadPreviewBitmap("/ploating_popup_text_n.png");
            Bitmap bCanvasTip = this.resourceHelper.loadPreviewBitmap("/ploating_popup_picker_down.png");
            this.mTextDeletePopup = textDeletePopup;
            if (parent != null) {
                // Inserting at the setting panel's index draws the popup below that panel; if the
                // panel is not a child, the index is -1 and the popup is appended at the end.
                parent.addView(this.mTextDeletePopup, parent.indexOfChild(this.settingView), lpp);
            }
            this.mTextDeletePopup.setVisibility(View.INVISIBLE);
            // Margins come from the bitmap sizes: a 100x60 background with a 20-high arrow gives
            // mMarginLeft 100 and mMarginTop 80. They are set only when both bitmaps load.
            if (!(bDeletePopup == null || bCanvasTip == null)) {
                this.mMarginLeft = bDeletePopup.getWidth();
                this.mMarginTop = bDeletePopup.getHeight() + bCanvasTip.getHeight();
            }
        }
    }

    private void makeTextDeletePopupKids() {
        // Same rule as the plain delete popup: a RelativeLayout parent is required and the popup
        // is built only once.
        if (!(getParent() instanceof RelativeLayout)) {
            SPenLog.logInfoMessage("makeTextDeletePopupKids, CanvasView must set on RelativeLayout");
        } else if (this.kidsPopupView == null) {
            if (this.resourceHelper == null) {
                this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
            }
            RelativeLayout parent = (RelativeLayout) getParent();
            LinearLayout textDeletePopup = new LinearLayout(this.context);
            // Fixed popup size of 56 by 54 and a 28 by 28 cancel button, all converted with
            // toPixels.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(this.resourceHelper.toPixel(56.0f), this.resourceHelper.toPixel(54.0f));
            textDeletePopup.setLayoutParams(lpp);
            textDeletePopup.setGravity(Gravity.CENTER_HORIZONTAL);
            textDeletePopup.setPadding(0, 0, 0, 0);
            textDeletePopup.setBackgroundDrawable(this.resourceHelper.loadDrawable("/kids_color_it_popup_bg1.png"));
            LinearLayout.LayoutParams lpp2 = new LinearLayout.LayoutParams(this.resourceHelper.toPixel(28.0f), this.resourceHelper.toPixel(28.0f));
            lpp2.topMargin = this.resourceHelper.toPixel(6.0f);
            lpp2.bottomMargin = this.resourceHelper.toPixel(21.0f);
            if (this.mCancelButton == null) {
                this.mCancelButton = new ImageButton(this.context);
                this.mCancelButton.setFocusable(true);
                this.mCancelButton.setContentDescription(this.deleteLabel);
                this.mCancelButton.setBackgroundDrawable(this.resourceHelper.createStateDrawableWithSelected("/kids_color_it_popup_delete.png", "/kids_color_it_popup_delete_press.png", "/kids_color_it_popup_delete_focus.png", "/kids_color_it_popup_delete_select.png"));
                this.mCancelButton.setLayoutParams(lpp2);
                this.mCancelButton.setPadding(0, 0, 0, 0);
                this.mCancelButton.setOnClickListener(this.mClickListener);
            }
            textDeletePopup.addView(this.mCancelButton);
            this.kidsPopupView = textDeletePopup;
            if (parent != null) {
                // Added below the setting panel, in the same way as the plain delete popup.
                parent.addView(this.kidsPopupView, parent.indexOfChild(this.settingView), lpp);
            }
            this.kidsPopupView.setVisibility(View.INVISIBLE);
            // After addView the parent holds its own LayoutParams carrying the pixel width and
            // height, which are cached here for later positioning.
            RelativeLayout.LayoutParams lpParent = (RelativeLayout.LayoutParams) this.kidsPopupView.getLayoutParams();
            this.kidsPopupWidth = lpParent.width;
            this.kidsPopupHeight = lpParent.height;
        }
    }

    /**
     * Hands the current object list to setReObjectInfos, then clears the mode context if there is
     * one.
     */
    public void NewClearView() {
        setReObjectInfos(this.mObjectInfos);
        if (this.modeContext != null) {
            this.modeContext.clear();
        }
    }

    ModeContext getModeContext() {
        return this.modeContext;
    }

    /**
     * Only records the pen scale; nothing is redrawn here.
     */
    void setScale(float scale) {
        this.mPenScale = scale;
    }

    void applyModeChange(int penType) {
        applyPenTypeToSettings(penType);
    }

    // Direction: 1 = left, 2 = top, 3 = right, 4 = bottom
    void setHoverScrollSpeed(int direction, float speed) {
        // Speeds are recorded only while hovering; right and bottom speeds are stored negated so
        // they move the other way.
        if (this.hovering) {
            if (direction == 1) {
                this.leftEdgeShowing = true;
                this.leftEdgeSpeed = speed;
            } else if (direction == 2) {
                this.mScrollTopActive = true;
                this.mSavedScaleY = speed;
            } else if (direction == 3) {
                this.mScrollRightActive = true;
                this.mSavedTranslateX = -speed;
            } else if (direction == 4) {
                this.bottomEdgeShowing = true;
                this.bottomEdgeSpeed = -speed;
            }
        }
    }

    void setCanvasSize2(int width, int height) {
        // Sets the measured size directly; it lasts only until the next measure pass replaces it.
        setMeasuredDimension(width, height);
    }

    void applyMatrix(Matrix matrix) {
        // Order matters: the mode context gets the matrix before listeners hear of it; mMatrix is
        // stored last and is reused by hover scrolling.
        this.modeContext.setMatrix(matrix);
        this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new OnMatrixChanged(matrix));
        invalidate();
        this.mMatrix = matrix;
    }

    void applyTextAlignment(Layout.Alignment alignment) {
        if (this.modeContext != null) {
            // Creates the text box on first use so the alignment has somewhere to go.
            if (this.textBoxView == null) {
                createTextBox2();
            }
            if (this.modeContext.mSetting != null && this.textSettingInfo != null) {
                // The alignment pushed comes from textSettingInfo, not from the argument.
                this.modeContext.mSetting.setTextAlignment(this.textSettingInfo.getTextAlignment());
                if (this.colorSyncPending) {
                    setTextAlignment(this.textSettingInfo.getTextAlignment());
                    this.colorSyncPending = false;
                }
            }
        }
    }

    void applyFillingSetting(FillingSettingInfo filling) {
        // Copies only the filling color, and nothing at all if no filling setting exists yet.
        if (this.fillingSettingInfo != null) {
            this.fillingSettingInfo.setFillingColor(filling.getFillingColor());
        }
    }

    void applyPenSetting(PenSettingInfo penSetting) {
        if (this.backgroundInfo == null) {
            this.backgroundInfo = new PenPreset();
        }
        if (this.lastPenSetting == null) {
            this.lastPenSetting = new PenPreset();
        }
        PenSettingList penSettingList = null;
        if (this.settingView != null) {
            penSettingList = this.settingView.getPenSettingList();
        }
        // lastPenSetting is overwritten only when a setting list exists, no preset in it matches,
        // and the pen is not the eraser.
        if (!(penSettingList == null || penSettingList.selectMatching(penSetting, false) || penSetting.getPenType() == 4)) {
            applyPenSettingsFromCopier(penSetting, this.lastPenSetting);
        }
        int type = penSetting.getPenType();
        // Eraser settings never overwrite backgroundInfo, so leaving eraser mode can restore the
        // last real pen type.
        if (type != 4) {
            applyPenSettingsFromCopier(penSetting, this.backgroundInfo);
        }
        copyPenSettings(this.penSettingInfo, penSetting);
        // For non-eraser types, lastPenType records penSettingInfo's type as it stands after the
        // copy, then the incoming type is set.
        if (type != 4) {
            this.lastPenType = this.penSettingInfo.getPenType();
            this.penSettingInfo.setPenType(type);
        }
    }

    void applyTextFont(String fontname) {
        if (this.modeContext != null) {
            if (this.textBoxView == null) {
                createTextBox2();
            }
            if (this.modeContext.mSetting != null && this.textSettingInfo != null) {
                this.modeContext.mSetting.setTextFont(this.textSettingInfo.getTextFont());
                if (this.colorSyncPending) {
                    applyFontFamily(this.textSettingInfo.getTextFont());
                    this.colorSyncPending = false;
                }
            }
        }
    }

    void setEraserMode2(boolean eraser) {
        if (this.modeContext != null && this.modeContext.mSetting != null) {
            // Entering eraser mode first saves the current pen through applyPenSetting, then sets
            // type 4 and uses the eraser width as stroke width; repeating the call changes
            // nothing.
            if (eraser) {
                if (this.penSettingInfo != null) {
                    if (this.penSettingInfo.getPenType() != 4) {
                        applyPenSetting(this.penSettingInfo);
                    }
                    if (this.penSettingInfo.getPenType() != 4) {
                        this.penSettingInfo.setPenType(4);
                        this.modeContext.mSetting.setStrokeWidth(this.penSettingInfo.getEraserWidth());
                    }
                }
            } else if (this.penSettingInfo != null && this.penSettingInfo.getPenType() == 4 && this.backgroundInfo != null) {
                this.penSettingInfo.setPenType(this.backgroundInfo.getPenType());
                this.penSettingInfo.setPenWidth(this.penSettingInfo.getPenWidth());
                this.modeContext.mSetting.setStrokeWidth(this.penSettingInfo.getPenWidth());
            }
        }
    }

    protected boolean addDropperSettingView(ViewGroup parent) {
        // Only records the container; the dropper view itself is attached later by
        // updateFloatingPopup, and the call returns false for any parent that is not a
        // RelativeLayout.
        if (!(parent instanceof RelativeLayout)) {
            SPenLog.logInfoMessage("addDropperSettingView, DropperView of the parents should be the RelativeLayout.");
            return false;
        }
        this.dropperContainer = parent;
        return true;
    }

/*
 * Hosts the drawing canvas and turns touch, mode and object requests into calls on the shared
 * modeContext, whose stage, setting, thread group and event bus do the actual work. Requests
 * usually wait for the draw thread to go idle, switch it off while the scene changes, switch it
 * back on, then post an event so listeners see the new state. createCanvasView must run at layout
 * before most other calls, because it sets the canvas bounds, the canvas size and the zoom, then
 * attaches the event bus. Text entry uses a separate edit box that createTextBox sizes, clamps to
 * the canvas and styles from textSettingInfo.
 */
	/**
	 * Replays a pen sample as a MotionEvent in view coordinates; only pen, eraser and beautify
	 * modes take input, and in every other mode, or before the stage exists, the sample is dropped.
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
				case ModeContext.MODE_PEN:
				case ModeContext.MODE_ERASER:
					// In pen and eraser modes the point is mapped from scene to view coordinates
					// and keeps its real pressure.
					event = MotionEvent.obtain(downTime, eventTime, touchStatus, pf.x, pf.y, pressure, 1.0f, metaState, 0.0f, 0.0f, 0, 0);
					this.handleTouchEvent(event);
					// The obtained event comes from a pool, so it is recycled once
					// handleTouchEvent returns.
					event.recycle();
					break;
				case ModeContext.MODE_BEAUTIFY: 
					// Beautify mode uses the raw x and y instead of the mapped point, with pressure
					// 1.0 and meta state 1.
					event = MotionEvent.obtain(downTime, eventTime, touchStatus, x, y, 1.0f, 1.0f, 1, 0.0f, 0.0f, 0, 0);
					this.handleTouchEvent(event);
					event.recycle();
					break;
				case ModeContext.MODE_SELECT:
				case ModeContext.MODE_TEXT:
				case ModeContext.MODE_FILLING:
				case ModeContext.MODE_IMAGE_FILLING:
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
	 * current mode is eraser mode.
	 */
	void updateEraserWidth(int eraserWidth) {
		if (this.modeContext != null && this.modeContext.mSetting != null
				&& this.penSettingInfo != null) {
			if (this.modeContext.getMode() == ModeContext.MODE_ERASER) {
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
					this.modeContext.mThreadGroup.endJobs(false);
				} else {
					this.modeContext.mThreadGroup.beginJobs(false);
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
		while (this.modeContext.mThreadGroup.motionDispatcher.isProcessing()) {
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
				// Every switch first leaves dropper mode and clears fill colour mode; only filling
				// mode sets fillColorMode again.
				this.fillColorMode = false;
				switch (mode) {
				case ModeContext.MODE_ERASER:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}

					// The pen type is kept only when coming from pen mode and the pen is not
					// type 4, so lastPenType never holds type 4.
					if (this.modeContext.getMode() == ModeContext.MODE_PEN
							&& this.penSettingInfo != null
							&& this.penSettingInfo.getPenType() != 4) {
						this.lastPenType = this.penSettingInfo.getPenType();
					}
					this.setEraserMode2(true);

					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(ModeContext.MODE_ERASER);
						// When changes are not animated and the previous mode was text mode, the
						// zoom is fitted to the view again, undoing the forced 1.0 zoom that text
						// mode applies.
						if (prevMode == ModeContext.MODE_TEXT
								&& !this.animateChanges) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(ModeContext.MODE_ERASER);
					}
					if (this.settingView != null) {
						PenSettingList idList = this.settingView
								.getPenSettingList();
						// After entering eraser mode the last entry of the pen setting list is
						// selected; an empty or absent list is skipped.
						if (idList != null && idList.size() > 0) {
							idList.setSelectedIndex(idList.size() - 1);
						}
					}
					break;
				case ModeContext.MODE_SELECT:
					// Outside compatible mode, more objects than getMaxObjectCount blocks select
					// mode; the method returns before the event post, so listeners hear nothing.
					if (!this.modeContext.mSetting.isCompatibleMode()
							&& this.modeContext.mSetting
									.getMaxObjectCount() < this.modeContext.mStage.sprites
									.size()) {
						return;
					}
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == ModeContext.MODE_PEN
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					this.previousMode = this.modeContext.getMode();
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(ModeContext.MODE_SELECT);
						if (prevMode == ModeContext.MODE_TEXT) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(ModeContext.MODE_SELECT);
					}
					break;
				case ModeContext.MODE_TEXT:
					// Blocked text input also returns early with no event posted.
					if (this.modeContext.mSetting.isTextInputBlocked()) {
						return;
					}
					if (!this.imeConfigured) {
						this.createTextBox2();
						this.imeConfigured = true;
					}
					if (this.modeContext.getMode() == ModeContext.MODE_PEN
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					this.modeContext.changeModeTo(ModeContext.MODE_TEXT);
					// Without animation, text mode fixes zoom at 1.0 and turns zoom off, setting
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
				case ModeContext.MODE_FILLING:
					this.fillColorMode = true;
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == ModeContext.MODE_PEN
							&& this.penSettingInfo != null) {
						this.applyPenSetting(this.penSettingInfo);
					}
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(ModeContext.MODE_FILLING);
						if (prevMode == ModeContext.MODE_TEXT) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(ModeContext.MODE_FILLING);
					}
					break;
				case ModeContext.MODE_IMAGE_FILLING:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					if (this.modeContext.getMode() == ModeContext.MODE_PEN
							&& this.penSettingInfo != null) {
						this.lastPenType = this.penSettingInfo.getPenType();
					}
					if (!this.animateChanges) {
						int prevMode = this.modeContext.getMode();
						this.modeContext.changeModeTo(ModeContext.MODE_IMAGE_FILLING);
						if (prevMode == ModeContext.MODE_TEXT) {
							this.updateZoomForSize(this.getWidth(),
									this.getHeight());
						}
					} else {
						this.modeContext.changeModeTo(ModeContext.MODE_IMAGE_FILLING);
					}
					break;
				case ModeContext.MODE_PEN:
				case ModeContext.MODE_BEAUTIFY:
					if (this.zoomDisabledForText) {
						this.setZoomEnable(true);
						this.zoomDisabledForText = false;
					}
					this.setEraserMode2(false);
					int prevMode = this.modeContext.getMode();
					// Pen type 7 always enters beautify mode and any other pen type enters pen
					// mode, whichever of the two was asked for.
					if (this.penSettingInfo.getPenType() == 7) {
						this.modeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
					} else {
						this.modeContext.changeModeTo(ModeContext.MODE_PEN);
					}
					if (prevMode == ModeContext.MODE_TEXT && !this.animateChanges) {
						this.updateZoomForSize(this.getWidth(),
								this.getHeight());
					}
					// The posted event always reports pen mode for this case, even when beautify
					// mode was entered.
					mode = ModeContext.MODE_PEN;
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
	 * to eraser mode, 7 to beautify mode, anything else to pen mode.
	 */
	protected PenSettingInfo changeNextPenSetting(boolean isLeftSlide,
			boolean isNewSelectionMode, boolean compatibilitySetting) {
		PenSettingInfo nextPenSetting = this.getNextPenSetting(isLeftSlide,
				isNewSelectionMode, compatibilitySetting);
		this.setPenSettingViewInfo(nextPenSetting);
		if (this.penSettingInfo.getPenType() == 4) {
			this.changeModeTo(ModeContext.MODE_ERASER);
		} else if (this.penSettingInfo.getPenType() == 7) {
			this.changeModeTo(ModeContext.MODE_BEAUTIFY);
		} else {
			this.changeModeTo(ModeContext.MODE_PEN);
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
			// Batch changes are accepted only in select mode with multi-select on; otherwise the
			// call is logged and returns false.
			if (this.getMode() == SELECT_MODE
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
			this.modeContext.mThreadGroup.systemManager.setEnabled(false);
			this.modeContext.clear();
			this.modeContext.mThreadGroup.systemManager.setEnabled(true);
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
		while (this.modeContext.mThreadGroup.motionDispatcher.isProcessing()) {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException ex) {
				SPenLog.logVerbose("CanvasView clearAll(boolean) InterruptedException");
			}
		}
		this.modeContext.mThreadGroup.systemManager.setEnabled(false);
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
		this.modeContext.mThreadGroup.systemManager.setEnabled(true);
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
				this.modeContext.mThreadGroup.systemManager.setEnabled(false);
				while (this.modeContext.mThreadGroup.motionDispatcher.isProcessing()) {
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
		// When the orientation flag has changed since the last layout while in text mode after
		// setup, the input method is hidden before the new layout.
		if (this.mIsEventBusAttached && this.lastLandscape != this.isPortraitRotation()
				&& this.modeContext != null
				&& this.modeContext.getMode() == ModeContext.MODE_TEXT) {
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
			// On later layouts an orientation change fits the zoom to the new size, except in text
			// mode without animation, where only the flag is updated so the fixed 1.0 zoom stays.
			if (this.lastLandscape != this.isPortraitRotation()) {
				if (this.modeContext.getMode() == ModeContext.MODE_TEXT) {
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

/*
 * Lays a floating edit box over the drawing surface for text objects, and adds, removes and
 * redraws sprites on the stage owned by modeContext. Both createTextBox overloads build the shared
 * textBoxView on first use. They place it in the parent RelativeLayout from a view-space rect,
 * scale it to the canvas zoom, and fill it with styled text rebuilt from spans. The delete methods
 * find matching sprites and remove them from modeContext.mStage. They then re-render or change
 * mode and post a HistoryChangeEvent so undo and redo state stays current. The draw methods wait
 * for the render worker to stop and add a sprite while rendering is switched off.
 */
    /**
     * Applied to every side of the text box, so the margins subtract it and the text area lines up
     * with the requested rect, e.g. a rect left of 100 gives leftMargin 60.
     */
    private static final int TEXTBOX_PADDING = 40;

    /**
     * Opens the box for an existing text object described by textInfo. It does nothing when
     * modeContext or textInfo is null or the settings are locked. The object's color, size, type,
     * font and alignment are written into textSettingInfo so the setting panel shows them. The box
     * is then sized from textInfo.rectf plus padding and filled with text whose spans cover the
     * whole length.
     */
    @Override
    public void createTextBox(final RectF r, final Editable editable, final TextInfo textInfo) {
        if (modeContext != null && textInfo != null && !modeContext.mSetting.isLocked()) {
            if (!imeConfigured) {
                createTextBox2();
                imeConfigured = true;
            }
            // An editable canvas gets the editable background; otherwise the plain
            // backgroundDrawable is used.
            if (modeContext.mSetting.isTextEditable()) {
                textBoxView.setBackgroundDrawable(editableTextBoxBackground);
            } else {
                textBoxView.setBackgroundDrawable(backgroundDrawable);
            }
            textBoxView.setPadding(TEXTBOX_PADDING, TEXTBOX_PADDING, TEXTBOX_PADDING, TEXTBOX_PADDING);
            // Saves the user's own settings once before they are replaced by the object's style
            // below; later calls keep the first snapshot.
            if (!textSettingBackedUp && settingView != null && textSettingInfo != null) {
                mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());
                textSettingBackedUp = true;
            }
            if (this.textSettingInfo != null && textInfo != null) {
                this.textSettingInfo.setTextColor(textInfo.color);
                this.textSettingInfo.setTextSize(textInfo.size);
                this.textSettingInfo.setTextType(textInfo.textStyle);
                this.textSettingInfo.setTextFont(textInfo.textFont);
                this.textSettingInfo.setTextAlignment(textInfo.alignment);
                setTextSettingViewInfo(this.textSettingInfo);
            }
            // Caps the text size against getMaxTextSize() before the box is laid out.
            modeContext.mSetting.setMaxTextSize(getMaxTextSize());
            RelativeLayout parent = (RelativeLayout)getParent();
            mIsPenDown = true;
            if (parent != null) {
                RelativeLayout.LayoutParams textboxParam = (RelativeLayout.LayoutParams)textBoxView.getLayoutParams();
                // Worked example: r at (100, 50) with 40 padding gives margins (60, 10); a 300 by
                // 100 rectf gives a box of 380 by 180.
                textboxParam.leftMargin = ((int)r.left) - textBoxView.getPaddingLeft();
                textboxParam.topMargin = ((int)r.top) - textBoxView.getPaddingTop();
                textboxParam.width = (int)(textInfo.rectf.width() + textBoxView.getPaddingLeft() + textBoxView.getPaddingRight());
                textboxParam.height = (int)(textInfo.rectf.height() + textBoxView.getPaddingTop() + textBoxView.getPaddingBottom());
                // Right and bottom margins are whatever is left of this view's size, e.g. width
                // 720 minus (60 + 380) gives 280.
                textboxParam.rightMargin = this.getWidth() - (textboxParam.leftMargin + textboxParam.width);
                textboxParam.bottomMargin = this.getHeight() - (textboxParam.topMargin + textboxParam.height);
                // Converts the view-space corner to scene coordinates, then removes the padding
                // and rounds, so availableHeight is measured in scene units.
                PointF pF = modeContext.mStage.mapToScene(new PointF(r.left, r.top));
                pF.x = Math.round(pF.x - (float)textBoxView.getPaddingLeft());
                pF.y = Math.round(pF.y - (float)textBoxView.getPaddingTop());
                // A corner above the scene gets the full canvas height. Otherwise it is canvas
                // height minus (y + canvas top), e.g. 1000 - (200 + 50) = 750.
                if (pF.y < 0.0f) {
                    availableHeight = (float)modeContext.mSetting.getCanvasHeight();
                } else {
                    availableHeight = (float)modeContext.mSetting.getCanvasHeight() - (pF.y + (float)modeContext.mSetting.getReadOnlyCanvasRect().top);
                }
                if (animateChanges) {
                    // A pivot of 39 sits just inside the 40-pixel padding, so scaling keeps the
                    // text area's top-left corner in place while the box grows or shrinks.
                    textBoxView.setPivotX((float)TEXTBOX_PADDING - 1.0f);
                    textBoxView.setPivotY((float)TEXTBOX_PADDING - 1.0f);
                    textBoxView.setScaleX(getScale());
                    textBoxView.setScaleY(getScale());
                }
                mIsHandleDragging = true;
                Typeface tf = null;
                SpannableStringBuilder storeBuilder = null;
                if (textSettingInfo != null) {
                    // A font not yet in the cache is loaded from its stored path. Any failure,
                    // including a missing path, falls back to a normal sans-serif face instead of
                    // throwing.
                    if (!FontSpan.typefaceCache.containsKey(textSettingInfo.getTextFont())) {
                        try {
                            tf = Typeface.createFromFile(FontSpan.fontPaths.get(textSettingInfo.getTextFont()));
                            textBoxView.setTypeface(tf);
                        } catch (Exception e) {
                            textBoxView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                        }
                    } else {
                        tf = FontSpan.typefaceCache.get(textSettingInfo.getTextFont());
                        textBoxView.setTypeface(tf);
                    }
                    // Create FontSpan instance
                    FontSpan fontSpanInstance = new FontSpan(context, textSettingInfo.getTextFont());
                    // Loads the incoming editable, then keeps only its plain characters, so the
                    // spans below are the only styling the box shows.
                    textBoxView.setText(editable, TextView.BufferType.SPANNABLE);
                    storeBuilder = new SpannableStringBuilder(textBoxView.getText().toString());
                    // Inclusive at both ends, so text typed at the start or end of the box picks
                    // up the same font, color, size and style.
                    final int FLAG = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
                    final int storeStyleSpanLen = storeBuilder.length();
                    storeBuilder.setSpan(fontSpanInstance, 0, storeBuilder.length(), FLAG);
                    storeBuilder.setSpan(new ForegroundColorSpan(textSettingInfo.getTextColor()), 0, storeStyleSpanLen, FLAG);
                    // The span size is four times the setting value, e.g. size 10 becomes a
                    // 40-pixel span.
                    storeBuilder.setSpan(new AbsoluteSizeSpan(4 * textSettingInfo.getTextSize()), 0, storeStyleSpanLen, FLAG);
                    // text type bits: 1 bold, 2 italic, 4 underline
                    if (((textInfo.textStyle |= textSettingInfo.getTextType()) & 1) == 1) {
                        storeBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, storeStyleSpanLen, FLAG);
                    }
                    if (((textInfo.textStyle |= textSettingInfo.getTextType()) & 2) == 2) {
                        storeBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, storeStyleSpanLen, FLAG);
                    }
                    if (((textInfo.textStyle |= textSettingInfo.getTextType()) & 4) == 4) {
                        storeBuilder.setSpan(new UnderlineSpan(), 0, storeStyleSpanLen, FLAG);
                    }
                }
                if (this.getHeight() < textboxParam.height) {
                    mIsHandleActive = true;
                }
                // Layout params are applied only after the style spans are built; the box is shown
                // only after the text is set.
                textBoxView.setLayoutParams(textboxParam);
                // Keeps a separate styled copy of what the box now shows, apart from the box's own
                // buffer.
                mEditableText = new SpannableStringBuilder(storeBuilder);
                textBoxView.setText(storeBuilder);
                mIsHandleActive = false;
                textBoxView.setVisibility(View.VISIBLE);
                // Puts the caret at the end of the text so typing continues after the existing
                // content.
                textBoxView.setSelection(textBoxView.getText().length());
                if (textSettingInfo != null) {
                    setTextAlignment(textSettingInfo.getTextAlignment());
                }
                layoutPopup(true);
                textBoxView.requestFocus();
                textBoxView.invalidate();
            }
            // Cleared whether or not a parent was found, so it is never left true after this call.
            mIsPenDown = false;
        }
    }

    /**
     * Opens the box for an editable given with an alignment but without a TextInfo. Size comes
     * from r, margins include this view's offset in the parent, and the box is clipped to this
     * view's right and bottom. Style bits, color and size are read back from the editable's spans
     * rather than from textSettingInfo. Returns without effect when modeContext is null or the
     * settings are locked.
     */
    public void createTextBox(final RectF r, final Editable editable, final Layout.Alignment align) {
        if (modeContext != null && !modeContext.mSetting.isLocked()) {
            if (!imeConfigured) {
                createTextBox2();
                imeConfigured = true;
            }
            if (modeContext.mSetting.isTextEditable()) {
                textBoxView.setBackgroundDrawable(editableTextBoxBackground);
            } else {
                textBoxView.setBackgroundDrawable(backgroundDrawable);
            }
            textBoxView.setPadding(TEXTBOX_PADDING, TEXTBOX_PADDING, TEXTBOX_PADDING, TEXTBOX_PADDING);
            if (!textSettingBackedUp && settingView != null && textSettingInfo != null) {
                mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());
                textSettingBackedUp = true;
            }
            setTextSettingViewInfo(this.textSettingInfo);
            RelativeLayout parent = (RelativeLayout)getParent();
            mIsPenDown = true;
            if (parent != null) {
                RelativeLayout.LayoutParams textboxParam = (RelativeLayout.LayoutParams)textBoxView.getLayoutParams();
                textboxParam.leftMargin = ((int)r.left) - textBoxView.getPaddingLeft();
                textboxParam.topMargin = ((int)r.top) - textBoxView.getPaddingTop();
                // Adds this view's left and top inside the parent, since the margins are measured
                // from the parent's edges.
                textboxParam.leftMargin = textboxParam.leftMargin + getLeft();
                textboxParam.topMargin = textboxParam.topMargin + getTop();
                textboxParam.width = (int)(r.width() + textBoxView.getPaddingLeft() + textBoxView.getPaddingRight());
                textboxParam.height = (int)(r.height() + textBoxView.getPaddingTop() + textBoxView.getPaddingBottom());
                PointF pF = modeContext.mStage.mapToScene(new PointF(r.left, r.top));
                float centerX = Math.round(pF.x - (float)textBoxView.getPaddingLeft());
                float centerY = Math.round(pF.y - (float)textBoxView.getPaddingTop());
                pF.x = centerX;
                pF.y = centerY;
                // If the box would run past getRight(), it is narrowed to end there, e.g. getRight
                // 900 and leftMargin 660 give width 240; height is clipped the same way against
                // getBottom().
                if (pF.x + (float)textboxParam.width > (float)getRight()) {
                    textboxParam.width = getRight() - textboxParam.leftMargin;
                }
                if (pF.y + (float)textboxParam.height > (float)getBottom()) {
                    textboxParam.height = getBottom() - textboxParam.topMargin;
                }
                // rightMargin is set to the box's right edge only when it extends past getRight(),
                // otherwise 0; bottomMargin follows the same rule against getBottom().
                if (textboxParam.leftMargin + textboxParam.width > getRight()) {
                    textboxParam.rightMargin = textboxParam.leftMargin + textboxParam.width;
                } else {
                    textboxParam.rightMargin = 0;
                }
                if (textboxParam.topMargin + textboxParam.height >= this.getBottom()) {
                    textboxParam.bottomMargin = textboxParam.topMargin + textboxParam.height;
                } else {
                    textboxParam.bottomMargin = 0;
                }
                if (pF.y < 0.0f) {
                    availableHeight = (float)modeContext.mSetting.getCanvasHeight();
                } else {
                    availableHeight = (float)modeContext.mSetting.getCanvasHeight() - (pF.y + (float)modeContext.mSetting.getReadOnlyCanvasRect().top);
                }
                if (animateChanges) {
                    textBoxView.setPivotX((float)TEXTBOX_PADDING - 1.0f);
                    textBoxView.setPivotY((float)TEXTBOX_PADDING - 1.0f);
                    textBoxView.setScaleX(getScale());
                    textBoxView.setScaleY(getScale());
                    // Only this overload resets rotation, so an earlier rotated box is shown
                    // upright.
                    textBoxView.setRotation(0.0f);
                }
                mIsHandleDragging = true;
                textBoxView.setLayoutParams(textboxParam);
                // Unlike the other overload, the incoming spans are kept in both mEditableText and
                // the box.
                mEditableText = new SpannableStringBuilder(editable);
                textBoxView.setText(editable, TextView.BufferType.SPANNABLE);
                Typeface tf = null;
                if (!FontSpan.typefaceCache.containsKey(textSettingInfo.getTextFont())) {
                    try {
                        tf = Typeface.createFromFile(FontSpan.fontPaths.get(textSettingInfo.getTextFont()));
                        textBoxView.setTypeface(tf);
                    } catch (Exception e) {
                        textBoxView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                    }
                    // Logs the font file path each time a font has to be loaded instead of coming
                    // from the cache.
                    SPenLog.logDebug("ACMESOFT/DRAW", String.format("createTextBox(RectF,Editable,Alignment) => %s : not cached", "/system/fonts/" + textSettingInfo.getTextFont()), new Object[0]);
                } else {
                    tf = FontSpan.typefaceCache.get(textSettingInfo.getTextFont());
                    textBoxView.setTypeface(tf);
                }

                // collect the text type bits (1 bold, 2 italic, 4 underline, 8 strikethrough) from the spans
                Object[] storeStyleSpans = editable.getSpans(0, editable.length(), StyleSpan.class);
                Object[] storeUnderlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
                Object[] storeStrikethroughSpan = editable.getSpans(0, editable.length(), StrikethroughSpan.class);
                // Style bits are collected from every span, so a bold or underline span covering
                // only part of the text still sets its bit for the whole box.
                int textStyle = 0;
                for (int idx = 0; idx < storeStyleSpans.length; idx++) {
                    if (((StyleSpan)storeStyleSpans[idx]).getStyle() == Typeface.BOLD) {
                        textStyle |= 1;
                    } else if (((StyleSpan)storeStyleSpans[idx]).getStyle() == Typeface.ITALIC) {
                        textStyle |= 2;
                    }
                }
                if (storeUnderlineSpans.length > 0) {
                    textStyle |= 4;
                }
                if (storeStrikethroughSpan.length > 0) {
                    textStyle |= 8;
                }
                Object[] storeForegroundColorSpan = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                // The first foreground color span supplies the box color, and the size is then
                // taken from mSetting; with no color span, neither is changed.
                if (storeForegroundColorSpan.length > 0) {
                    changeTextColor(((ForegroundColorSpan)storeForegroundColorSpan[0]).getForegroundColor());
                    changeTextSize(modeContext.mSetting.getTextSize());
                }
                textBoxView.setVisibility(View.VISIBLE);
                setTextAlignment(align);
                layoutPopup(true);
                // The caret is placed before applyTextStyle runs, and the style is applied after
                // layoutPopup has positioned the popup.
                textBoxView.setSelection(textBoxView.getText().length());
                applyTextStyle(textStyle);
                textBoxView.requestFocus();
                textBoxView.invalidate();
            }
            mIsPenDown = false;
        }
    }

    /**
     * Tells the listener first and then marks the monitor as out of memory; either one may be null
     * and is skipped.
     */
    void notifyOutOfMemory() {
        if (mOutOfMemoryListener != null) {
            mOutOfMemoryListener.onOutOfMemory();
        }
        if (resourceMonitor != null) {
            resourceMonitor.setOutOfMemory();
        }
    }

    /**
     * Copies textSettingInfo's current type into mSetting; the argument is not read. The box is
     * created first if it does not exist yet, so a pending style can be applied to it.
     */
    void syncTextType(int newTextType) {
        if (modeContext != null) {
            if (textBoxView == null) {
                createTextBox2();
            }
            if (modeContext.mSetting != null) {
                if (textSettingInfo != null) {
                    modeContext.mSetting.setTextType(textSettingInfo.getTextType());
                    if (colorSyncPending) {
                        applyTextStyle(textSettingInfo.getTextType());
                        colorSyncPending = false;
                    }
                }
            }
        }
    }

    /**
     * Writes the pen setting's color with alpha into mSetting; nothing happens without a
     * modeContext or mSetting, and the two color arguments are not read.
     */
    void syncStrokeColor(int oldColor, int newColor) {
        if (modeContext == null || modeContext.mSetting == null) {
            return;
        }
        if (penSettingInfo != null) {
            modeContext.mSetting.setStrokeColor(penSettingInfo.getPenAlphaColor());
        }
    }

    void setHoverVisible(boolean visible) {
        mIsHoverVisible = visible;
    }

    /**
     * Deletes the first visible sprite whose mObjectID equals id and returns true; returns false
     * when none matches or modeContext is null. Any open text box's input method is hidden first.
     * In select mode the sprite is deselected before deletion. Afterwards the selection is
     * refreshed in multi-select, or the view goes back to previousMode; in other modes every sprite
     * is re-rendered.
     */
    public boolean deleteObject(int id, boolean mode) {
        if (modeContext != null) {
            if (isShowTextBox()) {
                hideImm();
            }
            LinkedList<AbstractSprite> sprites = modeContext.mStage.getSprites();
            AbstractSprite sprite;
            for (AbstractSprite tempSprite : sprites) {
                if (tempSprite.mObjectID == id && tempSprite.isVisible()) {
                    sprite = tempSprite;
                    if (modeContext.getMode() == ModeContext.MODE_SELECT) {
                        modeContext.getSelectMode().deselectSprite(modeContext, sprite);
                    }
                    modeContext.mStage.deleteSprite(sprite, mode);
                    if (modeContext.getMode() == ModeContext.MODE_SELECT) {
                        if (getMultiSelectMode()) {
                            modeContext.getSelectMode().updateSelection(modeContext);
                            modeContext.invalidate();
                        } else {
                            changeModeTo(previousMode);
                        }
                    } else {
                        modeContext.mStage.renderAllSprites(null);
                        modeContext.invalidate();
                    }
                    // Reports the new undo and redo availability after every successful delete.
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates by the object's ID; info must not be null.
     */
    public boolean deleteObject(ObjectInfo info, boolean mode) {
        return deleteObject(info.getID(), mode);
    }

    /**
     * Deletes several objects at once, only in select mode with multi-select on; otherwise it logs
     * and returns false, as it does for a null or empty list. The mode flag chooses one batch
     * deleteSprites call or one deleteSprite call per sprite; history recording always follows
     * isHistoryEnabled. Front and back ordering is rebuilt after deletion.
     */
    protected boolean deleteObject(LinkedList<ObjectInfo> objectList, boolean mode) {
        if (objectList != null && !objectList.isEmpty()) {
            if (getMode() == SELECT_MODE && getMultiSelectMode()) {
                LinkedList<AbstractSprite> spriteList = new LinkedList<>();
                if (modeContext.mStage.findSprites(objectList, spriteList)) {
                    if (mode) {
                        modeContext.mStage.deleteSprites(spriteList, modeContext.mStage.isHistoryEnabled(), false);
                    } else {
                        for (AbstractSprite sprite : spriteList) {
                            modeContext.mStage.deleteSprite(sprite, modeContext.mStage.isHistoryEnabled());
                        }
                    }
                    modeContext.mStage.relocateFrontAndBackSprites();
                    return true;
                }
                return false;
            }
            SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
            return false;
        }
        return false;
    }

    /**
     * Deletes every visible bitmap, text or stroke sprite under the scene point (x, y), not just
     * the topmost one, and returns whether any was found. It runs only in compatible mode or while
     * the object count is within getMaxObjectCount(). Sprites are scanned from last to first.
     * Selected sprites are deselected and reported before removal. Removing a text sprite also
     * hides and empties the box.
     */
    protected boolean deleteObjects(float x, float y, boolean mode) {
        if (modeContext == null) {
            return false;
        }
        if (modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getMaxObjectCount() >= modeContext.mStage.sprites.size()) {
            PointF point = new PointF(x, y);
            boolean returnValue = false;
            LinkedList<AbstractSprite> spriteList = new LinkedList<>();
            LinkedList<AbstractSprite> sprites = modeContext.mStage.getSprites();
            for (int i = sprites.size() - 1; i >= 0; i--) {
                AbstractSprite sprite = sprites.get(i);
                if (sprite.isHitted(point)) {
                    if (objectListener != null && sprite.isSelected()) {
                        modeContext.getSelectMode().deselectSprite(modeContext, sprite);
                        modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnObjectSelected(sprite.getObjectInfo(false), false));
                    }
                    if (sprite instanceof BitmapSprite && sprite.isVisible()) {
                        returnValue = true;
                        spriteList.add(sprite);
                    } else if (sprite instanceof TextSprite && sprite.isVisible()) {
                        returnValue = true;
                        spriteList.add(sprite);
                        showTextBox(false);
                        restoreTextSettingInfo();
                        if (textBoxView != null) {
                            textBoxView.setText("");
                        }
                    } else if (sprite instanceof StrokeSprite && sprite.isVisible()) {
                        returnValue = true;
                        spriteList.add(sprite);
                    }
                } else if (sprite instanceof TextSprite) {
                    // A selected text sprite that missed the first test is made visible for a
                    // second hit test, then put back to its earlier visibility. If it is hit, its
                    // text job is finished before it is queued for deletion.
                    if (sprite.isSelected()) {
                        // a hidden selected text sprite is made visible for the hit test only
                        boolean lastSpriteVisible = sprite.isVisible();
                        if (!lastSpriteVisible) {
                            sprite.setVisible(true);
                        }
                        if (sprite.isHitted(point)) {
                            modeContext.getTextMode().onFinishJob(modeContext);
                            if (objectListener != null) {
                                modeContext.getSelectMode().deselectSprite(modeContext, sprite);
                                modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnObjectSelected(sprite.getObjectInfo(false), false));
                            }
                            returnValue = true;
                            spriteList.add(sprite);
                            showTextBox(false);
                            restoreTextSettingInfo();
                            if (textBoxView != null) {
                                textBoxView.setText("");
                            }
                        }
                        if (!lastSpriteVisible) {
                            sprite.setVisible(false);
                        }
                    }
                }
            }
            // All matches are removed in one deleteSprites call, so they form a single history
            // step when mode is true.
            if (spriteList.size() > 0) {
                modeContext.mStage.deleteSprites(spriteList, mode, false);
                if (modeContext != null) {
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable()));
                }
                modeContext.mStage.relocateFrontAndBackSprites();
            }
            return returnValue;
        } else {
            return false;
        }
    }

    /**
     * Deletes the first selected bitmap or text sprite; selected sprites of other types are passed
     * over. For a bitmap, its bounds are read before deletion so the area it covered can be
     * re-rendered and invalidated. For text, the text job is finished first, the box is closed and
     * cleared, and the mode is reactivated. With nothing selected, an open text box is still
     * closed and true is returned.
     */
    public boolean deleteSelectedObject() {
        LinkedList<AbstractSprite> sprites = modeContext.mStage.getSprites();
        for (AbstractSprite sprite : sprites) {
            if (sprite.isSelected()) {
                if (sprite instanceof BitmapSprite) {
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnObjectSelected(sprite.getObjectInfo(false), false));
                    RectF spriteRect = sprite.computeBounds();
                    modeContext.mStage.deleteSprite(sprite, true);
                    changeModeTo(previousMode);
                    modeContext.mStage.renderAllSprites(sprite, spriteRect);
                    modeContext.invalidate(modeContext.mStage.mapFromScene(spriteRect));
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable()));
                    return true;
                } else if (sprite instanceof TextSprite) {
                    modeContext.getTextMode().onFinishJob(modeContext);
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnObjectSelected(sprite.getObjectInfo(false), false));
                    modeContext.mStage.deleteSprite(sprite, true);
                    sprite.deselect();
                    showTextBox(false);
                    restoreTextSettingInfo();
                    if (textBoxView != null) {
                        textBoxView.setText("");
                    }
                    modeContext.onActivate(true);
                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new HistoryChangeEvent(modeContext.mStage.isUndoable(), modeContext.mStage.isRedoable()));
                    return true;
                }
            }
        }
        if (isShowTextBox()) {
            showTextBox(false);
            restoreTextSettingInfo();
            if (textBoxView != null) {
                textBoxView.setText("");
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the render worker and polls every millisecond until it reports it has stopped, so the
     * sprite manager and modeContext are released only after the worker has finished. An interrupt
     * is only logged, and the wait goes on.
     */
    protected void dispose() {
        if (modeContext.mThreadGroup != null) {
            // stop the worker and wait until it has finished
            modeContext.mThreadGroup.endJobs(false);
            while (modeContext.mThreadGroup.isRunning()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    SPenLog.logVerbose("CanvasView dispose() InterruptedException");
                }
            }
        }
        if (mSpriteManager != null) {
            mSpriteManager.recycle();
        }
        modeContext.dispose();
    }

    /**
     * Adds the fill without selecting it.
     */
    protected boolean drawFillColorObject(FillColorInfo fillColorInfo) {
        return drawFillColorObject(fillColorInfo, false);
    }

    /**
     * Adds a fill sprite at the given canvas point and returns true on success. It returns false
     * with no modeContext, low memory, locked settings, no factory, a failed sprite, or a point
     * outside the range 0 to the canvas width and height inclusive; e.g. with width 800, x = 800
     * passes and 801 fails. It waits for the render worker to stop and turns rendering off while
     * the sprite is added.
     */
    protected boolean drawFillColorObject(FillColorInfo fillColorInfo, boolean selectOnAdded) {
        if (modeContext == null || !(resourceMonitor.isResourceAvailable()) || (modeContext != null && modeContext.mSetting.isLocked())) {
            return false;
        } else {
            while (modeContext.mThreadGroup.motionDispatcher.isProcessing()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    SPenLog.logVerbose("CanvasView drawFillColorObject(FillColorInfo, boolean) InterruptedException");
                }
            }
            modeContext.mSetting.setRenderEnabled(false);
            if (modeContext == null || modeContext.mFactory == null) {
                return false;
            }
            Rect canvasRect = modeContext.mSetting.getReadOnlyCanvasRect();
            if (fillColorInfo.x < 0 || fillColorInfo.x > canvasRect.width()) {
                modeContext.mSetting.setRenderEnabled(true);
                return false;
            }
            if (fillColorInfo.y < 0 || fillColorInfo.y > canvasRect.height()) {
                modeContext.mSetting.setRenderEnabled(true);
                return false;
            }
            // When the sprite is selected, the current mode is remembered and its job finished
            // unless it is already 3. Otherwise only the fill's own bounds are rendered and
            // invalidated instead of the whole stage.
            if (selectOnAdded) {
                if (modeContext.getMode() != ModeContext.MODE_SELECT) {
                    previousMode = modeContext.getMode();
                    modeContext.onFinishJob();
                }
                final FillSprite s = createFillSprite(fillColorInfo);
                if (s == null) {
                    return false;
                }
                modeContext.mStage.addSprite(s, true);
                if (s != null) {
                    selectSprite(s);
                    refreshSprite(s);
                }
            } else {
                final FillSprite s = createFillSprite(fillColorInfo);
                if (s == null) {
                    return false;
                }
                modeContext.mStage.addSprite(s, true);
                modeContext.mStage.renderSprite(0, s, s.computeBounds());
                modeContext.invalidate(modeContext.mStage.mapFromScene(s.getBounds()));
            }
            modeContext.mSetting.setRenderEnabled(true);
        }
        return true;
    }

    /**
     * Adds a group sprite built from groupInfo and returns true if one was created. It is refused
     * in compatible mode or on low memory, and waits for the render worker first. Pen input and
     * rendering are turned off while the group is built. Blocking mode is switched on only if it
     * was off, and switched back off afterwards only in that case, so a caller's own blocking mode
     * is left alone.
     */
    protected boolean drawGroupObject(final GroupInfo groupInfo, final boolean selectOnAdded) {
        if (modeContext == null || (modeContext != null && modeContext.mSetting.isCompatibleMode())) {
            return false;
        }
        if (!resourceMonitor.isResourceAvailable()) {
            return false;
        }
        while (modeContext.mThreadGroup.motionDispatcher.isProcessing()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                SPenLog.logVerbose("CanvasView drawGroupObject(GroupInfo, boolean) InterruptedException");
            }
        }
        modeContext.mSetting.setRenderEnabled(false);
        PenMode pen = modeContext.getPenMode();
        pen.setEnabled(false);
        boolean penModified = false;
        if (!modeContext.mSetting.isBlockingMode()) {
            setBlockingMode2(true);
            penModified = true;
        }
        RectF aabb = new RectF();
        // createGroupSprite fills aabb with the group's bounds, and that area alone is rendered,
        // and invalidated unless invalidation is deferred.
        GroupSprite s = createGroupSprite(groupInfo, aabb);
        pen.setEnabled(true);
        if (s != null) {
            if (selectOnAdded) {
                if (modeContext.getMode() != ModeContext.MODE_SELECT) {
                    previousMode = modeContext.getMode();
                    modeContext.onFinishJob();
                }
                selectSprite(s);
                refreshSprite(s);
            } else {
                modeContext.mStage.renderAllSprites(null, aabb);
                if (!modeContext.mSetting.isInvalidateDeferred()) {
                    modeContext.invalidate(aabb);
                }
            }
            if (penModified) {
                setBlockingMode2(false);
            }
            modeContext.mSetting.setRenderEnabled(true);
            return true;
        }
        return false;
    }

/*
 * Implements the drawing canvas view: it inserts image, text, stroke and multi-object content,
 * replays stroke points as touch events, and exports the picture as a bitmap or PNG bytes. Almost
 * every operation goes through the shared modeContext, which holds the settings (mSetting), the
 * sprite stage (mStage), the worker and renderer threads (mThreadGroup) and the current mode.
 * Insertion methods first wait for the worker to finish its pending tasks, lift the render block,
 * create and render or select sprites, and then set the render block again. Export methods read
 * layer 0 of the stage and composite the background drawables beneath it.
 */
  /**
   * Static table shared by all instances; nothing in this class reads or writes it.
   */
  private static int[] resizeHandleTable;
  private Drawable canvasDrawable;
  private View linkedView;
  boolean needsRefresh = false;
  private int hoverScrollState = 0;

  /*******************************************************************************************************************
   * Functions for setting
   ******************************************************************************************************************/
  protected boolean getCompatibleMode()
  {
    // Reports false when no mode context exists yet, so callers can use this before
    // initialization.
    if (modeContext != null)
      return modeContext.mSetting.isCompatibleMode();
    return false;
  }

  /**
   * ImageInfo를 이용하여 이미지 오브젝트를 삽입
   *
   * @param newObject
   *          삽입키 위해 입력되는 ImageInfo
   * @param select
   *          오브젝트를 선택상태로 삽입할것인지의 여부(true:선택상태로 삽입됨, false:삽입 후 선택해제됨)
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawImageObject(ImageInfo newObject, boolean select)
  {
    // Returns early without waiting when resources are low, so no render state is changed.
    if (resourceMonitor.isResourceAvailable() == false)
      return false;

    if (modeContext == null || modeContext.mSetting.isRenderBlocked())
      return false;

    // wait until pending rendering work is done
    while (modeContext.mThreadGroup.spriteUpdater.hasPending())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawImageObject(ImageInfo, boolean) InterruptedException");
      }
    }

    // Rendering is held while the sprite is created and drawn, so a second object call is refused
    // until this one ends; it is enabled again at the end of the success path.
    modeContext.mSetting.setRenderEnabled(false);

    if (newObject != null && newObject.getImg() != null && !newObject.getImg().isRecycled() && modeContext != null && modeContext.mFactory != null)
    {
      // Compatible handling is also used when the configured layer count is greater than the
      // number of stage sprites. For example, with 3 layers and 2 sprites this is true even if
      // compatible mode is off.
      boolean bCompatibleMode = modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size();

      if (select == true)
      {
        // Select mode is the mode checked by drawObject. Leaving any other mode stores it in
        // previousMode and ends the running job before the new sprite is selected.
        if (modeContext.getMode() != ModeContext.MODE_SELECT)
        {
          previousMode = modeContext.getMode();
          modeContext.onFinishJob();
        }
        BitmapSprite image = createImageSprite(newObject, bCompatibleMode);
        if (image != null)
        {
          this.selectSprite(image);
          this.refreshSprite(image);
        }
      }
      else
      {
        BitmapSprite image = createImageSprite(newObject, bCompatibleMode);
        if (image != null)
        {
          // Without selection, the sprite is drawn straight into the canvas and is not left
          // selected.
          this.renderSpriteToCanvas(image);
        }
      }
      modeContext.mSetting.setRenderEnabled(true);

      return true;
    }
    else
      return false;
  }
  protected int getImageObjectMinimumEditableSize()
  {
    if (modeContext != null)
      return modeContext.mSetting.getImageObjectMinimumEditableSize();
    return 0;
  }

  /**
   * ObjectInfo 리스트로부터 오브젝트를 삽입
   *
   * @param objectList
   *          삽입하기 위해 입력되는 ObjectInfo 리스트
   * @param recordable
   *          생성된 스프라이트를 현재 레이어에 추가할지 여부
   * @param selectObjects
   *          삽입된 오브젝트를 선택상태로 둘지 여부
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawObject(LinkedList<ObjectInfo> objectList, boolean recordable, boolean selectObjects)
  {
    // Needs a non-empty list and an active multi-select in select mode. Otherwise nothing is
    // created and the method returns false.
    if (objectList == null || objectList.isEmpty())
      return false;

    if (getMode() != SELECT_MODE || getMultiSelectMode() == false)
    {
      SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
      return false;
    }

    List<AbstractSprite> spriteList = new LinkedList<AbstractSprite>();
    // Receives the dirty area filled by createSprite. It is later passed to renderAllSprites when
    // the objects are not selected.
    RectF uselessRect = new RectF();
    // Remembers the caller's blocking mode so it is only switched back off if this method switched
    // it on.
    boolean origBlockingMode = modeContext.mSetting.isBlockingMode();
    if (origBlockingMode == false)
      this.setBlockingMode2(true);
    
    // Batching is off while the sprites are created one by one, and is turned back on after the
    // loop.
    modeContext.mSetting.setObjectBatching(false);
    AbstractSprite s = null;
    for(ObjectInfo objectInfo : objectList)
    {
      s = createSprite(objectInfo, uselessRect);

      // All-or-nothing: if any object fails to convert, every sprite created so far is removed
      // from the stage and false is returned.
      if (s == null)
      {
        for (AbstractSprite abstractSprite: spriteList)
        {
          modeContext.mStage.removeSprite(abstractSprite);
        }
        return false;
      }
      spriteList.add(s);
      // Keeps the caller's object ID on the sprite so later lookups match the ObjectInfo that
      // created it.
      s.mObjectID = objectInfo.getID();
    }
    modeContext.mSetting.setObjectBatching(true);

    if (origBlockingMode == false)
      this.setBlockingMode2(false);

    // When recordable is false, the sprites are created but are not added to the current layer
    // through addSprites.
    if (recordable == true)
      modeContext.mStage.addSprites(spriteList, modeContext.mStage.getCurrentLayer());
    if (selectObjects == true)
    {
      SelectMode m = enterMultiSelect(true, false);

      for (AbstractSprite abstractSprite : spriteList)
      {
        // Only visible sprites that are not already selected are attached to the multi-select, so
        // hidden or duplicate entries are skipped.
        if (abstractSprite.isVisible() && abstractSprite.isSelected() == false)
          if (m != null)
            m.addToSelection(modeContext, abstractSprite);
      }

      // After the selection changes, the stage rearranges its front and back sprites. The full
      // re-render is only done on the unselected path.
      modeContext.mStage.relocateFrontAndBackSprites();
    }
    else
      modeContext.mStage.renderAllSprites(null, uselessRect);

    return true;
  }

  protected void drawStrokeDownPoint(int eventType, float x, float y, float pressure, int toolType, long downTime, long eventTime,
      int animationAngle, RectF animationRect, RectF animationOriginalRect)
  {
    if (modeContext.mStage == null)
      return;

    // Acts on ACTION_DOWN only. Other event types are ignored here and are expected to go through
    // drawStrokePoint.
    if (eventType == MotionEvent.ACTION_DOWN)
    {
      PointF p = new PointF(x, y);
      // Caller coordinates are in scene space and are mapped into view space for the pen path. The
      // beautify mode path passes the raw x and y.
      p = modeContext.mStage.mapFromScene(p);

      // Tool type 0 gives no meta state, 1 gives tabletMetaMask and 2 gives eraserToolMask. Any
      // other value also leaves 0.
      int metaState = 0;
      if (toolType == 0)
        metaState = 0;
      else if (toolType == 1)
        metaState = tabletMetaMask;
      else if (toolType == 2)
        metaState = eraserToolMask;

      // Stroke animation starts when there is a rotation angle or when both rectangles are given
      // and differ. drawStrokePoint turns it off again on ACTION_UP.
      if (animationAngle != 0 || (animationRect != null && animationOriginalRect != null && !isSameRect(animationRect, animationOriginalRect)))
      {
        modeContext.mSetting.setStrokeAnimationAngle(animationAngle);
        modeContext.mSetting.setStrokeAnimationRect(animationRect);
        modeContext.mSetting.setStrokeAnimationOriginalRect(animationOriginalRect);
        modeContext.mSetting.setStrokeAnimationMode(true);
      }
      if (modeContext.mMode instanceof PenMode)
      {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, p.x, p.y, pressure, 1f, metaState, 0f, 0f, 0, 0);

        handleTouchEvent(event);

        event.recycle();
      }
      else if (modeContext.getMode() == ModeContext.MODE_BEAUTIFY)
      {
        // In beautify mode, the stroke first switches to eraser mode for pen type 4, or to pen
        // mode for any other pen type except 7. The synthetic event then uses pressure 1 and
        // meta state 1.
        if (penSettingInfo.getPenType() != 7)
        {
          if (penSettingInfo.getPenType() == 4)
          {
            switchToMode(ModeContext.MODE_ERASER, false);
          }
          else
          {
            switchToMode(ModeContext.MODE_PEN, false);
          }
        }

        MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, x, y, 1f, 1f, 1, 0f, 0f, 0, 0);

        handleTouchEvent(event);

        event.recycle();
      }
    }
  }

  /**
   * Inserts one stroke and redraws only the affected area. The stroke is transformed after
   * creation, so the area covered both before and after the transform is rendered and invalidated.
   */
  protected boolean drawStrokeObject(StrokeInfo newObject)
  {
    if (resourceMonitor.isResourceAvailable() == false)
      return false;
    if (newObject == null || modeContext == null || modeContext.mFactory == null)
      return false;


    while (modeContext.mThreadGroup.spriteUpdater.hasPending())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawStrokeObject(StrokeInfo) InterruptedException");
      }
    }

    modeContext.mSetting.setRenderEnabled(false);
    boolean blockingModeChanged = false;

    // Blocking mode is forced on for the duration of the insert and restored only if it was off on
    // entry. Every branch below restores it before invalidating.
    if (modeContext.mSetting.isBlockingMode() == false)
    {
      this.setBlockingMode2(true);
      blockingModeChanged = true;
    }

    modeContext.mSetting.setStrokeBatching(true);

    CachedSprite s = createStrokeSprite(newObject);

    if (s != null)
    {
      // Copied before applyStrokeTransform, because the transform changes the sprite's bounds.
      RectF oldBounds = new RectF(s.getBounds());

      // Used for invalidation only when no transform is applied.
      RectF invalRect = new RectF(s.bounds2);

      if (applyStrokeTransform(newObject, s) == true)
      {
        RectF newBounds = new RectF(s.getBounds());

        RectF intersectedBounds = new RectF(newBounds);
        intersectedBounds.intersect(oldBounds);

        float intersectedSize = intersectedBounds.width() * intersectedBounds.height();
        float totalSize = oldBounds.width() * oldBounds.height();

        // render once over the union when old and new bounds mostly overlap
        if (intersectedSize > totalSize / 3)
        {
          oldBounds.union(newBounds);

          modeContext.mStage.renderAllSprites(null, oldBounds);

          if (blockingModeChanged == true)
            this.setBlockingMode2(false);

          // With deferred invalidation the screen update is left to a later step. Only the sprite
          // buffers are updated here.
          if (modeContext.mSetting.isDeferInvalidate() == false)
          {
            modeContext.invalidate(oldBounds);
          }

        }
        else
        {
          modeContext.mStage.renderAllSprites(null, oldBounds);
          modeContext.mStage.renderAllSprites(null, newBounds);

          if (blockingModeChanged == true)
            this.setBlockingMode2(false);

          if (modeContext.mSetting.isDeferInvalidate() == false)
          {
            modeContext.invalidate(oldBounds);
            modeContext.invalidate(newBounds);
          }
        }
      }
      else
      {
        if (blockingModeChanged == true)
          this.setBlockingMode2(false);

        if (modeContext.mSetting.isDeferInvalidate() == false)
        {
          modeContext.invalidate(invalRect);
        }
      }

      ObjectInfo u = s.getObjectInfo(true);

      // Listeners are notified for every created stroke, whether or not a transform was applied.
      modeContext.mEventBusManager.onObjectInserted(u, false, false, false);
      s.mObjectID = u.getID();
    }

    // Rendering is enabled again and stroke batching is turned off on exit, even when no sprite
    // was created. The method still returns true in that case.
    modeContext.mSetting.setRenderEnabled(true);
    modeContext.mSetting.setStrokeBatching(false);

    return true;
  }

  /**
   * Replays any point of a stroke as a synthetic MotionEvent. Pen and eraser modes get view-mapped
   * coordinates with the given pressure and meta state. Beautify mode switches pens the same way
   * drawStrokeDownPoint does. Other modes ignore the point.
   */
  public void drawStrokePoint(int eventType, float x, float y, float pressure, int toolType, long downTime, long eventTime)
  {
    if (modeContext.mStage == null)
      return;

    PointF p = new PointF(x, y);
    p = modeContext.mStage.mapFromScene(p);
    int metaState = 0;
    
    if (toolType == 0)
      metaState = 0;
    else if (toolType == 1)
      metaState = tabletMetaMask;
    else if (toolType == 2)
      metaState = eraserToolMask;
    
    int currentUiMode = modeContext.getMode();
    if (currentUiMode == ModeContext.MODE_PEN || currentUiMode == ModeContext.MODE_ERASER)
    {
      MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, p.x, p.y, pressure, 1f, metaState, 0f, 0f, 0, 0);

      handleTouchEvent(event);

      event.recycle();
    }
    else if (currentUiMode == ModeContext.MODE_BEAUTIFY)
    {
      if (penSettingInfo.getPenType() != 7)
      {
        if (penSettingInfo.getPenType() == 4)
        {
          switchToMode(ModeContext.MODE_ERASER, false);
        }
        else
        {
          switchToMode(ModeContext.MODE_PEN, false);
        }
      }

      MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, x, y, 1f, 1f, 1, 0f, 0f, 0, 0);

      handleTouchEvent(event);

      event.recycle();
    }

    // Ending the stroke clears the animation mode that drawStrokeDownPoint may have set, so the
    // next stroke starts without animation.
    if (eventType == MotionEvent.ACTION_UP)
    {
      if (modeContext.mSetting.isStrokeAnimationMode())
        modeContext.mSetting.setStrokeAnimationMode(false);
    }
  }

  /**
   * TextInfo를 이용하여 텍스트 오브젝트를 삽입
   *
   * @param newObject
   *          삽입하기 위해 입력되는 TextInfo
   * @param select
   *          텍스트 편집 가능여부
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawTextObject(TextInfo newObject, boolean select)
  {
    if (modeContext == null || modeContext.mSetting.isRenderBlocked())
      return false;

    while (modeContext.mThreadGroup.spriteUpdater.hasPending())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawTextObject(TextInfo, boolean) InterruptedException");
      }
    }

    if (imeConfigured == false)
    {
      createTextBox2();
      imeConfigured = true;
    }

    modeContext.mSetting.setRenderEnabled(false);

    TextSprite text;

    // A missing or empty text is refused, and rendering is turned back on first.
    if (newObject == null || newObject.text.length() == 0 || modeContext == null || modeContext.mFactory == null)
    {
      modeContext.mSetting.setRenderEnabled(true);
      return false;
    }

    // The text size is read before createTextSprite runs. On the non-select path it is applied
    // again after creation, so the current setting is kept for later text input.
    int currentSize = textSettingInfo.getTextSize();

    boolean bCompatibleMode = modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size();

    // Ends the running job, and stores the mode first unless it is select mode, only when the layer
    // count is greater than the number of stage sprites.
    if (select == true && modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size() == true)
    {
      if (modeContext.getMode() != ModeContext.MODE_SELECT)
      {
        previousMode = modeContext.getMode();
      }
      modeContext.onFinishJob();
    }

    text = createTextSprite(newObject, select, bCompatibleMode);
    if (text == null)
      return false;

    if (select == true)
    {
      // In non-compatible mode with enough sprites, the text is opened for editing in text mode.
      // Otherwise it is only selected as an object, and editing is turned off.
      if (modeContext.mSetting.isCompatibleMode() == false && modeContext.mSetting.getLayerCount() <= modeContext.mStage.sprites.size())
      {
        modeContext.mSetting.setTextEditable(true);
        this.changeModeTo(ModeContext.MODE_TEXT);

      }
      else
      {
        modeContext.mSetting.setTextEditable(false);
        this.selectSprite(text);
      }

      modeContext.mSetting.setIsTextSelected(false);
      // The text mode keeps a reference to the new sprite so that a later edit or commit acts on
      // this object.
      modeContext.getTextMode().textSprite = text;

      this.refreshSprite(text);
    }
    else
    {
      textSettingInfo.setTextSize(currentSize);
      this.changeTextSize(currentSize);

      this.renderSpriteToCanvas(text);
    }

    modeContext.mSetting.setRenderEnabled(true);
    return true;
  }

  /**
   * Copies the text color from textSettingInfo into the settings, creating the text box first if
   * needed. The text color is only applied further through changeTextColor when colorSyncPending
   * is set, and that flag is then cleared.
   */
  void syncTextColor(int textColor)
  {
    if (modeContext == null)
      return;

    if (textBoxView == null)
    {
      createTextBox2();
    }

    if (modeContext.mSetting == null)
      return;

    if (textSettingInfo == null)
      return;

    modeContext.mSetting.setTextColor(textSettingInfo.getTextColor());

    if(colorSyncPending)
    {
      changeTextColor(textSettingInfo.getTextColor());
      colorSyncPending = false;
    }
  }

  /**
   * Forwards the style parameter only after the context, settings and pen settings all exist.
   * Calls made earlier are dropped.
   */
  void applyStyleParams(int style, int value)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    if (penSettingInfo == null)
      return;

    modeContext.mSetting.setStyleParams(style, value);
  }

  boolean isHandleDragging()
  {
    return mIsHandleDragging;
  }

  /**
   * Same pattern as syncTextColor, but for text size. It reads and clears the same
   * colorSyncPending flag.
   */
  void syncTextSize(int size)
  {
    if (modeContext == null)
      return;

    if (textBoxView == null)
    {
      createTextBox2();
    }

    if (modeContext.mSetting == null)
      return;

    if (textSettingInfo == null)
      return;

    modeContext.mSetting.setTextSize(textSettingInfo.getTextSize());
    if(colorSyncPending)
    {
      changeTextSize(textSettingInfo.getTextSize());
      colorSyncPending = false;
    }
  }

  /**
   * Stores the fill style id and the slant value together. Both are dropped when the pen settings
   * are missing.
   */
  void applyLineFillStyle(int id, int value)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    if (penSettingInfo == null)
      return;

    modeContext.mSetting.setLineFillStyle(id);
    modeContext.mSetting.setSlantValue(value);
  }

  void applyBeautifyId(int id)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    modeContext.mSetting.setBeautifyId(id);
  }

  /**
   * Builds a canvas-sized bitmap with the top edge, repeated middle and bottom edge drawables of
   * the stage. The tiles are scaled to the width of layer 0. Returns null when rendering is
   * blocked, when the stage is missing or when allocation fails.
   */
  public Bitmap getBackgroundImage()
  {

    Bitmap image = null;
    Canvas canvas = null;

    if (modeContext != null && modeContext.mStage != null && modeContext.mSetting.isRenderBlocked() == false)
    {
      try
      {
        image = Bitmap.createBitmap(modeContext.mSetting.getCanvasWidth(), modeContext.mSetting.getCanvasHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(image);
      }
      catch (OutOfMemoryError ex)
      {
        notifyOutOfMemory();

        image = null;
      }

      Bitmap layerBuffer = modeContext.mStage.getLayerBitmap(0);

      if (canvas != null && layerBuffer != null)
      {
        int layerBufferWidth = layerBuffer.getWidth();
        int layerBufferHeight = layerBuffer.getHeight();

        float topHeight = 0;

        if (modeContext.mStage.topEdgeDrawable != null)
        {
          Drawable topBound = modeContext.mStage.topEdgeDrawable;

          int topWidth = topBound.getIntrinsicWidth();
          int topBoundHeight = topBound.getIntrinsicHeight();

          // Each drawable is scaled to the layer width, with the scale rounded up to one decimal.
          // For example, with width 800, intrinsic width 300 and height 20: 800/300 = 2.667, times
          // 10 gives 26.67, ceil gives 27, divided by 10 gives 2.7, and 2.7 x 20 = 54 px high.
          topHeight = (float) (Math.ceil(((float) layerBufferWidth / topWidth) * 10f) / 10f) * topBoundHeight;

          topBound.setBounds(0, 0, layerBufferWidth, (int) topHeight);

          topBound.draw(canvas);
        }

        if (modeContext.mStage.repeatDrawable != null)
        {
          Drawable rep = modeContext.mStage.repeatDrawable;

          int repWidth = rep.getIntrinsicWidth();
          int repHeight = rep.getIntrinsicHeight();

          float repeatHeight = (float) (Math.ceil(((float) layerBufferWidth / repWidth) * 10f) / 10f) * repHeight;

          // Tiles start below the top edge and continue while their top is within the layer
          // height, so the last tile may extend past the bottom edge.
          for (int i = (int) topHeight; i <= layerBufferHeight; i = (int) (i + repeatHeight))
          {
            // A tile height that truncates to 0 would never advance i, so the loop stops at once
            // instead.
            if ((int) repeatHeight == 0)
              break;

            rep.setBounds(0, i, layerBufferWidth, (int) (i + repeatHeight));

            rep.draw(canvas);
          }
        }

        if (modeContext.mStage.bottomEdgeDrawable != null)
        {
          Drawable bottomBound = modeContext.mStage.bottomEdgeDrawable;

          int botWidth = bottomBound.getIntrinsicWidth();
          int bottomBoundHeight = bottomBound.getIntrinsicHeight();

          float bottomHeight = (float) (Math.ceil(((float) layerBufferWidth / botWidth) * 10f) / 10f) * bottomBoundHeight;

          // The bottom edge is anchored to the bottom of the layer and is drawn after the tiles,
          // so it covers any tile that overlaps it.
          bottomBound.setBounds(0, (int) (layerBufferHeight - bottomHeight), layerBufferWidth, layerBufferHeight);

          bottomBound.draw(canvas);
        }
      }
    }
    return image;
  }

  /**
   * Returns a copy of the drawing the size of layer 0, or null when there is no context or
   * allocation fails. Screen drawing is held while the layers are read and released
   * afterwards.
   */
  public Bitmap getBitmap(boolean includeBackground)
  {
    Bitmap image = null;

    if (modeContext == null || modeContext.mStage == null || modeContext.mSetting == null)
    {
      return null;
    }

    if (modeContext.mThreadGroup != null)
    {
      while (modeContext.mThreadGroup.spriteUpdater.hasPending())
      {
        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
          SPenLog.logVerbose("CanvasView getBitmap(boolean) InterruptedException");
        }
      }
    }

    try
    {
      Bitmap currentBitmap = modeContext.mStage.getLayerBitmap(0);

      if (currentBitmap != null)
        image = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      else
        image = null;

      // This line is inside the try block. An OutOfMemoryError from createBitmap above is caught
      // below, where image is recycled and set to null.
      Canvas canvas = new Canvas(image);

      if (modeContext.mThreadGroup != null)
      {
        modeContext.mThreadGroup.strokeCollector.setDrawReady(false);
      }

      // getBackgroundImage gives null while rendering is blocked; then no background is drawn.
      Bitmap background = includeBackground ? this.getBackgroundImage() : null;
      if (background != null)
        canvas.drawBitmap(background, 0, 0, null);/* bg */

      /* draw */
      LinkedList<AbstractSprite> list = modeContext.mStage.getSprites();

      ArrayList<AbstractSprite> selected = modeContext.mStage.getSelectedSprites();

      if (modeContext.mSetting.isCompatibleMode() == true)
      {
        AbstractSprite s = null;

        // A selected sprite is made visible and rendered into the layers first, so it appears in
        // the copy. After the copy, the layers are rendered again with that sprite passed in.
        if (selected.size() != 0)
        {
          s = selected.get(0);
          s.setVisible(true);
          modeContext.mStage.renderAllSprites(null);
        }
        // In compatible mode, layer 2 is drawn first and layer 0 on top of it.
        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(2), 0, 0, null);
        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(0), 0, 0, null);/* draw */
        if (selected.size() != 0)
        {
          modeContext.mStage.renderAllSprites(s);
        }
      }
      else
      {
        AbstractSprite s = null;

        if (selected.size() != 0)
        {
          s = selected.get(0);
          s.setVisible(true);
          // In the other mode only layer 0 is used. It is cleared and rebuilt from the full sprite
          // list before and after the copy.
          modeContext.mStage.clearLayer(0);
          modeContext.mStage.renderLayer(0, list);
        }

        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(0), 0, 0, null);/* draw */
        if (selected.size() != 0)
        {
          modeContext.mStage.clearLayer(0);
          modeContext.mStage.renderLayer(0, list, s);
        }
      }

      if (modeContext.mThreadGroup != null)
      {
        modeContext.mThreadGroup.strokeCollector.setDrawReady(true);
      }
    }
    catch (OutOfMemoryError ex)
    {
      notifyOutOfMemory();

      BitmapIo.recycleBitmap(image);

      image = null;
    }

    return image;
  }

  /**
   * Encodes the bitmap from getBitmap(false) as PNG. The quality argument has no effect for PNG. A
   * failed bitmap gives an empty array, not null.
   */
  public byte[] getData()
  {
    if (modeContext == null)
      return null;
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

    Bitmap bitmap = this.getBitmap(false);
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    int quality = 0;

    if (bitmap != null)
    {
      bitmap.compress(compressFormat, quality, byteArray);
    }
    return byteArray.toByteArray();
  }

  private boolean drawableEnabled = true;

  /*******************************************************************************************************************
   * Functions for public attribute setting
   ******************************************************************************************************************/
  public boolean getDrawable()
  {
    return drawableEnabled;
  }
  
  /**
   * Samples the color at the given view position using the current context and canvas bounds. The
   * stored dropperColor is not changed.
   */
  public int getDropperColor(float x, float y)
  {
    return sampleColor(x, y, modeContext, canvasBounds);
  }

  protected int getDropperColor()
  {
    return dropperColor;
  }
  
  protected boolean getDropperMode()
  {
    return dropperMode;
  }

  protected boolean getDualLayerMode()
  {
    return dualLayerMode;
  }

  protected LinkedList<FillColorInfo> getFillColorInfos()
  {
    // Only visible fill sprites are reported. Each is converted with createInfo(true). Requires
    // modeContext to be set.
    LinkedList<AbstractSprite> spriteList = modeContext.mStage.getSpritesOfType(FillSprite.class);

    LinkedList<FillColorInfo> infoList = new LinkedList<FillColorInfo>();

    int count = spriteList.size();

    for (int i = 0; i < count; i++)
    {
      if (spriteList.get(i).isVisible())
        infoList.add(((FillSprite) spriteList.get(i)).createInfo(true));
    }

    return infoList;
  }

  protected boolean getFillColorMode()
  {
    return fillColorMode;
  }

  /**
   * Created lazily on the first call and tied to the current modeContext at that time. Later calls
   * return the same instance.
   */
  protected FillingSettingInfo getFillingSettingInfo()
  {
    if (fillingSettingInfo == null)
    {
      fillingSettingInfo = new FillingSettingInfo();
      fillingSettingInfo.setModeContext(modeContext);
    }

    return fillingSettingInfo;
  }

  protected FillingSettingInfo getFillingSettingViewInfo()
  {
    return (fillingSettingInfo == null) ? null : fillingSettingInfo;
  }

  protected int getHoverScrollState()
  {
    return hoverScrollState;
  }

  /**
     * When true, onTouchEvent returns false for every event without handling it.
     */
  private boolean ignoreMultiTouch = false;

  protected boolean getIgnoreMultiTouch()
  {
    return ignoreMultiTouch;
  }

  /**
   * Maps a view position into scene coordinates. Returns null before the mode context exists.
   */
  protected PointF getCanvasTouchPosition(float x, float y)
  {
    return modeContext == null ? null : modeContext.mStage.mapToScene(new PointF(x, y));
  }

  /**
   * Same as getFillColorInfos, but for visible bitmap sprites. Hidden images are left out.
   */
  public LinkedList<ImageInfo> getImageInfos()
  {
    LinkedList<AbstractSprite> spriteList = modeContext.mStage.getSpritesOfType(BitmapSprite.class);

    LinkedList<ImageInfo> infoList = new LinkedList<ImageInfo>();

    int count = spriteList.size();

    for (int i = 0; i < count; i++)
    {
      if (spriteList.get(i).isVisible())
        infoList.add(((BitmapSprite) spriteList.get(i)).createInfo(true));
    }

    return infoList;
  }

  /*
   * Property
   */
  protected boolean getCanvasBoundaryScroll()
  {
    return canvasBoundaryScroll;
  }

  protected boolean getMaintainScaleOnResize()
  {
    return maintainScaleOnResize;
  }

  protected Matrix getMatrix(boolean getlnverse)
  {
    // Returns a new Matrix built from the context's matrix or its inverse, so callers can change
    // the result without affecting the view.
    return modeContext == null ? null : (getlnverse ? new Matrix(modeContext.inverseMatrix) : new Matrix(modeContext.matrix));
  }
  /**
   * Finds the largest text size whose laid-out text still fits the available height. It returns 20
   * when no text box is shown or the box is empty.
   */
  public int getMaxTextSize()
  {

    if(!isShowTextBox() || textBoxView.getText().length()<=0 || textBoxView.getLineCount()<=0)
    {
      return 20;
    }

    SpannableStringBuilder sb = new SpannableStringBuilder(textBoxView.getText()); 
    Canvas canvas = new Canvas();
    // The layout width is the text box width minus its horizontal padding, matching the area the
    // text wraps in.
    Rect test = new Rect(0, 0, textBoxView.getWidth() - textBoxView.getPaddingLeft() - textBoxView.getPaddingRight(), 
        textBoxView.getHeight());
    Rect lineRect = new Rect();
    TextPaint textpaint = new TextPaint();
    textpaint.setAntiAlias(true);
    DynamicLayout layout = new DynamicLayout(sb, textpaint, 
        test.width(), 
        (textBoxView.getLayout() != null ? textBoxView.getLayout().getAlignment() : null), 
        1f, 0f, false);

    int textBoxHorizontalPadding = textBoxView.getPaddingTop() + textBoxView.getPaddingBottom();
    int textSize = modeContext.mSetting.getTextSize(); 
    // An existing size span must be removed on every step. Otherwise the old and new spans would
    // overlap.
    Object [] objArray=sb.getSpans(0,sb.length(),AbsoluteSizeSpan.class);
    // grow the text size until the last line no longer fits
    if(objArray.length>0)
    {
      AbsoluteSizeSpan span ;
      span = (AbsoluteSizeSpan)objArray[0];

      // Starts from the current size and grows it by 1 each step. The span is set to four times
      // the size in pixels. The loop ends when the last line's bottom reaches the limit, and the
      // size before that is returned. For example, from size 10, if size 13 is the first to reach
      // the limit, the result is 12.
      while(true)
      {
        textSize++;
        sb.removeSpan(span);
        span = new AbsoluteSizeSpan(textSize * 4); 
        sb.setSpan(span,0,sb.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        layout.draw(canvas);
        layout.getLineBounds(layout.getLineCount() - 1, lineRect); 

        if(lineRect.bottom >= availableHeight - textBoxHorizontalPadding)
        {
          break;
        }
      }
    }
    else
    {
      while(true)
      {
        textSize++;
        AbsoluteSizeSpan span = null;
        span = new AbsoluteSizeSpan(textSize * 4); 
        sb.setSpan(span,0,sb.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        layout.draw(canvas);
        layout.getLineBounds(layout.getLineCount() - 1, lineRect); 

        if(lineRect.bottom >= availableHeight - textBoxHorizontalPadding)
        {
          break;
        }
      }
    }
    // This can return the starting size when the very first step (one above it) already reaches
    // the limit.
    return textSize-1;

  }

  /**
   * Maps the internal mode to the public value. Beautify mode is reported as PEN_MODE, the others
   * pass through unchanged, and -1 is returned for any other mode or when there is no context.
   */
  public int getMode()
  {
    int mode = -1;
    if (modeContext != null)
    {
      if (modeContext.getMode() == ModeContext.MODE_PEN || modeContext.getMode() == ModeContext.MODE_BEAUTIFY)
        mode = PEN_MODE;
      else if (modeContext.getMode() == ModeContext.MODE_ERASER)
        mode = ERASER_MODE;
      else if (modeContext.getMode() == ModeContext.MODE_SELECT)
        mode = SELECT_MODE;
      else if (modeContext.getMode() == ModeContext.MODE_TEXT)
        mode = TEXT_MODE;
      else if (modeContext.getMode() == ModeContext.MODE_FILLING)
        mode = FILLING_MODE;
      else if (modeContext.getMode() == ModeContext.MODE_IMAGE_FILLING)
        mode = IMAGE_FILLING_MODE;
    }
    return mode;
  }

  protected boolean getMultiSelectMode()
  {
    // Multi-select counts as off before initialization, so drawObject rejects calls made at that
    // time.
    return modeContext == null ? false : modeContext.getSelectMode().isActive();
  }

/*
 * Hosts a drawing surface whose strokes, images and texts live as sprites on a stage owned by a
 * shared mode context, which also holds the current mode, the settings and the undo history. Most
 * queries walk the stage's sprites, keep the visible ones and turn them into info objects; the
 * multi-object calls need select mode with multi-select on. Pen, text and filling settings are
 * created lazily, and each kind is handed to the setting view only once, guarded by a boolean flag.
 * An overlay text box view supplies the text editing position, size and content. Detaching saves
 * state when storage allows and sets a flag that the next attach reads to rebuild and restore it.
 */
    /**
     * Set on detach only when more than 30 MB are free; onAttachedToWindow rebuilds and restores
     * state only while it is true, then clears it.
     */
    boolean dropperEnabled = false;
    /**
     * Set by setSerializeEnable.
     */
    private boolean autoSaveEnabled = true;
    /**
     * Holds the last configuration orientation seen; it starts at 0, so the first orientation
     * reported always counts as a change.
     */
    private int mHandleIndex = 0;
    /**
     * This property sets whether long press stroke will be removed or not.
     */
    /**
	 * When true, a long press that hits no sprite also removes the stroke currently being drawn.
	 */
    private boolean removeLongPressStroke = true;

    @Override
    public int getObjectID() {
        return this.lastObjectId;
    }

    /**
     * Picks the pen setting to switch to, treating pen type 4 as the eraser, and returns null when
     * none of the three flags is set or no branch fits. With cycleList it steps through the
     * setting list, and once the list is used up it falls back in turn to the eraser, the saved
     * preset, then the list start. Without cycleList it swaps between the eraser and the
     * background preset. Example: on a normal pen whose setting matches a list entry, with no next
     * entry and useEraser true, it returns an eraser at the current eraser width.
     */
    protected PenSettingInfo getNextPenSetting(final boolean usePreset, final boolean cycleList, final boolean useEraser) {
        PenSettingInfo penSettingInfo = null;
        // The current settings are pushed before any lookup, except while the eraser is on or a
        // background preset exists.
        if (this.penSettingInfo.getPenType() != 4 && this.backgroundInfo == null) {
            this.applyPenSetting(this.penSettingInfo);
        }
        if (usePreset || cycleList || useEraser) {
            final int eraserPen = (this.penSettingInfo.getPenType() == 4) ? 1 : 0;
            final PenSettingList penSettingList = this.settingView.getPenSettingList();
            final PenSettingInfo lastSetting = new PenSettingInfo();
            this.applyCopierToPenSettings(this.lastPenSetting, lastSetting);
            // The saved preset is offered only when usePreset is set and no list entry matches a
            // copy of it; this call passes false, unlike the true in the matching check below.
            final boolean presetAllowed = !penSettingList.selectMatching(lastSetting, false) && usePreset;
            if (cycleList) {
                // It advances through the list when the list is empty, the eraser is on, or the
                // current setting matches an entry; otherwise it restarts from a cleared selection
                // in the else branch.
                if (penSettingList.size() <= 0 || eraserPen != 0 || penSettingList.selectMatching(this.penSettingInfo, true)) {
                    if (penSettingList.hasNext()) {
                        penSettingInfo = this.penSettingFromHolder(penSettingList);
                    }
                    else if (useEraser && eraserPen == 0) {
                        penSettingInfo = this.createEraserSetting(this.penSettingInfo.getEraserWidth());
                    }
                    else if (presetAllowed) {
                        // When leaving the eraser with no saved preset, the pen type is reset to 0
                        // and reapplied before converting.
                        if (eraserPen != 0 && this.lastPenSetting == null) {
                            this.penSettingInfo.setPenType(0);
                            this.applyPenSetting(this.penSettingInfo);
                        }
                        penSettingInfo = this.toPenSettingInfo(this.lastPenSetting);
                        // The selection is cleared so the list no longer marks an entry that
                        // differs from the preset now in use.
                        penSettingList.clearSelection();
                    }
                    else {
                        penSettingList.clearSelection();
                        penSettingInfo = this.penSettingFromHolder(penSettingList);
                    }
                }
                else {
                    penSettingList.clearSelection();
                    penSettingInfo = this.penSettingFromHolder(penSettingList);
                }
            }
            else if (eraserPen != 0 && presetAllowed) {
                penSettingInfo = this.toPenSettingInfo(this.backgroundInfo);
            }
            else if (eraserPen == 0 && useEraser) {
                penSettingInfo = this.createEraserSetting(this.penSettingInfo.getEraserWidth());
            }
        }
        return penSettingInfo;
    }

    public LinkedList<ObjectInfo> getObjectInfos() {
        // Pen settings are backed up before the sprites are collected.
        this.backupPenSettings();
        final LinkedList<AbstractSprite> sprites = this.modeContext.mStage.getSprites();
        final LinkedList<ObjectInfo> list = new LinkedList<ObjectInfo>();
        int i = 0;
        try {
            while (i < sprites.size()) {
                final AbstractSprite abstractSprite = sprites.get(i);
                // Hidden cached sprites still count while drawn offscreen, so offscreen rendering
                // keeps its objects.
                if (abstractSprite.isVisible() || (abstractSprite instanceof CachedSprite && ((CachedSprite)abstractSprite).isOffscreenMode())) {
                    list.add(sprites.get(i).getObjectInfo(true));
                }
                ++i;
            }
            return list;
        }
        catch(OutOfMemoryError e)
        {
            // After an out-of-memory error the list holds only the objects collected so far and is
            // returned as it is.
            notifyOutOfMemory();
        }
        return list;
    }

    protected boolean getObjectSupportPenOnly() {
        // False unless both the context and its setting exist and the setting says objects support
        // pen only.
        return this.modeContext != null && this.modeContext.mSetting != null && this.modeContext.mSetting.isObjectSupportPenOnly();
    }

    protected boolean getPanEnable() {
        return this.panEnable;
    }

    public boolean getPanningMode() {
        return this.panningMode;
    }

    protected boolean getPatentMode() {
        return this.modeContext != null && this.modeContext.mSetting.isPatentMode();
    }

    public PenSettingInfo getPenSettingInfo() {
        // Created on first request and bound to whatever mode context exists at that moment, which
        // may still be null.
        if (this.penSettingInfo == null) {
            this.penSettingInfo = new PenSettingInfo(this.getContext());
            this.penSettingInfo.setModeContext(this.modeContext);
        }
        return this.penSettingInfo;
    }

    /**
     * Unlike getPenSettingInfo, this never creates the setting, so it can return null.
     */
    protected PenSettingInfo getPenSettingViewInfo() {
        PenSettingInfo penSettingInfo;
        if (this.penSettingInfo == null) {
            penSettingInfo = null;
        }
        else {
            penSettingInfo = this.penSettingInfo;
        }
        return penSettingInfo;
    }

    public LinkedList<ObjectInfo> getReObjectInfos() {
        return this.mObjectInfos;
    }

    protected boolean getRemoveLongPressStroke() {
        return this.removeLongPressStroke;
    }

    protected String getResizedTextSize(final String size, final float scale) {
        // The scale is ignored and the size comes back unchanged.
        return size;
    }

    protected boolean getRestoreEnable() {
        return this.restoreEnable;
    }

    public float getScale() {
        float scale;
        if (this.zoomController != null) {
            scale = this.zoomController.getScale();
        }
        else {
            scale = 0.0f;
        }
        return scale;
    }

    protected boolean getScrollEdgeOnHover() {
        return this.scrollEdgeOnHover;
    }

    protected int getSelectLayer() {
        return this.selectLayer;
    }

    /**
     * Uses the first selected sprite's bounds; with no selection but a visible text box, uses the
     * box's content rect. Example: content origin (30,40), content size 200x50 gives
     * (30,40,230,90); with neither, an empty rect.
     */
    public RectF getSelectedObjectBounds() {
        RectF bounds = new RectF();
        final ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
        if (selectedSprites.size() != 0) {
            bounds = selectedSprites.get(0).getBounds();
        }
        else if (this.isShowTextBox()) {
            final Point textBoxPosition = this.getTextBoxPosition();
            bounds = new RectF(0.0f, 0.0f, (float)this.getTextBoxWidth(), (float)this.getTextBoxHeight());
            bounds.offset((float)textBoxPosition.x, (float)textBoxPosition.y);
        }
        return bounds;
    }

    /**
     * Returns null when there is no stage, and an empty list when nothing is selected.
     */
    protected LinkedList<ObjectInfo> getSelectedObjectInfos() {
        LinkedList<ObjectInfo> list;
        if (this.modeContext == null || this.modeContext.mStage == null) {
            list = null;
        }
        else {
            list = new LinkedList<ObjectInfo>();
            final ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
            if (selectedSprites.size() == 0) {
                return list;
            }
            // Walks the selection backwards, so the last selected object comes first; hidden
            // sprites are skipped.
            for (int i = selectedSprites.size() - 1; i >= 0; --i) {
                final AbstractSprite sprite = selectedSprites.get(i);
                if (sprite.isVisible()) {
                    try {
                        list.add(sprite.getObjectInfo(true));
                    }
                    catch(OutOfMemoryError e)
                    {
                        // An out-of-memory error drops only this sprite, and the loop goes on with
                        // the rest.
                        notifyOutOfMemory();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Looks only at the first selected sprite; a visible text box with no selection counts as
     * Text, and other sprite kinds give None.
     */
    public ObjectType getSelectedObjectType() {
        ObjectType objectType;
        final ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
        if (selectedSprites.size() != 0) {
            final AbstractSprite abstractSprite = selectedSprites.get(0);
            if (abstractSprite instanceof StrokeSprite) {
                objectType = ObjectType.Stroke;
            }
            else if (abstractSprite instanceof BitmapSprite) {
                objectType = ObjectType.Image;
            }
            else if (abstractSprite instanceof TextSprite) {
                objectType = ObjectType.Text;
            }
            else {
                objectType = ObjectType.None;
            }
        }
        else if (this.isShowTextBox()) {
            objectType = ObjectType.Text;
        }
        else {
            objectType = ObjectType.None;
        }
        return objectType;
    }

    protected int[] getSettingColorValues() {
        int markerIndex = 0;
        final ColorPalette colorPalette = new ColorPalette(this.getContext());
        final int[] colors = colorPalette.getColors();
        final int count = colorPalette.getColorCount();
        // The search runs from the last entry down to index 1, so entry 0 is never taken as the
        // marker. Example: 10 colors with the marker at index 7 returns entries 0 to 6; with no
        // marker all 10 come back.
        int index = count - 1;
        // The palette ends at the last entry holding the end-marker color, if there is one
        while (0 < index) {
            if (colors[index] == colorPalette.getEndMarkerColor()) {
                markerIndex = index;
                break;
            }
            --index;
        }
        if (markerIndex > 0) {
            return Arrays.copyOfRange(colors, 0, markerIndex);
        }
        return Arrays.copyOfRange(colors, 0, count);
    }

    public LinkedList<StrokeInfo> getStrokeInfos() {
        // The casts below depend on the stage filtering the sprites by StrokeSprite class.
        final LinkedList<AbstractSprite> sprites = this.modeContext.mStage.getSpritesByClass(StrokeSprite.class);
        final LinkedList<StrokeInfo> list = new LinkedList<StrokeInfo>();
        for (int i = 0; i < sprites.size(); ++i) {
            // As in getObjectInfos, offscreen strokes count even while hidden.
            if (sprites.get(i).isVisible() || ((StrokeSprite)sprites.get(i)).isOffscreenMode()) {
                list.add(((StrokeSprite)sprites.get(i)).toStrokeInfo(true));
            }
        }
        return list;
    }

    protected boolean getStrokeLongClickSelectOption() {
        // Defaults to true when there is no context or setting.
        return this.modeContext == null || this.modeContext.mSetting == null || this.modeContext.mSetting.getStrokeLongClickSelectOption();
    }

    public int getTextAttribute() {
        int textType;
        if (this.textSettingInfo != null) {
            textType = this.textSettingInfo.getTextType();
        }
        else {
            // Without a text setting the text type is 0.
            textType = 0;
        }
        return textType;
    }

    @Override
    public Layout.Alignment getTextBoxAlignment() {
        Layout.Alignment textAlignment;
        if (this.textSettingInfo != null) {
            textAlignment = this.textSettingInfo.getTextAlignment();
        }
        else {
            textAlignment = Setting.defaultTextAlignment;
        }
        return textAlignment;
    }

    @Override
    public int getTextBoxHeight() {
        int height;
        if (this.textBoxView == null) {
            height = 0;
        }
        else {
            height = this.textBoxView.getHeight() - this.textBoxView.getPaddingTop() - this.textBoxView.getPaddingBottom();
        }
        return height;
    }

    @Override
    public Point getTextBoxPosition() {
        if (this.textBoxView == null) {
            this.createTextBox2();
        }
        Point position;
        if (this.textBoxView == null) {
            position = new Point(0, 0);
        }
        else {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.textBoxView.getLayoutParams();
            position = new Point(layoutParams.leftMargin + this.textBoxView.getPaddingLeft(), layoutParams.topMargin + this.textBoxView.getPaddingTop());
        }
        return position;
    }

    @Override
    public Editable getTextBoxText() {
        Editable editable;
        if (this.textBoxView == null) {
            editable = new SpannableStringBuilder();
        }
        else {
            // The text is copied into a new builder, so changes to the result don't reach the text
            // box.
            editable = new SpannableStringBuilder(this.textBoxView.getText());
        }
        return editable;
    }

    @Override
    public int getTextBoxWidth() {
        int width;
        if (this.textBoxView == null) {
            width = 0;
        }
        else {
            width = this.textBoxView.getWidth() - this.textBoxView.getPaddingLeft() - this.textBoxView.getPaddingRight();
        }
        return width;
    }

    public int getTextColor() {
        int textColor;
        if (this.textSettingInfo != null) {
            textColor = this.textSettingInfo.getTextColor();
        }
        else {
            textColor = Setting.defaultTextColor;
        }
        return textColor;
    }

    public LinkedList<TextInfo> getTextInfos() {
        // Only visible texts are returned; unlike strokes there is no offscreen case.
        final LinkedList<AbstractSprite> sprites = this.modeContext.mStage.getSpritesByClass(TextSprite.class);
        final LinkedList<TextInfo> list = new LinkedList<TextInfo>();
        for (int i = 0; i < sprites.size(); ++i) {
            if (sprites.get(i).isVisible()) {
                list.add(((TextSprite)sprites.get(i)).toTextInfo(true));
            }
        }
        return list;
    }

    protected boolean getTextLongClickSelectOption() {
        return this.modeContext == null || this.modeContext.mSetting == null || this.modeContext.mSetting.getTextLongClickSelectOption();
    }

    public TextSettingInfo getTextSettingInfo() {
        if (this.textSettingInfo == null) {
            this.textSettingInfo = new TextSettingInfo(this.getContext());
            this.textSettingInfo.setModeContext(this.modeContext);
        }
        return this.textSettingInfo;
    }

    protected TextSettingInfo getTextSettingViewInfo() {
        TextSettingInfo textSettingInfo;
        if (this.textSettingInfo == null) {
            textSettingInfo = null;
        }
        else {
            textSettingInfo = this.textSettingInfo;
        }
        return textSettingInfo;
    }

    public int getTextSize() {
        int textSize;
        if (this.textSettingInfo != null) {
            textSize = this.textSettingInfo.getTextSize();
        }
        else {
            // Without a text setting the size defaults to 10.
            textSize = 10;
        }
        return textSize;
    }

    protected boolean getTouchEventDispatchMode() {
        return this.mIsDirty;
    }

    protected boolean getZoomEnable() {
        return this.zoomEnable;
    }

    /**
     * Gives the same value as getScale, 0 before the first draw.
     */
    public float getZoomLevel() {
        float scale;
        if (this.zoomController != null) {
            scale = this.zoomController.getScale();
        }
        else {
            scale = 0.0f;
        }
        return scale;
    }

    /**
     * Groups the objects only in select mode with multi-select on, and only if the stage finds
     * sprites for the given infos. The group goes on the current layer and is selected when asked;
     * null comes back for an empty or null list, the wrong mode, a failed lookup or a failed
     * grouping.
     */
    protected ObjectInfo groupObject(final LinkedList<ObjectInfo> list, final boolean select) {
        ObjectInfo objectInfo;
        if (list != null && !list.isEmpty()) {
            if (this.getMode() != SELECT_MODE || !this.getMultiSelectMode()) {
                SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
                objectInfo = null;
            }
            else {
                final LinkedList<AbstractSprite> list2 = new LinkedList<AbstractSprite>();
                if (this.modeContext.mStage.findSprites(list, list2)) {
                    final GroupSprite group = this.modeContext.mStage.groupSprites(list2, this.modeContext.mStage.getCurrentLayer());
                    if (group != null) {
                        if (select) {
                            this.selectObject(group.getObjectInfo(false));
                        }
                        objectInfo = group.getObjectInfo(false);
                    }
                    else {
                        objectInfo = null;
                    }
                }
                else {
                    objectInfo = null;
                }
            }
        }
        else {
            objectInfo = null;
        }
        return objectInfo;
    }

    protected void groupSprites() {
        // Runs only with a mode context, outside compatible mode, and while the resource monitor
        // reports resources available.
        if (this.modeContext != null && (this.modeContext == null || !this.modeContext.mSetting.isCompatibleMode()) && this.resourceMonitor.isResourceAvailable()) {
            final ArrayList<AbstractSprite> selectedSprites = this.modeContext.mStage.getSelectedSprites();
            // At least two selected sprites are needed to form a group.
            if (selectedSprites.size() > 1) {
                this.modeContext.mStage.groupSprites(selectedSprites, true);
            }
        }
    }

    // Hands the setting info of the given mode to the setting view, once per kind
    void registerSettingInfo(final int mode) {
        // Modes 1 and 2 both give the pen setting; mode 2 also turns eraser mode on when the
        // context is in eraser mode at that moment.
        switch (mode) {
            case 1: {
                if (!this.autoZoomEnabled) {
                    this.settingView.setSettingInfo(this.penSettingInfo);
                    this.autoZoomEnabled = true;
                    break;
                }
                break;
            }
            case 2: {
                if (!this.autoZoomEnabled) {
                    this.settingView.setSettingInfo(this.penSettingInfo);
                    if (this.modeContext.getMode() == ModeContext.MODE_ERASER) {
                        this.setEraserMode2(true);
                    }
                    this.autoZoomEnabled = true;
                    break;
                }
                break;
            }
            case 3: {
                if (!this.eraserChanged) {
                    this.settingView.setSettingInfo(this.textSettingInfo);
                    this.eraserChanged = true;
                    break;
                }
                break;
            }
            case 4: {
                if (!this.pendingLayout) {
                    this.settingView.setSettingInfo(this.fillingSettingInfo);
                    this.pendingLayout = true;
                    break;
                }
                break;
            }
        }
    }


    public void hideImm() {
        ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 2);
        // With the text box visible in text mode, the text mode's current job is ended as the
        // keyboard goes away.
        if (this.isShowTextBox() && this.modeContext != null && this.modeContext.getMode() == ModeContext.MODE_TEXT) {
            this.modeContext.getTextMode().onFinishJob(this.modeContext);
        }
    }

    /**
     * All three invalidate overloads drop redraw requests while there is no mode context or its
     * update-screen flag is off; keep them consistent.
     */
    @Override
    public void invalidate() {
        if (this.modeContext != null && this.modeContext.isBUpdateScreen()) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(final int left, final int top, final int right, final int bottom) {
        if (this.modeContext != null && this.modeContext.isBUpdateScreen()) {
            super.invalidate(left, top, right, bottom);
        }
    }

    @Override
    public void invalidate(final Rect rect) {
        if (this.modeContext != null && this.modeContext.isBUpdateScreen()) {
            super.invalidate(rect);
        }
    }

    /**
     * In pen mode it is true while the pen mode holds a stroke in progress, in text mode while the
     * text box is visible, and false otherwise; the cast takes pen mode to mean a PenMode is
     * active.
     */
    public boolean isDrawing() {
        boolean drawing = true;
        boolean result;
        if (this.modeContext == null) {
            result = false;
        }
        else if (this.modeContext.getMode() == ModeContext.MODE_PEN) {
            if (((PenMode)this.modeContext.mMode).mStroke != null) {
                result = drawing;
            }
            else {
                drawing = false;
            }
            result = drawing;
        }
        else if (this.modeContext.getMode() == ModeContext.MODE_TEXT) {
            result = this.isShowTextBox();
        }
        else {
            result = false;
        }
        return result;
    }

    protected boolean isHistoricalOperationSupport() {
        // Defaults to true when there is no context or setting.
        return this.modeContext == null || this.modeContext.mSetting == null || this.modeContext.mSetting.mHistoricalOperationSupport;
    }

    /**
     * Finds the first sprite with the object's ID whose bounds lie wholly inside the rect; it
     * counts if visible, or if it is a selected text being edited. A matching ID lying outside the
     * rect is passed over, and the search goes on.
     */
    protected boolean isObjectInRect(final ObjectInfo objectInfo, final RectF rectF) {
        boolean inRect = false;
        if (this.modeContext != null && objectInfo != null) {
            final Iterator<AbstractSprite> iterator = this.modeContext.mStage.getSprites().iterator();
            while (iterator.hasNext()) {
                final AbstractSprite abstractSprite = iterator.next();
                if (abstractSprite.mObjectID != objectInfo.getID() || !rectF.contains(abstractSprite.getBounds())) {
                    continue;
                }
                if (abstractSprite.isVisible() || (abstractSprite instanceof TextSprite && abstractSprite.isSelected())) {
                    inRect = true;
                }
                break;
            }
        }
        return inRect;
    }

    protected boolean isPointInObject(final ObjectInfo objectInfo, final android.graphics.PointF pointF) {
        boolean hit = false;
        if (this.modeContext != null && objectInfo != null) {
            final PointF point = new PointF(pointF.x, pointF.y);
            final Iterator<AbstractSprite> iterator = this.modeContext.mStage.getSprites().iterator();
            while (iterator.hasNext()) {
                final AbstractSprite abstractSprite = iterator.next();
                // The first sprite with the matching ID decides the result; the method returns
                // after testing it.
                if (abstractSprite.mObjectID != objectInfo.getID()) {
                    continue;
                }
                if (abstractSprite.isHitted(point)) {
                    hit = true;
                }
                else if (abstractSprite instanceof TextSprite && abstractSprite.isSelected()) {
                    // A selected text may be hidden while it is edited; test it as if shown
                    final boolean visible = abstractSprite.isVisible();
                    if (!visible) {
                        // Visibility is put back afterwards, so the hit test leaves the sprite's
                        // state unchanged.
                        abstractSprite.setVisible(true);
                    }
                    if (abstractSprite.isHitted(point)) {
                        hit = true;
                    }
                    if (!visible) {
                        abstractSprite.setVisible(false);
                    }
                }
                return hit;
            }
        }
        return hit;
    }

    public boolean isRedoable() {
        return this.modeContext.isRedoable();
    }

    @Override
    public boolean isShowTextBox() {
        return this.textBoxView != null && this.textBoxView.getVisibility() == View.VISIBLE;
    }

    public boolean isUndoable() {
        return this.modeContext.isUndoable();
    }

    /**
     * Needs select mode with multi-select on; a zero offset reports success without touching the
     * stage, and false means wrong mode, an empty list or a failed lookup.
     */
    protected boolean moveObject(final LinkedList<ObjectInfo> list, final float dx, final float dy, final boolean asGroup) {
        boolean moved = false;
        if (list != null && !list.isEmpty()) {
            if (this.getMode() != SELECT_MODE || !this.getMultiSelectMode()) {
                SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
            }
            else if (dx == 0.0f && dy == 0.0f) {
                moved = true;
            }
            else {
                final LinkedList<AbstractSprite> list2 = new LinkedList<AbstractSprite>();
                if (this.modeContext.mStage.findSprites(list, list2)) {
                    final PointF offset = new PointF(dx, dy);
                    final Iterator<AbstractSprite> iterator = list2.iterator();
                    while (iterator.hasNext()) {
                        // Sprites are moved first, so the corner below is read at the new place
                        // and the target lies a further offset on. Example: corner (10,20) after
                        // moving and dx 5, dy 0 give target (15,20).
                        iterator.next().moveBy(offset);
                    }
                    final PointF corner = list2.get(0).getCorner(0);
                    final PointF target = new PointF(corner.x + dx, corner.y + dy);
                    // As a group the stage records one move for all sprites; otherwise each sprite
                    // gets its own call with the same corner and target.
                    if (asGroup) {
                        this.modeContext.mStage.moveSprite(list2, target, corner, this.modeContext.mStage.getCurrentLayer());
                    }
                    else {
                        for (final AbstractSprite abstractSprite : list2) {
                            final LinkedList<AbstractSprite> list3 = new LinkedList<AbstractSprite>();
                            list3.add(abstractSprite);
                            this.modeContext.mStage.moveSprite(list3, target, corner, this.modeContext.mStage.getCurrentLayer());
                        }
                    }
                    // Front and back sprites are put back in place after every move.
                    this.modeContext.mStage.relocateFrontAndBackSprites();
                    moved = true;
                }
            }
        }
        return moved;
    }


    @Override
    protected void onAttachedToWindow() {
        // The state is rebuilt only after a detach that left enough free space; then it restores
        // the saved context if autosave is on, and posts a history event so listeners refresh undo
        // and redo.
        if (this.dropperEnabled) {
            this.initializeState();
            this.resetCanvasState();
            if (this.autoSaveEnabled) {
                this.restoreContext();
            }
            if (this.modeContext != null) {
                this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new HistoryChangeEvent(this.modeContext.mStage.isUndoable(), this.modeContext.mStage.isRedoable()));
            }
            this.dropperEnabled = false;
            // Clearing these flags means the next detach must set dropperEnabled again before an
            // attach restores anything.
            this.imeConfigured = false;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(final Configuration configuration) {
        // Only an orientation change ends the current mode's job; other configuration changes pass
        // straight to the superclass.
        if (this.mHandleIndex != configuration.orientation) {
            if (this.modeContext != null && this.modeContext.mMode != null) {
                this.modeContext.mMode.onFinishJob(this.modeContext);
            }
            this.mHandleIndex = configuration.orientation;
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cache files are removed on every detach, before free space is measured.
        this.modeContext.mSetting.removeCacheFiles();
        final StatFs statFs = new StatFs("/mnt/sdcard");
        // Free space on the card in megabytes
        final long freeMegabytes = (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576L;
        // State is saved only with over 30 MB free and autosave on; the same limit decides whether
        // the next attach restores.
        if (freeMegabytes > 30L && this.autoSaveEnabled) {
            this.saveContext();
        }
        this.dispose();
        // The text box is dropped so a later getTextBoxPosition creates a new one.
        this.textBoxView = null;
        if (freeMegabytes > 30L) {
            this.dropperEnabled = true;
        }
        if (this.settingView != null) {
            this.settingView.onCanvasDetached();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Renders the drawing into the given bitmap: the canvas is sized to the bitmap, pen mode is
     * set, then offscreen mode is turned on after drawing.
     */
    protected void onDraw(final Bitmap bitmap) {
        if (this.modeContext != null && bitmap != null) {
            this.setCanvasSize(bitmap.getWidth(), bitmap.getHeight());
            this.changeModeTo(ModeContext.MODE_PEN);
            final Canvas canvas = new Canvas(bitmap);
            this.modeContext.onDraw(canvas);
            this.setOffscreenMode(true);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (this.modeContext != null && this.modeContext.isBUpdateScreen()) {
            // Blocking mode is switched on once when animating on a hardware-accelerated canvas.
            if (!this.modeContext.mSetting.isBlockingMode() && this.animateChanges && canvas.isHardwareAccelerated()) {
                this.setBlockingMode2(true);
            }
            canvas.save();
            // Content is drawn shifted by the padding; scroll bars are drawn after the restore, in
            // unshifted view coordinates.
            canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            if (this.zoomController == null) {
                // The zoom controller is made here from the canvas bounds, and it passes touch to
                // the parent view while text editing is set.
                this.zoomController = new ZoomPanController(this.getContext(), this.canvasBounds, new Rect());
                this.zoomController.forwardTouch = this.mIsTextEditing;
                this.zoomController.forwardView = (View)this.getParent();
                if (this.zoomController == null) {
                    canvas.restore();
                    return;
                }
            }
            if (this.modeContext == null) {
                canvas.restore();
                throw new NullPointerException();
            }
            if (this.modeContext.mMode == null) {
                // With no mode yet, pen mode is installed so the draw below has a mode to use.
                this.modeContext.mMode = new PenMode();
            }
            // The mode is told whether the zoom controller is animating before each draw.
            this.modeContext.mMode.setAnimating(this.zoomController.isAnimating());
            this.modeContext.onDraw(canvas);
            this.drawEdgeEffects(canvas);
            canvas.restore();
            this.drawScrollBars(canvas);
            // Edge scrolling on hover advances one step per drawn frame.
            this.onHoverScrollTick();
        }
    }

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
/**
 * Almost all work is delegated to modeContext, zoomController and settingView, which may be null
 * before setup, so most entry points check them first.
 */

    /**
     * Set once the current text settings are copied into mTextSettingCopy, so repeated selections
     * of text sprites keep the first copy.
     */
    private boolean textSettingBackedUp = false;
    private boolean keepZoomOnLayout = false;

    /**
     * Blocks pinch routing in normal mode; reset on every ACTION_UP and ACTION_CANCEL.
     */
    private boolean multiTouchSuppressed = false;
    /**
     * Tracks whether the parent was already asked not to intercept during this gesture, so
     * ACTION_MOVE repeats the request at most once.
     */
    private boolean parentInterceptDisallowed = false;
    /**
     * Set on ACTION_UP and ACTION_CANCEL in normal mode and cleared on hover enter.
     */
    private boolean mIsDoubleTapPending = false;


    // Hover scroll fields
    private int edgeScrollSize = 36;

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
            // A rotation seen after setup while in text mode hides the input method first.
            if(mIsEventBusAttached && lastLandscape != isPortraitRotation() && modeContext != null && modeContext.getMode() == ModeContext.MODE_TEXT) {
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
                        // In text mode the zoom is refit only when animateChanges is on; otherwise
                        // only the recorded orientation is updated.
                        if(modeContext.getMode() == ModeContext.MODE_TEXT) {
                            if(animateChanges) {
                                updateZoomForSize(right - left, bottom - top);
                            }
                            else {
                                lastLandscape = isPortraitRotation();
                            }
                        }
                        else {
                            updateZoomForSize(right - left, bottom - top);
                            // In select mode the selection is refreshed 100 ms later through
                            // postDelayed, so the refresh runs on the UI thread after this layout
                            // call and the zoom update above have finished.
                            if(modeContext.getMode() == ModeContext.MODE_SELECT && modeContext.getSelectMode() != null) {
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
            // Dropper handling applies outside select mode while drawing is allowed. Single-pointer
            // downs and moves update the dropper, while a second pointer or the lift goes to the
            // delegate after the dropper is redrawn.
            if (dropperMode && drawableEnabled && modeContext.getMode() != ModeContext.MODE_SELECT) {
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
                    } else if (zoomController != null && event.getPointerCount() > 1 && modeContext.getMode() != ModeContext.MODE_SELECT) {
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
                    } else if (zoomController != null && event.getPointerCount() > 1 && modeContext.getMode() != ModeContext.MODE_SELECT && !multiTouchSuppressed) {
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
                        if (!drawableEnabled) {
                            flag = true;
                        } else {
                            // Each drawing gesture starts out as not dragged.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                dragging = false;
                            }
                            // In text mode, with a text box showing and no handle hit, a press may
                            // resize the box instead of reaching modeContext.
                            if(modeContext.getMode() == ModeContext.MODE_TEXT && !hitTestHandles(event) && isShowTextBox()) {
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
                            // Outside select mode, a move more than 15 px from the down point on
                            // either axis marks the gesture as a drag; for example, a down at
                            // (100,100) and a move to (110,120) give dy 20 and set dragging.
                            if (event.getAction() == MotionEvent.ACTION_MOVE && modeContext.getMode() != ModeContext.MODE_SELECT && (Math.abs((int) event.getX() - downX) > 15 || Math.abs((int) event.getY() - downY) > 15)) {
                                dragging = true;
                            }
                            // Release strings starting with "4" read the first pointer's tool type;
                            // others read the meta state. Any eraser mask bit in pen or beautify
                            // mode switches to eraser mode with stroke width 40 once per gesture
                            // and saves the old width.
                            if (Build.VERSION.RELEASE.startsWith("4")) {
                                if ((modeContext.getMode() == ModeContext.MODE_PEN || modeContext.getMode() == ModeContext.MODE_BEAUTIFY) && (event.getToolType(0) & eraserToolMask) != 0 && !eraserActive) {
                                    changeModeTo(ModeContext.MODE_ERASER);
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
                                if ((modeContext.getMode() == ModeContext.MODE_PEN || modeContext.getMode() == ModeContext.MODE_BEAUTIFY) && (event.getMetaState() & eraserToolMask) != 0 && !eraserActive) {
                                    changeModeTo(ModeContext.MODE_ERASER);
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
                            // In text mode, a down is checked for a text sprite only in compatible
                            // mode or while the sprite count is below the object limit.
                            if(modeContext.getMode() == ModeContext.MODE_TEXT && event.getAction() == MotionEvent.ACTION_DOWN && (modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getObjectLimit() > modeContext.mStage.sprites.size())) {
                                // Hit test at the touch point mapped into scene coordinates,
                                // limited to TextSprite.
                                AbstractSprite textSprite = modeContext.mStage.getHittedSprite(new Class[]{TextSprite.class}, modeContext.mStage.mapToScene(new PointF(event.getX(), event.getY())));
                                if(textSprite != null && textSprite instanceof TextSprite) {
                                    // Selecting a text sprite remembers the mode, finishes the
                                    // current job, selects the sprite and switches to select mode,
                                    // then announces the change on the event bus.
                                    previousMode = modeContext.getMode();
                                    modeContext.onFinishJob();
                                    modeContext.getSelectMode().selectSprite(modeContext, textSprite);
                                    modeContext.changeModeTo(ModeContext.MODE_SELECT);
                                    modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(ModeContext.MODE_SELECT));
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
                                    // The down is forwarded after the switch, so the select mode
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
                            if(modeContext.getMode() == ModeContext.MODE_PEN && getPenSettingInfo().getPenType() == 3 && action == MotionEvent.ACTION_MOVE) {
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
                            longPressHandler.removeMessages(2);
                            Message msg = Message.obtain(longPressHandler, 2);
                            Bundle b = new Bundle();
                            b.putFloat("pos_x", event.getX());
                            b.putFloat("pos_y", event.getY());
                            msg.setData(b);
                            if (action == MotionEvent.ACTION_DOWN) {
                                downX = (int) event.getX();
                                downY = (int) event.getY();
                            }
                            longPressHandler.sendMessageAtTime(msg, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                            // The lift removes the message just posted, so only a press held past
                            // the deadline delivers it.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                longPressHandler.removeMessages(2);
                            }
                            // A temporary eraser restores the saved width and changes back to pen
                            // mode when the gesture lifts.
                            if (action == MotionEvent.ACTION_UP && eraserActive) {
                                eraserActive = false;
                                modeContext.mSetting.setStrokeWidth(mPreviousScale);
                                changeModeTo(ModeContext.MODE_PEN);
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
    public void panBy(float dx, float dy) {
        if (zoomController != null) {
            zoomController.scrollBy(dx, dy);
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
     * Leaves select mode for the mode in previousMode, which is pen mode unless a text sprite
     * selection recorded another, then hides the input method. Requires modeContext to be set.
     */
    protected void readyToFileLoad() {
        if (modeContext.getMode() == ModeContext.MODE_SELECT) {
            changeModeTo(previousMode);
        }
        hideImm();
    }

/*
 * Hosts the drawing editor as an Android view. Most methods check that the shared modeContext
 * exists, then forward to its stage, setting, thread group and event bus, and post
 * ModeChangedEvent or HistoryChangeEvent so listeners stay in step. Selection methods move the
 * editor into select mode, the mode handled by SelectMode, and save the mode to return to in
 * previousMode; fill-color and dropper modes save their return mode the same way. Bitmap loaders
 * pause the draw thread while they clear the stage and draw into its base bitmap and first layer.
 * Some fields hold values until later objects exist, such as a canvas size kept until a zoom
 * controller is present and a text setting kept until it can be restored.
 */
/**
 * A {@code CanvasView} object is a view to handle a Canvas object.
 */

	private Drawable drawable;
	/**
     * Guards the one-time work in onSizeChanged.
     */
	boolean initialized = false;
	// text setting still to be restored
	private boolean textSettingPending = false;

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
					modeContext.mThreadGroup.spriteUpdater.queueRedo();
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
	 * in select mode, and a copy is pending. Clearing textSettingBackedUp stops later calls from
	 * applying it again.
	 */
	@Override
	public void restoreTextSettingInfo() {
		if ((!isShowTextBox() || modeContext.getMode() == ModeContext.MODE_SELECT)
				&& textSettingBackedUp && mTextSettingCopy != null) {
			setTextSettingViewInfo(mTextSettingCopy);
			textSettingBackedUp = false;
		}
	}

	/**
	 * Only acts in select mode. Rotates the first selected BitmapSprite by 90 degrees (negative for
	 * left) and records both the new and the old angle on the stage. Selection handles and the
	 * history state are refreshed afterwards, even when no image was selected.
	 */
	public void rotateImageSprite(boolean rotateLeft) {
		if (modeContext != null && modeContext.getMode() == ModeContext.MODE_SELECT) {
			LinkedList<AbstractSprite> sprites = modeContext.mStage.getSprites();
			int size = sprites.size();
			for (int index = 0; index < size; index++) {
				AbstractSprite sprite = sprites.get(index);
				// rotateSprite takes a list, so each sprite is wrapped on its own.
				ArrayList<AbstractSprite> list = new ArrayList<AbstractSprite>();
				list.add(sprite);
				if (sprite instanceof BitmapSprite && sprite.isSelected()) {
					BitmapSprite imageSprite = (BitmapSprite) sprite;
					int oldRotation = imageSprite.angle;
					imageSprite.rotateBy(rotateLeft ? -90 : 90);
					modeContext.mStage.rotateSprite(list, imageSprite.angle,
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
	 * Works only in select mode with multi-select on, where it selects every sprite on the stage
	 * without toggling. Otherwise it logs and returns false.
	 */
	protected boolean selectAll() {
		if (getMode() == SELECT_MODE && getMultiSelectMode()) {
			return selectSprites(modeContext.mStage.getSprites(), false);
		} else {
			SPenLog.logInfoFormat("multiObjectAPI",
					"This is not multiselection mode");
			return false;
		}
	}

	/**
	 * Maps the view point to scene coordinates, selects the sprite hit there, switches to select
	 * mode and returns that sprite's info. Returns null when nothing is hit. An active dropper is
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
			modeContext.changeModeTo(ModeContext.MODE_SELECT);
			modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(
					ModeContext.MODE_SELECT));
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
					modeContext.changeModeTo(ModeContext.MODE_SELECT);
					modeContext.mEventBusManager
							.post(modeContext.mEventBusManager.new ModeChangedEvent(
									ModeContext.MODE_SELECT));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Area selection for select mode with multi-select on. toggle is passed through to
	 * selectSprites.
	 */
	protected boolean selectObject(RectF rect, boolean toggle) {
		if (getMode() == SELECT_MODE && getMultiSelectMode()) {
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
	 * Adds one object to a multi-selection in select mode. If the sprite is already selected, it
	 * returns true with no change. Otherwise enterMultiSelect provides the select mode,
	 * multi-select is started if it is off, and the sprite is added and given handles. Returns
	 * false for null info, another mode, an unknown id or a null select mode.
	 */
	protected boolean selectObject(ObjectInfo objectInfo) {
		if (objectInfo == null) {
			return false;
		}
		if (getMode() != SELECT_MODE) {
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
						.getMaxObjectCount() < modeContext.mStage.sprites
						.size()) {
			return selectedObjectAtPoint;
		}

		int lastModeId = modeContext.getMode();
		// Without multi-select this is a single hit test. A miss while in select mode returns to
		// previousMode; a hit from another mode saves that mode and enters select mode.
		if (!modeContext.getSelectMode().isMultiSelect()) {
			AbstractSprite curSprite = modeContext.mStage.selectHittedSprite(p);
			modeContext.getSelectMode().selectHitSprite(modeContext, curSprite);
			if (curSprite == null) {
				if (lastModeId == ModeContext.MODE_SELECT)
					changeModeTo(previousMode);

				return getSelectedObjectInfos();
			} else if (lastModeId != ModeContext.MODE_SELECT) {
				previousMode = lastModeId;
				changeModeTo(ModeContext.MODE_SELECT);
			}
		} else {
			if (lastModeId != ModeContext.MODE_SELECT) {
				previousMode = lastModeId;
				changeModeTo(ModeContext.MODE_SELECT);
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
	 * returns an empty list. Otherwise it enters select mode if needed, selects every sprite in the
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
						.getMaxObjectCount() < modeContext.mStage.sprites
						.size()) {
			return selectObjects;
		}

		if (modeContext.getMode() != ModeContext.MODE_SELECT) {
			previousMode = modeContext.getMode();
			changeModeTo(ModeContext.MODE_SELECT);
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
					notifyOutOfMemory();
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
				notifyOutOfMemory();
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
				.strokeCollector.setDrawReady(false);

		// If select mode is active, it returns to previousMode before the stage is cleared.
		if (modeContext.getMode() == ModeContext.MODE_SELECT) {
			changeModeTo(previousMode);
		}

		// Clear the stage
		modeContext.mStage.clearStage(false);
		// create the base bitmap layer
		if (modeContext.mStage.canvasBitmap == null) {
			try {
				modeContext.mStage.canvasBitmap = Bitmap.createBitmap(
						modeContext.mSetting.getCanvasWidth(),
						modeContext.mSetting.getCanvasHeight(),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				notifyOutOfMemory();
				BitmapIo
						.recycleBitmap(modeContext.mStage.canvasBitmap);
				modeContext.mStage.canvasBitmap = null;
			}
		}
		Canvas canvas = new Canvas(modeContext.mStage.canvasBitmap);
		canvas.drawBitmap(bmp, (float) 0, (float) 0, null);

		// The image goes into both the base bitmap and the canvas of layer 0.
		Canvas c = modeContext.mStage.getLayerCanvas(0);

		if (c != null) {
			c.drawBitmap(bmp, 0f, 0f, null);
		}

		modeContext.mThreadGroup
				.strokeCollector.setDrawReady(true);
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
							.endJobs(false);
				} else {
					modeContext.mThreadGroup
							.beginJobs(false);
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
				modeContext.drawBackgroundTheme();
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
	 * All sprites are then rendered again, and select mode is left for previousMode.
	 */
	protected void setCompatibleMode(boolean isCompatible) {
		if (modeContext != null) {
			modeContext.mSetting.setCompatibleMode(isCompatible);
			if (isCompatible) {
				modeContext.mStage.getLayers().get(2)
						.resize(modeContext.mSetting.getScreenWidth(),
								modeContext.mSetting.getScreenHeight());
				modeContext.getSelectMode().setMultiSelectMode(modeContext, false);
				modeContext.mSetting
						.setHistoryLimit(30);
			} else {
				modeContext.mStage.getLayers().get(2)
						.resize(1, 1);
				modeContext.mSetting.setHistoryLimit(100);
			}
			modeContext.mStage.renderAllSprites(null);
			if (this.modeContext.getMode() == ModeContext.MODE_SELECT) {
				this.switchToMode(this.previousMode, false);
			}
			modeContext.invalidate();
		}
	}

	/**
	 * Decodes image bytes with BitmapFactory; null data, a missing context or bytes that fail to
	 * decode return silently. Like setBitmap, it clears the stage and draws into the base bitmap
	 * and layer 0 with drawing paused. Unlike setBitmap, it posts only the empty-history event and
	 * does not leave select mode.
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
				.strokeCollector.setDrawReady(false);

		modeContext.mStage.clearStage(false);

		if (modeContext.mStage.canvasBitmap == null) {
			try {
				modeContext.mStage.canvasBitmap = Bitmap.createBitmap(
						modeContext.mSetting.getCanvasWidth(),
						modeContext.mSetting.getCanvasHeight(),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				notifyOutOfMemory();
				BitmapIo
						.recycleBitmap(modeContext.mStage.canvasBitmap);
				modeContext.mStage.canvasBitmap = null;
			}
		}
		Canvas canvas = new Canvas(modeContext.mStage.canvasBitmap);

		canvas.drawBitmap(bitmap, (float) 0, (float) 0, null);

		Canvas c = modeContext.mStage.getLayerCanvas(0);

		if (c != null) {
			c.drawBitmap(bitmap, 0f, 0f, null);
		}

		modeContext.mThreadGroup
				.strokeCollector.setDrawReady(true);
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
			dropperColor = ColorPalette.DEFAULT_COLOR;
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
	 * to eraser mode and posts the mode change.
	 */
	public void setEraserMode() {
		if (modeContext != null && modeContext.mSetting != null) {
			modeContext.mSetting.setStrokeType(StrokeSprite.Type.Eraser);
			if (penSettingInfo != null) {
				modeContext.mSetting.setStrokeWidth(penSettingInfo
						.getEraserWidth());
			}
			modeContext.changeModeTo(ModeContext.MODE_ERASER);
			modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(
					ModeContext.MODE_ERASER));
		}
	}

	/**
	 * Turning this on from another mode saves that mode and enters filling mode. Every other call
	 * returns to previousMode, whether it turns the mode off or turns it on while already in
	 * filling mode.
	 */
	protected void setFillColorMode(boolean fillColorMode) {
		this.fillColorMode = fillColorMode;
		if (this.fillColorMode && modeContext.getMode() != ModeContext.MODE_FILLING) {
			previousMode = modeContext.getMode();
			changeModeTo(ModeContext.MODE_FILLING);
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
				settingView.setSettingInfo(this.fillingSettingInfo);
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
/**
 * Implements both the canvas event and canvas state listener interfaces, so the drawing core can
 * call back into it through overridden methods such as setObjectID, setResourceMonitor,
 * setResourcePolicy and showTextBox.
 */
    /** Cached lookup table that maps text alignments to gravity cases. */
    private static int[] alignmentSwitchTable;

    /**
     * Built in setSettingView only when restoreEnable is true, by wrapping
     * settingView.getSettingSource(), before the pen, filling and text settings are synced.
     */
    CanvasRenderer mPenSettingsSource;
    private int mMinSpacing = 10;
    /**
     * When true, setSettingView applies mMinSpacing as the text size of the new TextSettingInfo.
     */
    private boolean hasPendingTextSize = false;

    /**
     * On true, queued work in the worker is cleared before blocking mode is entered; on false,
     * blocking mode is only lifted. Nothing happens while modeContext is null.
     */
    protected void setLoadState(boolean state) {
        if (modeContext != null) {
            modeContext.mSetting.setLoading(state);
            if (state) {
                modeContext.mThreadGroup.spriteUpdater.cleanUp();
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
        // From ICS on the holder is created and routes listeners through it; an older release
        // leaves the holder null and stores the listener in hoverListener. Once a holder exists,
        // every later listener goes through it.
        if (this.hoverHolder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
        // Switches to pen mode and then posts a ModeChangedEvent that carries the same mode.
        modeContext.changeModeTo(ModeContext.MODE_PEN);
        // mode changed event
        modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(ModeContext.MODE_PEN));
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
                settingView.setSettingInfo(penSettingInfo);
            }
            // The mode changes only from pen or beautify mode: pen type 7 moves to beautify mode,
            // type 4 keeps the current mode, and any other type moves to pen mode. From select
            // mode, for example, nothing changes. modeContext is used here without a null check.
            if (modeContext.getMode() == ModeContext.MODE_PEN || modeContext.getMode() == ModeContext.MODE_BEAUTIFY) {
                if (penSettingInfo.getPenType() == 7) {
                    modeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
                } else {
                    if (penSettingInfo.getPenType() != 4) {
                        modeContext.changeModeTo(ModeContext.MODE_PEN);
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

    protected void setRestoreEnable(boolean enable) {
        restoreEnable = enable;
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

    /**
     * Maps each alignment's ordinal to the gravity case setTextAlignment switches on: 1 left
     * (NORMAL), 2 right (OPPOSITE), 3 centre (CENTER).
     */
    private static int[] getAlignmentSwitchTable() {
        if (alignmentSwitchTable == null) {
            alignmentSwitchTable = new int[Layout.Alignment.values().length];
            alignmentSwitchTable[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 1;
            alignmentSwitchTable[Layout.Alignment.ALIGN_OPPOSITE.ordinal()] = 2;
            alignmentSwitchTable[Layout.Alignment.ALIGN_CENTER.ordinal()] = 3;
        }
        return alignmentSwitchTable;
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
        // changes; otherwise, in select mode with exactly one selected TextSprite, that sprite is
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
            if (modeContext.getMode() == ModeContext.MODE_SELECT) {
                ArrayList<AbstractSprite> selectedObjectList = modeContext.mStage.getSelectedSprites();
                if (selectedObjectList.size() == 1) {
                    AbstractSprite sprite = selectedObjectList.get(0);
                    if (sprite instanceof TextSprite) {
                        // textSettingBackedUp keeps the first snapshot of the text settings, so
                        // later alignment changes do not overwrite it.
                        if (!textSettingBackedUp && settingView != null && textSettingInfo != null) {
                            mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                            mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                            mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                            mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                            mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());

                            textSettingBackedUp = true;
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
            syncTextType(textSettingInfo.getTextType());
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
                syncTextType(textSettingInfo.getTextType());
                syncTextColor(textSettingInfo.getTextColor());
                syncTextSize(textSettingInfo.getTextSize());
                applyTextFont(textSettingInfo.getTextFont());
                applyTextAlignment(textSettingInfo.getTextAlignment());
                if (settingView != null) {
                    settingView.setSettingInfo(textSettingInfo);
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

/*
 * A drawing canvas view that turns long presses into sprite selection or long-press events,
 * samples colors for a dropper preview, drives zoom with fade state, and forwards undo and ungroup
 * requests to a shared ModeContext. Nearly every path reads modeContext, which holds the current
 * mode id, the stage of sprites, the settings and the event bus. The dragging flag links the
 * long-press handler to later presses: once a long press has been acted on, further long-press
 * messages are ignored. Zoom calls go through zoomController only while zoomEnable is true, and
 * they update the fade alphas and scroll timestamps as they go.
 */
/**
 * Implements both canvas listener interfaces itself, and hands most of its work to modeContext and
 * zoomController.
 */
	/**
     * Result of getSelectedObjectType, chosen from the first selected sprite or the visible text
     * box.
     */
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
	/**
	 * The overloads differ only by extra trailing flags, so an implementer must handle every
	 * variant that may be called.
	 */
	/**
     * onStrokeInserting is the only callback that returns a value; the rest report inserts,
     * changes, deletes, clear-all and selection with undo and redo flags.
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
	/**
     * The listener is stored on modeContext.mHistoryChangeListener, not on this view.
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
	/**
     * The interface receiving updates of the canvas matrix.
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
	/**
     * Declares two overloads, one without and one with the press coordinates.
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
	float storedValue;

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
		android.graphics.PointF[] points = new android.graphics.PointF[strokeInfo.points.length];
		// A single two-float buffer reused for every point; mapPoints overwrites it in place, so
		// each result is copied out before the next point is loaded.
		float[] morphPoints = new float[2]; 
		for (int i = 0; i < points.length; i++){
			morphPoints[0] = strokeInfo.points[i].x;
			morphPoints[1] = strokeInfo.points[i].y;
			mat.mapPoints(morphPoints);
			points[i] = new android.graphics.PointF();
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
	 * Outside select mode this only hides the input method. In select mode it clears an existing
	 * selection; if nothing is selected, it returns to the previous mode instead.
	 */
	protected void unSelectAll() {
		if (this.modeContext.getMode() != ModeContext.MODE_SELECT) {
			this.hideImm();
		} else {
			SelectMode selectOperation = this.modeContext.getSelectMode();
			if (selectOperation.getSelectedSprite() != null) {
				selectOperation.selectHitSprite(this.modeContext, null);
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
					this.modeContext.mThreadGroup.spriteUpdater.queueUndo();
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
	 * Returns null when the object is not a GroupInfo, when not in select mode with multi-select
	 * on, or when no sprite has that id. Otherwise it returns ObjectInfos for the sprites the
	 * ungroup produced; createMetaInfo is passed straight to the stage.
	 */
	protected LinkedList<ObjectInfo> ungroupObject(ObjectInfo objectInfo, boolean createMetaInfo) {
		LinkedList<ObjectInfo> resOjectInfoList = null;
		List<AbstractSprite> addedSpriteList = null;
		
		
		if (objectInfo instanceof GroupInfo) {	
			if ((this.getMode() == SELECT_MODE && this.getMultiSelectMode())) {	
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
    					// Only pen, eraser and beautify modes hit-test for a sprite; in any other
    					// mode the press is reported as a LongPressEvent.
    					if (modeContext.getMode() == ModeContext.MODE_PEN
    							|| modeContext.getMode() == ModeContext.MODE_ERASER
    							|| modeContext.getMode() == ModeContext.MODE_BEAUTIFY) {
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
    									|| ((sprite instanceof CachedSprite) && !modeContext.mSetting.getStrokeLongClickSelectOption())) {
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
								// Marks the press as handled, switches to select mode and replays
								// the down event so that mode starts from the press point, then
								// posts the mode change on the event bus.
								dragging = true;
								setEraserMode2(false);
								modeContext.changeModeTo(ModeContext.MODE_SELECT);
								modeContext.onTouchEvent(ev);
								
								modeContext.mEventBusManager.post(modeContext.mEventBusManager.new ModeChangedEvent(ModeContext.MODE_SELECT));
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

	};// end of HoverListenerHolder

	public interface OutOfMemoryListener {
		public void onOutOfMemory();
	}

	/**
	 * The type of the initializeFinishListener field.
	 */
	/**
	 * Callback kept in initializeFinishListener by setInitializeFinishListener.
	 */
	public interface InitializeFinishListener {
		public void onFinish();
	}

	/**
	 * Reports the objects directly above and below after a depth change.
	 */
	/**
     * Receives the moved object together with the object it was moved against.
     */
	public interface ObjectDepthChangeListener {
		public void onObjectDepthChanged(ObjectInfo aboveObject, ObjectInfo belowObject);
	}
}
