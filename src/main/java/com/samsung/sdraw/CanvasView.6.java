/*
 * Keeps a drawing canvas view in step with its mode context, its pen, text and fill settings, and
 * a floating text box with a delete popup. On setup, initializeState builds the ModeContext and
 * hands it to every settings object, and the per-release flags are set. resetCanvasState then
 * sizes the scene, resets zoom and pan, and creates the zoom controller. Pen and text changes go
 * through the context's mSetting, or through the spans of the text box or the selected TextSprite.
 * createTextBox2 adds the edit box to a RelativeLayout parent, and layoutPopup places the delete
 * popup next to it.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    /**
     * Passed to the mode context as both canvas and screen size in resetCanvasState, and used as
     * the zoom controller's bounds.
     */
    private Rect canvasBounds;
    private SettingView settingView;
    /**
     * Backup of the text settings, taken once through textSettingCopied before a selected text
     * sprite is first restyled.
     */
    private TextSettingInfo mTextSettingCopy;
    private boolean initialized;
    /**
     * Holds this view's hashCode, which initializeState passes on as the canvas id.
     */
    private int mDragMode;
    ModeContext modeContext;
    private DisallowInterceptEditText textBoxView;
    private TextMode finishJobListener;
    private ZoomPanController zoomController;
    /**
     * Set per Android release in applyVersionSettings; they keep their zero default on releases
     * that no branch there matches.
     */
    private int eraserToolMask;
    private int tabletMetaMask;
    private boolean lastLandscape;
    private LongPressHandler fillHandler;
    private ImageButton mDeleteButton;
    private ImageButton mCancelButton;
    private ImageView arrowImage;
    private View mTextDeletePopup;
    private View kidsPopupView;
    /**
     * layoutPopup uses these two as the width and height of the normal delete popup.
     */
    private int mMarginLeft;
    private int mMarginTop;
    /**
     * Size of the kids popup, used in its place when the setting's kids popup flag is on.
     */
    private int kidsPopupWidth;
    private int kidsPopupHeight;
    private Drawable backgroundDrawable;
    private Drawable editableTextBoxBackground;
    private DefaultDialog resourceHelper;
    private Editable mEditableText;
    PenSettingInfo penSettingInfo;
    private ContextMenu contextMenu;
    private HoverListenerHolder hoverHolder;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    PenSettingRecord penSettingRecord;
    InitializeFinishListener initializeFinishListener;
    OnLongPressListener longPressListener;
    OnDropperModeEnabledListener dropperModeEnabledListener;
    /**
     * Read by no code in this listing.
     */
    LinkedList<ObjectInfo> mObjectInfos;
    PenSettingInfo latestPenSettings;
    private boolean textSettingCopied = false;
    private boolean maintainScaleOnResize = false;
    /**
     * Starts at 1, the mode value that applyPenTypeToSettings picks for ordinary pens.
     */
    int previousMode = 1;
    /**
     * updateZoomForSize fits to canvasRect once dirty is set, and to fallbackRect before that.
     */
    private Rect canvasRect = new Rect();
    private Rect fallbackRect = new Rect();
    private boolean dirty = false;
    boolean eraserChanged = false;
    boolean textModeJustEntered = false;
    boolean penChanged = false;
    private boolean animateChanges = true;
    private int textBoxWidth = 300;
    private int textBoxHeight = 200;
    /**
     * Scene-space bounds used by isOutsideCanvas; starts as 800x480 and is replaced by the
     * read-only canvas rect in resetCanvasState.
     */
    private RectF canvasBounds2 = new RectF(0.0f, 0.0f, 800.0f, 480.0f);
    private boolean mIsCanvasChanged = false;
    String fontPath = "";
    /**
     * -1 means no cursor position is recorded; changeTextSize branches on this.
     */
    private int cursorPosition = -1;
    private boolean windowFocusGained = true;
    /**
     * Zoom used as both the minimum and the target while the dropper is shown.
     */
    private float minZoomValue = 1.0f;
    private boolean dropperShown = false;
    private boolean mIsTextEditing = false;
    private float density = 1.0f;
    private boolean mIsHoverVisible = false;
    /**
     * One-shot zoom target: if it is not 1 it is applied on the next resize and then reset to 1.
     */
    private float mPenScale = 1.0f;
    private boolean mIsHandleDragging = false;
    private Context context;

    private enum ResizeHandle {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /** Holds a replaceable hover listener behind a fixed forwarding listener. */
    static class HoverListenerHolder {
        public View.OnHoverListener hoverListener;
        /**
         * Fixed listener that can be registered once on a view; changing hoverListener changes
         * hover handling without registering again, and with no delegate the event is reported as
         * not consumed.
         */
        public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                return HoverListenerHolder.this.hoverListener != null
                        ? HoverListenerHolder.this.hoverListener.onHover(view, event) : false;
            }
        };

        public void setHoverListener(View.OnHoverListener listener) {
            hoverListener = listener;
        }
    }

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
                            .getDrawable("/kids_color_it_popup_bg2.png"));
                    cancelParams = (LinearLayout.LayoutParams) mCancelButton
                            .getLayoutParams();
                    cancelParams.topMargin = resourceHelper.toPixel(17.0f);
                    cancelParams.bottomMargin = resourceHelper.toPixel(10.0f);
                } else {
                    kidsPopupView.setBackgroundDrawable(resourceHelper
                            .getDrawable("/kids_color_it_popup_bg1.png"));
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
                                        .getDrawable("/ploating_popup_picker_up.png"));
                        ((LinearLayout) mTextDeletePopup)
                                .addView(arrowImage);
                        ((LinearLayout) mTextDeletePopup)
                                .addView(mDeleteButton);
                    }
                } else {
                    if (mDeleteButton != null && arrowImage != null) {
                        arrowImage
                                .setImageDrawable(resourceHelper
                                        .getDrawable("/ploating_popup_picker_down.png"));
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

        textSettingInfo = new TextSettingInfo(getContext());
        // The backup copy is created here but gets no mode context.
        mTextSettingCopy = new TextSettingInfo(getContext());
        if (textSettingInfo != null)
            textSettingInfo.setModeContext(modeContext);

        fillingSettingInfo = new FillingSettingInfo(getContext());
        if (fillingSettingInfo != null)
            fillingSettingInfo.setModeContext(modeContext);

        fillHandler = new LongPressHandler();

        // Returns false, so long clicks on the canvas are never consumed by this listener.
        setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return false;
            }

        });

        applyVersionSettings();

        String RELEASE = Build.VERSION.RELEASE;
        // The hover holder is only created on release 4, the same release on which createTextBox2
        // installs its forwarding listener.
        if (hoverHolder == null && RELEASE.startsWith("4")) {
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
     * Does nothing when the pen settings or the context are missing. The mode only changes when
     * the current mode is 1, 2 or 7, and the new mode is chosen from the stored pen type: 7 gives
     * mode 7, 4 gives mode 2, anything else gives mode 1. Stroke type and thickness come from the
     * penType argument.
     */
    private void applyPenTypeToSettings(int penType) {
        if (penSettingInfo == null || modeContext == null)
            return;
        StrokeSprite.Type t = PenSettingInfo.toStrokeType(penType);
        StrokeSprite.ThicknessParameter p = AbstractSettingView.toThicknessParameter(penType);
        if (modeContext.getMode() == 1
                || modeContext.getMode() == 2
                || modeContext.getMode() == 7) {
            if (penSettingInfo.getPenType() == 7) {
                modeContext.changeModeTo(7);
            } else if (penSettingInfo.getPenType() != 4) {
                modeContext.changeModeTo(1);
            } else {
                modeContext.changeModeTo(2);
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
            updatePenAlpha(penType, penSettingInfo.getPenAlpha(penType));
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
            builder.setSpan(new AbsoluteSizeSpan(size * 4), 0, builder.length(), 18);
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
                    settingView.applyTextSettingInfo(textSettingInfo);
                }

                textBoxView.setSelection(textBoxView.getText().length());
            }
        } else {
            // Without a visible text box, a size change only applies in mode 3 when exactly one
            // sprite is selected and it is a TextSprite.
            if (modeContext.getMode() == 3) {
                ArrayList<AbstractSprite> arrays = modeContext.mStage
                        .getSelectedSprites();
                if (arrays.size() == 1) {
                    AbstractSprite sprite = arrays.get(0);
                    if (sprite instanceof TextSprite) {
                        // The current text settings are copied into the backup only on the first
                        // such edit, while textSettingCopied is still false.
                        if (textSettingCopied == false && settingView != null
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
                            textSettingCopied = true;
                        }
                        TextSprite tSprite = (TextSprite) sprite;
                        // Works on a copy of the sprite's text and writes it back through
                        // modifyTextSprite with the same position, size and alignment, then
                        // refreshes the selection so its outline matches.
                        SpannableStringBuilder spb = new SpannableStringBuilder(
                                tSprite.getSpannedText());
                        AbsoluteSizeSpan[] szSpans = spb.getSpans(0,
                                spb.length(), AbsoluteSizeSpan.class);
                        for (int i = 0; i < szSpans.length; i++) {
                            spb.removeSpan(szSpans[i]);
                        }
                        spb.setSpan(new AbsoluteSizeSpan(size * 4), 0,
                                spb.length(), 18);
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
            ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), 18);
        } else {
            // Same single-TextSprite rule and one-time settings backup as changeTextSize.
            if (modeContext.getMode() == 3) {
                ArrayList<AbstractSprite> arrays = modeContext.mStage
                        .getSelectedSprites();
                if (arrays.size() == 1) {
                    AbstractSprite sprite = arrays.get(0);
                    if (sprite instanceof TextSprite) {
                        if (textSettingCopied == false && settingView != null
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
                            textSettingCopied = true;
                        }
                        TextSprite tSprite = (TextSprite) sprite;
                        SpannableStringBuilder spb = new SpannableStringBuilder(
                                tSprite.getSpannedText());
                        ForegroundColorSpan[] szSpans = spb.getSpans(0,
                                spb.length(), ForegroundColorSpan.class);
                        for (int i = 0; i < szSpans.length; i++) {
                            spb.removeSpan(szSpans[i]);
                        }
                        // The colour for the sprite is read from the mode context's current text
                        // colour.
                        spb.setSpan(new ForegroundColorSpan(
                                modeContext.mSetting.getTextColor()), 0,
                                spb.length(), 18);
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
                        .getNinePatchDrawable("/textbox1.9.png");
                backgroundDrawable = resourceHelper.getNinePatchDrawable("/textbox2.9.png");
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

                String RELEASE = Build.VERSION.RELEASE;
                // Matches initializeState, which creates hoverHolder only for release 4.
                if (RELEASE.startsWith("4")) {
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
}
