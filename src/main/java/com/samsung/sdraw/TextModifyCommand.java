/*
 * Records one text edit on a TextSprite so it can be undone and redone. It keeps the text,
 * position, width, height and alignment from before and after the edit. undo and redo apply one
 * snapshot and return the screen area that changed. Both reset the mode context with
 * changeModeTo(ModeContext.MODE_TEXT) before applying the snapshot. Each also posts an
 * OnObjectChanged event for the sprite.
 */
package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

class TextModifyCommand implements SpriteCommand, Listable {
	public AbstractStage stage;
	public TextSprite sprite;
	private Editable undoText;
	private PointF undoPosition;
	private int undoWidth;
	private int undoHeight;
	private Editable redoText;
	private PointF redoPosition;
	private int redoWidth;
	private int redoHeight;
	private Layout.Alignment undoAlignment;
	private Layout.Alignment redoAlignment;

	private boolean isListFlag;

	/**
	 * Both PointF arguments are copied, so later changes to the caller's points do not alter this
	 * command. The Editable texts are stored by reference.
	 */
	public TextModifyCommand(TextSprite sprite, AbstractStage stage,
			Editable undoText, Editable redoText, PointF undoPosition,
			PointF redoPosition, int undoWidth, int redoWidth, int undoHeight,
			int redoHeight, Layout.Alignment undoAlignment, Layout.Alignment redoAlignment) {
		this.sprite = sprite;
		this.stage = stage;
		this.undoText = undoText;
		this.undoPosition = new PointF(undoPosition);
		this.undoWidth = undoWidth;
		this.undoHeight = undoHeight;
		this.redoText = redoText;
		this.redoPosition = new PointF(redoPosition);
		this.redoWidth = redoWidth;
		this.redoHeight = redoHeight;
		this.undoAlignment = undoAlignment;
		this.redoAlignment = redoAlignment;
	}

	public boolean isList() {
		return isListFlag;
	}

	@Override
	public boolean contains(AbstractSprite item) {
		// Matches by equals against the single edited sprite, so a command only ever concerns one
		// item.
		return sprite.equals(item);
	}

	@Override
	public void notifyRedoEvent() {
		// Undo and redo post the same event type and differ only in the order of the two boolean
		// flags.
		stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(
				sprite.getObjectInfo(true), false, true));

	}

	@Override
	public void notifyUndoEvent() {
		stage.mModeContext.mEventBusManager.post(stage.mModeContext.mEventBusManager.new OnObjectChanged(
				sprite.getObjectInfo(true), true, false));
	}

	@Override
	public RectF redo() {
		stage.mModeContext
				.changeModeTo(ModeContext.MODE_TEXT);

		// The bounds are copied before the edit. After the union the rectangle covers both the old
		// and the new footprint, so area the text left is redrawn too.
		RectF rect = new RectF(sprite.getBounds());
		// The height change runs from the undo height to the redo height, the reverse of the pair
		// used in undo.
		sprite.resizeVertical(undoHeight, redoHeight);
		sprite.setLayoutAtPoint(redoText, redoPosition, redoWidth, redoHeight,
				redoAlignment);
		sprite.moveTo(redoPosition.x, redoPosition.y);

		rect.union(sprite.getBounds());
		// When the command runs inside a list, rendering is left to the caller, which receives the
		// returned rectangle.
		if (!isList()) {
			stage.renderAllSprites(null, rect);
		}
		return rect;
	}

	@Override
	public void setIsList(boolean isList) {
		isListFlag = isList;
	}

	@Override
	public RectF undo() {
		stage.mModeContext
				.changeModeTo(ModeContext.MODE_TEXT);

		RectF rect = new RectF(sprite.getBounds());
		sprite.resizeVertical(redoHeight, undoHeight);
		sprite.setLayoutAtPoint(undoText, undoPosition, undoWidth, undoHeight,
				undoAlignment);
		sprite.moveTo(undoPosition.x, undoPosition.y);

		rect.union(sprite.getBounds());

		if (!isList()) {
			stage.renderAllSprites(null, rect);
		}
		return rect;
	}
}
