/*
 * Redraws the current mode on screen. While the thread group runs and blocking mode is off,
 * invalidateRect renders the mode into an off-screen bitmap clipped to the dirty rect and queues
 * that rect. process then pops one rect per call and posts an invalidate for it, and drawScreen
 * copies the bitmap onto the view canvas. Otherwise invalidation goes straight to the view, and
 * drawScreen renders the mode directly. bitmapLocked, where true means free, makes bitmap writes
 * and reads wait for each other by spinning.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ingroup SDK-PRO-BACKENDAPI 
 * Updates the screen through a buffering bitmap while the thread group runs, 
 * 	otherwise by invalidating the view directly.
 * 
 * Delay Update. chunk screen  
 * 	For blocking event (Line Clip rect). 
 */
class ScreenUpdater implements SystemThreadUnit {
	
	/**
	 * Property
	 * screen bitmap. 
	 */ 
	private Bitmap screenBitmap;
	
	/**
	 * Property
	 * mode context. 
	 */ 
	private AbstractModeContext context;
	
	/**
	 * Property
	 * for draw ready. 
	 */ 
	private AtomicBoolean drawReady;
	
	/**
	 * Property
	 * Dirty rects (구현부에서는 Rect 생성자) 
	 */ 
	private ConcurrentLinkedQueue<Rect> dirtyRects;
	
	/**
	 * Property
	 * for clear paint - to Draw Bitmap 
	 */ 
	private Paint clearPaint;
	
	/**
	 * Property
	 * screen Canvas. 
	 */ 
	private Canvas screenCanvas;
	
	/**
	 * Property
	 * screen Canvas for lock. 
	 */ 
	private AtomicBoolean bitmapLocked;

	/**
	 * ScreenUpdater 생성자
	 * Constructor ScreenUpdater 
	 * @param context
	 * 		가져가야 할 context 
	 */
	public ScreenUpdater(AbstractModeContext context){
		this.context = context;
		this.drawReady = new AtomicBoolean(true);
		this.dirtyRects = new ConcurrentLinkedQueue<Rect>();
		
		clearPaint = new Paint();
		clearPaint.setColor(0x00000000);
    	clearPaint.setStyle(Paint.Style.FILL);
    	// With the CLEAR mode, drawing a rect with this paint wipes its pixels to transparent, so
    	// old content in the dirty area does not show through the redraw.
    	PorterDuffXfermode porterduffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    	clearPaint.setXfermode(porterduffXfermode);
    	
    	// The flag starts true, so the bitmap starts out unlocked.
    	bitmapLocked = new AtomicBoolean(true);
	}

	/**
	 * Method
	 * Drawing을 위한 Canvas 필요에 따라 View 를 Clip.  
	 * @param canvas
	 * 		구현부에 따른 Canvas. 
	 * @param dirtyRect
	 * 		Clip할 Dirty Rectangle 사각영역.
	 */
	private void drawModeTo(Canvas canvas, Rect dirtyRect, Matrix matrix){
		canvas.save();
		if (dirtyRect != null){
			// The rect is cleared before the clip is applied, so only the dirty area is wiped and
			// the mode draws only inside it.
			canvas.drawRect(dirtyRect, clearPaint);
			canvas.clipRect(dirtyRect);
		}
		// The view matrix is concatenated only when it differs from the default matrix.
		if (!matrix.equals(AbstractModeContext.DEFAULT_MATRIX)){
			canvas.concat(matrix);
		}
		context.mMode.onDraw(context, canvas);
		canvas.restore();
	}
	
	/**
	 * Method
	 * Bitmap Lock 필요할때    
	 */
	private void lockBitmap(){
		try {
			// The thread polls every 1 ms until it can switch the flag from true to false in one
			// step, taking the lock. An interrupt ends the wait, and the lock is still taken.
			while(!bitmapLocked.compareAndSet(true, false)){
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			SPenLog.logVerbose("ScreenUpdater lock() InterruptedException");
		}
		bitmapLocked.set(false);
	}

	/**
	 * Method
	 * Bitmap UnLock 필요할때
	 */
	private void unlockBitmap(){
		bitmapLocked.set(true);
	}

	/**
	 * Method
	 * Canvas 얻어야 할때 . ReadOnly Screen, Rect Canvas, bitmap create 
	 * @return
	 * 		screen Bitmap Cnavas 
	 */
	private Canvas getScreenCanvas(){
		final Rect screenRect = context.mSetting.getReadOnlyScreenRect();
		// A new bitmap is allocated only when the screen rect is wider or taller than the current
		// one; a smaller rect reuses the larger bitmap. On OutOfMemoryError both fields become
		// null, so invalidateRect skips rendering and drawScreen draws the mode directly.
		if (screenBitmap == null || screenRect.width() > screenBitmap.getWidth() || screenRect.height() > screenBitmap.getHeight()){
			lockBitmap();
			BitmapIo.recycleBitmap(this.screenBitmap);
			try {
				this.screenBitmap = Bitmap.createBitmap(screenRect.width(), screenRect.height(), Bitmap.Config.ARGB_8888);
				this.screenCanvas = new Canvas(this.screenBitmap);
			} catch (OutOfMemoryError e) {
				BitmapIo.recycleBitmap(this.screenBitmap);
				this.screenBitmap = null;
				this.screenCanvas = null;
			}
			unlockBitmap();
		}
		return this.screenCanvas;
	}

	/**
	 * Function
	 * 화면을 Update 하기 위한 Invalidate 화면 Build
	 */
	public void invalidateScreen(){
		if (context.mThreadGroup.isRunning() &&
			!context.mSetting.isBlockingMode()){
			// The whole screen rect is sent through invalidateRect so the off-screen bitmap is
			// fully redrawn.
			RectF viewRect = new RectF(context.mSetting.getReadOnlyScreenRect());
			invalidateRect(viewRect);
		} else {
			context.mView.postInvalidate();
		}
	}

	/**
	 * Function
	 * View 생성 Canvas 가 View 를 정의된 bounds 레이아웃으로 사각영역으로 표시 . 
	 * @param canvas
	 * 		Canvas for draw. 
	 */
	public void drawScreen(Canvas canvas){
		if (context.mMode == null) return;
		// Without a usable bitmap, the thread polls every 1 ms until drawReady is true, then draws
		// the mode straight onto the view canvas with the view matrix and no clearing.
		if (screenBitmap == null || screenBitmap.isRecycled()){
			try {
				while(drawReady.get() != true){
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				SPenLog.logVerbose("ScreenUpdater onDraw(Canvas) InterruptedException");
			}
			drawModeTo(canvas, null, context.viewMatrix);
		} else {
			lockBitmap();
			// The bitmap is copied under the same lock that invalidateRect holds while rendering
			// into it.
			if (this.screenBitmap != null && !this.screenBitmap.isRecycled())
				canvas.drawBitmap(this.screenBitmap,0,0,null);
			unlockBitmap();
		}
	}

	/**
	 * Function
	 * View 의 Bound 인 Rect에 대한 Invalidate Rect. 
	 * @param r
	 * 		사각영역에 대한 rect.	  
	 */
	public void invalidateRect(RectF r){
		// The rect is truncated and grown by one pixel, then shifted by the canvas rect's origin.
		// For example, (10.6, 20.2, 30.9, 40.5) becomes (9, 19, 31, 41) plus the canvas left and
		// top.
		Rect clipRect = new Rect((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
		clipRect.inset(-1, -1);

		final Rect canvasRect = context.mSetting.getReadOnlyCanvasRect();
		clipRect.offset(canvasRect.left, canvasRect.top);
		
	    if (!context.mSetting.isBlockingMode() && context.mThreadGroup.isRunning()) {
			final Canvas screenCanvas = getScreenCanvas();
	    	if(screenCanvas != null){
	    		lockBitmap();
	    		drawModeTo(screenCanvas, clipRect,context.viewMatrix);
		    	unlockBitmap();
	    	}

	    	// The rect is queued even when no bitmap could be allocated; process later turns it
	    	// into a view invalidate.
	    	dirtyRects.add(clipRect);
	    } else if (context.isBUpdateScreen()) context.mView.postInvalidate(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
	}

	/**
	 * Method
	 * Draw 가 되어야 하는지를 판단 
	 * @param readyFlag
	 * 		Draw 가 되어야지 Boolean 값   		  
	 */
	public void setDrawReady(boolean readyFlag){
		this.drawReady.set(readyFlag);
	}

	/**
	 * Cleanup 처리 .
	 */
	@Override
	public void cleanUp() {
		// Pending rects are dropped; a later getScreenCanvas call allocates a fresh bitmap because
		// the field is null.
		dirtyRects.clear();
		lockBitmap();
		BitmapIo.recycleBitmap(screenBitmap);
		screenBitmap = null;
		unlockBitmap();
	}

	/**
	 * process.
	 */
	@Override
	public void process() {
		// Each call handles at most one queued rect, so a burst of updates is drained over several
		// process calls.
		final Rect updateRegion = dirtyRects.poll();
		if (updateRegion != null && context.isBUpdateScreen())
			context.mView.postInvalidate(updateRegion.left, 
					updateRegion.top, 
					updateRegion.right, 
					updateRegion.bottom);
	}

	
	
}
