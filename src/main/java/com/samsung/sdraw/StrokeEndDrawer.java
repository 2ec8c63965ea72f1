/*
 * Adds the end of a stroke to an erase path. It adds either a circle of the end point's radius or
 * a segment between prevPoint's min and max corners. It returns true only when the circle was
 * added.
 */
package com.samsung.sdraw;

import android.graphics.Path;

import java.util.Vector;

/**
 * @ingroup  SDK-PRO-BACKENDAPI 
 * This class performs Stroke End Drawing Strategy.
 */
class StrokeEndDrawer implements StrokeEndStrategy{
	
	/**
	 * Method
	 * Adds the end of the stroke to the erase area, as a line from the previous point or as a circle.  
	 * 
	 * @param sprite
	 * 		Stroke sprite. 
	 * @param idx
	 * 		Stoke End Index. 
	 * @param eraseArea
	 * 		Erase Area Path. 
	 * @param prevPoint
	 * 		stroke dot.
	 * @return
	 * 		Whether a circle was added. 
	 */
	@Override
	public boolean addStrokeEnd(StrokeSprite sprite, int idx, Path eraseArea, StrokePoint prevPoint){
		// idx is clamped into the stroke point range; with 10 points, 15 becomes 9 and -2 becomes
		// 0.
		idx = Math.max(0, Math.min(sprite.getStrokePoints().size() - 1, idx));
		StrokePoint mp = sprite.getStrokePoints().get(idx);
		final Vector<SamplePoint> points = sprite.getSamplePoints();
		final int pointsSize = points.size();
		// With fewer than four sample points, nothing is added and false is returned.
		if (pointsSize >= 4) {
			// The two segments before the last sample are compared for turn direction; the last
			// sample itself is not used.
			final SamplePoint p0 = points.get(pointsSize - 4);
			final SamplePoint p1 = points.get(pointsSize - 3);
			final SamplePoint p2 = points.get(pointsSize - 2);
			final boolean clockwise1 = PointF.isClockWise(p0.x, p0.y, p1.x, p1.y);
			final boolean clockwise2 = PointF.isClockWise(p1.x, p1.y, p2.x, p2.y);
			final boolean isStampPen = sprite.getSpritePaint().isStamp();
			// A circle is used when there is no previous point, the pen is not a stamp, alpha is
			// not 255, the turn direction changes, or any bound of the end point has moved more
			// than 5 from prevPoint. A minX shift of 6 is enough.
			if (prevPoint == null || !isStampPen || sprite.getSpritePaint().getAlpha() != 255 || clockwise1 != clockwise2
					|| Math.abs(mp.minX - prevPoint.minX) > 5 || Math.abs(mp.minY - prevPoint.minY) > 5
					|| Math.abs(mp.maxX - prevPoint.maxX) > 5 || Math.abs(mp.maxY - prevPoint.maxY) > 5) {
				eraseArea.addCircle(mp.x, mp.y, mp.radius, Path.Direction.CW);
				return true;
			}
			// Otherwise the segment from prevPoint's min corner to its max corner is added, and
			// false is returned.
			eraseArea.moveTo(prevPoint.minX, prevPoint.minY);
		    eraseArea.lineTo(prevPoint.maxX, prevPoint.maxY);
		}
		return false;
	}

}
