/*
 * An undoable z-order change for a group of sprites on a stage. Each entry pairs a sprite with an
 * undo position and a redo position, set through updateEntryPosition before use. Undo and redo
 * move every sprite to its stored position, tell the stage the new order, and return the union of
 * the sprites' bounds for repainting.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a sprite order command
 */
class SpriteOrderCommand implements SpriteCommand {

    protected LinkedList<SpriteEntry> entries;

    protected AbstractStage stage;

    private boolean reverseOrder;

    public SpriteOrderCommand(List<AbstractSprite> sprites, AbstractStage stage) {
        this(sprites, stage, false);
    }

    public SpriteOrderCommand(List<AbstractSprite> sprites, AbstractStage stage, boolean reverseOrder) {
        entries = new LinkedList<SpriteEntry>();
        for (AbstractSprite sprite : sprites) {
            entries.add(new SpriteEntry(sprite));
        }
        this.stage = stage;
        this.reverseOrder = reverseOrder;
    }

    /**
     * Entry indices follow the order of the sprite list given to the constructor.
     */
    public void updateEntryPosition(int entryIndex, int undoIndex, int redoIndex) {
        SpriteEntry entry = entries.get(entryIndex);
        entry.setIndices(undoIndex, redoIndex);
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        boolean res = false;
        for(SpriteEntry entry: entries)
            if(entry.sprite.equals(sprite)) {
                res = true;
                break;
            }
        return res;
    }

    @Override
    public void notifyUndoEvent() {
        // do nothing
    }

    @Override
    public void notifyRedoEvent() {
        // do nothing
    }

    @Override
    public RectF undo() {
        RectF bounds = new RectF();
        List<AbstractSprite> sprites = new ArrayList<AbstractSprite>();
        // Restores positions from the last entry back to the first, the reverse of the order redo
        // uses.
        for (int j = entries.size() - 1; j >= 0; j--) {
            SpriteEntry entry = entries.get(j);
            stage.setSpriteIndex(entry.sprite, entry.undoIndex);
            bounds.union(entry.sprite.getBounds());
            sprites.add(entry.sprite);
        }
        
        // The stage's order update is given the opposite direction from redo.
        stage.updateOrder(sprites, !reverseOrder);
        stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
        return bounds;
    }

    @Override
    public RectF redo() {
        RectF bounds = new RectF();
        List<AbstractSprite> sprites = new ArrayList<AbstractSprite>();
        for (SpriteEntry entry : entries) {
            stage.setSpriteIndex(entry.sprite, entry.redoIndex);
            bounds.union(entry.sprite.getBounds());
            sprites.add(entry.sprite);
        }
        
        // After placing, the first entry whose redo position lies before the start or past the end
        // is moved to the front or the back, if it is not already there. Only one such move is
        // made.
        for (SpriteEntry entry : entries) {
            if (entry.redoIndex < 0  && stage.sprites.indexOf(entry.sprite) > 0) {
                stage.sprites.remove(entry.sprite);
                stage.sprites.addFirst(entry.sprite);
                break;
            } else if (entry.redoIndex >= stage.sprites.size() && stage.sprites.indexOf(entry.sprite) < stage.sprites.size() - 1) {
                stage.sprites.remove(entry.sprite);
                stage.sprites.addLast(entry.sprite);
                break;
            }
        }
        
        stage.updateOrder(sprites, reverseOrder);
        stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
        return bounds;
    }

}
