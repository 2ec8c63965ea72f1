/*
 * Records the creation of one sprite on a stage, so it can be undone and redone by toggling the
 * sprite's visibility. Each direction first switches the stage's mode context according to the
 * sprite's kind. It then computes the affected rectangle, draws unless the command is marked as
 * part of a list, and returns that rectangle. The notify methods separately post an insert or
 * delete event for the sprite to the event bus.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

class SpriteCreateCommand implements SpriteCommand, Listable {
    public AbstractSprite sprite;
    public AbstractStage stage;
    boolean isList;

    public SpriteCreateCommand(AbstractSprite sprite, AbstractStage stage) {
        this.sprite = sprite;
        this.stage = stage;
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        // Compares with equals, so the stored sprite must be non-null.
        return this.sprite.equals(sprite);
    }

    @Override
    public void notifyRedoEvent() {
        stage.mModeContext.mEventBusManager.onObjectInserted(this.sprite.getObjectInfo(false), false, true, false);
    }

    @Override
    public void notifyUndoEvent() {
        stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectDeleted(this.sprite.getObjectInfo(false), true, false, false, false));
    }

    @Override
    public RectF redo() {
        // The mode is chosen by sprite kind in this order; a StrokeSprite gets its own mode only
        // when its type is Eraser, and other sprites fall to the last branch.
        if (this.sprite instanceof FillSprite) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_FILLING);
        } else if (this.sprite instanceof BeautifySprite) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
        } else if (this.sprite instanceof StrokeSprite && ((StrokeSprite)this.sprite).getType() == StrokeSprite.Type.Eraser) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_ERASER);
        } else {
            stage.mModeContext.changeModeTo(ModeContext.MODE_PEN);
        }

        this.sprite.setVisible(true);

        RectF dirty;
        // A BeautifySprite uses its stored bounds instead of recomputing them; undo makes the same
        // split.
        if (this.sprite instanceof BeautifySprite) {
            dirty = this.sprite.getBounds();
        } else {
            dirty = this.sprite.computeBounds();
        }

        // With isList set, nothing is drawn and only the dirty rectangle is returned.
        if (!this.isList) {
            if (stage.mModeContext.mSetting.isCompatibleMode()) {
                // Only in compatible mode are bitmap and text sprites rendered to layer 2; all
                // other sprites, and every sprite outside compatible mode, go to layer 0.
                if (this.sprite instanceof BitmapSprite || this.sprite instanceof TextSprite) {
                    stage.renderSprite(2, this.sprite, dirty);
                } else {
                    stage.renderSprite(0, this.sprite, dirty);
                }
            } else {
                stage.renderSprite(0, this.sprite, dirty);
            }
        }

        return dirty;
    }

    @Override
    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    @Override
    public RectF undo() {
        if (this.sprite instanceof BitmapSprite) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_PEN);
        } else if (this.sprite instanceof TextSprite) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_PEN);
        } else if (this.sprite instanceof StrokeSprite && this.sprite.isSelected()) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_PEN);
        } else if (this.sprite instanceof BeautifySprite) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_BEAUTIFY);
        } else if (this.sprite instanceof StrokeSprite && ((StrokeSprite)this.sprite).getType() == StrokeSprite.Type.Eraser) {
            stage.mModeContext.changeModeTo(ModeContext.MODE_ERASER);
        } else {
            stage.mModeContext.changeModeTo(ModeContext.MODE_PEN);
        }

        this.sprite.setVisible(false);

        RectF dirty;
        if (this.sprite instanceof BeautifySprite) {
            dirty = this.sprite.getBounds();
        } else {
            dirty = this.sprite.computeBounds();
        }

        if (!this.isList) {
            // Without a thumbnail file the stage renders all sprites for the dirty rectangle;
            // otherwise the sprite itself is drawn straight onto a layer canvas.
            if (!this.sprite.hasThumbnailFile()) {
                stage.renderAllSprites(this.sprite, dirty);
            } else {
                // Draw directly onto the layer canvas; layer 2 holds bitmaps and text in compatible mode.
                Canvas canvas = stage.getLayerCanvas(0);
                if (stage.mModeContext.mSetting.isCompatibleMode() && (this.sprite instanceof BitmapSprite || this.sprite instanceof TextSprite)) {
                    canvas = stage.getLayerCanvas(2);
                }
                // getLayerCanvas may return null, in which case nothing is drawn.
                if (canvas != null) this.sprite.drawSprite(canvas, false);
            }
        }

        return dirty;
    }

}
