/*
 * Undoable ungroup. Redo replaces the group in the stage's sprite list with its children and
 * selects them, and undo removes the children and restores the group. contains checks the group's
 * children, not the group itself.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class UngroupCommand implements SpriteCommand
{
	protected GroupSprite group;
	private AbstractStage stage;
	private int index;
	
	public UngroupCommand(GroupSprite group, AbstractStage stage) {
		this.group = group;
		this.stage = stage;
	}
	
	/**
	 * Undo reinserts the group at this index, which stays 0 unless set, so this must be called
	 * with the group's former position before undo.
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	@Override
	public boolean contains(AbstractSprite sprite) {
		for (SpriteEntry delta : group.items) {
			if (delta.sprite.equals(sprite))
				return true;
		}
		return false;
	}

	@Override
	public void notifyRedoEvent() {
        stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectDeleted(group.getObjectInfo(false), false, true, true, false));
	}

	@Override
	public void notifyUndoEvent() {
		stage.mModeContext.mEventBusManager.onObjectInserted(group.getObjectInfo(false), true, false, true);
	}

	@Override
	public RectF redo() {
		RectF union = group.computeBounds();

		// Children are inserted in order starting at the group's old position: a group at 2 with
		// three children puts them at 2, 3 and 4.
		int i = stage.sprites.indexOf(group);
		
		group.setVisible(false);
		stage.sprites.remove(group);

		List<AbstractSprite> list = new ArrayList<AbstractSprite>();

		for (int index = 0; index < group.getCount(); ++index) {
			AbstractSprite sprite = group.getChild(index);
			stage.sprites.add(i + index, sprite);
			list.add(sprite);
		}
		
		stage.selectSprites(list, false);
				
		return union;
	}

	@Override
	public RectF undo() {
		RectF union = group.computeBounds();

		for (int i = 0; i < group.getCount(); ++i) {
			stage.sprites.remove(group.getChild(i));
		}
		group.setVisible(true);
		stage.sprites.add(this.index, group);
		stage.selectSprite(group);
		stage.mModeContext.changeModeTo(ModeContext.MODE_SELECT);
		return union;
	}
}
