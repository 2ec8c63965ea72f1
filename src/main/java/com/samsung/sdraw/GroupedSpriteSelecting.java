/*
 * Selects or deselects every sprite of a GroupSprite together. The group's own flag is set first
 * and is not derived from its members, so it can differ from them if members are selected
 * individually.
 */
package com.samsung.sdraw;

public class GroupedSpriteSelecting implements Selectable {

    private boolean selected;
    private GroupSprite groupSprite;

    public GroupedSpriteSelecting(GroupSprite groupSprite) {
        this.groupSprite = groupSprite;
    }

    @Override
    public void deselect() {

        selected = false;

        for (SpriteEntry entry : groupSprite.items) {
            entry.sprite.deselect();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void select() {

        selected = true;

        for (SpriteEntry entry : groupSprite.items) {
            entry.sprite.select();
        }
    }
}
