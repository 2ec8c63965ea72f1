/*
 * Draws a single vertical divider line centred in its own width, inset from top and bottom by the
 * configured margin.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

class DividerLineView extends LinearLayout{

	private Paint linePaint;
	private int lineWidth;
	private int lineMargin;
	
	public DividerLineView(Context context) {
		super(context);
	}
	
	public void initPaint(){
		linePaint = new Paint();
		linePaint.setColor(0xFF2B2B2B);
		// The paint takes lineWidth at call time, so setLineWidth must run before drawing or the
		// stroke stays at width 0.
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setLineWidth(int w){
		lineWidth = w;
		initPaint();
	}
	
	public void setLineMargin(int m){
		lineMargin = m;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
    	int halfWidth = this.getWidth() / 2;
		// The line sits at half the view width. Its end points are lineMargin plus 3 from the top
		// and lineMargin plus 5 from the bottom.
		canvas.drawLine(halfWidth, lineMargin+3, halfWidth, this.getHeight() - lineMargin - 5, linePaint);
	}

}
