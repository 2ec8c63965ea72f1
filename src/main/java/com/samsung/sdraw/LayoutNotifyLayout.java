/*
 * LinearLayout that calls one listener's onLayoutDone with the same bounds after each layout pass,
 * once its children are placed; a new listener replaces the old one and null turns the calls off.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.widget.LinearLayout;

class LayoutNotifyLayout extends LinearLayout {
    private OnLayoutListener listener;

    public LayoutNotifyLayout(Context context) {
        super(context);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listener != null)
            listener.onLayoutDone(changed, left, top, right, bottom);
    }

    interface OnLayoutListener {
        public void onLayoutDone(boolean changed, int left, int top, int right, int bottom);
    }
}
