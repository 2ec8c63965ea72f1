/*
 * Undoable resize of a set of sprites. Each SpriteShapeBase entry holds a sprite plus two point
 * sets: redo reshapes the sprite to its anchors and undo reshapes it to its handles. The
 * constructor pins every cached sprite, and setPoints must fill each entry by index before redo or
 * undo runs. Both directions return the union of the new bounds, refresh the region of unselected
 * strokes through the selection manager, and switch the mode context to select mode.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class ResizeCommand implements SpriteCommand
{
	/**
	 * The entries are the caller's own objects, not copies, so setPoints changes them in place.
	 */
	protected ArrayList<SpriteShapeBase> states;
	private AbstractStage stage;
	
	public ResizeCommand(List<SpriteShapeBase> sprites, AbstractStage stage) 
	{
		states = new ArrayList<SpriteShapeBase>();
		for (SpriteShapeBase sprite : sprites)
		{
			states.add(sprite);
			if (sprite.sprite instanceof CachedSprite)
			{
				CachedSprite cachedSprite = (CachedSprite) sprite.sprite;
				cachedSprite.setPinned(true);
			}
		}
		this.stage = stage;
	}
	
	/**
	 * index follows the order of the list given to the constructor; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void setPoints(int index, PointF[] anchors, PointF[] handles)
	{
		SpriteShapeBase delta = states.get(index);
		delta.handles = handles;
		delta.anchors = anchors;
	}

	@Override
	public boolean contains(AbstractSprite sprite) {
		for (SpriteShapeBase delta : states) {
			if (delta.sprite.equals(sprite))
				return true;
		}
		return false;
	}

	@Override
	public void notifyRedoEvent() {
		for (SpriteShapeBase delta : states) {
			stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(delta.sprite.getObjectInfo(false), false, true));
		}
	}

	@Override
	public void notifyUndoEvent() {
		for (SpriteShapeBase delta : states) {
			stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(delta.sprite.getObjectInfo(false), true, false));
		}
	}

	@Override
	public RectF redo() {
		// RectF.union adopts the first non-empty bounds while this rect is still empty, so the
		// result does not stretch to the origin; with no entries an empty rect is returned.
		RectF union = new RectF();

		for (SpriteShapeBase delta : states) {
			delta.sprite.resizeTo(delta.anchors);
			union.union(delta.sprite.computeBounds());
			if (delta.sprite instanceof StrokeSprite)
			{
				StrokeSprite stroke = (StrokeSprite) delta.sprite;
				// An unselected stroke loses its cached region and is queued for a fresh snapshot,
				// so point hit-tests stop using the shape from before the resize.
				if (!delta.sprite.isSelected())
				{
					stroke.setRegion(null);
					stage.mModeContext.mThreadGroup.strokeCacheBuilder.enqueue(new SpriteSnapshot(stroke, null, false));
				}
			}
		}
		
		stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);

		return union;
	}

	@Override
	public RectF undo() {
		RectF union = new RectF();

		for (SpriteShapeBase delta : states) {
			delta.sprite.resizeTo(delta.handles);
			union.union(delta.sprite.computeBounds());
			if (delta.sprite instanceof StrokeSprite)
			{
				StrokeSprite stroke = (StrokeSprite) delta.sprite;
				if (!delta.sprite.isSelected())
				{
					stroke.setRegion(null);
					stage.mModeContext.mThreadGroup.strokeCacheBuilder.enqueue(new SpriteSnapshot(stroke, null, false));
				}
			}
		}
		
		stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);

		return union;
	}
}
