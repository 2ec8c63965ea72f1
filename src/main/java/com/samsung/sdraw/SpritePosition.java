/*
 * Pairs a sprite, fixed at construction, with an x, y position that setPosition overwrites.
 */
package com.samsung.sdraw;

class SpritePosition {
    protected AbstractSprite sprite;
    protected float x;
    protected float y;

    protected SpritePosition(AbstractSprite sprite_) {
        this.sprite = sprite_;
    }

    protected void setPosition(float x_, float y_) {
        this.x = x_;
        this.y = y_;
    }
}
