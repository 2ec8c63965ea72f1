/*
 * Drains the touch queue on its own thread: run loops while running is set, polls
 * MotionEventQueue, hands each event to the current mode and recycles it, sleeping 1 ms when the
 * queue is empty. start must come before run, otherwise the loop exits at once. processing tells
 * whether the latest pass found an event, and stop clears running and the queue, then waits for
 * run to end.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicBoolean;

class MotionEventDispatcher implements Runnable {

    private MotionEventQueue eventQueue;

    private AtomicBoolean running = new AtomicBoolean();
    private AtomicBoolean dispatching = new AtomicBoolean();
    private AtomicBoolean processing = new AtomicBoolean();

    private AbstractModeContext context;
    private SelectMode selectMode;
    private ModeContext modeContext;

    public MotionEventDispatcher(AbstractModeContext context) {
        this.context = context;
        this.eventQueue = context.mMotionEventSensor;
        // The cast means context must be a ModeContext.
        modeContext = (ModeContext) this.context;
        selectMode = modeContext.getSelectMode();
    }


    public void start() {
        running.set(true);
    }


    public void stop() {
        running.set(false);
        eventQueue.clearEvents();

        // Waits at most 1000 sleeps of 1 ms for dispatching to drop, then returns even if run is
        // still inside onTouchEvent.
        for (int i = 0; (i < 1000 && dispatching.get()); i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                SPenLog.logVerbose("MotionEventDispatcher stopDispatchJobs() InterruptedException");
            }
        }
    }

    public boolean isProcessing() {
        return processing.get();
    }

    @Override
    public void run() {
        dispatching.set(true);

        while (running.get()) {
            MotionEvent event = eventQueue.pollEvent();

            if (event != null) {
                if (processing.get() == false) {
                    processing.set(true);
                }

                if (context.mMode != null) {
                    context.mMode.onTouchEvent(context, event);
                }

                if (context.mView instanceof CanvasView) {
                    final CanvasView canvasView = (CanvasView) context.mView;

                    // After a select-mode touch is released with no sprite selected and no selection
                    // under way, the switch to previousMode is posted through mEventBusManager
                    // rather than made on this thread.
                    if (modeContext.getMode() == ModeContext.MODE_SELECT
                            && event.getAction() == MotionEvent.ACTION_UP
                            && context.mStage.selectedSprite() == null
                            && !selectMode.isSelecting()) {

                        context.mEventBusManager.post(canvasView, (new Runnable() {
                            @Override
                            public void run() {
                                canvasView.changeModeTo(canvasView.previousMode);
                            }
                        }));
                    }
                }

                // Queued events are copies made by MotionEventQueue, so each one is recycled here
                // once handled.
                event.recycle();

            } else {
                if (processing.get()) {
                    processing.set(false);
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    SPenLog.logVerbose("MotionEventDispatcher run() InterruptedException");
                }
            }
        }
        dispatching.set(false);
    }
}
