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
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener
{
    /**
     * Mode that applyColorToMode uses in place of mode 3. It starts at 1, so a color picked before
     * any other value is stored goes to the pen settings.
     */
    int previousMode = 1;
    boolean pendingLayout = false;
    private Context context;
    private DisallowInterceptEditText textBoxView;
    /**
     * drawScrollBars draws nothing while this is false.
     */
    private boolean baseScaleApplied = true;
    private boolean dropperMode = false;
    private ZoomPanController zoomController;
    private int backgroundColor = 0;
    /**
     * Set, together with backgroundColor reset to 0, whenever setBackgroundBitmaps receives a
     * non-null bitmap.
     */
    private boolean backgroundDirty = false;
    private SettingView settingView;
    private FinishJobListener finishJobListener;
    private Rect canvasBounds;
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
    private View dropperView;
    /**
     * True while the horizontal thumb is dragged; each move then sets the horizontal position from
     * the pointer delta.
     */
    private boolean horizontalThumbDragging = false;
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
    /**
     * The two drawables that are actually drawn. onScrollBarTouch swaps them between the normal
     * and pressed variants below.
     */
    private Drawable horizontalScrollDrawable;
    private Drawable horizontalThumbNormal;
    private Drawable horizontalThumbPressed;
    private Drawable mHandDrawable;
    /**
     * Alpha of the vertical bar; horizontalFadeAlpha is the alpha of the horizontal bar. Every bar
     * interaction sets both back to 255.
     */
    private int mAlphaValue = 255;
    private int horizontalFadeAlpha = 255;
    private Drawable mFillingDrawable;
    private Drawable mTextDrawable;
    /**
     * Horizontal thumb rectangle in view coordinates, rebuilt by each drawScrollBars call and null
     * until the first one.
     */
    private RectF horizontalScrollRect = null;
    /**
     * Vertical thumb rectangle in view coordinates, kept like horizontalScrollRect.
     */
    private RectF mClipBoundsBackup = null;
    /**
     * Times of the last scroll on each axis, taken from System.currentTimeMillis.
     */
    private long lastHorizontalScrollTime = 0L;
    private long lastVerticalScrollTime = 0L;
    private static int[] alignmentGravityMap;
    /**
     * Height left from the text box origin to the screen bottom, stored by layoutTextBox.
     */
    private float availableHeight;
    OnCanvasMatrixChangeListener canvasMatrixChangeListener = null;
    OnSettingViewShowListener settingViewShowListener;
    PenSettingInfo penSettingInfo;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    ModeContext modeContext;
    private Matrix mMatrix = new Matrix();
    /**
     * Pen type recorded by switchToMode when mode 1 is left for another mode.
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
     * Stores a picked color in the settings of the mode it targets, updates the setting panel,
     * then switches to that mode. Modes 1 and 7 use the pen settings (panel 1), 4 the text
     * settings (panel 3) and 5 the filling settings (panel 4). Other modes store no color but are
     * still switched to. Example: mode 3 with previousMode 4 sets the text color, updates panel 3
     * and changes to mode 4.
     */
    private void applyColorToMode(int mode, final int color, final boolean showSetting) {
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; the dropper overlay is hidden as soon as a
        // color is applied.
        if (this.dropperView.getVisibility() == 0) {
            this.dropperView.setVisibility(4);
        }
        // In select mode the color goes to the mode that was active before it.
        if (mode == 3) {
            mode = this.previousMode;
        }
        if (mode != 1 && mode != 7) {
            if (mode != 4) {
                if (mode == 5) {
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
        // Uses the resolved mode, so picking a color in mode 3 leaves mode 3 for previousMode.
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
                case 0: {
                    beautifyMode.handleTouchDown(this.modeContext, touchEventWrapper);
                    break;
                }
                case 2: {
                    beautifyMode.handleTouchMove(this.modeContext, touchEventWrapper);
                    break;
                }
                case 1: {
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
                case 0: {
                    penMode.onTouchDownEvent(this.modeContext, touchEventWrapper);
                    break;
                }
                case 2: {
                    penMode.onTouchMoveEvent(this.modeContext, touchEventWrapper);
                    break;
                }
                case 1: {
                    penMode.onTouchUpEvent(this.modeContext, touchEventWrapper);
                    break;
                }
            }
        }
    }
    
    /**
     * Changes the mode context to the requested mode if it differs from the current one; force
     * skips that check. When mode 1 is left for 4, 5 or 6, the pen type is saved in lastPenType.
     * Modes 3 and 4 are refused while edit is locked. Example: in mode 1 with pen type 2,
     * switchToMode(5, false) sets lastPenType to 2 and changes to mode 5.
     */
    private void switchToMode(final int mode, final boolean force) {
        // Without force, a null modeContext or null current mode makes the call a no-op. With
        // force those fields are used directly and must be set.
        if (force || (this.modeContext != null && this.modeContext.mMode != null && this.modeContext.getMode() != mode)) {
            if (this.getDropperMode()) {
                this.setDropperMode(false);
            }
            // A forced request for 1 enters mode 7 instead. Both paths turn the eraser flag off
            // first.
            if (mode == 1) {
                this.setEraserMode2(false);
                if (force) {
                    this.modeContext.changeModeTo(7);
                }
                else {
                    this.modeContext.changeModeTo(1);
                }
            }
            else if (mode == 2) {
                // Pen type 4 is never saved when entering mode 2, so lastPenType keeps the type
                // that was in use before it.
                if (this.modeContext.getMode() == 1 && this.penSettingInfo != null && this.penSettingInfo.getPenType() != 4) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.setEraserMode2(true);
                this.modeContext.changeModeTo(2);
            }
            else if (mode == 3) {
                if (!this.modeContext.mSetting.isEditLocked()) {
                    // Coming from mode 1, select mode reapplies the pen setting instead of saving
                    // lastPenType.
                    if (this.modeContext.getMode() == 1 && this.penSettingInfo != null) {
                        this.applyPenSetting(this.penSettingInfo);
                    }
                    this.modeContext.changeModeTo(3);
                }
            }
            else if (mode == 4) {
                if (!this.modeContext.mSetting.isEditLocked()) {
                    if (this.settingView != null) {
                        this.settingView.closeView();
                    }
                    if (this.modeContext.getMode() == 1 && this.penSettingInfo != null) {
                        this.lastPenType = this.penSettingInfo.getPenType();
                    }
                    this.modeContext.changeModeTo(4);
                }
            }
            else if (mode == 5) {
                if (this.modeContext.getMode() == 1 && this.penSettingInfo != null) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.modeContext.changeModeTo(5);
            }
            else if (mode == 6) {
                if (this.modeContext.getMode() == 1 && this.penSettingInfo != null) {
                    this.lastPenType = this.penSettingInfo.getPenType();
                }
                this.modeContext.changeModeTo(6);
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
     * Adds a sprite to the selection. In mode 3 it joins the current selection; otherwise a new
     * selection starts with it, the mode changes to 3 and a ModeChangedEvent is posted. Dropper
     * mode is turned off first.
     */
    private void selectSprite(final AbstractSprite abstractSprite) {
        if (this.dropperMode) {
            this.setDropperMode(false);
        }
        if (this.modeContext.getMode() == 3) {
            this.modeContext.getSelectMode().addToSelection(this.modeContext, abstractSprite);
        }
        else {
            this.modeContext.getSelectMode().beginSelection(this.modeContext, abstractSprite);
            this.modeContext.changeModeTo(3);
            this.modeContext.mEventBusManager.post(this.modeContext.mEventBusManager.new ModeChangedEvent(3));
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
     * Typeface.BOLD and ITALIC. Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either
     * end takes the style.
     */
    private void applyTextStyleSpans(final TextInfo textInfo, final SpannableStringBuilder builder, final int length) {
        if ((textInfo.textStyle & 0x1) == 0x1) {
            builder.setSpan(new StyleSpan(1), 0, length, 18);
        }
        if ((textInfo.textStyle & 0x2) == 0x2) {
            builder.setSpan(new StyleSpan(2), 0, length, 18);
        }
        if ((textInfo.textStyle & 0x4) == 0x4) {
            builder.setSpan(new UnderlineSpan(), 0, length, 18);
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
            text.setSpan(new AbsoluteSizeSpan(40), 0, text.length(), 18);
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
        if (motionEvent.getAction() == 0) {
            this.mIsMoving = true;
        }
        else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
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
                // In mode 3, selection handles are refreshed after each pan so they stay on the
                // selected sprite.
                if (this.getMode() == 3 && this.modeContext.getSelectMode() != null) {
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
                if (this.getMode() == 3 && this.modeContext.getSelectMode() != null) {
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
}
