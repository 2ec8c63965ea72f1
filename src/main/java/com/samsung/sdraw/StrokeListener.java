/*
 * Listener handed to a stroke's curve generator with the stroke.
 */
package com.samsung.sdraw;

interface StrokeListener {
}
