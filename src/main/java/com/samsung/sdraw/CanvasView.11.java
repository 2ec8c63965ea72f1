/*
 * Hosts a drawing surface whose strokes, images and texts live as sprites on a stage owned by a
 * shared mode context, which also holds the current mode, the settings and the undo history. Most
 * queries walk the stage's sprites, keep the visible ones and turn them into info objects; the
 * multi-object calls need mode 3 with multi-select on. Pen, text and filling settings are created
 * lazily, and each kind is handed to the setting view only once, guarded by a boolean flag. An
 * overlay text box view supplies the text editing position, size and content. Detaching saves
 * state when storage allows and sets a flag that the next attach reads to rebuild and restore it.
 */
package com.samsung.sdraw;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener
{
    private static int[] switchMap;

    /**
     * Returned as is by getReObjectInfos, with no copy made.
     */
    LinkedList<ObjectInfo> mObjectInfos;
    /**
     * Starts at -1 and is returned unchanged by getObjectID.
     */
    private int lastObjectId = -1;
    /**
     * Built lazily on the first screen draw, so getScale and getZoomLevel report 0 until the view
     * has drawn once.
     */
    private ZoomPanController zoomController;
    ModeContext modeContext;
    private boolean dirty = false;
    private Rect canvasBounds;
    /**
     * Despite its name, this is the once-only guard registerSettingInfo uses for modes 1 and 2;
     * they share it, so whichever registers first blocks the other.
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
    private Drawable backgroundDrawable;
    private boolean animateChanges = true;
    private boolean imeConfigured = false;
    private SystemResourceMonitor resourceMonitor;
    private SystemResourceMonitor.MainResource mainResource;
    private DisallowInterceptEditText textBoxView;
    private int kidsPopupHeight;
    private boolean zoomEnable = true;
    private boolean panningMode = false;
    /**
     * Reported by getTouchEventDispatchMode.
     */
    private boolean mIsDirty = false;
    private boolean panEnable = true;
    /**
     * Set on detach only when more than 30 MB are free; onAttachedToWindow rebuilds and restores
     * state only while it is true, then clears it.
     */
    boolean dropperEnabled = false;
    private boolean autoSaveEnabled = true;
    private boolean mIsTextEditing = false;
    /**
     * Holds the last configuration orientation seen; it starts at 0, so the first orientation
     * reported always counts as a change.
     */
    private int mHandleIndex = 0;
    OnInitializeFinishListener onInitializeFinishListener;
    OnDropperModeEnabledListener dropperModeEnabledListener;
    PenSettingInfo penSettingInfo;
    /**
     * Saved pen preset compared against the setting list in getNextPenSetting; it may be null.
     */
    private PenPreset lastPenSetting = null;
    FillingSettingInfo fillingSettingInfo;
    TextSettingInfo textSettingInfo;
    InitializeFinishListener initializeFinishListener;
    private boolean removeLongPressStroke = true;
    private SettingView settingView;
    private boolean restoreEnable = true;
    private boolean scrollEdgeOnHover = true;
    int selectLayer;
    /**
     * When null and the pen is not the eraser, getNextPenSetting first applies the current pen
     * setting.
     */
    PenPreset backgroundInfo;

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
        int n = 0;
        try {
            while (n < sprites.size()) {
                final AbstractSprite abstractSprite = sprites.get(n);
                // Hidden cached sprites still count while drawn offscreen, so offscreen rendering
                // keeps its objects.
                if (abstractSprite.isVisible() || (abstractSprite instanceof CachedSprite && ((CachedSprite)abstractSprite).isOffscreenMode())) {
                    list.add(sprites.get(n).getObjectInfo(true));
                }
                ++n;
            }
            return list;
        }
        catch(OutOfMemoryError e)
        {
            // After an out-of-memory error the list holds only the objects collected so far and is
            // returned as it is.
            handleOutOfMemory();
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
                        handleOutOfMemory();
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
        int n = 0;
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
                n = index;
                break;
            }
            --index;
        }
        if (n > 0) {
            return Arrays.copyOfRange(colors, 0, n);
        }
        return Arrays.copyOfRange(colors, 0, count);
    }

    public LinkedList<StrokeInfo> getStrokeInfos() {
        // The casts below depend on the stage filtering the sprites by StrokeSprite class.
        final LinkedList<AbstractSprite> sprites = this.modeContext.mStage.getSpritesByClass(StrokeSprite.class);
        final LinkedList<StrokeInfo> list = new LinkedList<StrokeInfo>();
        for (int n = 0; n < sprites.size(); ++n) {
            // As in getObjectInfos, offscreen strokes count even while hidden.
            if (sprites.get(n).isVisible() || ((StrokeSprite)sprites.get(n)).isOffscreenMode()) {
                list.add(((StrokeSprite)sprites.get(n)).toStrokeInfo(true));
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
        for (int n = 0; n < sprites.size(); ++n) {
            if (sprites.get(n).isVisible()) {
                list.add(((TextSprite)sprites.get(n)).toTextInfo(true));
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
     * Groups the objects only in mode 3 with multi-select on, and only if the stage finds sprites
     * for the given infos. The group goes on the current layer and is selected when asked; null
     * comes back for an empty or null list, the wrong mode, a failed lookup or a failed grouping.
     */
    protected ObjectInfo groupObject(final LinkedList<ObjectInfo> list, final boolean select) {
        ObjectInfo objectInfo;
        if (list != null && !list.isEmpty()) {
            if (this.getMode() != 3 || !this.getMultiSelectMode()) {
                SPenLog.log("multiObjectAPI", "This is not multiselection mode");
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
        // context is in mode 2 at that moment.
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
                    if (this.modeContext.getMode() == 2) {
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
        // With the text box visible in mode 4, the text mode's current job is ended as the
        // keyboard goes away.
        if (this.isShowTextBox() && this.modeContext != null && this.modeContext.getMode() == 4) {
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
     * In mode 1 it is true while the pen mode holds a stroke in progress, in mode 4 while the text
     * box is visible, and false otherwise; the cast takes mode 1 to mean a PenMode is active.
     */
    public boolean isDrawing() {
        boolean drawing = true;
        boolean result;
        if (this.modeContext == null) {
            result = false;
        }
        else if (this.modeContext.getMode() == 1) {
            if (((PenMode)this.modeContext.mMode).mStroke != null) {
                result = drawing;
            }
            else {
                drawing = false;
            }
            result = drawing;
        }
        else if (this.modeContext.getMode() == 4) {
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
     * Needs mode 3 with multi-select on; a zero offset reports success without touching the stage,
     * and false means wrong mode, an empty list or a failed lookup.
     */
    protected boolean moveObject(final LinkedList<ObjectInfo> list, final float dx, final float dy, final boolean asGroup) {
        boolean moved = false;
        if (list != null && !list.isEmpty()) {
            if (this.getMode() != 3 || !this.getMultiSelectMode()) {
                SPenLog.log("multiObjectAPI", "This is not multiselection mode");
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
        // Runs only after a detach that left enough free space; then it rebuilds state, restores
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
            super.onAttachedToWindow();
        }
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
            this.changeModeTo(1);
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

    /**
     * Result of getSelectedObjectType, chosen from the first selected sprite or the visible text
     * box.
     */
    public enum ObjectType
    {
        None,
        Stroke,
        Image,
        Text
    }

    /**
     * Holds a stable forwarding listener that can be registered once, while the real hover
     * listener behind it can be swapped later.
     */
    static class HoverListenerHolder
    {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener forwardingHoverListener;

        HoverListenerHolder() {
            this.forwardingHoverListener = new View.OnHoverListener() {
                @Override
                public boolean onHover(final View view, final MotionEvent motionEvent) {
                    // With no listener set, hover events are reported as not handled.
                    return HoverListenerHolder.this.hoverListener != null && HoverListenerHolder.this.hoverListener.onHover(view, motionEvent);
                }
            };
        }

        public void setHoverListener(final View.OnHoverListener hoverListener) {
            this.hoverListener = hoverListener;
        }
    }

    private enum ResizeHandle
    {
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
}
