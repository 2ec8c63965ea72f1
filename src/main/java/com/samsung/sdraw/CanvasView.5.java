/*
 * Hosts an interactive drawing canvas. It routes touches either to a mode context or to a zoom/pan
 * controller, and pushes edits from info objects (image, stroke, fill, group, text) into the
 * matching sprites on the stage. It also renders single sprites into the stage layers and animates
 * four edge overlay drawables. It applies font changes to either the live text box or a selected
 * text sprite, and attaches a colour-dropper view beside the settings view. Nearly every path goes
 * through the shared modeContext: its mStage holds the sprites, its mSetting the current pen state
 * and its mThreadGroup the render and snapshot threads.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered as both canvas event and canvas state listener, so the same instance receives
 * callbacks and exposes the helpers below to them.
 */
public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    ModeContext modeContext;
    TextSettingInfo textSettingInfo;
    InitializeFinishListener initializeFinishListener;
    float mLastY2;
    /**
     * Default scene rectangle, 800 by 480. updateImageSprite rejects any image rectangle not fully
     * inside it.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private Editable mEditableText;
    private DisallowInterceptEditText textBoxView;
    private Drawable backgroundDrawable;
    /**
     * Starts as null and has no assignment in the code here.
     */
    private RectF mClipBoundsBackup = null;
    /**
     * Stroke width restored by handleTouchEvent when an eraser gesture ends; it must be set before
     * eraserActive becomes true.
     */
    private float mPreviousScale;
    private Context context;
    private DefaultDialog resourceHelper;
    private SettingView settingView;
    private ZoomPanController zoomController;
    /**
     * Bit mask matched against MotionEvent meta state. All of its bits must be present for input
     * to count as tablet input, so a mask of 0 makes every event tablet input.
     */
    private int tabletMetaMask;
    private static int[] alignmentGravityMap;
    private View dropperView;
    private TextSettingInfo mTextSettingCopy;
    /**
     * Guards the one-time copy of textSettingInfo into mTextSettingCopy in applyFontFamily. While
     * true, later font changes do not overwrite the saved copy.
     */
    private boolean textSettingCopied = false;
    private boolean forceTouchHandler;
    int previousMode = 1;
    boolean dragging = false;
    private boolean dirty = false;
    private boolean eraserActive = false;
    private boolean instantZoom = false;
    private boolean animatedZoom = false;
    boolean autoZoomEnabled = false;
    boolean eraserChanged = false;
    boolean pendingLayout = false;
    private boolean imeConfigured = false;
    /**
     * Value -1 selects the branch of applyFontFamily that moves the cursor to the end and writes
     * the font back to the settings. Any other value keeps the user's selection.
     */
    private int cursorPosition = -1;
    private boolean panningMode = false;
    private boolean allowPanning = true;
    private boolean dropperShown = false;
    private boolean disableMultiTouch = false;
    private boolean gestureEnabled = true;
    /**
     * Used as the per-frame growth of the top overlay in drawTopEdge.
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
    private int edgeMaxSize = 100;
    private Drawable mTopRightHandle = null;
    private Drawable mBottomLeftHandle = null;
    private boolean mScrollTopActive = false;
    private boolean mScrollRightActive = false;
    String fontPath = "";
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
    private Drawable leftEdgeDrawable = null;
    private Drawable bottomEdgeDrawable = null;
    private boolean leftEdgeShowing = false;
    private boolean bottomEdgeShowing = false;
    private boolean canvasDidChange = true;


    /**
     * Builds the dropper container once and adds it, invisible, to a parent. Returns false if a
     * dropper already exists or no usable parent is found. The parent is the supplied group when
     * one is given; otherwise the settingView's parent is used, and only a FrameLayout or
     * RelativeLayout parent is accepted.
     */
    private boolean attachDropperView(ViewGroup paramViewGroup) {
        if (this.dropperView != null) {
            return false;
        }
        this.resourceHelper = new DefaultDialog(this.context, this.fontPath);
        DropperContainer container = new DropperContainer(this.context);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // At 240 dpi (hdpi) the container gets a fixed 99 by 32 dp size. Every other density keeps
        // wrap-content.
        if (displayMetrics.densityDpi == 240) {
            params = new LinearLayout.LayoutParams(this.resourceHelper.dpToPx(99.0f), this.resourceHelper.dpToPx(32.0f));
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
        this.dropperView.setOnTouchListener(this.mDragTouchListener);
        this.dropperView.setVisibility(View.INVISIBLE);
        if (paramViewGroup != null) {
            paramViewGroup.addView(this.dropperView);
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
     * Finds the BitmapSprite whose object ID equals the info's ID. paramBoolean1 is the selection
     * state written into the info; paramBoolean2 decides whether the stage sprite is actually
     * modified. Returns true whenever a valid match is found, even if paramBoolean2 is false, so
     * the call also works as a lookup that fills in a missing rectangle.
     */
    private boolean updateImageSprite(ImageInfo paramImageInfo, boolean paramBoolean1, boolean paramBoolean2) {
        if (paramImageInfo != null) {
            Iterator localIterator = this.modeContext.mStage.getSprites().iterator();
            while (localIterator.hasNext()) {
                AbstractSprite localAbstractSprite = (AbstractSprite) localIterator.next();
                if (((localAbstractSprite instanceof BitmapSprite)) && (localAbstractSprite.mObjectID == paramImageInfo.getID())) {
                    // A null rectangle is filled from the sprite's current corner bounds, so the
                    // later modify keeps the image where it is.
                    if (paramImageInfo.rectf == null) {
                        paramImageInfo.rectf = localAbstractSprite.getCornerBounds();
                    }
                    else if ((!this.canvasBounds.contains(paramImageInfo.rectf))
                            || (paramImageInfo.rectf.left >= paramImageInfo.rectf.right) || (paramImageInfo.rectf.top >= paramImageInfo.rectf.bottom)) {
                        break;
                    }
                    paramImageInfo.setSelected(paramBoolean1);
                    if (paramBoolean2) {
                        this.modeContext.mStage.modifyImageSprite((BitmapSprite) localAbstractSprite, paramImageInfo, paramBoolean1);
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
     * Finds the sprite with the info's ID and checks the pairing: a RemovableSprite must receive a
     * StrokeInfo or FillColorInfo, and a GroupSprite a GroupInfo. A matching ID with any other
     * pairing is skipped and the search continues. A non-empty or freshly filled rectangle sets
     * flag. The stage is modified only if paramBoolean is true, but true is returned either way.
     */
    private boolean updateSpriteInfo(ObjectInfo paramObjectInfo, boolean paramBoolean) {
        if (paramObjectInfo != null) {
            Iterator iterator = this.modeContext.mStage.getSprites().iterator();
            // Only ever set to true right before the method returns, so within one search it acts
            // as "this match is usable".
            boolean flag = false;
            while (iterator.hasNext()) {
                AbstractSprite animationSprite = (AbstractSprite) iterator.next();
                if (animationSprite.mObjectID != paramObjectInfo.getID()) {
                    continue;
                }
                if (animationSprite instanceof RemovableSprite) {
                    if (paramObjectInfo instanceof StrokeInfo) {
                        // No rectangle given: adopt the sprite's current corner bounds, as
                        // updateImageSprite does.
                        if (((StrokeInfo) paramObjectInfo).rectf == null) {
                            ((StrokeInfo) paramObjectInfo).rectf = animationSprite.getCornerBounds();
                            flag = true;
                        }
                        else {
                            RectF cb = new RectF(((StrokeInfo) paramObjectInfo).rectf);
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
                    else if ((paramObjectInfo instanceof FillColorInfo)) {
                        if (((FillColorInfo) paramObjectInfo).fillingBound == null) {
                            ((FillColorInfo) paramObjectInfo).fillingBound = animationSprite.getCornerBounds();
                            flag = true;
                        }
                        else {
                            RectF localRectF = new RectF(((FillColorInfo) paramObjectInfo).fillingBound);
                            if ((localRectF.left < localRectF.right) && (localRectF.top < localRectF.bottom)) {
                                flag = true;
                            }
                            else {
                                return false;
                            }
                        }
                    }
                }
                else if ((animationSprite instanceof GroupSprite)) {
                    if ((paramObjectInfo instanceof GroupInfo)) {
                        if (((GroupInfo) paramObjectInfo).getRect() == null) {
                            ((GroupInfo) paramObjectInfo).setRect(animationSprite.getCornerBounds());
                            flag = true;
                        }
                        else {
                            RectF cb = new RectF(((GroupInfo) paramObjectInfo).getRect());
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
                if (paramBoolean) {
                    this.modeContext.mStage.modifySprite(animationSprite, paramObjectInfo);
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
    private boolean applyStrokeTransform(StrokeInfo paramStrokeInfo, RemovableSprite paramRemovableSprite) {
        boolean flag = false;
        if ((paramStrokeInfo.rectf != null) && (paramStrokeInfo.isScaled)) {
            flag = true;
            paramRemovableSprite.resizeTo(paramStrokeInfo.rectf);
        }
        if (paramStrokeInfo.angle != 0) {
            flag = true;
            paramRemovableSprite.rotateTo(paramStrokeInfo.angle);
        }
        return flag;
    }

    /**
     * Finds the TextSprite with the info's ID and rebuilds its styled text from the info. Fields
     * left null (rectangle, alignment, text, font) are filled from the sprite first. The info
     * always receives the new Editable, even when paramBoolean is false and the stage is left
     * unchanged.
     */
    private boolean updateTextSprite(TextInfo paramTextInfo, boolean paramBoolean) {
        if (paramTextInfo != null) {
            // Size is clamped to 5..20 before use. For example, size 3 becomes 5, and size 25
            // becomes 20.
            if (paramTextInfo.size < 5) {
                paramTextInfo.size = 5;
            }
            else if (paramTextInfo.size > 20) {
                paramTextInfo.size = 20;
            }
            Iterator localIterator = this.modeContext.mStage.getSprites().iterator();
            while (localIterator.hasNext()) {
                AbstractSprite localAbstractSprite = (AbstractSprite) localIterator.next();
                if (((localAbstractSprite instanceof TextSprite)) && (localAbstractSprite.mObjectID == paramTextInfo.getID())) {
                    if (paramTextInfo.rectf == null) {
                        paramTextInfo.rectf = localAbstractSprite.getCornerBounds();
                    }
                    // Position and size are taken from the rectangle. Width and height are
                    // truncated to int, so 120.9 becomes 120.
                    PointF localPointF = new PointF(paramTextInfo.rectf.left, paramTextInfo.rectf.top);
                    int i = (int) paramTextInfo.rectf.width();
                    int j = (int) paramTextInfo.rectf.height();
                    if (paramTextInfo.alignment == null) {
                        paramTextInfo.alignment = ((TextSprite) localAbstractSprite).getAlignment();
                    }
                    Layout.Alignment localAlignment = paramTextInfo.alignment;
                    if (paramTextInfo.text == null) {
                        paramTextInfo.text = ((TextSprite) localAbstractSprite).getText().toString();
                    }
                    Editable localEditable = new SpannableStringBuilder(paramTextInfo.text);
                    // Every span covers the whole text and is inclusive at both ends, so
                    // characters typed at either end inherit the same styling.
                    localEditable.setSpan(new ForegroundColorSpan(paramTextInfo.color), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // The pixel size is four times the clamped size, giving a range of 20 to 80
                    // pixels. For example, size 12 becomes a 48 px span.
                    localEditable.setSpan(new AbsoluteSizeSpan(4 * paramTextInfo.size), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // A font name not found in FontSpan.fontNames is replaced by
                    // Setting.defaultFont. A null font is taken from the sprite instead.
                    if (paramTextInfo.textFont != null) {
                        Iterator localIterator2 = FontSpan.fontNames.iterator();
                        int m = 0;
                        while (localIterator2.hasNext()) {
                            if (((String) localIterator2.next()).equals(paramTextInfo.textFont)) {
                                m = 1;
                                break;
                            }
                        }
                        if (m == 0) {
                            paramTextInfo.textFont = Setting.defaultFont;
                        }
                    }
                    else {
                        paramTextInfo.textFont = ((TextSprite) localAbstractSprite).getFontFamily();
                    }
                    localEditable.setSpan(new FontSpan(this.context, paramTextInfo.textFont), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // textStyle is a bit set: bit 1 adds bold (StyleSpan 1 is Typeface.BOLD), bit
                    // 2 italic, bit 4 underline. For example, 5 gives bold plus underline.
                    if ((0x1 & paramTextInfo.textStyle) == 1) {
                        localEditable.setSpan(new StyleSpan(1), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ((0x2 & paramTextInfo.textStyle) == 2) {
                        localEditable.setSpan(new StyleSpan(2), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ((0x4 & paramTextInfo.textStyle) == 4) {
                        localEditable.setSpan(new UnderlineSpan(), 0, localEditable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    paramTextInfo.setEditable(localEditable);
                    if (paramBoolean) {
                        this.modeContext.mStage.modifyTextSprite((TextSprite) localAbstractSprite, localPointF, i, j, localAlignment, localEditable, true);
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
    private boolean selectSprites(List<AbstractSprite> paramList, boolean paramBoolean) {
        boolean i = false;
        if ((paramList != null) && (!paramList.isEmpty())) {
            SelectMode localSelectMode = enterMultiSelect(true, paramBoolean);
            if (localSelectMode != null) {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext()) {
                    AbstractSprite localAbstractSprite = (AbstractSprite) localIterator.next();
                    if (localAbstractSprite.isVisible()) {
                        if (!localAbstractSprite.isSelected()) {
                            localSelectMode.addToSelection(this.modeContext, localAbstractSprite);
                        }
                        i = true;
                    }
                }
                LinkedList localLinkedList = localSelectMode.getSelection();
                // Handles are positioned only when the final selection holds exactly one sprite.
                if (localLinkedList.size() == 1) {
                    updateSelectionHandles((AbstractSprite) localLinkedList.get(0));
                }
                this.modeContext.mStage.relocateFrontAndBackSprites();
            }
        }
        return i;
    }

    /**
     * Draws an eraser cursor bitmap: a black 1 px outline of diameter getEraserWidth, with a white
     * fill 1 px inside it, centred in a bitmap of the given size. For example, a 40x40 bitmap with
     * width 20 gives a centre of (20,20), outline radius 10 and fill radius 9. Returns null for a
     * null setting or a non-positive size.
     */
    private Bitmap createEraserCursor(PenSettingInfo paramPenSettingInfo, int paramInt1, int paramInt2) {
        if ((paramPenSettingInfo != null) && (paramInt1 > 0) && (paramInt2 > 0)) {
            Bitmap localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
            if (localBitmap != null) {
                Canvas localCanvas = new Canvas(localBitmap);
                localCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint localPaint = new Paint();
                localPaint.setAntiAlias(true);
                localPaint.setColor(Color.BLACK);
                localPaint.setStyle(Paint.Style.STROKE);
                localPaint.setStrokeWidth(1.0F);
                localCanvas.drawCircle(paramInt1 / 2.0F, paramInt2 / 2.0F, paramPenSettingInfo.getEraserWidth() / 2.0F, localPaint);
                localPaint.setColor(Color.WHITE);
                localPaint.setStyle(Paint.Style.FILL);
                localCanvas.drawCircle(paramInt1 / 2.0F, paramInt2 / 2.0F, paramPenSettingInfo.getEraserWidth() / 2.0F - 1.0F, localPaint);
                return localBitmap;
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
    private void drawLeftEdge(Canvas paramCanvas) {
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
        this.leftEdgeDrawable.draw(paramCanvas);
    }

    /**
     * Re-renders one sprite with the render thread paused, so the stage draw does not overlap it.
     * It then refreshes the selection handles and invalidates the sprite's bounds after mapping
     * them from scene to view coordinates.
     */
    private void refreshSprite(AbstractSprite paramAbstractSprite) {
        RectF localRectF = paramAbstractSprite.getBounds();
        this.modeContext.mThreadGroup.renderThread.setEnabled(false);
        this.modeContext.mStage.renderSprite(1, paramAbstractSprite, localRectF);
        this.modeContext.mThreadGroup.renderThread.setEnabled(true);
        updateSelectionHandles(paramAbstractSprite);
        RectF localRectF2 = this.modeContext.mStage.mapFromScene(localRectF);
        this.modeContext.invalidate(localRectF2);
    }

    /**
     * Copies a stroke's properties into the current pen setting. Beautify strokes set style id,
     * parameters and fill style; other strokes set a stroke type converted from their type code.
     * Does nothing without a modeContext or stroke.
     */
    private void applyStrokeSettings(StrokeInfo paramStrokeInfo) {
        if ((this.modeContext == null) || (paramStrokeInfo == null)) {
            return;
        }
        StrokeSprite.ThicknessParameter localThicknessParameter = AbstractSettingView.getThicknessParameter(paramStrokeInfo.type);
        if ((paramStrokeInfo instanceof BeautifyInfo)) {
            BeautifyInfo localBeautifyInfo = (BeautifyInfo) paramStrokeInfo;
            this.modeContext.mSetting.setBeautifyId(localBeautifyInfo.styleId);
            this.modeContext.mSetting.setStyleParams(localBeautifyInfo.styleValues);
            this.modeContext.mSetting.setLineFillStyle(localBeautifyInfo.lineFillStyle);
        }
        else {
            StrokeSprite.Type localType = PenSettingInfo.toStrokeType(paramStrokeInfo.type);
            this.modeContext.mSetting.setStrokeType(localType);
        }
        this.modeContext.mSetting.setStrokeWidth(paramStrokeInfo.width);
        // Alpha goes into the top byte and only the low 24 bits of color are kept. For example,
        // alpha 0x80 with color 0xFF123456 gives 0x80123456.
        this.modeContext.mSetting.setStrokeColor(paramStrokeInfo.alpha << 24 | 0xFFFFFF & paramStrokeInfo.color);
        this.modeContext.mSetting.setStrokeParameter(localThicknessParameter);
    }

    /**
     * Applies a font file to text. If the text box is showing, the change goes to the text box; in
     * selection mode with exactly one TextSprite selected, it goes to that sprite. The text box is
     * created lazily on the first call. Every existing FontSpan is removed before one new span
     * covering the whole text is added, so only one font remains in use.
     */
    private void applyFontFamily(String ttfFile) {
        String founStyle;
        int i;
        if (!this.imeConfigured) {
            createTextBox();
            this.imeConfigured = true;
        }
        if (isShowTextBox()) {
            i = this.textBoxView.getSelectionStart();
            int j = this.textBoxView.getSelectionEnd();
            SpannableStringBuilder localEditable2 = (SpannableStringBuilder) this.textBoxView.getText();
            int k = localEditable2.length();
            // A copy of the text is kept in mEditableText only while setText runs, and it is
            // cleared right after.
            this.mEditableText = new SpannableStringBuilder(localEditable2);
            // Starts as the current setting's font; each removed span overwrites it, so it ends up
            // as the family of the last FontSpan found on the text.
            founStyle = this.textSettingInfo.getTextFont();
            FontSpan[] arrayOfFontSpan1 = localEditable2.getSpans(0, k, FontSpan.class);
            for (int m = 0; m < arrayOfFontSpan1.length; ++m) {
                founStyle = arrayOfFontSpan1[m].getFamily();
                localEditable2.removeSpan(arrayOfFontSpan1[m]);
            }
            localEditable2.setSpan(new FontSpan(this.context, ttfFile), 0, localEditable2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.textBoxView.setText(localEditable2);
            this.mEditableText = null;
            // With a known cursor, the old selection is restored, clamped to the new length. For
            // example, a selection end of 12 on 10 characters becomes 10.
            if (this.cursorPosition != -1) {
                if (i > this.textBoxView.getText().length()) {
                    i = this.textBoxView.getText().length();
                }
                if (j > this.textBoxView.getText().length()) {
                    j = this.textBoxView.getText().length();
                }
                this.textBoxView.setSelection(i, j);
            }
            else {
                // Without a known cursor, the settings receive the family found on the text before
                // the replacement, the settings view is refreshed, and the cursor moves to the
                // end.
                this.textSettingInfo.setTextFont(founStyle);
                if (this.settingView != null) {
                    this.settingView.updateTextSettingInfo(this.textSettingInfo);
                }
                this.textBoxView.setSelection(this.textBoxView.getText().length());
            }
        }
        // mode 3: selection
        else if (this.modeContext.getMode() == 3) {
            Object localObject = this.modeContext.mStage.getSelectedSprites();
            if (((ArrayList) localObject).size() == 1) {
                AbstractSprite localAbstractSprite = (AbstractSprite) ((ArrayList) localObject).get(0);
                if ((localAbstractSprite instanceof TextSprite)) {
                    TextSprite localTextSprite = (TextSprite) localAbstractSprite;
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
                    Editable localEditable1 = new SpannableStringBuilder((SpannableStringBuilder) localTextSprite.getText());
                    FontSpan fontSpan = new FontSpan(this.context, ttfFile);
                    FontSpan[] arrayOfFontSpan2 = localEditable1.getSpans(0, localEditable1.length(), FontSpan.class);
                    for (int k = 0; k < arrayOfFontSpan2.length; ++k) {
                        localEditable1.removeSpan(arrayOfFontSpan2[k]);
                    }
                    localEditable1.setSpan(fontSpan, 0, localEditable1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Keeps the sprite's position, size and alignment and swaps only the text
                    // spans. Width and height are truncated to int.
                    this.modeContext.mStage.modifyTextSprite(localTextSprite, localTextSprite.position, (int) localTextSprite.getWidth(), (int) localTextSprite.getHeight(),
                            localTextSprite.getAlignment(), localEditable1, true);
                    // The selection is set again so that handles and selection state match the
                    // modified sprite.
                    this.modeContext.getSelectMode().setSelection(this.modeContext, (ArrayList) localObject);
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
    private boolean dispatchTouchToDelegate(MotionEvent paramMotionEvent) {
        int i = paramMotionEvent.getAction();
        boolean result = true;
        if (this.panningMode) {
            if (this.forceTouchHandler) {
                if (this.zoomController != null) {
                    result = this.zoomController.dispatchTouch(this, paramMotionEvent);
                }
            }
            else if ((this.zoomController != null) && (paramMotionEvent.getPointerCount() > 1) && (this.modeContext.getMode() != 3)) {
                this.dragging = true;
                this.instantZoom = true;
                // On ACTION_POINTER_DOWN (action code 5 after masking), the mode context gets a
                // copy of the event turned into ACTION_CANCEL. This abandons the single-finger
                // stroke already in progress before the zoom takes over.
                if ((i & 0xFF) == 5) {
                    MotionEvent obtain = MotionEvent.obtain(paramMotionEvent);
                    obtain.setAction(3);
                    this.modeContext.onTouchEvent(obtain);
                    obtain.recycle();
                }
                result = this.zoomController.dispatchTouch(this, paramMotionEvent);
            }
            else if ((this.zoomController != null) && (i == 1)) {
                this.animatedZoom = true;
                this.instantZoom = false;
                if (this.zoomController != null) {
                    this.zoomController.dispatchTouch(this, paramMotionEvent);
                }
            }
        }
        else if (this.forceTouchHandler) {
            if (this.zoomController != null) {
                result = this.zoomController.dispatchTouch(this, paramMotionEvent);
            }
        }
        else if ((this.zoomController != null) && (paramMotionEvent.getPointerCount() > 1) && (this.modeContext.getMode() != 3) && (!this.disableMultiTouch)) {
            this.mMessageHandler.removeMessages(1);
            this.dragging = true;
            this.instantZoom = true;
            if ((i & 0xFF) == 5) {
                MotionEvent obtain = MotionEvent.obtain(paramMotionEvent);
                obtain.setAction(3);
                this.modeContext.onTouchEvent(obtain);
                obtain.recycle();
            }
            result = this.zoomController.dispatchTouch(this, paramMotionEvent);
        }
        else if ((this.zoomController != null) && (i == 1)) {
            this.animatedZoom = true;
            this.instantZoom = false;
            if (this.zoomController != null) {
                this.zoomController.dispatchTouch(this, paramMotionEvent);
            }
        }
        return result;
    }

    /**
     * Builds a preview sprite for a pen setting. Preview points for the pen type are scaled to the
     * given width and height and then handed to the sprite factory. Returns null for a null
     * setting or a non-positive size.
     */
    private RemovableSprite createPenSprite(PenSettingInfo paramPenSettingInfo, int paramInt1, int paramInt2) {
        if ((paramPenSettingInfo != null) && (paramInt1 > 0) && (paramInt2 > 0)) {
            SpriteFactory localSpriteFactory = this.modeContext.spriteFactory;
            float[] ircle = localSpriteFactory.createScaledPreviewPoints(paramPenSettingInfo.getPenType(), paramInt1, paramInt2);
            return localSpriteFactory.createSprite(paramPenSettingInfo, ircle);
        }
        return null;
    }

    /**
     * Same step logic as drawLeftEdge for the top overlay. mLastY grows by mSavedScaleY while
     * active, is capped at edgeMaxSize, and shrinks by 10 otherwise. The overlay spans the full
     * width.
     */
    private void drawTopEdge(Canvas paramCanvas) {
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
        this.mTopRightHandle.draw(paramCanvas);
    }

    /**
     * Renders one sprite into the stage using its computed bounds, with the render thread paused
     * during the stage call, then invalidates the mapped view area. In compatible mode it renders
     * with mode 2 only. Otherwise it may first queue a snapshot and then renders with mode 0.
     */
    private void renderSpriteToCanvas(AbstractSprite paramAbstractSprite) {
        RectF renderBounds = paramAbstractSprite.computeBounds();
        if (this.modeContext.mSetting.isCompatibleMode()) {
            this.modeContext.mThreadGroup.renderThread.setEnabled(false);
            this.modeContext.mStage.renderSprite(2, paramAbstractSprite, renderBounds);
            this.modeContext.mThreadGroup.renderThread.setEnabled(true);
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
                    Bitmap spriteRender = paramAbstractSprite.createOffscreen(bounds, null, false);
                    Bitmap region = Bitmap.createBitmap(currentCanvas, bounds.left, bounds.top, bounds.width(), bounds.height());
                    this.modeContext.mThreadGroup.snapshotThread.enqueue(new SpriteSnapshot(paramAbstractSprite, spriteRender, region));
                }
                catch (OutOfMemoryError oomE) {
                    releaseMemory();
                }
            }
            this.modeContext.mThreadGroup.renderThread.setEnabled(false);
            if (this.modeContext.mSetting.isCompatibleMode()) {
                this.modeContext.mStage.renderSprite(2, paramAbstractSprite, renderBounds);
            }
            else {
                this.modeContext.mStage.renderSprite(0, paramAbstractSprite, renderBounds);
            }
            this.modeContext.mThreadGroup.renderThread.setEnabled(true);
            RectF mappedBounds = this.modeContext.mStage.mapFromScene(renderBounds);
            this.modeContext.invalidate(mappedBounds);
        }
    }

    /**
     * Forwards a touch to the mode context after handling parent interception and choosing the
     * input method. Returns false only when there is no mode context or setting; otherwise it
     * returns true so the view keeps receiving the rest of the gesture.
     */
    private boolean handleTouchEvent(MotionEvent paramMotionEvent) {
        if ((this.modeContext == null) || (this.modeContext.mSetting == null)) {
            return false;
        }
        int i = paramMotionEvent.getAction();
        // On ACTION_DOWN, the parent and a CanvasScrollContainer grandparent are told not to
        // intercept. A synthetic ACTION_CANCEL event at (0,0) is fed to the parent so it drops any
        // gesture of its own.
        if (i == 0) {
            ViewParent localViewParent = getParent();
            if ((localViewParent != null) && ((localViewParent instanceof ViewGroup))) {
                localViewParent.requestDisallowInterceptTouchEvent(true);
                requestParentDisallowIntercept(true);
                MotionEvent localMotionEvent = MotionEvent.obtain(0L, 0L, 3, 0.0F, 0.0F, 0);
                ((ViewGroup) localViewParent).onTouchEvent(localMotionEvent);
                localMotionEvent.recycle();
            }
        }
        else if (i == 1) {
            ViewParent localViewParent = getParent();
            if ((localViewParent != null) && ((localViewParent instanceof ViewGroup))) {
                localViewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        int j = paramMotionEvent.getMetaState();
        if ((j & this.tabletMetaMask) == this.tabletMetaMask) {
            this.modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
        }
        else {
            this.modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
        }
        this.modeContext.onTouchEvent(paramMotionEvent);
        // An eraser gesture is temporary: when the finger lifts, the saved stroke width returns
        // and the mode switches back to 1. This runs after the mode context has seen the up event,
        // so the erase completes first.
        if ((i == 1) && (this.eraserActive)) {
            this.eraserActive = false;
            this.modeContext.mSetting.setStrokeWidth(this.mPreviousScale);
            changeModeTo(1);
        }

        return true;
    }

    /**
     * Same step logic as drawLeftEdge for the right overlay. mStartX grows by mSavedTranslateX
     * while active and shrinks by 10 otherwise, and the drawable is anchored to the right edge.
     */
    private void drawRightEdge(Canvas paramCanvas) {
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
        this.mBottomLeftHandle.draw(paramCanvas);
    }

    /**
     * Shows selection handles at the sprite's top, horizontal centre and bottom. The style is 2
     * unless a BitmapSprite supplies its own. The text flag is true for a TextSprite or a
     * GroupSprite that contains text.
     */
    private void updateSelectionHandles(AbstractSprite paramAbstractSprite) {
        if ((paramAbstractSprite == null) || (this.modeContext == null)) {
            return;
        }
        RectF localRectF = paramAbstractSprite.getBounds();
        int i = 2;
        boolean b0 = false;
        if ((paramAbstractSprite instanceof BitmapSprite)) {
            BitmapSprite localBitmapSprite = (BitmapSprite) paramAbstractSprite;
            i = localBitmapSprite.getStyle();
        }
        else if ((paramAbstractSprite instanceof TextSprite)) {
            b0 = true;
        }
        else if (((paramAbstractSprite instanceof GroupSprite)) && (((GroupSprite) paramAbstractSprite).containsText())) {
            b0 = true;
        }
        this.modeContext.getSelectMode().showSelectionHandles(this.modeContext, localRectF.top, localRectF.centerX(), localRectF.bottom, i, b0);

    }

    /**
     * Rounds the touch point to whole pixels, so 10.5 becomes 11, and returns whether that point
     * lies outside the canvas.
     */
    private boolean hitTestHandles(MotionEvent paramMotionEvent) {
        int i = Math.round(paramMotionEvent.getX());
        int j = Math.round(paramMotionEvent.getY());
        return isOutsideCanvas(i, j);
    }

    /**
     * Same step logic as drawLeftEdge for the bottom overlay, drawn upward from the bottom edge.
     */
    private void drawBottomEdge(Canvas paramCanvas) {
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
        this.bottomEdgeDrawable.draw(paramCanvas);
    }

    /**
     * Needs getParent() to be non-null, since it reads the grandparent directly. Only a
     * CanvasScrollContainer grandparent is affected.
     */
    private void requestParentDisallowIntercept(boolean paramBoolean) {
        ViewParent localViewParent = getParent().getParent();
        if ((localViewParent != null) && ((localViewParent instanceof CanvasScrollContainer))) {
            ((CanvasScrollContainer) localViewParent).requestDisallowInterceptTouchEvent(paramBoolean);
        }
    }

    /**
     * Draw order is left, top, right, bottom, so at the corners later overlays cover earlier ones.
     */
    private void drawEdgeEffects(Canvas paramCanvas) {
        drawLeftEdge(paramCanvas);
        drawTopEdge(paramCanvas);
        drawRightEdge(paramCanvas);
        drawBottomEdge(paramCanvas);
    }

    /**
     * The flags are inverse: enabling hover turns gestures off, and disabling hover turns them
     * back on.
     */
    private void setHoverEnabled(boolean paramBoolean) {
        if (paramBoolean) {
            this.gestureEnabled = false;
        }
        else {
            this.gestureEnabled = true;
        }
    }

    /**
     * Lets a hover listener be swapped after registration. The forwarding listener is what gets
     * registered, and it reads hoverListener on every event.
     */
    static class HoverListenerHolder {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                // With no listener set, the event is reported as not consumed.
                return (hoverListener != null) && (hoverListener.onHover(paramAnonymousView, paramAnonymousMotionEvent));
            }
        };

        public void setHoverListener(View.OnHoverListener listener) {
            this.hoverListener = listener;
        }
    }

    /**
     * Identifies a grab point on a bounding box: none, one of the four edges, or one of the four
     * corners.
     */
    private static enum ResizeHandle {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;
    }
}
