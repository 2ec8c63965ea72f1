/*
 * Holds one sprite together with its before and after bitmaps for undo and redo.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

/**
 * This is a helper class to make a snapshot of sprite state changes.
 */
class SpriteSnapshot {

    public AbstractSprite sprite;

    public Bitmap undoBitmap;

    public Bitmap redoBitmap;

    public boolean applied;

    public SpriteSnapshot(AbstractSprite sprite, Bitmap undo,
            Bitmap redo) {
        this.sprite = sprite;
        this.undoBitmap = undo;
        this.redoBitmap = redo;
    }

    public SpriteSnapshot(CachedSprite sprite, Bitmap original,
            boolean removed) {
        this.sprite = sprite;
        this.undoBitmap = original;
        ((CachedSprite) this.sprite).setBitmap(undoBitmap);
        this.applied = removed;
    }

}
