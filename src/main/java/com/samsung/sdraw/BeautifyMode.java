/*
 * Beautify-pen mode: like the pen mode, but the touch samples build a BeautifySprite with the
 * beautify style of the current pen settings; on touch up the samples are turned into the
 * beautified outline, and the sprite is added to the stage and drawn on layer 0.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Holds at most one stroke in progress in sprite, which is null between strokes; each touch-down
 * first discards any stroke that never got its touch-up.
 */
class BeautifyMode extends BaseMode implements CanvasEventListener {
    private BeautifySprite sprite;

    BeautifySprite getSprite() {
        return sprite;
    }

    @Override
    public boolean onTouchEvent(AbstractModeContext model, MotionEvent event) {
        // Down, move, up and cancel are handled and return true; any other action returns false
        // and is left unhandled.
        TouchEventWrapper touch = new TouchEventWrapper(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            handleTouchDown(model, touch);
            return true;
        case MotionEvent.ACTION_MOVE:
            handleTouchMove(model, touch);
            return true;
        case MotionEvent.ACTION_UP:
            handleTouchUp(model, touch);
            return true;
        case MotionEvent.ACTION_CANCEL:
            cancelCurrentStroke(model);
            return true;
        default:
            return false;
        }
    }

    /**
     * Maps the view-space touch into scene coordinates before storing it, and extends the path
     * only when the sprite accepts the sample. Callers must make sure sprite is not null.
     */
    private void addPoint(AbstractModeContext model, TouchEventWrapper event) {
        PointF scene = model.mStage.mapToScene(new PointF(event.getX(), event.getY()));
        if (sprite.addPoint(scene.x, scene.y, event.getPressure(), event.getEventTime())) {
            sprite.extendPath();
        }
    }

    void handleTouchDown(AbstractModeContext model, TouchEventWrapper event) {
        // Cancelling first disposes a stroke left over from a down with no matching up, so it is
        // not lost behind the new sprite.
        cancelCurrentStroke(model);
        sprite = model.spriteFactory.createBeautifySprite(model.penSettingInfo);
        addPoint(model, event);
        model.invalidate();
    }

    void handleTouchMove(AbstractModeContext model, TouchEventWrapper event) {
        if (sprite != null) {
            addPoint(model, event);
            model.invalidate();
        }
    }

    void handleTouchUp(AbstractModeContext model, TouchEventWrapper event) {
        if (sprite == null) {
            return;
        }
        addPoint(model, event);
        // The field is cleared before conversion, so onDraw stops drawing the live stroke and a
        // later cancel cannot dispose the sprite that now belongs to the stage.
        BeautifySprite done = sprite;
        sprite = null;
        done.convertToPath();
        done.setPathReady(true);
        model.mStage.addSprite(done, true);
        // The stage leaves strokes to the mode: the insert event gives the new stroke its object id.
        ObjectInfo info = done.getObjectInfo(false);
        model.mEventBusManager.onObjectInserted(info, false, false, false);
        // The id is read back after the call because onObjectInserted sets it on the same info
        // object when that info's id is not above 0.
        done.mObjectID = info.getID();
        RectF bounds = done.getBounds();
        // The bounds stay in scene coordinates for rendering onto layer 0 and are mapped to view
        // coordinates only to invalidate that region.
        model.mStage.renderSprite(0, done, bounds);
        model.invalidate(model.mStage.mapFromScene(bounds));
    }

    void cancelCurrentStroke(AbstractModeContext model) {
        if (sprite != null) {
            sprite.dispose();
            sprite = null;
            model.invalidate();
        }
    }

    @Override
    public void onDraw(AbstractModeContext model, Canvas canvas) {
        // The base drawing comes first, so the live stroke is painted over it, limited to the
        // canvas clip.
        super.onDraw(model, canvas);
        if (sprite != null) {
            sprite.draw(canvas, new RectF(canvas.getClipBounds()));
        }
    }

    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
        // Hiding the mode drops an unfinished stroke; showing it changes nothing.
        if (!show) {
            cancelCurrentStroke(model);
        }
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
        cancelCurrentStroke(model);
    }
}
