/*
 * Lays a floating edit box over the drawing surface for text objects, and adds, removes and
 * redraws sprites on the stage owned by modeContext. Both createTextBox overloads build the shared
 * textBoxView on first use. They place it in the parent RelativeLayout from a view-space rect,
 * scale it to the canvas zoom, and fill it with styled text rebuilt from spans. The delete methods
 * find matching sprites and remove them from modeContext.mStage. They then re-render or change
 * mode and post a HistoryChangeEvent so undo and redo state stays current. The draw methods wait
 * for the render worker to stop and add a sprite while rendering is switched off.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
    /**
     * Applied to every side of the text box, so the margins subtract it and the text area lines up
     * with the requested rect, e.g. a rect left of 100 gives leftMargin 60.
     */
    private static final int TEXTBOX_PADDING = 40;
    private static int[] alignmentGravityMap;
    /**
     * When true, createTextBox scales the box by getScale() around a pivot just inside the padding
     * so it matches the canvas zoom.
     */
    private boolean animateChanges = true;
    private boolean autoZoomEnabled = false;
    private Drawable backgroundDrawable;
    InitializeFinishListener initializeFinishListener;
    /**
     * Scene height left below the box's top edge, worked out by both createTextBox overloads.
     */
    private float availableHeight;
    /**
     * When true, the next syncTextType call also reapplies the text type to the box and then
     * clears the flag, so the style is applied once per request.
     */
    private boolean colorSyncPending = false;
    private Context context;
    boolean dirty = false;
    private Drawable editableTextBoxBackground;
    private DisallowInterceptEditText textBoxView;
    private Editable mEditableText;
    /**
     * Snapshot of textSettingInfo taken at most once, guarded by textSettingCopied, before the
     * first text box overwrites the settings with an object's style.
     */
    private TextSettingInfo mTextSettingCopy;
    private boolean mIsHandleDragging = false;
    private boolean mIsHandleActive = false;
    private boolean mIsHoverVisible = false;
    /**
     * True only while createTextBox is positioning and filling the box; reset to false before
     * either overload returns from its main branch.
     */
    private boolean mIsPenDown = false;
    /**
     * Ensures createTextBox runs createTextBox2 only once, so the box and its input setup are not
     * rebuilt on every call.
     */
    private boolean imeConfigured = false;
    TouchEventWrapper mSpriteManager;
    private SettingView settingView;
    private SystemResourceMonitor resourceMonitor;
    OnObjectListener objectListener;
    boolean pendingLayout = false;
    private boolean textSettingCopied = false;
    /**
     * Mode to go back to after an object added with selection, or deleted while selected, leaves
     * mode 3; it is recorded only when the current mode is not already 3.
     */
    int previousMode = 1;
    ModeContext modeContext;
    private LongPressHandler fillHandler;
    TextSettingInfo textSettingInfo;
    PenSettingInfo penSettingInfo;
    PenPreset backgroundInfo;
    OutOfMemoryListener mOutOfMemoryListener;

    private enum HandlePosition {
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
            if (!textSettingCopied && settingView != null && textSettingInfo != null) {
                mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());
                textSettingCopied = true;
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
                        storeBuilder.setSpan(new StyleSpan(1), 0, storeStyleSpanLen, FLAG);
                    }
                    if (((textInfo.textStyle |= textSettingInfo.getTextType()) & 2) == 2) {
                        storeBuilder.setSpan(new StyleSpan(2), 0, storeStyleSpanLen, FLAG);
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
            if (!textSettingCopied && settingView != null && textSettingInfo != null) {
                mTextSettingCopy.setTextColor(textSettingInfo.getTextColor());
                mTextSettingCopy.setTextSize(textSettingInfo.getTextSize());
                mTextSettingCopy.setTextType(textSettingInfo.getTextType());
                mTextSettingCopy.setTextFont(textSettingInfo.getTextFont());
                mTextSettingCopy.setTextAlignment(textSettingInfo.getTextAlignment());
                textSettingCopied = true;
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
                Object[] storeStyleSpans = editable.getSpans(0, editable.length(), FontSpan.class);
                Object[] storeUnderlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
                Object[] storeStrikethroughSpan = editable.getSpans(0, editable.length(), StrikethroughSpan.class);
                // Style bits are collected from every span, so a bold or underline span covering
                // only part of the text still sets its bit for the whole box.
                int textStyle = 0;
                for (int idx = 0; idx < storeStyleSpans.length; idx++) {
                    if (((StyleSpan)storeStyleSpans[idx]).getStyle() == 1) {
                        textStyle |= 1;
                    } else if (((StyleSpan)storeStyleSpans[idx]).getStyle() == 2) {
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
     * In mode 3 the sprite is deselected before deletion. Afterwards the selection is refreshed in
     * multi-select, or the view goes back to previousMode; in other modes every sprite is
     * re-rendered.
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
                    if (modeContext.getMode() == 3) {
                        modeContext.getSelectMode().deselectSprite(modeContext, sprite);
                    }
                    modeContext.mStage.deleteSprite(sprite, mode);
                    if (modeContext.getMode() == 3) {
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
     * Deletes several objects at once, only in mode 3 with multi-select on; otherwise it logs and
     * returns false, as it does for a null or empty list. The mode flag chooses one batch
     * deleteSprites call or one deleteSprite call per sprite; history recording always follows
     * isHistoryEnabled. Front and back ordering is rebuilt after deletion.
     */
    protected boolean deleteObject(LinkedList<ObjectInfo> objectList, boolean mode) {
        if (objectList != null && !objectList.isEmpty()) {
            if (getMode() == 3 && getMultiSelectMode()) {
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
        if (modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getMaxObjectCount() >= modeContext.mStage.objectList.size()) {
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
            modeContext.mThreadGroup.renderWorker.setRunning(false);
            while (modeContext.mThreadGroup.renderWorker.isRunning()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    SPenLog.logVerbose("CanvasView dispose() InterruptedException");
                }
            }
        }
        if (mSpriteManager != null) {
            mSpriteManager.release();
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
        if (modeContext == null || !(resourceMonitor.hasEnoughMemory()) || (modeContext != null && modeContext.mSetting.isLocked())) {
            return false;
        } else {
            while (modeContext.mThreadGroup.renderWorker.isRunning()) {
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
                return false;
            }
            if (fillColorInfo.y < 0 || fillColorInfo.y > canvasRect.height()) {
                return false;
            }
            // When the sprite is selected, the current mode is remembered and its job finished
            // unless it is already 3. Otherwise only the fill's own bounds are rendered and
            // invalidated instead of the whole stage.
            if (selectOnAdded) {
                if (modeContext.getMode() != 3) {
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
        if (!resourceMonitor.hasEnoughMemory()) {
            return false;
        }
        while (modeContext.mThreadGroup.renderWorker.isRunning()) {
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
                if (modeContext.getMode() != 3) {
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
}
