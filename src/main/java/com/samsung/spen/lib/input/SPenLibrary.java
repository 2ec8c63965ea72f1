/*
 * Entry point that classifies a MotionEvent as S Pen input.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenLibrary {
	public static SPenEvent getEvent(MotionEvent event) {
		return new SPenEvent(event);
	}
}
