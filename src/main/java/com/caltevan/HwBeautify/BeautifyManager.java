/*
 * Turns a pen's points into the outline Path of the beautified handwriting through BeautifyNative.
 * The points go in as interleaved x,y pairs, each stroke ended by the pair 65535,0; the engine
 * writes its outline contours into a buffer in the same form, and ReturnInfo.contourNum tells how
 * many there are. Each contour becomes one closed figure of the Path.
 */
package com.caltevan.HwBeautify;

import android.content.Context;
import android.graphics.Path;
import android.util.DisplayMetrics;

public class BeautifyManager {
	/** Canvas size the beautified bounds are clamped to; it only grows, from the screen size on. */
	public static int CANVAS_WIDTH = 0;
	public static int CANVAS_HEIGHT = 0;

	private static final int STROKE_END = 65535;
	/** Room the engine gets for its outline, in ints per input int. */
	private static final int OUTLINE_ROOM = 8;

	public BeautifyManager(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		CANVAS_WIDTH = Math.max(CANVAS_WIDTH, metrics.widthPixels);
		CANVAS_HEIGHT = Math.max(CANVAS_HEIGHT, metrics.heightPixels);
		if (!BeautifyNative.cbIsEngineinitialized()) {
			BeautifyNative.cbInitEngine();
		}
	}

	/**
	 * Never returns null: without an outline from the engine the Path stays empty.
	 */
	public Path createHTHPathFromPointArray(int[] points) {
		Path path = new Path();
		int[] outline = new int[points.length * OUTLINE_ROOM];
		ReturnInfo info = BeautifyNative.cbBeautifyStrokes(points, points.length / 2, outline, outline.length);
		if (info == null || info.resultValue != 0) {
			return path;
		}
		boolean open = false;
		int contours = 0;
		for (int i = 0; i + 1 < outline.length && contours < info.contourNum; i += 2) {
			int x = outline[i];
			int y = outline[i + 1];
			if (x == STROKE_END && y == 0) {
				path.close();
				open = false;
				contours++;
			} else if (open) {
				path.lineTo(x, y);
			} else {
				path.moveTo(x, y);
				open = true;
			}
		}
		return path;
	}
}
