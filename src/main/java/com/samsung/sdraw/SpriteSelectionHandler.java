/*
 * Selection state for one cached sprite; it prepares render data on select and drops it on
 * deselect. In memory mode, select renders the stroke, beautify or fill sprite into an offscreen
 * bitmap once. Otherwise, a stroke with no image file and a drawer other than StrokeDrawer keeps a
 * reference to its points. Deselect releases that bitmap and, for a sprite pinned by a resize or
 * rotate command, rebuilds its region and unpins it.
 */
package com.samsung.sdraw;

import android.graphics.Rect;

import java.util.Vector;

class SpriteSelectionHandler extends SpriteSelector{

	private Vector<StrokePoint> selectedPoints;
	
	private CachedSprite sprite;
	private SelectionManager selectionManager;
	
	private SystemResourceMonitor monitor;
	
	public SpriteSelectionHandler(CachedSprite sprite, SystemResourceMonitor monitor, SelectionManager selectionManager)
	{
		selectedPoints = null;
		this.sprite = null;
		
		this.sprite = sprite;
		this.monitor = monitor;		
		
		this.selectionManager = selectionManager;
	}
	
	public void deselect()
	{
		super.deselect();

		selectedPoints = null;
		
		sprite.releaseBitmap();
		
		// The command constructors pin the sprite; unpinning happens here, after a fresh region
		// snapshot is queued.
		if (sprite.isPinned())
		{
			sprite.setRegion(null);
			selectionManager.enqueue(new SpriteSnapshot(sprite, null, false));
			sprite.setPinned(false);
		}		
	}
	
	public boolean isSelected()
	{
		return super.isSelected();
	}
	
	public void select()
	{
		super.select();
		
		if (sprite instanceof StrokeSprite)
		{
			StrokeSprite strokeSprite = (StrokeSprite) sprite;
			if (strokeSprite.isDrawable())
			{
				if (monitor != null && monitor.getResource() == SystemResourceMonitor.MainResource.Memory)
				{
					// The hasBitmap check stops repeated select calls from rendering again; the
					// bitmap stays until deselect releases it.
					if (!sprite.hasBitmap())
					{
						Rect bounds = new Rect(strokeSprite.cacheRect);				
						sprite.setBitmap(sprite.createOffscreen(bounds, null, true));
						monitor.requestCheck();
					}
				}
				else
				{
					if (!strokeSprite.hasImageFile() && !(strokeSprite.getDrawer() instanceof StrokeDrawer))
					{
						selectedPoints = strokeSprite.getPoints();
					}					
				}			
			}
		}
		else if (sprite instanceof BeautifySprite)
		{
			BeautifySprite beautifySprite = (BeautifySprite) sprite;
			if (beautifySprite.isPathReady())
			{
				if (monitor != null && monitor.getResource() == SystemResourceMonitor.MainResource.Memory)
				{
					if (!sprite.hasBitmap())
					{
						Rect bounds = new Rect(beautifySprite.cacheRect);					
						sprite.setBitmap(sprite.createOffscreen(bounds, null, true));
						monitor.requestCheck();
					}
				}
			}
		}
		else
		{
			// Any sprite that is neither a stroke nor a beautify sprite must be a FillSprite, or
			// this cast throws ClassCastException.
			FillSprite fillSprite = (FillSprite) sprite;
			if (monitor != null && monitor.getResource() == SystemResourceMonitor.MainResource.Memory)
			{
				if (!sprite.hasBitmap())
				{
					// The int casts truncate: area (10.7, 20.2, 50.9, 60.5) gives bounds (10, 20,
					// 50, 60).
					Rect bounds = new Rect((int)fillSprite.area.left, (int)fillSprite.area.top, (int)fillSprite.area.right, (int)fillSprite.area.bottom);
					sprite.setBitmap(sprite.createOffscreen(bounds, null, true));
					monitor.requestCheck();
				}
			}
		}
	}
	
}
