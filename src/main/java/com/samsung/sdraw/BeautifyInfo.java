/*
 * Holds a beautified stroke's pen style, its style parameters, fill style and slant value on top
 * of the stroke data passed to StrokeInfo.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

public class BeautifyInfo extends StrokeInfo{
   public int styleId;
   public int[] styleValues;
   public int lineFillStyle;
   public int slantValue;
   public BeautifyInfo(int color, int alpha, int strokeWidth, float[] pressures, android.graphics.PointF[] points, int penType, long[] timestamps, int styleId, int[] styleValues, int lineFillStyle,int slantValue)
  {
    // Type code 7 is passed to StrokeInfo, and the colour is masked to its low 24 bits so only RGB
    // is kept while alpha travels separately.
    super(7, 0xFFFFFF & color, alpha, strokeWidth,pressures, points, penType, timestamps);
    this.styleId = styleId;
    // The array is stored by reference, so later changes to the caller's array show up here.
    this.styleValues = styleValues;
    this.lineFillStyle = lineFillStyle;
    this.slantValue = slantValue;
  }
  
  public BeautifyInfo(int color, int alpha, int strokeWidth, float[] pressures, android.graphics.PointF[] points, int penType, long[] timestamps, int styleId, int[] styleValues, int lineFillStyle, int slantValue, int angle, RectF bounds, RectF originalBounds)
  {
    super(7, 0xFFFFFF & color, alpha, strokeWidth,pressures, points, penType, timestamps,bounds, originalBounds);
    setAngle(angle);
    this.styleId = styleId;
    this.styleValues = styleValues;
    this.lineFillStyle = lineFillStyle;
    this.slantValue = slantValue;
  }
}
