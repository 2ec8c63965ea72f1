/*
 * An EditText that stops its grandparent CustomRelativeLayout from intercepting touches while it
 * is being touched, and that ignores drag events.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * 터치 중에는 상위 CustomRelativeLayout 의 터치 가로채기를 막는 EditText
 * 
 */
class DisallowInterceptEditText extends EditText {
	public DisallowInterceptEditText(Context context) {
		super(context);
	}

	/**
	 * Only the grandparent is checked: true blocks interception, and false allows it again.
	 */
	private void setParentTouchIntercept(boolean isIntercept) {
		ViewParent parent = getParent();
		if (parent != null) {
			ViewParent grandParent = parent.getParent();
			if (grandParent != null
					&& grandParent instanceof CustomRelativeLayout) {
				((CustomRelativeLayout) grandParent)
						.requestDisallowInterceptTouchEvent(isIntercept);
			}
		}
	}
	
	/**
	 * The vendor platform's cursor colour; plain Android has no such call, so the theme's cursor
	 * stays.
	 */
	public void setCursorColor(int color) {
	}

	/**
	 * DragEvent 를 처리하지 않는다.
	 */
	@Override
	public boolean onDragEvent(DragEvent event) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			setParentTouchIntercept(true);
			break;
		}
		// Released on both up and cancel, so the block ends with the gesture however it finishes.
		case MotionEvent.ACTION_UP: {
			setParentTouchIntercept(false);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			setParentTouchIntercept(false);
			break;
		}
		}
		// The event still reaches EditText, so editing behaves as usual.
		return super.onTouchEvent(event);
	}
}
