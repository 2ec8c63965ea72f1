/*
 * Hit-tests a sprite by first taking the rotated-rectangle test of the base class and then
 * refining it. Point queries use the sprite's cached Region in sprite-local coordinates when one
 * exists, and otherwise fall back to a one-pixel rectangle test. Rectangle queries of type 2 in
 * memory mode render the sprite offscreen and count as a hit only if some pixel under the query
 * differs from the empty colour.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

class SpriteHitTester2 extends RotatedRectHitTester 
{
	private SystemResourceMonitor monitor;
	
	public SpriteHitTester2(AbstractSprite sprite, SystemResourceMonitor monitor) 
	{
		super(sprite);
		this.monitor = monitor;
	}	
	
	// check if the specified point lies outside the bounds of a visible sprite.
	private boolean isOutside(PointF point)
	{
		if (sprite.isVisible())
		{
			RectF bounds = sprite.getBounds();
			if (point.x < bounds.left || point.x > bounds.right || point.y < bounds.top || point.y > bounds.bottom)
				return true;
		}
		return false;
	}
	
	// a special version of isHitted() which only take into consideration "visible" pixels of a given sprite.
	// This method uses sprite objects' images for hit-testing instead of using Region objects which are difficult to use
	// on stroke sprites.
	@Override
	public boolean isHitted(RectF rectf, int rect_type) {
		boolean isHitted = super.isHitted(rectf, rect_type);
		if (!isHitted)
			return false;

		// Only type 2 gets the pixel check; the point fallback passes type 1, so it gets the base
		// result unchanged.
		if (rect_type != 2)
			return isHitted;
		
		// The sprite must be a CachedSprite, or this cast throws ClassCastException.
		CachedSprite item = (CachedSprite)this.sprite;
		
		if (item instanceof StrokeSprite)
		{
			if (!((StrokeSprite)item).isDrawable())
				return false;
		}
		
		if (monitor != null && monitor.getResource() == SystemResourceMonitor.MainResource.Memory)
		{
			Rect bounds = new Rect();
			item.computeBounds().roundOut(bounds);
			Bitmap notToSavedBitmap = item.createOffscreen(bounds, null, false);
			monitor.requestCheck();
			
			int ol, ot;	
			
			ol = bounds.left;
			ot = bounds.top;
			
			// check whether the pixel(s) within the given {rectf} are "visible" or not
			if (notToSavedBitmap != null && !notToSavedBitmap.isRecycled())
			{
				Rect clipRect = new Rect();
				rectf.roundOut(clipRect);
				
				bounds.intersect(clipRect);
				
				int w = bounds.width();
				int h = bounds.height();
				int[] pixels = new int[w * h];
				
				// Offsets are relative to the bitmap's own origin: bounds (100,50)-(200,150) and a
				// query rounded out to (120,60)-(121,61) give w=1, h=1, left=20, top=10.
				int left = bounds.left - ol;
				int top = bounds.top - ot;
				notToSavedBitmap.getPixels(pixels, 0, w, left, top, w, h);
				
				int noHitColor = 0;
				
				// For eraser strokes opaque white, not transparent 0, counts as an empty pixel.
				if (item instanceof StrokeSprite 
						&& ((StrokeSprite)item).getType() == StrokeSprite.Type.Eraser)
				{
					noHitColor = 0xffffffff;
				}
				
				int len = w * h;
				boolean flag = false;
				for (int i = 0; i < len; ++i) 
				{
					if (pixels[i] != noHitColor) 
					{
						flag = true; break;
					}
				}
				
				// recycle the Bitmap object as soon as possible since it holds really large memory.
				BitmapIo.recycleBitmap(notToSavedBitmap);
				return flag;
			}
		}
		
		return isHitted;
	}

	@Override
	public boolean isHitted(PointF point) {
		if (!sprite.isVisible() || isOutside(point))
			return false;

		CachedSprite item = (CachedSprite) this.sprite;

		if (item instanceof StrokeSprite) {
			if (!((StrokeSprite) item).isDrawable())
				return false;
		}
		
		Region region = item.getRegion();
		if (region != null) {
			PointF local = new PointF(point);
			// Region coordinates are relative to the bounds' top-left corner: bounds left 100, top
			// 50 and point (130.6, 70.2) test (31, 20).
			local.translate(-this.sprite.getBounds().left, -this.sprite.getBounds().top);
			return region.contains(Math.round(local.x), Math.round(local.y));
		}
		return isHitted(new RectF(point.x, point.y, point.x + 1, point.y + 1), 1);		
	}	
}
