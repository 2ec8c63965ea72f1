/*
 * The canvas view's text box, as the text mode uses it: open it at a point or over an existing
 * text, read what was typed (text, position, size, alignment), and show or hide it.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

interface CanvasStateListener {
    void createTextBox(Point point);

    void createTextBox(RectF rect, Editable editable, TextInfo textInfo);

    int getObjectID();

    void setObjectID(int id);

    Layout.Alignment getTextBoxAlignment();

    int getTextBoxHeight();

    Point getTextBoxPosition();

    Editable getTextBoxText();

    int getTextBoxWidth();

    boolean isShowTextBox();

    void restoreTextSettingInfo();

    void showTextBox(boolean show);
}
