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
import android.text.Layout;

import java.io.File;

class Setting {
    public static int defaultTextColor = Color.BLACK;
    public static String defaultFontFamily = "sans-serif";
    public static String defaultFont = defaultFontFamily;
    public static String DEFAULT_FONT = defaultFontFamily;
    public static Layout.Alignment defaultTextAlignment = Layout.Alignment.ALIGN_NORMAL;

    /** When false, the stage records no undo history at all. */
    public boolean mHistoricalOperationSupport = true;

    private final Context context;
    private final Rect screenRect = new Rect(0, 0, 1, 1);
    private final Rect canvasRect = new Rect(0, 0, 1, 1);
    private int historyLimit = 50;
    private int maxSpriteCount = 1000;
    private boolean compatibleMode;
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
    private float[] alphaValues = { 1.0f, 1.0f };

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
        return canvasRect;
    }

    Rect getReadOnlyScreenRect() {
        return screenRect;
    }

    Rect getCanvasRect() {
        return new Rect(canvasRect);
    }

    void setCanvasRect(Rect rect) {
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

    boolean isRenderBlocked() {
        return !renderEnabled;
    }

    void setRenderBlocked(boolean value) {
        renderEnabled = !value;
    }

    /** Folder the storage monitor watches for free space: the app's cache folder. */
    String getStorageMonitorPath() {
        File dir = context != null ? context.getCacheDir() : null;
        return dir != null ? dir.getAbsolutePath() : System.getProperty("java.io.tmpdir");
    }

    /** Free heap, in bytes, that keeps sprite caches in memory. */
    long getStorageMonitorThreshold() {
        return 16L * 1024 * 1024;
    }

    /** Free storage, in bytes, that keeps sprite caches in files. */
    long getStorageMonitorInterval() {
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

    StrokeSprite.ThicknessParameter getThicknessParameter() {
        return strokeParameter;
    }

    float[] getAlphaValues() {
        return alphaValues;
    }
}
