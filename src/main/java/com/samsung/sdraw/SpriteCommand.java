/*
 * An undoable sprite operation; undo and redo return the rectangle that needs redrawing.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

interface SpriteCommand {
    public boolean contains(AbstractSprite sprite);
    public RectF undo();
    public RectF redo();
    public void notifyUndoEvent();
    public void notifyRedoEvent();
}
