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
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import java.util.LinkedList;

/**
 * Implements both the canvas event and canvas state listener interfaces, so callbacks arrive on
 * the view itself. Most editing state is reached through modeContext.
 */
public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    private static int[] switchTable;

    /**
     * Nine constants: NONE, four edges and four corners.
     */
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
    };

    // Forwards hover events to the listener that is currently set, if any
    static class HoverListenerHolder {
        /**
         * May be null, in which case the forwarder returns false and the hover event is not
         * consumed.
         */
        public View.OnHoverListener listener;
        /**
         * A single fixed forwarder can be registered once. Swapping the target with setListener
         * changes behaviour without registering again.
         */
        public View.OnHoverListener forwarder = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return HoverListenerHolder.this.listener != null ? HoverListenerHolder.this.listener.onHover(v, event) : false;
            }
        };

        public void setListener(View.OnHoverListener listener) {
            this.listener = listener;
        }
    }

    private Context context;
    /**
     * Supplies mSetting, mStage, mEventBusManager and the select mode. The text watcher and click
     * listener dereference it without null checks, so it must be set before edits or clicks
     * arrive.
     */
    ModeContext modeContext;
    private SettingView settingView;

    InitializeFinishListener initializeFinishListener;
	OnInitializeFinishListener onInitializeFinishListener;

    // Previous mode index
    int previousMode = 1;
    boolean pendingLayout = false;
    /**
     * Starts disabled.
     */
    boolean autoZoomEnabled = false;
    boolean eraserChanged = false;

    /**
     * Set to true by handler message 2 together with hoverScrolling.
     */
    private boolean instantZoom = false;
    // Memory for text box
    private Editable mEditableText;
    // Text height measured before the last edit
    private int mScrollMode = 0;
    // Whether to force resize
    private boolean mForceResize = false;
    // Cursor
    private int mCursor = -1;

    /**
     * The in-place text editor. The watcher casts its layout params to
     * RelativeLayout.LayoutParams, so it must sit inside a RelativeLayout.
     */
    private DisallowInterceptEditText textBoxView;
    /**
     * Its listener field receives the job id and the new text height after each resize. The holder
     * itself is dereferenced without a null check in the watcher.
     */
    private FinishJobListener finishJobListener;
    /**
     * When false, handler message 1 sets disableMultiTouch.
     */
    private boolean allowPanning = true;
    private boolean hoverScrolling = false;
    private boolean disableMultiTouch = false;
    /**
     * The colour that dropperClickListener applies to dropperPreviousMode.
     */
    private int dropperColor = ColorConstants.DEFAULT_COLOR;
    int dropperPreviousMode;

    private View dropperView;

    /**
     * While true, afterTextChanged takes the resize branch even when the measured height has not
     * changed.
     */
    private boolean m_ColorChanged = false;
    private ImageButton mCancelButton;
    private ImageButton mDeleteButton;
    /**
     * While true, every edit ends with the text box stretched to the full height of this view.
     */
    private boolean mIsHandleActive = false;

    TextSettingInfo textSettingInfo;
    /**
     * Upper bound for downward growth of the text box. It is recomputed whenever the box is
     * shifted upward.
     */
    private float availableHeight;

    /**
     * Last raw pointer position during a dropper drag, so each move applies only the delta since
     * the previous event.
     */
    float mLastX;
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
            mCursor = textBoxView.getSelectionEnd();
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
                            if(mCursor < 0 || mCursor > length) {
                                mCursor = length;
                            }
                            textBoxView.setSelection(mCursor);
                            mCursor = -1;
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

    public static interface OnSelectChangeListener {
        public void onSelectChanged();
    }

    public static interface OnCanvasMatrixChangeListener {
        public void onMatrixChanged(Matrix matrix);
        public void onMatrixChangedByScrollbar(Matrix matrix);
        public void onMatrixChangeEnd();
    }

    public static interface OnHoverScrollListener {
        public void onHoverScrollChange(int value);
        public void onHoverScrollEnd();
    }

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

    private PenSettingRecord currentPenSetting = null;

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
                case 0:
                    mLastX = event.getRawX();
                    mLastY2 = event.getRawY();
                    handled = true;
                    break;
                case 1:
                    handled = true;
                    break;
                case 2: {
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

}
