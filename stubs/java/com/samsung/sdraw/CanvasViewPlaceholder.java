/*
 * Interim placeholder, not a stand-in for outside code: the canvas view (CanvasView.java and its
 * pieces) is merged in a later step, but MotionEventQueue and MotionEventDispatcher name it. This
 * declares only what they use, so the engine builds without the view. Delete this file when
 * CanvasView.java comes into the build.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.View;

class CanvasView extends View {
    int previousMode;

    CanvasView(Context context) {
        super(context);
    }

    void changeModeTo(int mode) {
    }
}
