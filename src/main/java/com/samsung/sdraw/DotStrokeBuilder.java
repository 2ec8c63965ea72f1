/*
 * Starts each cap at the point and, for a one-point stroke, adds a square of half-width scaleX:
 * (10,10) with 2 gives 8,8 to 12,12.
 */
package com.samsung.sdraw;

import android.graphics.Path;

class DotStrokeBuilder implements StrokeCapRenderer
{
	
	
	@Override
	public void addCap(StrokeSprite sprite, Path path, StrokePoint point) 
	{
		path.moveTo(point.x, point.y);
		if (sprite.getPoints().size() == 1)
			path.addRect(point.x - point.scaleX, point.y - point.scaleX, point.x + point.scaleX, point.y + point.scaleX, Path.Direction.CW);
	}
	

}
