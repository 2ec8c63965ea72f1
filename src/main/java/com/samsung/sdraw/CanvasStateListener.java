/*
 * The canvas view's side of text editing, reached through the mode context (the text mode asks it
 * to show and read the text box).
 */
package com.samsung.sdraw;

interface CanvasStateListener {
}
