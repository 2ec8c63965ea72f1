/*
 * Applies move, resize and rotate to a GroupSprite by transforming every child and then rewriting
 * the group's own corners and meshPoints. Resizing builds one scale-rotate matrix from the old and
 * new corners. That matrix is applied to each child with the child's rotation relative to the
 * group removed first and restored after, recursing into nested groups. Rotation maps all leaf
 * children and each group's corners with one matrix centered on the outer group.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.RectF;

class GroupTransformer implements Transformable {

    private GroupSprite group;

    public GroupTransformer(GroupSprite group) {
        this.group = group;
    }

    /**
     * The per-child angle is measured against the outer group held by this transformer, not the
     * group parameter, so nested children are straightened relative to the top-level frame. Each
     * child's meshPoints are mapped in place: unrotate about the old center, apply the matrix,
     * then rotate back about the new center.
     */
    private void transformChildren(GroupSprite group, PointF reference, Matrix matrix, PointF[] sourcePoints, PointF[] destinationPoints) {
        if (group != null && destinationPoints != null && matrix != null) {
            for (SpriteEntry item : group.items) {
                int angleDelta = SpriteGeometry.normalizeAngle(item.sprite.angle - this.group.angle);
                PointF[] childSourcePoints = item.sprite.copyCorners();
                Matrix angleMatrix = SpriteGeometry.createRotateMatrixAtCenter(childSourcePoints, -angleDelta);

                angleMatrix.mapPoints(item.sprite.meshPoints);
                matrix.mapPoints(item.sprite.meshPoints);

                item.sprite.corners = SpriteGeometry.floatArrayToPoints(item.sprite.meshPoints);
                angleMatrix = SpriteGeometry.createRotateMatrixAtCenter(item.sprite.corners, angleDelta);
                angleMatrix.mapPoints(item.sprite.meshPoints);
                item.sprite.corners = SpriteGeometry.floatArrayToPoints(item.sprite.meshPoints);
                if (item.sprite instanceof GroupSprite) {
                    PointF[] childDestinationPoints = item.sprite.copyCorners();
                    this.transformChildren((GroupSprite) item.sprite, reference, matrix, childSourcePoints, childDestinationPoints);
                }
            }
        }
    }

    public void rotateChildren(GroupSprite group, float delta, Matrix matrix) {

        // Truncates delta and wraps with Java's remainder, which keeps the sign: angle 350 plus
        // 20.7 gives 10, and 10 plus -30 gives -20.
        group.angle = (group.angle + (int) delta) % 360;

        for (SpriteEntry item : group.items) {
            if (item.sprite instanceof GroupSprite) {
                GroupSprite child = (GroupSprite) item.sprite;
                this.rotateChildren(child, delta, matrix);
            } else {
                matrix.mapPoints(item.sprite.meshPoints);
                item.sprite.corners = SpriteGeometry.floatArrayToPoints(item.sprite.meshPoints);
                item.sprite.angle = (item.sprite.angle + (int) delta) % 360;
            }
        }
        
        // rotate the group's own corners as well
        group.meshPoints = SpriteGeometry.toFloatArray(group.corners);
        matrix.mapPoints(group.meshPoints);
        group.corners = SpriteGeometry.floatArrayToPoints(group.meshPoints);       
    }

    @Override
    public void moveBy(PointF offset) {

        // Each child moves through its own moveBy, so nested groups shift their children too.
        for (int i = 0; i < this.group.getCount(); ++i) {
            AbstractSprite sprite = this.group.getChild(i);
            sprite.moveBy(offset);
        }

        for (int i = 0; i < 4; ++i) {
            this.group.corners[i].offset(offset.x, offset.y);
        }

        // meshPoints is rebuilt from the shifted corners so the two stay in step.
        this.group.meshPoints = SpriteGeometry.toFloatArray(this.group.corners);
    }

    @Override
    public void moveTo(float x, float y) {

    }

    @Override
    public void resizeTo(RectF newBounds) {
		if (newBounds == null) {
			return;
		}

        // The order matches the group's corner order: top-left, top-right, bottom-left,
        // bottom-right.
        PointF[] corners = new PointF[] {
            new PointF(newBounds.left, newBounds.top),
            new PointF(newBounds.right, newBounds.top),
            new PointF(newBounds.left, newBounds.bottom),
            new PointF(newBounds.right, newBounds.bottom),
        };

        PointF[] sourcePoints = this.group.copyCorners();

        // A translation runs first only when no corner keeps its rounded position. Dragging one
        // handle leaves the opposite corner fixed, so that resize skips the move and only scales.
        // Example: shifting a 10 by 10 box by (5,5) moves every corner, so moveBy(5,5) runs before
        // scaling.
        boolean moved = true;
        for (int i = 0; i < 4; ++i) {
            if (SpriteGeometry.pointsRoundEqual(sourcePoints[i], corners[i])) {
                moved = false;
                break;
            }
        }

        if (moved) {
            this.moveBy(new PointF(corners[0].x - sourcePoints[0].x, corners[0].y - sourcePoints[0].y));
        }

        this.resizeTo(corners);
    }

    @Override
    public void resizeTo(PointF[] corners) {

        PointF[] sourcePoints = this.group.copyCorners();
        // The reference point is derived from the old and new corner sets and anchors the scale in
        // the matrix.
        PointF reference = SpriteGeometry.averageMatchingPoints(sourcePoints, corners);
        Matrix scaleMatrix = SpriteGeometry.createScaleRotateMatrix(this.group.angle, reference, sourcePoints, corners);

        this.transformChildren(this.group, reference, scaleMatrix, sourcePoints, corners);

        // Corners pass through meshPoints, so the group ends up with its own PointF objects rather
        // than the caller's array.
        this.group.meshPoints = SpriteGeometry.toFloatArray(corners);
        this.group.corners = SpriteGeometry.floatArrayToPoints(this.group.meshPoints);
    }

    @Override
    public void rotateBy(float degrees) {

        // The rotation center is the group's current center, and degrees is rounded to a whole
        // number for the matrix and the stored angles.
        Matrix matrix = SpriteGeometry.createRotateMatrixAtCenter(this.group.corners, Math.round(degrees));

        this.rotateChildren(this.group, Math.round(degrees), matrix);
    }

    @Override
    public void rotateTo(float degrees) {

    }

}
