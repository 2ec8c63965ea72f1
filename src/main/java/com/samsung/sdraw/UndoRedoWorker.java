/*
 * Queues undo and redo requests and runs one per process call on the worker thread. Each entry is
 * true for undo and false for redo, and pendingCount counts requests not yet finished. While
 * requests remain, the worker thread runs at maximum priority and motion input is disabled. Both
 * are restored once the count reaches zero.
 */
package com.samsung.sdraw;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class UndoRedoWorker implements SystemThreadUnit {

    private AbstractModeContext context;
    private ConcurrentLinkedQueue<Boolean> queue;
    private AtomicInteger pendingCount;
    private AtomicBoolean enabled;

    public UndoRedoWorker(AbstractModeContext context) {
        this.context = context;
        this.pendingCount = new AtomicInteger();
        this.queue = new ConcurrentLinkedQueue<Boolean>();
        this.enabled = new AtomicBoolean(true);
    }

    private void enqueue(boolean undo) {
        this.pendingCount.incrementAndGet();
        this.queue.add(undo);
    }

    public void setEnabled(boolean value) {
        this.enabled.set(value);
    }

    public boolean hasPending() {
        return this.pendingCount.get() > 0;
    }

    /**
     * Undoability is checked when the request is queued, not when it runs.
     */
    protected void queueUndo() {
        if (this.context.mStage.isUndoable()) {
            this.enqueue(true);
        }
    }

    protected void queueRedo() {
        if (this.context.mStage.isRedoable()) {
            this.enqueue(false);
        }
    }

    @Override
    public void cleanUp() {
        this.pendingCount.set(0);
        this.queue.clear();
    }

    @Override
    public void process() {

        // A disabled worker leaves queued requests in place until it is enabled again or cleaned
        // up.
        if (!this.enabled.get()) {
            return;
        }

        Boolean undo = false;
        undo = this.queue.poll();

        if (undo == null) {
            return;
        }

        // raise priority
        this.context.mThreadGroup.systemThread.setPriority(Thread.MAX_PRIORITY);

        // process undo/redo operation
        long start = System.currentTimeMillis();

        if (undo) {
            this.context.undo();
        } else {
            this.context.redo();
        }

        int count = this.pendingCount.decrementAndGet();

        long duration = System.currentTimeMillis() - start;
        SPenLog.logInfoMessage("History time: " + duration + " History count: " + count);
        // Keeping motion input disabled while more requests wait keeps new touches out until the
        // queue drains.
        if (count > 0) {
            this.context.mMotionEventSensor.setEnabled(false);
        } else {
            // Forcing zero clears a negative count, which arises when cleanUp runs during an
            // operation and the decrement then drops 0 to -1.
            this.pendingCount.set(0);

            // drop priority
            this.context.mThreadGroup.systemThread.setPriority(Thread.NORM_PRIORITY);

            this.context.mMotionEventSensor.setEnabled(true);
        }

        // disabled while processing
        if (!this.enabled.get()) {
            // Calling setEnabled(false) during an operation drops every remaining request.
            this.cleanUp();
            this.context.mThreadGroup.systemThread.setPriority(Thread.NORM_PRIORITY);
            this.context.mMotionEventSensor.setEnabled(true);
        }

    }

}
