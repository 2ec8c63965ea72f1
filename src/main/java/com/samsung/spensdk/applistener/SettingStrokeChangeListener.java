/*
 * Declares callbacks for stroke setting changes: clear-all, stroke width, color, alpha and style,
 * eraser width, and each beautify pen style parameter, each delivered as a single int or boolean
 * value.
 */
package com.samsung.spensdk.applistener;

public interface SettingStrokeChangeListener {
    public void onClearAll(boolean isClear);

    public void onStrokeWidthChanged(int width);
    public void onStrokeColorChanged(int color);
    public void onStrokeAlphaChanged(int alpha);
    public void onStrokeStyleChanged(int type);

    public void onEraserWidthChanged(int width);

    public void onBeautifyPenStyleParameterBeautifyStyleIDChanged(int id);
    public void onBeautifyPenStyleParameterDummyChanged(int dummy);
    public void onBeautifyPenStyleParameterSustenanceChanged(int sustenance);
    public void onBeautifyPenStyleParameterCursiveChanged(int cursive);
    public void onBeautifyPenStyleParameterModulationChanged(int modulation);
    public void onBeautifyPenStyleParameterFillStyleChanged(int fillStyle);
}
