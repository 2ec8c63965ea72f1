/*
 * Several commands that undo and redo as one step: redo runs them in the order added, undo in the
 * reverse order, and both return the union of their areas. Null commands are skipped.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class BatchCommand implements SpriteCommand {
    private final List<SpriteCommand> commands = new ArrayList<SpriteCommand>();
    private final AbstractStage stage;

    BatchCommand(AbstractStage stage) {
        this.stage = stage;
    }

    void addCommand(SpriteCommand command) {
        if (command != null) {
            commands.add(command);
        }
    }

    @Override
    public boolean contains(AbstractSprite sprite) {
        for (SpriteCommand command : commands) {
            if (command.contains(sprite)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RectF undo() {
        RectF union = new RectF();
        for (int i = commands.size() - 1; i >= 0; i--) {
            union.union(commands.get(i).undo());
        }
        return union;
    }

    @Override
    public RectF redo() {
        RectF union = new RectF();
        for (SpriteCommand command : commands) {
            union.union(command.redo());
        }
        return union;
    }

    @Override
    public void notifyUndoEvent() {
        for (SpriteCommand command : commands) {
            command.notifyUndoEvent();
        }
    }

    @Override
    public void notifyRedoEvent() {
        for (SpriteCommand command : commands) {
            command.notifyRedoEvent();
        }
    }
}
