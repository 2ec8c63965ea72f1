/*
 * Groups several SpriteCreateCommand objects so they undo and redo as one step. Commands run in
 * insertion order, their changed rectangles are merged, and the stage is repainted once for the
 * whole group rather than per command.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

class SpriteCreateCommandList implements SpriteCommand {

    List<SpriteCreateCommand> commands;
    private AbstractStage stage;

    SpriteCreateCommandList(AbstractStage stage) {
        this.stage = stage;
        this.commands = new LinkedList<SpriteCreateCommand>();
    }

    void addCommand(SpriteCreateCommand command) {
        if (command != null) {
            this.commands.add(command);
            // Marks the command as a list member; null is ignored.
            command.setIsList(true);
        }
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        for (SpriteCreateCommand createCommand : commands) {
            if (createCommand.sprite.equals(sprite)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyRedoEvent() {
        for (SpriteCreateCommand createCommand : commands) {
            createCommand.notifyRedoEvent();
        }
    }

    @Override
    public void notifyUndoEvent() {
        for (SpriteCreateCommand createCommand : commands) {
            createCommand.notifyUndoEvent();
        }
    }

    @Override
    public RectF redo() {
        // Starting empty, union adopts the first non-empty rectangle and then grows to cover each
        // later one.
        final RectF rect = new RectF();

        for (SpriteCreateCommand createCommand : commands) {
            rect.union(createCommand.redo());
        }

        stage.renderAllSprites(null);

        return rect;
    }

    @Override
    public RectF undo() {
        final RectF rect = new RectF();

        for (SpriteCreateCommand createCommand : this.commands) {
            rect.union(createCommand.undo());
        }

        // The first command's sprite decides how to repaint, so the list must not be empty.
        // Without a thumbnail file the stage re-renders with that sprite and the merged rect; with
        // one, it is drawn onto canvas 2 for bitmap and text sprites in compatible mode, else
        // canvas 0.
        final AbstractSprite sprite = this.commands.get(0).sprite;
        if (!sprite.hasThumbnailFile()) {
            stage.renderAllSprites(sprite, rect);
        } else {
            Canvas c = stage.getLayerCanvas(0);
            if (stage.mModeContext.mSetting.isCompatibleMode()) {
                if (sprite instanceof BitmapSprite || sprite instanceof TextSprite) {
                    c = stage.getLayerCanvas(2);
                }
            }
            if (c != null) {
                sprite.drawSprite(c, false);
            }
        }

        return rect;
    }
}
