/*
 * Pairs a sprite with an integer index set through setChildIndex; list order alone decides
 * drawing.
 */
package com.samsung.sdraw;

class SpriteEntry {

    protected AbstractSprite sprite;
    private int index;

    public SpriteEntry(AbstractSprite sprite) {
        this.sprite = sprite;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

}
