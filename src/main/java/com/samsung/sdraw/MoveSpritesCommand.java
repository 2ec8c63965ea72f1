/*
 * Undoable move of a set of sprites, each by its own offset: redo moves by the offset, undo by
 * its negation. setOffset fills each entry by the index of the list given to the constructor.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one position entry per sprite and applies the same stored offset forwards on redo and
 * backwards on undo. Each pass returns the area the sprites covered before and after moving, so
 * the caller can repaint both. The undo and redo notifications post one change event per sprite on
 * the stage's event bus.
 */
class MoveSpritesCommand implements SpriteCommand {
    private final List<SpritePosition> positions = new ArrayList<SpritePosition>();
    private final AbstractStage stage;

    MoveSpritesCommand(List<AbstractSprite> sprites, AbstractStage stage) {
        for (AbstractSprite sprite : sprites) {
            positions.add(new SpritePosition(sprite));
        }
        this.stage = stage;
    }

    /**
     * The index follows the order of the sprite list given to the constructor, so it must lie
     * within that list's size.
     */
    void setOffset(int index, float dx, float dy) {
        positions.get(index).setPosition(dx, dy);
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        for (SpritePosition position : positions) {
            if (position.sprite.equals(sprite)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A sign of 1 with a stored offset of (10, -5) moves the sprite by (10, -5), and -1 moves it
     * by (-10, 5).
     */
    private RectF moveBy(float sign) {
        RectF union = new RectF();
        for (SpritePosition position : positions) {
            // The bounds are taken once before the move and once after it, so the union covers
            // both the old and the new area.
            union.union(position.sprite.computeBounds());
            position.sprite.moveBy(new PointF(sign * position.x, sign * position.y));
            union.union(position.sprite.computeBounds());
        }
        // Each undo or redo of a move switches the context to select mode.
        stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
        return union;
    }

    @Override
    public RectF undo() {
        return moveBy(-1);
    }

    @Override
    public RectF redo() {
        return moveBy(1);
    }

    /**
     * The event carries the undo flag and its negation, so each event marks either an undo or a
     * redo.
     */
    private void notifyChanged(boolean undo) {
        EventBusManager bus = stage.mModeContext.mEventBusManager;
        for (SpritePosition position : positions) {
            bus.post(bus.new OnObjectChanged(position.sprite.getObjectInfo(false), undo, !undo));
        }
    }

    @Override
    public void notifyUndoEvent() {
        notifyChanged(true);
    }

    @Override
    public void notifyRedoEvent() {
        notifyChanged(false);
    }
}
