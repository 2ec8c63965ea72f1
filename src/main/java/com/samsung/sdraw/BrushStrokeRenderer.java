/*
 * Draws a brush stroke by stamping the brush bitmap once for each stroke point. Each stamp is
 * rotated to face the direction from the previous point, clipped to a circle of that point's
 * radius, and faded by its scaleY. attach must run first, because it pulls the paint, bitmap
 * and point vectors from the sprite. extendStroke then sets the start/end index window and
 * grows the sprite's bounds, and draw stamps that window, or every point when the sprite requires
 * its lock. On hardware-accelerated canvases the circle clip is built from a Region of one-pixel
 * rows; otherwise it is a Path.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import java.util.Vector;

/** 
 * @ingroup SDK-PRO-BACKENDAPI
 *  This is an implementation of the strategy which performs a function to be involved in Drawing Rendering. <br>
 *  selected by BrushtStroke mode.
 */ 
class BrushStrokeRenderer implements StrokeRenderer2 {
	
    /**
     * 속성
     * BrushtStroke.
     */ 
	private Vector<SamplePoint> points;
	
	/**
	 * 속성
	 * StrokePoint.
	 */ 
    private Vector<StrokePoint> samples;
    
	/**
	 * 속성
	 * Brush. 
	 */ 
    private SpritePaint brushPaint;
    
    /**
     * 속성
     * Brush sprite.
     */ 
    private StrokeSprite sprite;
    
    /**
     * 속성
     * Brush Stroke 사각 경계.
     */ 
    private RectF dirtyRect;
    
    /**
     * 속성
     * Brush bitmap.
     */ 
    private Bitmap brushBitmap;
    
    /**
     * 속성
     * Brush 각도 .
     */ 
    private float angle;
    
    /**
     * 속성
     * 시작 index.
     */ 
    private int startIndex;
    
    /**
     * 속성
     * 끝 Index.
     */ 
    private int endIndex;
    
    /**
     * 속성
     * Hardware 가속.
     */ 
    private boolean hardwareClip = true;

	/**
	 * Mehtod
	 * Bitmap Matrix. Brush Matrix 생성
	 * 
	 * @param x
	 * 		Bitmap Matrix to create  x
	 * @param y
	 * 		Bitmap Matrix to create  y
	 * @param radius
	 * 		Bitmap radius to create  
	 * @param scaleY
	 * 		Bitmap Matrix to create Y duplicated objects to the viewing area
	 * @return brush bitmap matrix
	 */ 
	private Matrix createBrushMatrix(float x, float y, float radius, float scaleY){
		Matrix matrix = new Matrix();
		// Translating by minus half the bitmap width moves the bitmap centre to the origin. The
		// rotation then turns it around its own centre, and the last translate places that centre
		// on (x, y).
		float offset = -0.5f * (float)this.brushBitmap.getWidth();
		matrix.setTranslate(offset, offset);
        matrix.postRotate(this.angle);
        matrix.postTranslate(x, y);
        return matrix;
	}
	
	/**
	 * Mehtod
	 * Stroke point sample bound 크기 획득. sample stroke point.
	 * 
	 * @param samplePoint
	 * 		Stroke point sample bound 크기 획득 sample stroke point. samplePoint
	 * @return stroke point sample bound
	 */ 
	private RectF getSampleBounds(StrokePoint samplePoint){
		// The bounds are a square of side 2r, truncated to an int, with its top-left corner at (x
		// - r, y - r). For example, r = 3.7 and x = 10 give dim 7, left 6.3 and right 13.3.
		final float r = samplePoint.radius;
		final int dim = (int)(2*r);
		final RectF rect = new RectF(0, 0, dim, dim);
		rect.offset(samplePoint.x - r, samplePoint.y - r);
		return rect;
	}
	
	/**
	 * Mehtod
	 * 원형 Clip. 원형으로 캔버스를 이용하여 Clip.
	 * 
	 * @param canvas
	 * 		canvas Class.
	 * @param samplePoint 
	 * 		samplePoint 원형 크기 
	 */ 
	private void clipToCircle(Canvas canvas, StrokePoint samplePoint){
		// Radius and centre are floored so the clip circle sits on whole pixels; a point at (10.8,
		// 5.2) with radius 3.9 clips to a circle of radius 3 at (10, 5).
		float r = (float)Math.floor(samplePoint.radius);
        float x = (float)Math.floor(samplePoint.x);
        float y = (float)Math.floor(samplePoint.y);
        Path path = new Path();
        path.addCircle(x, y, r, Path.Direction.CW);
		canvas.clipPath(path);
	}

	/**
	 * Mehtod
	 *  Path clip 을 이용한 drawBrushStamp 메소드 
	 * 
	 * @param canvas
	 * @param p1
	 * @param p2
	 * @param tilingNumber
	 */
	private void drawBrushStamp(Canvas canvas, StrokePoint p1, StrokePoint p2, int tilingNumber) {
		// The angle is stored in the field before createBrushMatrix runs, because the matrix reads
		// this.angle. Swapping these two steps would rotate the stamp by the previous point's
		// angle.
		angle = PointF.calculateDegree(p1.x, p1.y, p2.x, p2.y);
		Matrix matrix = createBrushMatrix(p2.x, p2.y, p2.radius, p2.scaleY);
		// Saving before clipping lets the matching restore remove this stamp's circle clip, so the
		// next stamp is not confined to it.
		canvas.save();
		this.clipToCircle(canvas, p2);
        // Alpha is recomputed for every stamp on the shared paint: scaleY 0.5 gives 127 and scaleY
        // 1 gives 255. Each stamp overwrites the 160 set in attach.
        int alpha = (int)(255 * p2.scaleY);
        brushPaint.setAlpha(alpha);
		// The bitmap's monitor is held while it is drawn, so other code that synchronizes on the
		// same bitmap cannot run at the same time.
		synchronized (brushBitmap){
			canvas.drawBitmap(brushBitmap, matrix, brushPaint);
		}
		canvas.restore();
	}
	
	/**
	 * Mehtod
	 * Drawing 하기 위해 Brush Stroke의 proxy Box. evaluation 업데이트 하는 
	 * 
	 * @return proxy Box dirty rectangle
	 */ 
	private RectF updateDirtyRect(){
		// When startIndex is past the end of the samples, nothing is recomputed and the previous
		// dirtyRect is returned as it was.
		if (startIndex < samples.size()){
	        dirtyRect = getSampleBounds(samples.get(startIndex));
	        // The dirty rect is the union of the sample bounds for indexes startIndex through
	        // endIndex - 1.
	        for (int i = startIndex + 1; i < endIndex; i++){
	        	final StrokePoint point = samples.get(i);
	    		final RectF sampleRect = getSampleBounds(point);
	            dirtyRect.union(sampleRect);
	    	}
			// The rectangle is truncated to ints and then grown by one pixel on each side to cover
			// the cut-off fractions; for example, (6.3, 2.5, 13.3, 9.5) becomes (5, 1, 14, 10).
			final Rect clipRect = new Rect((int)dirtyRect.left, (int)dirtyRect.top, (int)dirtyRect.right, (int)dirtyRect.bottom);
			clipRect.inset(-1, -1);
	        // The padded rectangle is merged into the RectF that the sprite returns from
	        // getBounds.
	        sprite.getBounds().union(new RectF(clipRect));
		}
		return dirtyRect;
	}

	/**
	 * Mehtod
	 * 
	 * 	   Region 이용한 원형 Clip. 원형으로 캔버스를 이용하여 Clip. <br>
	 * region 은 Rect의 집합  path의 직사각형 근사치  
	 * 
	 * @param canvas
	 * 		canvas Class.
	 * @param samplePoint 
	 * 		samplePoint 원형 크기
	 */ 
    private void clipToCircleRegion(Canvas canvas, StrokePoint samplePoint){
    	float r = (float)Math.floor(samplePoint.radius);
        float x = (float)Math.floor(samplePoint.x);
        float y = (float)Math.floor(samplePoint.y);
        
        Region region = new Region();
        
        // This is a scanline approximation of the circle. For each row offset i from r down to -r,
        // a one-pixel-tall strip of width 2*sqrt(r² - i²), centred on x, is unioned into the
        // region. For r = 2 the widths are 0, about 3.46, 4, about 3.46 and 0; the zero-width rows
        // add empty rects.
        for(float i = r; i >= -r; i--){ 
            float stripWidth = (float)(2*Math.sqrt(r*r - i*i));
            float left = x - (stripWidth/2);
            float top = y - i;
            region.op((int)left, (int)top, (int)(left + stripWidth), (int)(top + 1), Region.Op.UNION);
        }
        
        canvas.clipRegion(region);
	}
    
    /**
	 * Mehtod
	 *  Region clip 을 이용한 BrushStampRegion 메소드 Drawing Bitmap 이미지화
	 * 
	 * @param canvas
	 * @param p1
	 * @param p2
	 * @param tilingNumber
	 */
	private void drawBrushStampRegion(Canvas canvas, StrokePoint p1, StrokePoint p2, int tilingNumber) {
		angle = PointF.calculateDegree(p1.x, p1.y, p2.x, p2.y);
		Matrix matrix = createBrushMatrix(p2.x, p2.y, p2.radius, p2.scaleY);
		canvas.save();
		this.clipToCircleRegion(canvas, p2);
        int alpha = (int)(255 * p2.scaleY);
        brushPaint.setAlpha(alpha);
		synchronized (brushBitmap){
			canvas.drawBitmap(brushBitmap, matrix, brushPaint);
		}
		canvas.restore();
	}

	/**
	 * Function
	 * 전달된 stroke index 부터의 dirty 영역 계산 
	 */
	@Override
	public RectF extendStroke(int index, boolean join) {
		// An index of -1 keeps the previous startIndex and only extends the end to the current
		// size. Index 0 starts at 0, and any other value starts one past it, so index 5 starts
		// at index 6.
		if (index != -1) {
			startIndex = (index == 0) ? 0 : (index + 1);
			endIndex = samples.size();
		} else {
			endIndex = samples.size();
		}
		updateDirtyRect();
		return dirtyRect;
	}

	@Override
	public void reset() {

	}

	/**
	 * Function
	 * 캔버스 및 Rect (사각형) 의 union 영역에 대한 Draw drawing 구현  
	 * 
	 * @param canvas
	 * 		공통 canvas class.
	 * @param dirtyRect
	 * 		draw되서 지워져야 하는 경계. 
	 */
	@Override
	public void draw(Canvas canvas, RectF dirtyRect) {
		// This local vector hides the field and always reads the sprite's current stroke points.
		Vector<StrokePoint> samples = sprite.getStrokePoints();
		// When the sprite requires locking, drawLock is acquired and the whole stroke is redrawn
		// from index 0 to its current size.
		if (sprite.isLockRequired()){
			try {
				sprite.drawLock.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
			startIndex = 0;
			endIndex = samples.size();
		}
		// On an empty stroke or an empty index window, the lock is released before the early
		// return so it is never left held.
		if (samples.size() <= 0 || startIndex == endIndex){
			if (sprite.isLockRequired()) sprite.drawLock.release();
			return;
		}
        StrokePoint p2 = samples.get(startIndex);
        // The Region clip is used only when hardwareClip is still set and the canvas is
        // hardware-accelerated; otherwise the Path clip is used.
        if (hardwareClip && canvas.isHardwareAccelerated()){
            // The size check also ends the loop if the vector is shorter than endIndex. For i = 0,
            // p1 is point 0 itself, so the angle is computed from a point to itself.
            for (int i = startIndex; i < endIndex && samples.size() > i; i++){
                StrokePoint p1 = samples.get(Math.max(0, i - 1));
                p2 = samples.get(i);
            	drawBrushStampRegion(canvas, p1, p2, i);
            }
        } else {
            for (int i = startIndex; i < endIndex && samples.size() > i; i++){
                StrokePoint p1 = samples.get(Math.max(0, i - 1));
                p2 = samples.get(i);
            	drawBrushStamp(canvas, p1, p2, i);
            }
        }
        if (sprite.isLockRequired())sprite.drawLock.release();
	}

	/**
	 * Function 
	 * Draw Sprite for Brush Stroke 설정 <br> <br>
	 * 
	 * @param fillSprite
	 * 		Draw Sprite 획득 
	 */
	@Override
	public void attach(StrokeSprite fillSprite) {
		sprite = fillSprite;
		brushPaint = fillSprite.getSpritePaint();
		brushPaint.setAlpha(160);
		points = fillSprite.getSamplePoints();
		samples = fillSprite.getStrokePoints();
		brushBitmap = brushPaint.getBrushBitmap();
		
		dirtyRect = new RectF();
		angle = 0;
		// Region clipping is not used on Android 2.3
		if (Build.VERSION.RELEASE.startsWith("2.3")){
			hardwareClip = false;
		}
	}
	
}
