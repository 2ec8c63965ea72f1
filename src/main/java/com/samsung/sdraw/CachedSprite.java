/*
 * Base for sprites that can hold a rendered bitmap and a hit-test region, plus the pinned, locked
 * and offscreen flags that commands and selection handling read and set.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.concurrent.atomic.AtomicLong;

abstract class CachedSprite extends AbstractSprite {
	protected Bitmap bitmap;
	
	Rect cacheRect;
	AtomicLong cacheId = new AtomicLong(-1);
		
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	private boolean pinned = false;
	private Region region;
	
	public void setRegion(Region region) {
		this.region = region;
	}

	/**
	 * Entering offscreen mode hides the sprite, and leaving it shows the sprite again.
	 */
	void setOffscreenMode(boolean isOffscreenMode) {
		setVisible(!isOffscreenMode);
		this.offscreenMode = isOffscreenMode;
	}

	protected boolean offscreenMode;
	protected RectF bounds2;

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	@Override
	public void dispose() {	
		releaseBitmap();
		setRegion(null);
	}

	private boolean locked = false;

	public void setLocked(boolean value) {
		locked = value;
	}

	public boolean isPinned() {
		return pinned;
	}


	public Region getRegion() {
		return region;
	}


	public boolean hasBitmap() {
		return bitmap != null && !bitmap.isRecycled();
	}
	
	/**
	 * Nulling the field after recycling makes hasBitmap false, so the next select renders a new
	 * bitmap.
	 */
	public void releaseBitmap()
	{
		BitmapIo.recycleBitmap(bitmap);
		bitmap = null;
	}

	public boolean isLocked() {
		return locked;
	}

	boolean isOffscreenMode() {
		return offscreenMode;
	}
	
}
