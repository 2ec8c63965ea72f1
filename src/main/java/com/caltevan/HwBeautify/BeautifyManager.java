/*
 * Minimal part of the beautify manager that the drawing engine calls (the rest comes with the
 * settings UI work): the shared canvas size the engine raises to its largest canvas, and the
 * outline path of a beautify stroke. The path joins the stroke's points, given as x, y pairs
 * ending with the pair 65535, 0.
 */
package com.caltevan.HwBeautify;

import android.content.Context;
import android.graphics.Path;

public class BeautifyManager {
    public static int CANVAS_WIDTH = 0;
    public static int CANVAS_HEIGHT = 0;

    public BeautifyManager(Context context) {
    }

    public Path createHTHPathFromPointArray(int[] points) {
        Path path = new Path();
        for (int i = 0; i + 1 < points.length && points[i] != 65535; i += 2) {
            if (i == 0) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        return path;
    }
}
