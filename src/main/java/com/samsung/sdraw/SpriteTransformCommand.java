/*
 * Undo and redo entry for resizing and rotating one BitmapSprite. It holds the rect and angle from
 * before and after the change. undo and redo both reset the angle to 0, resize to the stored rect
 * and rotate to the stored angle, in that order, so the rect is applied unrotated. Each returns
 * the union of the old and new bounds as the area to redraw and then switches the mode context to
 * select mode.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

class SpriteTransformCommand
implements SpriteCommand,
Listable {
    private boolean listable;
    public AbstractStage stage;
    public BitmapSprite sprite;
    private RectF undoRect;
    private RectF redoRect;
    private float redoAngle;
    private float undoAngle;

    @Override
    public boolean contains(AbstractSprite abstractSprite) {
        return this.sprite.equals(abstractSprite);
    }

    @Override
    public void notifyRedoEvent() {
        this.stage.mModeContext.mEventBusManager.post(this.stage.mModeContext.mEventBusManager.new OnObjectChanged(this.sprite.getObjectInfo(true), false, true));
    }

    @Override
    public void notifyUndoEvent() {
        try {
            // Object info includes a pixel copy; if memory runs out, the stage's handler is called
            // instead of posting.
            this.stage.mModeContext.mEventBusManager.post(this.stage.mModeContext.mEventBusManager.new OnObjectChanged(this.sprite.getObjectInfo(true), true, false));
        }
        catch (OutOfMemoryError outOfMemoryError) {
            this.stage.handleOutOfMemory();
        }
    }

    @Override
    public RectF redo() {
        RectF rectF = new RectF(this.sprite.computeBounds());
        this.sprite.setAngle(0);
        this.sprite.resizeTo(this.redoRect);
        this.sprite.rotateTo(this.redoAngle);
        rectF.union(this.sprite.computeBounds());
        this.stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
        return rectF;
    }

    @Override
    public void setIsList(boolean isList) {
        this.listable = isList;
    }

    @Override
    public RectF undo() {
        // Bounds are captured before the change so that the union covers both the vacated and the
        // new area.
        RectF rectF = new RectF(this.sprite.computeBounds());
        this.sprite.setAngle(0);
        this.sprite.resizeTo(this.undoRect);
        this.sprite.rotateTo(this.undoAngle);
        rectF.union(this.sprite.computeBounds());
        this.stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
        return rectF;
    }

    /**
     * The rects are passed undo then redo, but the angles are passed redo then undo.
     */
    public SpriteTransformCommand(BitmapSprite sprite, AbstractStage stage, RectF undoRect, RectF redoRect, int redoAngle, int undoAngle) {
        this.sprite = sprite;
        this.stage = stage;
        this.undoRect = undoRect;
        this.redoRect = redoRect;
        this.redoAngle = redoAngle;
        this.undoAngle = undoAngle;
    }
}
