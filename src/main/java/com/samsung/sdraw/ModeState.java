/*
 * The contract each editing mode fulfils: the context passes itself as model with touch, draw and
 * layout events, activation changes and job completion.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

interface ModeState {

	public boolean onTouchEvent(AbstractModeContext model, MotionEvent event);

	public void onDraw(AbstractModeContext model, Canvas canvas);

	public void onLayout(AbstractModeContext model, Rect changed);

	public void setAnimating(boolean flag);

	public boolean isAnimating();

	public void onActivate(AbstractModeContext model, boolean show);
	
	public void onFinishJob(AbstractModeContext model);
	
}
