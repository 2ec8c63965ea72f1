/*
 * Applies move, resize and rotate operations to an AbstractSprite by rewriting its corners, its
 * flattened meshPoints copy of them, and its angle, all directly. Corners are ordered top-left,
 * top-right, bottom-left, bottom-right, and every operation keeps corners and meshPoints in step.
 * For a TextSprite, the text position also follows, tracking corner 0.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.RectF;

class SpriteTransformer implements Transformable {

    protected AbstractSprite sprite;
    
    public SpriteTransformer(AbstractSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    public void moveBy(PointF amount) {
        // The corners are offset in place, and meshPoints is then rebuilt from them.
        for (int i = 0; i < 4; i++) {
            sprite.corners[i].offset(amount.x, amount.y);
        }

        sprite.meshPoints = SpriteGeometry.toFloatArray(sprite.corners);
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.offset(amount.x, amount.y);
        }
    }

    @Override
    public void moveTo(float x, float y) {
        // Corner 0 is the anchor: moving it from (10, 10) to x=15, y=30 shifts every corner by (5,
        // 20).
        float dx = x - sprite.corners[0].x;
        float dy = y - sprite.corners[0].y;

        for (int i = 0; i < 4; i++) {
            sprite.corners[i].offset(dx, dy);
        }

        sprite.meshPoints = SpriteGeometry.toFloatArray(sprite.corners);
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.offset(dx, dy);
        }
    }

    @Override
    public void resizeTo(RectF bounds) {
        // New corner objects replace the old array rather than moving the existing points.
        PointF[] corners = new PointF[] { new PointF(bounds.left, bounds.top),
                new PointF(bounds.right, bounds.top),
                new PointF(bounds.left, bounds.bottom),
                new PointF(bounds.right, bounds.bottom) };
        sprite.corners = corners;
        sprite.meshPoints = SpriteGeometry.toFloatArray(corners);
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.x = bounds.left;
            text.position.y = bounds.top;
        }
    }

    @Override
    public void resizeTo(PointF[] corners) {
        // The passed array itself is stored, so later changes to it by the caller reach the
        // sprite; its first element becomes the text anchor.
        sprite.corners = corners;
        sprite.meshPoints = SpriteGeometry.toFloatArray(corners);
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.x = corners[0].x;
            text.position.y = corners[0].y;
        }
    }

    @Override
    public void rotateBy(float delta) {
        // The delta is truncated to whole degrees, and the remainder keeps the angle within
        // -359..359. meshPoints must already exist here, since it is rotated in place.
        sprite.angle = (sprite.angle + (int) delta) % 360;
        Matrix rotateMatrix = SpriteGeometry.createRotateMatrixAtCenter(
                sprite.corners, (int) delta);
        rotateMatrix.mapPoints(sprite.meshPoints);
        sprite.corners = SpriteGeometry.floatArrayToPoints(sprite.meshPoints);
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.x = sprite.corners[0].x;
            text.position.y = sprite.corners[0].y;
        }
    }

    @Override
    public void rotateTo(float angle) {
        // Rotates the current points about their center by the full given angle, then records that
        // angle as the sprite's angle. meshPoints is built first if it is missing.
        Matrix rotateMatrix = SpriteGeometry.createRotateMatrixAtCenter(
                sprite.corners, (int) angle);
        if (sprite.meshPoints == null) {
            sprite.meshPoints = SpriteGeometry.toFloatArray(sprite.corners);
        }
        rotateMatrix.mapPoints(sprite.meshPoints);
        sprite.corners = SpriteGeometry.floatArrayToPoints(sprite.meshPoints);
        sprite.angle = (int) angle;
        
        if (sprite instanceof TextSprite) {
            TextSprite text = (TextSprite) sprite;
            text.position.x = sprite.corners[0].x;
            text.position.y = sprite.corners[0].y;
        }
    }
    
}
