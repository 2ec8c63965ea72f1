/*
 * Declares touch callbacks for pen eraser, finger and pen input, each returning a boolean, plus
 * void callbacks for the pen button going down and up.
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenTouchListener {
    public boolean onTouchPenEraser(View view, MotionEvent event);
    public boolean onTouchFinger(View view, MotionEvent event);
    public boolean onTouchPen(View view, MotionEvent event);
    public void onTouchButtonDown(View view, MotionEvent event);
    public void onTouchButtonUp(View view, MotionEvent event);
}
