/*
 * Takes touch events and either queues a copy for MotionEventDispatcher or hands them straight to
 * the current mode.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

class MotionEventQueue {

    private ConcurrentLinkedQueue<MotionEvent> events;
    private AtomicBoolean enabled;
    private AbstractModeContext context;

    public MotionEventQueue(AbstractModeContext context) {
        this.context = context;
        events = new ConcurrentLinkedQueue<MotionEvent>();
        enabled = new AtomicBoolean(true);
    }

    public MotionEvent pollEvent() {
        return events.poll();
    }

    public void setEnabled(boolean value) {
        enabled.set(value);
    }

    public boolean dispatchEvent(MotionEvent event) {
        if (enabled.get()) {
            // Events are queued only while the thread group runs and blocking mode is off;
            // otherwise the mode handles the event on the calling thread and its result is
            // returned.
            if (context.mThreadGroup.isRunning() == true && context.mSetting.isBlockingMode() == false) {
                // The copy is owned by the queue and later recycled by the dispatcher, independent
                // of the caller's event.
                events.add(MotionEvent.obtain(event));
                return true;
            } else {
                if (context.mMode != null) {
                    boolean result = context.mMode.onTouchEvent(context, event);

                    if (context.mView instanceof CanvasView) {
                        CanvasView canvasView = (CanvasView) context.mView;

                        // Here ACTION_CANCEL also ends select mode, and the switch back happens
                        // directly.
                        if (((ModeContext) context).getMode() == ModeContext.MODE_SELECT
                                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                                && context.mStage.selectedSprite() == null
                                && !((ModeContext) context).getSelectMode().isSelecting()) {
                            canvasView.changeModeTo(canvasView.previousMode);
                        }
                    }
                    return result;
                }
            }
        }
        // Reached when disabled or when no mode is set.
        return false;
    }

    public void clearEvents() {
        events.clear();
    }
}
