/*
 * Hit-tests a possibly rotated sprite against a rectangle. It reports a hit when any corner of the
 * rectangle lies inside the quadrilateral formed by the sprite's four corners. Mode 0 falls back
 * to the base class test, and a point test becomes a 1x1 rectangle test in mode 2.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

/** 
 * @ingroup SDK-PRO-BACKENDAPI 
 * This hit tester hits a hit-testable sprite when the rotated sprite has overlapped with the rect hit test area.
 */ 
class RotatedRectHitTester extends SpriteHitTester {
	
	/**
	 * RotatedRectHitTester.
	 * 
	 * @param shape 
	 *		 AbstractSprite Class
	 */
	public RotatedRectHitTester(AbstractSprite shape) {
		super(shape);
	}
		
	/**
	 * Function
	 * 코너의 교차부 획득 .
	 * 
	 * @param rect
	 * 		RectF rect.
	 * @param cornerIndex
	 * 		코너의 index.
	 */
	private boolean isCornerInside(RectF rect, int cornerIndex){
		// Index 0 selects the top-left corner, 1 the top-right, 2 the bottom-left and 3 the
		// bottom-right.
		PointF corner = new PointF();
		switch(cornerIndex){
		case 0:
			corner.set(rect.left, rect.top);
			break; 
		case 1:
			corner.set(rect.right, rect.top);
			break;
		case 2:
			corner.set(rect.left, rect.bottom);
			break;
		case 3:
			corner.set(rect.right, rect.bottom);
			break;
		}
		// The edges are walked in the order 0→1→3→2→0, which traces the sprite outline. The corner
		// counts as inside only if counterClockWise holds for every edge.
		boolean hit = true;
		hit &= PointF.counterClockWise(sprite.getCorner(0), sprite.getCorner(1), corner);
		hit &= PointF.counterClockWise(sprite.getCorner(1), sprite.getCorner(3), corner);
		hit &= PointF.counterClockWise(sprite.getCorner(2), sprite.getCorner(0), corner);
		hit &= PointF.counterClockWise(sprite.getCorner(3), sprite.getCorner(2), corner);
		return hit;
	}
	
	/**
	 * Method
	 * hit Test . 적중도 테스트.
	 * 
	 * @param rect
	 * 		RectF rect . hit Test 적중도 테스트.
	 * @param mode
	 * 		Test Mode.
	 */
	@Override
	public boolean isHitted(RectF rect, int mode) {
		boolean hit = false;
		if (mode >= 1){
			if(sprite.isVisible()){
				// The sprite's bounds are recomputed before its corners are read.
				sprite.computeBounds();
				// Only the rectangle's corners are tested against the sprite, so the result is
				// true as soon as any one of them lies inside.
				hit |= isCornerInside(rect, 0);
				hit |= isCornerInside(rect, 1);
				hit |= isCornerInside(rect, 2);
				hit |= isCornerInside(rect, 3);
			}
		} else hit = super.isHitted(rect, 0);
		return hit;
	}

	/**
	 * Method 
	 * hit Test . 적중도 테스트.
	 * 
	 * @param pt
	 * 		PointF position.
	 */
	@Override
	public boolean isHitted(PointF pt) {
		// The point is widened to a 1x1 rectangle and tested in mode 2, which uses the corner
		// test.
		return isHitted(new RectF(pt.x, pt.y, pt.x + 1, pt.y + 1), 2); //lets round up dimensions
	}
		
}
