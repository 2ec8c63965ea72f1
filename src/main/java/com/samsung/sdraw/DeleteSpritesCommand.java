/*
 * Undoable delete: the stage only hides deleted sprites, so undo shows them again and redo hides
 * them once more. Events go out only when the delete was made with events on.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class DeleteSpritesCommand implements SpriteCommand {
    final List<AbstractSprite> sprites;
    private final AbstractStage stage;
    private final boolean eventOn;

    DeleteSpritesCommand(List<AbstractSprite> sprites, AbstractStage stage, boolean eventOn) {
        // The list is copied, so later changes to the caller's list do not alter which sprites
        // undo and redo touch.
        this.sprites = new ArrayList<AbstractSprite>(sprites);
        this.stage = stage;
        this.eventOn = eventOn;
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        return sprites.contains(sprite);
    }

    /**
     * Returns the union of the sprites' bounds as the area to repaint; an empty list gives an
     * empty rect. Selected sprites are deselected before being hidden so none stays selected while
     * invisible.
     */
    private RectF setVisible(boolean visible) {
        RectF union = new RectF();
        for (AbstractSprite sprite : sprites) {
            if (!visible && sprite.isSelected()) {
                sprite.deselect();
            }
            sprite.setVisible(visible);
            union.union(sprite.computeBounds());
        }
        return union;
    }

    @Override
    public RectF undo() {
        return setVisible(true);
    }

    @Override
    public RectF redo() {
        return setVisible(false);
    }

    @Override
    public void notifyUndoEvent() {
        if (eventOn) {
            for (AbstractSprite sprite : sprites) {
                // Undo announces each sprite again as an insert with the undo flag set; an id
                // already above 0 is kept by onObjectInserted.
                stage.mModeContext.mEventBusManager.onObjectInserted(sprite.getObjectInfo(false), true, false, false);
            }
        }
    }

    @Override
    public void notifyRedoEvent() {
        if (eventOn) {
            EventBusManager bus = stage.mModeContext.mEventBusManager;
            for (AbstractSprite sprite : sprites) {
                // Redo posts a delete event per sprite with the redo flag set.
                bus.post(bus.new OnObjectDeleted(sprite.getObjectInfo(false), false, true, false, false));
            }
        }
    }
}
