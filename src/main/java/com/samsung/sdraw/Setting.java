/*
 * The canvas settings a mode context shares with its stage, modes and sprite factories: screen and
 * canvas rectangles, the current stroke (type, width, colour, thickness and alpha curves), history
 * and object limits, rendering switches and the storage monitor's figures. Plain values with
 * defaults; the view and the settings UI change them.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import java.io.File;

/**
 * Every field keeps its default until a setter changes it, and no setter checks its argument, so
 * callers must enforce any ranges. Several getters share one field under different names, so
 * changing that field changes what all of them return.
 */
class Setting {
    /**
     * These statics are read once for each new Setting, when textColor, textFont and textAlignment
     * are initialised, so changing one later affects only Settings built afterwards.
     */
    public static int defaultTextColor = Color.BLACK;
    public static String defaultFontFamily = "sans-serif";
    /**
     * defaultFont and DEFAULT_FONT copy defaultFontFamily's value when the class loads; assigning
     * a new defaultFontFamily later leaves both unchanged.
     */
    public static String defaultFont = defaultFontFamily;
    public static String DEFAULT_FONT = defaultFontFamily;
    public static Layout.Alignment defaultTextAlignment = Layout.Alignment.ALIGN_NORMAL;

    /** When false, the stage records no undo history at all. */
    public boolean mHistoricalOperationSupport = true;

    /**
     * May be null: getStorageMonitorPath checks for this and falls back to the JVM temp folder.
     */
    private final Context context;
    /**
     * Both rectangles are final and start at 1 by 1, so the width and height getters return 1
     * rather than 0 before the first setter runs; setters copy values in, so references from the
     * read-only getters stay live.
     */
    private final Rect screenRect = new Rect(0, 0, 1, 1);
    private final Rect canvasRect = new Rect(0, 0, 1, 1);
    private int historyLimit = 50;
    /**
     * No method here changes this, so it stays 1000; getMaxObjectCount, getObjectCount and
     * getObjectLimit all return it.
     */
    private int maxSpriteCount = 1000;
    private boolean compatibleMode;
    /**
     * objectEventEnabled, orderedRendering, layerSuppressed and scaleGestureEnabled have getters
     * but no setters here, so they keep these defaults.
     */
    private boolean objectEventEnabled = true;
    private boolean orderedRendering = true;
    private boolean layerSuppressed;
    private boolean blockingMode;
    private boolean scaleGestureEnabled = true;
    private boolean renderEnabled = true;

    private StrokeSprite.Type strokeType = StrokeSprite.Type.Solid;
    private StrokeSprite.ThicknessParameter strokeParameter = StrokeSprite.ThicknessParameter.Constant;
    private float strokeWidth = 4;
    private int strokeColor = Color.BLACK;
    private int fillingColor = Color.BLACK;
    /**
     * getAlphaValues returns this array itself, so a caller that writes into it changes this
     * setting's values.
     */
    private float[] alphaValues = { 1.0f, 1.0f };
    private int textColor = defaultTextColor;
    private int textSize = 20;
    private int textType;
    private int maxTextSize = 80;
    private String textFont = defaultFontFamily;
    private Layout.Alignment textAlignment = defaultTextAlignment;
    private boolean textEditable = true;
    private boolean textInputBlocked;
    private boolean textSelected;
    private boolean textZoomRotateMode;
    private StrokeSprite.InputMethod strokeInput = StrokeSprite.InputMethod.Hand;
    private boolean useHistoricalEvents = true;
    private int strokePointLimit = 5000;
    private int imageObjectMinimumEditableSize = 20;
    private int selectBoxTolerance = 10;
    private boolean strokeLongClickSelect = true;
    private boolean textLongClickSelect = true;
    private boolean objectSupportPenOnly;
    private boolean strokeBatching;
    private boolean objectBatching;
    private boolean customBackground;
    private boolean backgroundLocked;
    private boolean editLocked;
    private boolean locked;
    private boolean loading;
    private boolean kidsPopup;
    private boolean patentMode;
    private int canvasId;
    private int maxLayers = 10;
    private int beautifyId;
    private int lineFillStyle;
    private int slantValue;
    /**
     * Fixed at 8 entries; the getter hands out a copy, and only the two setStyleParams methods
     * write here.
     */
    private final int[] styleParams = new int[8];
    private boolean strokeAnimationMode;
    private int strokeAnimationAngle;
    /**
     * Both animation rectangles are null until set, and the setters store the caller's object
     * without copying it.
     */
    private RectF strokeAnimationRect;
    private RectF strokeAnimationOriginalRect;

    /**
     * A null context is accepted; only getStorageMonitorPath uses it, and it checks for null.
     */
    Setting(Context context) {
        this.context = context;
    }

    int getScreenWidth() {
        return screenRect.width();
    }

    int getScreenHeight() {
        return screenRect.height();
    }

    int getCanvasWidth() {
        return canvasRect.width();
    }

    int getCanvasHeight() {
        return canvasRect.height();
    }

    /** The live rectangle: callers read it and must not change it. */
    Rect getReadOnlyCanvasRect() {
        // Returns the field itself, unlike getCanvasRect, which returns a copy the caller may
        // change.
        return canvasRect;
    }

    Rect getReadOnlyScreenRect() {
        return screenRect;
    }

    /**
     * A fresh copy, so a caller may change it without moving the canvas.
     */
    Rect getCanvasRect() {
        return new Rect(canvasRect);
    }

    void setCanvasRect(Rect rect) {
        // Rect.set copies the four edges from rect, which must not be null; the held object stays
        // the same, so earlier read-only references see the new edges.
        canvasRect.set(rect);
    }

    void setScreenRect(Rect rect) {
        screenRect.set(rect);
    }

    int getMaxSpriteCount() {
        return maxSpriteCount;
    }

    int getHistoryLimit() {
        return historyLimit;
    }

    void setHistoryLimit(int limit) {
        historyLimit = limit;
    }

    boolean isCompatibleMode() {
        return compatibleMode;
    }

    void setCompatibleMode(boolean value) {
        compatibleMode = value;
    }

    boolean isObjectEventEnabled() {
        return objectEventEnabled;
    }

    boolean isOrderedRendering() {
        return orderedRendering;
    }

    boolean isLayerSuppressed() {
        return layerSuppressed;
    }

    boolean isBlockingMode() {
        return blockingMode;
    }

    void setBlockingMode(boolean value) {
        blockingMode = value;
    }

    boolean isScaleGestureEnabled() {
        return scaleGestureEnabled;
    }

    void setRenderEnabled(boolean value) {
        renderEnabled = value;
    }

    /**
     * Reads renderEnabled inverted: setRenderEnabled(true) and setRenderBlocked(false) leave the
     * same state.
     */
    boolean isRenderBlocked() {
        return !renderEnabled;
    }

    void setRenderBlocked(boolean value) {
        renderEnabled = !value;
    }

    /** Folder the storage monitor watches for free space: the app's cache folder. */
    String getStorageMonitorPath() {
        // With a context this is the app cache folder; with a null context, or a null cache
        // folder, the java.io.tmpdir property is used instead.
        File dir = context != null ? context.getCacheDir() : null;
        return dir != null ? dir.getAbsolutePath() : System.getProperty("java.io.tmpdir");
    }

    /** Free heap, in bytes, that keeps sprite caches in memory. */
    long getStorageMonitorThreshold() {
        // 16 × 1024 × 1024 = 16,777,216 bytes, computed as a long because of the L suffix.
        return 16L * 1024 * 1024;
    }

    /** Free storage, in bytes, that keeps sprite caches in files. */
    long getStorageMonitorInterval() {
        // 32 × 1024 × 1024 = 33,554,432 bytes.
        return 32L * 1024 * 1024;
    }

    StrokeSprite.Type getStrokeType() {
        return strokeType;
    }

    void setStrokeType(StrokeSprite.Type type) {
        strokeType = type;
    }

    int getStrokeColor() {
        return strokeColor;
    }

    void setStrokeColor(int color) {
        strokeColor = color;
    }

    int getFillingColor() {
        return fillingColor;
    }

    void setFillingColor(int color) {
        fillingColor = color;
    }

    float getStrokeWidth() {
        return strokeWidth;
    }

    void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    StrokeSprite.ThicknessParameter getStrokeParameter() {
        return strokeParameter;
    }

    void setStrokeParameter(StrokeSprite.ThicknessParameter parameter) {
        strokeParameter = parameter;
    }

    /**
     * Same field as getStrokeParameter; setStrokeParameter changes what both return.
     */
    StrokeSprite.ThicknessParameter getThicknessParameter() {
        return strokeParameter;
    }

    float[] getAlphaValues() {
        return alphaValues;
    }

    int getTextColor() {
        return textColor;
    }

    void setTextColor(int value) {
        textColor = value;
    }

    int getTextSize() {
        return textSize;
    }

    void setTextSize(int value) {
        textSize = value;
    }

    int getTextType() {
        return textType;
    }

    void setTextType(int value) {
        textType = value;
    }

    int getMaxTextSize() {
        return maxTextSize;
    }

    void setMaxTextSize(int value) {
        maxTextSize = value;
    }

    String getTextFont() {
        return textFont;
    }

    void setTextFont(String value) {
        textFont = value;
    }

    Layout.Alignment getTextAlignment() {
        return textAlignment;
    }

    void setTextAlignment(Layout.Alignment value) {
        textAlignment = value;
    }

    boolean isTextEditable() {
        return textEditable;
    }

    void setTextEditable(boolean value) {
        textEditable = value;
    }

    boolean isTextInputBlocked() {
        return textInputBlocked;
    }

    void setTextInputBlocked(boolean value) {
        textInputBlocked = value;
    }

    boolean isTextSelected() {
        return textSelected;
    }

    /**
     * The only setter for textSelected; its getter is isTextSelected.
     */
    void setIsTextSelected(boolean value) {
        textSelected = value;
    }

    boolean isTextZoomRotateMode() {
        return textZoomRotateMode;
    }

    void setTextZoomRotateMode(boolean value) {
        textZoomRotateMode = value;
    }

    StrokeSprite.InputMethod getStrokeInput() {
        return strokeInput;
    }

    void setStrokeInput(StrokeSprite.InputMethod value) {
        strokeInput = value;
    }

    boolean isUseHistoricalEvents() {
        return useHistoricalEvents;
    }

    void setUseHistoricalEvents(boolean value) {
        useHistoricalEvents = value;
    }

    int getStrokePointLimit() {
        return strokePointLimit;
    }

    void setStrokePointLimit(int value) {
        strokePointLimit = value;
    }

    int getImageObjectMinimumEditableSize() {
        return imageObjectMinimumEditableSize;
    }

    void setImageObjectMinimumEditableSize(int value) {
        imageObjectMinimumEditableSize = value;
    }

    int getSelectBoxTolerance() {
        return selectBoxTolerance;
    }

    void setSelectBoxTolerance(int value) {
        selectBoxTolerance = value;
    }

    boolean getStrokeLongClickSelectOption() {
        return strokeLongClickSelect;
    }

    void setStrokeLongClickSelectOption(boolean value) {
        strokeLongClickSelect = value;
    }

    boolean getTextLongClickSelectOption() {
        return textLongClickSelect;
    }

    void setTextLongClickSelectOption(boolean value) {
        textLongClickSelect = value;
    }

    boolean isObjectSupportPenOnly() {
        return objectSupportPenOnly;
    }

    void setObjectSupportPenOnly(boolean value) {
        objectSupportPenOnly = value;
    }

    boolean isStrokeBatching() {
        return strokeBatching;
    }

    void setStrokeBatching(boolean value) {
        strokeBatching = value;
    }

    boolean isObjectBatching() {
        return objectBatching;
    }

    void setObjectBatching(boolean value) {
        objectBatching = value;
    }

    boolean isCustomBackground() {
        return customBackground;
    }

    void setCustomBackground(boolean value) {
        customBackground = value;
    }

    boolean isBackgroundLocked() {
        return backgroundLocked;
    }

    void setBackgroundLocked(boolean value) {
        backgroundLocked = value;
    }

    boolean isEditLocked() {
        return editLocked;
    }

    void setEditLocked(boolean value) {
        editLocked = value;
    }

    boolean isLocked() {
        return locked;
    }

    void setLocked(boolean value) {
        locked = value;
    }

    boolean isLoading() {
        return loading;
    }

    void setLoading(boolean value) {
        loading = value;
    }

    boolean isPatentMode() {
        return patentMode;
    }

    void setPatentMode(boolean value) {
        patentMode = value;
    }

    int getCanvasId() {
        return canvasId;
    }

    void setCanvasId(int value) {
        canvasId = value;
    }

    int getMaxLayers() {
        return maxLayers;
    }

    void setMaxLayers(int value) {
        maxLayers = value;
    }

    int getBeautifyId() {
        return beautifyId;
    }

    void setBeautifyId(int value) {
        beautifyId = value;
    }

    int getLineFillStyle() {
        return lineFillStyle;
    }

    void setLineFillStyle(int value) {
        lineFillStyle = value;
    }

    int getSlantValue() {
        return slantValue;
    }

    void setSlantValue(int value) {
        slantValue = value;
    }

    boolean isStrokeAnimationMode() {
        return strokeAnimationMode;
    }

    void setStrokeAnimationMode(boolean value) {
        strokeAnimationMode = value;
    }

    int getStrokeAnimationAngle() {
        return strokeAnimationAngle;
    }

    void setStrokeAnimationAngle(int value) {
        strokeAnimationAngle = value;
    }

    RectF getStrokeAnimationRect() {
        return strokeAnimationRect;
    }

    void setStrokeAnimationRect(RectF value) {
        strokeAnimationRect = value;
    }

    RectF getStrokeAnimationOriginalRect() {
        return strokeAnimationOriginalRect;
    }

    void setStrokeAnimationOriginalRect(RectF value) {
        strokeAnimationOriginalRect = value;
    }

    boolean isKidsPopup() {
        return kidsPopup;
    }

    void useKidsPopup(boolean value) {
        kidsPopup = value;
    }

    /** The object limit, under the names the view uses. */
    int getMaxObjectCount() {
        // Always 1000 here, because maxSpriteCount has no setter.
        return maxSpriteCount;
    }

    int getObjectCount() {
        // Returns the limit, the same value as getMaxObjectCount, not the number of objects
        // currently on the canvas.
        return maxSpriteCount;
    }

    int getObjectLimit() {
        return maxSpriteCount;
    }

    int getLayerCount() {
        // Returns the maxLayers limit, 10 by default, set with setMaxLayers.
        return maxLayers;
    }

    /** While rendering is off or a batch of strokes or objects is loading, invalidation waits. */
    boolean isInvalidateDeferred() {
        // True if any one of the three holds; for example, rendering on but strokeBatching true
        // still returns true. It is false only when rendering is on and neither batch flag is set.
        return !renderEnabled || strokeBatching || objectBatching;
    }

    boolean isDeferInvalidate() {
        // Another name for isInvalidateDeferred; both always agree.
        return isInvalidateDeferred();
    }

    int[] getStyleParams() {
        // A copy, so writing into the result does not change the stored parameters.
        return styleParams.clone();
    }

    void setStyleParams(int index, int value) {
        // index must be 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
        styleParams[index] = value;
    }

    void setStyleParams(int[] values) {
        // Copies at most 8 values: given 10, indexes 0 to 7 are set and the rest are ignored;
        // given 3, only 0 to 2 change and 3 to 7 keep their values. A null array throws.
        System.arraycopy(values, 0, styleParams, 0, Math.min(values.length, styleParams.length));
    }

    /** Deletes the point cache files that sprites left in the storage folder. */
    void removeCacheFiles() {
        // listFiles returns null when the path is not a readable folder, which the check below
        // covers.
        File[] files = new File(getStorageMonitorPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only names beginning with this prefix are passed to FileCleaner; every other
                // file in the folder is left alone.
                if (file.getName().startsWith("cachedDAB")) {
                    FileCleaner.deleteFile(file.getPath());
                }
            }
        }
    }
}
