/*
 * Plain selection state: a flag that select sets and deselect clears.
 */
package com.samsung.sdraw;

class SpriteSelector implements Selectable {
    private boolean selected;

    @Override
    public void select() {
        selected = true;
    }

    @Override
    public void deselect() {
        selected = false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
