/*
 * Declares hover callbacks for the S Pen: each hover event, plus the side button going down and up
 * while the pen hovers.
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener {
    public boolean onHover(View view, MotionEvent event);
    public void onHoverButtonDown(View view, MotionEvent event);
    public void onHoverButtonUp(View view, MotionEvent event);
}
