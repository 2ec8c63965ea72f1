/*
 * Classifies one touch event by the tool of its first pointer (finger, pen, or the pen's eraser
 * end) and by whether the pen's side button is held (the secondary or stylus-primary button).
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenEvent {
	private final int toolType;
	private final int buttonState;

	SPenEvent(MotionEvent event) {
		toolType = event.getToolType(0);
		buttonState = event.getButtonState();
	}

	public boolean isFinger() {
		return toolType == MotionEvent.TOOL_TYPE_FINGER;
	}

	public boolean isPen() {
		return toolType == MotionEvent.TOOL_TYPE_STYLUS;
	}

	public boolean isEraserPen() {
		return toolType == MotionEvent.TOOL_TYPE_ERASER;
	}

	public boolean isSideButtonPressed() {
		return (buttonState & (MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_STYLUS_PRIMARY)) != 0;
	}
}
