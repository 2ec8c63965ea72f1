/*
 * Holds one fill operation: a colour, a point x, y, optional bounds of the filled area, an
 * optional cache path and a rotation angle, on top of ObjectInfo's ID and layer. Every constructor
 * masks the colour to its RGB bits, sets angle to 0 and the ID to -1, and uses layer 1 unless a
 * layerId is given.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

public class FillColorInfo extends ObjectInfo {
    public int angle;
    public int color;
    public int x;
    public int y;
    /**
     * Null unless a constructor that takes bounds is used.
     */
    public RectF fillingBound = null;
    public String cachePath = null;

    public FillColorInfo(int color, int x, int y){
        // Drops the alpha byte, e.g. 0x80FF0000 is stored as 0x00FF0000, so a constructed color
        // carries no alpha; the public field can still be written directly.
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = null;
        this.cachePath = null;
        this.angle = 0;
        // Every new instance gets -1, which stays until setID is called again.
        setID(-1);
        // Layer 1 is the default for constructors without a layerId.
        setLayerID(1);
    }

    public FillColorInfo(int layerId, int color, int x, int y) {
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = null;
        this.cachePath = null;
        this.angle = 0;
        setID(-1);
        setLayerID(layerId);
    }

    public FillColorInfo(int layerId, int color, int x, int y, RectF fillingBound) {
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = fillingBound;
        this.cachePath = null;
        this.angle = 0;
        setID(-1);
        setLayerID(layerId);
    }

    public FillColorInfo(int layerId, int color, int x, int y, RectF fillingBound, String cachePath) {
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = fillingBound;
        this.cachePath = cachePath;
        this.angle = 0;
        setID(-1);
        setLayerID(layerId);
    }

    public FillColorInfo(int color, int x, int y, RectF fillingBound) {
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = fillingBound;
        this.cachePath = null;
        this.angle = 0;
        setID(-1);
        setLayerID(1);
    }

    public FillColorInfo(int color, int x, int y, RectF fillingBound, String cachePath) {
        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = fillingBound;
        this.cachePath = cachePath;
        this.angle = 0;
        setID(-1);
        setLayerID(1);
    }

    public FillColorInfo(int color, int x, int y, String cachePath) {

        this.color = 0xffffff & color;
        this.x = x;
        this.y = y;
        this.fillingBound = null;
        this.cachePath = cachePath;
        this.angle = 0;
        setID(-1);
        setLayerID(1);
    }

    public int getAngle() {
        return this.angle;
    }

    /**
     * No range check: any int, including negatives or values above 360, is stored as is.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

}
