/*
 * Answers hit and containment queries for one sprite from its bounding rectangle, and an invisible
 * sprite never hits.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

class SpriteHitTester implements HitTestable {

    protected AbstractSprite sprite;

    public SpriteHitTester(AbstractSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    public boolean isContained(RectF bounds) {
        // Uses freshly computed bounds, unlike the area test below, which uses the stored bounds.
        RectF spriteBounds = sprite.computeBounds();
        return sprite.isVisible() && bounds.contains(spriteBounds);
    }

    @Override
    public boolean isHitted(RectF area, int action) {
        RectF spriteBounds = sprite.getBounds();
        // An overlap test in which touching edges count as a hit.
        boolean hit = sprite.isVisible() && !(area.left > spriteBounds.right)
                && !(area.right < spriteBounds.left)
                && !(area.top > spriteBounds.bottom)
                && !(area.bottom < spriteBounds.top);
        return hit;
    }

    @Override
    public boolean isHitted(PointF point) {
        RectF spriteBounds = sprite.computeBounds();
        boolean hit = sprite.isVisible() && spriteBounds.contains(point.x, point.y);
        return hit;
    }

}
