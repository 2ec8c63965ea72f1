/*
 * Declares callbacks for text setting changes, each carrying the new size, color, alignment or
 * style as an int, or the font name as a String.
 */
package com.samsung.spensdk.applistener;

public interface SettingTextChangeListener {
    public void onTextSizeChanged(int size);
    public void onTextColorChanged(int color);
    public void onTextAlignmentChanged(int align);
    public void onTextStyleChanged(int style);
    public void onTextFontChanged(String font);
}
