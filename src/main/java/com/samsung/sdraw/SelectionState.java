/*
 * Marks a sprite that takes part in selection.
 */
package com.samsung.sdraw;

interface SelectionState {
}
