/*
 * Selection behaviour of a sprite.
 */
package com.samsung.sdraw;

interface Selectable {
    void select();

    void deselect();

    boolean isSelected();
}
