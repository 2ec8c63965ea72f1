/*
 * Undoable rotation of a set of sprites by a stored angle per sprite. The constructor wraps each
 * sprite in a fresh SpriteDeltaBase and pins cached sprites; setRotation then records the angle
 * for one entry. Redo rotates each sprite by its angle and undo by the negated angle, so a delta
 * of 30 is applied as +30 and reversed with -30. Both return the union of the resulting bounds,
 * re-queue unselected strokes for a new region snapshot, and switch the mode context to select mode.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class RotateCommand implements SpriteCommand
{
	 protected ArrayList<SpriteDeltaBase> states;
	 protected AbstractStage stage;

	 public RotateCommand(List<AbstractSprite> sprites, AbstractStage stage) {
	  states = new ArrayList<SpriteDeltaBase>();
	  for (AbstractSprite sprite : sprites)
	  {
	   states.add(new SpriteDeltaBase(sprite));
	   if (sprite instanceof CachedSprite)
	   {
	    CachedSprite cachedSprite = (CachedSprite) sprite;
	    cachedSprite.setPinned(true);
	   }
	  }
	  this.stage = stage;
	 }

	 /**
	  * index follows the order of the list given to the constructor; an index out of range throws
	  * IndexOutOfBoundsException.
	  */
	 public void setRotation(int index, float delta, float pivotY)
	 {
	  SpriteDeltaBase sprite = states.get(index);
	  sprite.setDelta(pivotY, delta);
	 }


	 @Override
	 public boolean contains(AbstractSprite sprite) {
	  for (SpriteDeltaBase delta : states) {
	   if (delta.sprite.equals(sprite))
	    return true;
	  }
	  return false;
	 }

	 /**
	  * Posts one OnObjectChanged per sprite; redo passes the flags false, true and undo passes the
	  * reverse pair.
	  */
	 @Override
	 public void notifyRedoEvent() {
	  for (SpriteDeltaBase delta : states) {
	   stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(delta.sprite.getObjectInfo(false),false, true));
			}
	 }

	 @Override
	 public void notifyUndoEvent() {
	  for (SpriteDeltaBase delta : states) {
	   stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(delta.sprite.getObjectInfo(false),true, false));
	  }
	 }

	 @Override
	 public RectF redo() {
	  RectF union = new RectF();

	  for (SpriteDeltaBase delta : states) {
	   delta.sprite.rotateBy(delta.delta);
	   union.union(delta.sprite.computeBounds());
	   if (delta.sprite instanceof StrokeSprite)
	   {
	    StrokeSprite stroke = (StrokeSprite) delta.sprite;
	    // The stale region is cleared and a snapshot is enqueued, so the selection manager
	    // rebuilds the region for the rotated shape.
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

	  for (SpriteDeltaBase delta : states) {
	   delta.sprite.rotateBy(-delta.delta);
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
