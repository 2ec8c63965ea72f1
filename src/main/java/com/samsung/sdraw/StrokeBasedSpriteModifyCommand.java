/*
 * Records a resize and rotation of one sprite, so it can be undone and redone between its old and
 * new bounds and angles. Both directions copy the current bounds, reshape the sprite, and union in
 * the resulting bounds. The returned rectangle therefore covers both the area vacated and the area
 * now occupied. Unless the command is marked as part of a list, the stage then relocates its front
 * and back sprites. The notify methods post an object-changed event, and an OutOfMemoryError while
 * building the sprite's info is passed to the stage.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

public class StrokeBasedSpriteModifyCommand implements SpriteCommand, Listable {
    public AbstractSprite mSprite;
    public AbstractStage mStage;
    private RectF oldBounds;
    private RectF newBounds;
    private float newAngle;
    private float oldAngle;
    private boolean isList;

    /**
     * Note the argument order: newAngle comes before oldAngle, and both are stored as floats.
     */
    public StrokeBasedSpriteModifyCommand(AbstractSprite sprite, AbstractStage canvas, RectF oldBounds, RectF newBounds, int newAngle, int oldAngle) {
        this.mSprite = sprite;
        this.mStage = canvas;
        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
        this.newAngle = newAngle;
        this.oldAngle = oldAngle;
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        return this.mSprite.equals(sprite);
    }

    public boolean isList() {
        return this.isList;
    }

    @Override
    public void notifyRedoEvent() {
        try {
            mStage.mModeContext.mEventBusManager.post(mStage.mModeContext.mEventBusManager.new OnObjectChanged(this.mSprite.getObjectInfo(true), false, true));
        } catch (OutOfMemoryError e) {
            mStage.handleOutOfMemory();
        }
    }

    @Override
    public void notifyUndoEvent() {
        try {
            mStage.mModeContext.mEventBusManager.post(mStage.mModeContext.mEventBusManager.new OnObjectChanged(this.mSprite.getObjectInfo(true), true, false));
        } catch (OutOfMemoryError e) {
            mStage.handleOutOfMemory();
        }
    }

    @Override
    public RectF redo() {
        // Copied so the later union does not write into the rectangle that computeBounds returned.
        RectF dirty = new RectF(this.mSprite.computeBounds());

        if (this.mSprite instanceof CachedSprite) {
            // A CachedSprite is set absolutely: it is resized, its angle is cleared, and it is
            // then rotated to the target.
            this.mSprite.resizeTo(this.newBounds);
            this.mSprite.setAngle(0);
            this.mSprite.rotateTo(this.newAngle);
        } else {
            // Example: with old 30 and new 90, rotating by -30 brings the sprite to 0, the resize
            // happens unrotated, and rotating by 90 leaves it at 90.
            this.mSprite.rotateBy(-this.oldAngle);
            this.mSprite.resizeTo(this.newBounds);
            this.mSprite.rotateBy(this.newAngle);
        }

        dirty.union(this.mSprite.computeBounds());

        if (!isList()) {
            this.mStage.relocateFrontAndBackSprites();
        }

        return dirty;
    }

    @Override
    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    @Override
    public RectF undo() {
        RectF dirty = new RectF(this.mSprite.computeBounds());

        if (this.mSprite instanceof CachedSprite) {
            this.mSprite.resizeTo(this.oldBounds);
            this.mSprite.setAngle(0);
            this.mSprite.rotateTo(this.oldAngle);
        } else {
            this.mSprite.rotateBy(-this.newAngle);
            this.mSprite.resizeTo(this.oldBounds);
            this.mSprite.rotateBy(this.oldAngle);
        }

        dirty.union(this.mSprite.computeBounds());

        if (!isList()) {
            this.mStage.relocateFrontAndBackSprites();
        }

        return dirty;
    }
}
