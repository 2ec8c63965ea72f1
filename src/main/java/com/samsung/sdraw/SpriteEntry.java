/*
 * Pairs a sprite with an integer index set through setChildIndex; list order alone decides
 * drawing.
 */
package com.samsung.sdraw;

class SpriteEntry {

    protected AbstractSprite sprite;
    private int index;
    int undoIndex;
    int redoIndex;

    public SpriteEntry(AbstractSprite sprite) {
        this.sprite = sprite;
    }

    public int getIndex() {
        return this.index;
    }

    void setIndices(int undoIndex, int redoIndex) {
        this.undoIndex = undoIndex;
        this.redoIndex = redoIndex;
    }

    public void setIndex(int value) {
        this.index = value;
    }

}
