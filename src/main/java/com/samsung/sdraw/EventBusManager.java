/*
 * Carries the engine's notifications (history, object, matrix, pen and mode changes) to the
 * canvas view on the main thread. Events are inner classes, built with mEventBusManager.new X(...);
 * post hands one to the main looper, where it goes to the view set by setCanvasView when that
 * view is a Listener. Object ids are given out here when an object is first inserted.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

class EventBusManager {

    /** What the canvas view implements to receive the posted events. */
    interface Listener {
        void onEvent(Event event);
    }

    /**
     * Each event is a Runnable that the main-thread handler runs. The view is checked when the
     * event runs, not when it is posted, so an event that runs while no Listener view is set is
     * dropped.
     */
    abstract class Event implements Runnable {
        @Override
        public void run() {
            if (canvasView instanceof Listener) {
                ((Listener) canvasView).onEvent(this);
            }
        }
    }

    /**
     * Bound to the main looper, so events run on the main thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids start at 1 and each new object takes the next one, so the first two inserts get 1 and 2.
     * The atomic counter keeps ids distinct when several threads insert.
     */
    private final AtomicInteger nextObjectId = new AtomicInteger(1);
    private View canvasView;

    void setCanvasView(View view) {
        this.canvasView = view;
    }

    /** Tells the view that the canvas finished its first layout and is ready. */
    void initializeFinishEvent() {
        post(new InitializeFinished());
    }

    class InitializeFinished extends Event {
    }

    /**
     * Only queues the event and returns at once; the listener runs later on the main thread.
     */
    void post(Event event) {
        handler.post(event);
    }

    /**
     * Runs the runnable through the given view's own message queue instead of the shared handler.
     */
    void post(View view, Runnable runnable) {
        view.post(runnable);
    }

    /** Gives a new object its id (an id not above 0 is unset) and posts the insert event. */
    void onObjectInserted(ObjectInfo info, boolean undo, boolean redo, boolean group) {
        // Example: an info with id 0 gets the current counter value, say 1, and the counter moves
        // to 2; an info with id 5 keeps 5.
        if (info.getID() <= 0) {
            info.setID(nextObjectId.getAndIncrement());
        }
        // The id is set before posting, so the caller can read it from info as soon as this
        // returns.
        post(new OnObjectInserted(info, undo, redo, group));
    }

    class OnObjectInserted extends Event {
        final ObjectInfo info;
        /**
         * The flags tell the view whether the insert comes from an undo, a redo or a group
         * operation.
         */
        final boolean undo, redo, group;

        OnObjectInserted(ObjectInfo info, boolean undo, boolean redo, boolean group) {
            this.info = info;
            this.undo = undo;
            this.redo = redo;
            this.group = group;
        }
    }

    class HistoryChangeEvent extends Event {
        final boolean undoable, redoable;

        HistoryChangeEvent(boolean undoable, boolean redoable) {
            this.undoable = undoable;
            this.redoable = redoable;
        }
    }

    class OnObjectChanged extends Event {
        final ObjectInfo info;
        final boolean undo, redo;

        OnObjectChanged(ObjectInfo info, boolean undo, boolean redo) {
            this.info = info;
            this.undo = undo;
            this.redo = redo;
        }
    }

    class OnObjectDeleted extends Event {
        final ObjectInfo info;
        final boolean undo, redo, group, clear;

        OnObjectDeleted(ObjectInfo info, boolean undo, boolean redo, boolean group, boolean clear) {
            this.info = info;
            this.undo = undo;
            this.redo = redo;
            this.group = group;
            this.clear = clear;
        }
    }

    class OnObjectSelected extends Event {
        final ObjectInfo info;
        final boolean selected;

        OnObjectSelected(ObjectInfo info, boolean selected) {
            this.info = info;
            this.selected = selected;
        }
    }

    class OnObjectClearAll extends Event {
        final boolean cleared;

        OnObjectClearAll(boolean cleared) {
            this.cleared = cleared;
        }
    }

    /** Carries one int: a count, colour, mode or pen value, as the subclass names it. */
    abstract class IntEvent extends Event {
        /**
         * The meaning of value depends on the subclass; for example, NotifyDataChanged passes a
         * count and OnPenColorChanged a colour.
         */
        final int value;

        IntEvent(int value) {
            this.value = value;
        }
    }

    class NotifyDataChanged extends IntEvent {
        NotifyDataChanged(int count) {
            super(count);
        }
    }

    class OnFillingColorChangedByFSI extends IntEvent {
        OnFillingColorChangedByFSI(int color) {
            super(color);
        }
    }

    class ModeChangedEvent extends IntEvent {
        ModeChangedEvent(int mode) {
            super(mode);
        }
    }

    class DropperColorChangeEvent extends IntEvent {
        DropperColorChangeEvent(int color) {
            super(color);
        }
    }

    class OnPenTypeChanged extends IntEvent {
        OnPenTypeChanged(int type) {
            super(type);
        }
    }

    class OnPenColorChanged extends IntEvent {
        OnPenColorChanged(int color) {
            super(color);
        }
    }

    class OnPenWidthChanged extends IntEvent {
        OnPenWidthChanged(int width) {
            super(width);
        }
    }

    class OnPenAlphaChanged extends IntEvent {
        OnPenAlphaChanged(int alpha) {
            super(alpha);
        }
    }

    abstract class MatrixEvent extends Event {
        final Matrix matrix;

        MatrixEvent(Matrix matrix) {
            // The matrix is copied because the event runs later on the main thread, and later
            // changes to the sender's matrix must not show up in it; null stays null.
            this.matrix = matrix == null ? null : new Matrix(matrix);
        }
    }

    class OnChangeScale extends MatrixEvent {
        OnChangeScale(Matrix matrix) {
            super(matrix);
        }
    }

    class OnMatrixChanged extends MatrixEvent {
        OnMatrixChanged(Matrix matrix) {
            super(matrix);
        }
    }

    class OnMatrixChangedByScrollbar extends MatrixEvent {
        OnMatrixChangedByScrollbar(Matrix matrix) {
            super(matrix);
        }
    }

    class OnMatrixChangeEnd extends Event {
    }

    class OutOfMemoryEvent extends Event {
    }

    class InvalidateCanvasView extends Event {
        @Override
        public void run() {
            // The view is invalidated first, then super.run also delivers the event when the view
            // is a Listener.
            if (canvasView != null) {
                canvasView.invalidate();
            }
            super.run();
        }
    }

    class OnScaleEdged extends Event {
        final int edge;
        final float delta;

        OnScaleEdged(int edge, float delta) {
            this.edge = edge;
            this.delta = delta;
        }
    }

    class OnOrientationChanged extends Event {
        final boolean portrait;

        OnOrientationChanged(boolean portrait) {
            this.portrait = portrait;
        }
    }

    class LongPressEvent extends Event {
        final float x, y;

        LongPressEvent(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    class onDropperModeEnabled extends Event {
        final boolean enabled;

        onDropperModeEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    class onVideoObjectPlay extends Event {
        final ObjectInfo info;

        onVideoObjectPlay(ObjectInfo info) {
            this.info = info;
        }
    }
}
