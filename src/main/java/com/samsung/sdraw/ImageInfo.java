/*
 * Describes an image object: the bitmap, its rectangle, a rotation angle, a display style and a
 * selection flag, with the ID and layer kept in ObjectInfo. Constructors set style to
 * NORMAL_STYLE, the layer to 1 unless a layerId is given, and the ID to objectID or -1. set
 * replaces bitmap, rectangle and ID in one call.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** This is a data class that stores information about a image. Style means whether the
 * image style is NORMAL_STYLE or VIDEO_STYLE */
public class ImageInfo extends ObjectInfo {

    /** Indicates that an image would be drawn as a plain image style */
    public static final int NORMAL_STYLE = 2;

    /** Indicates that an image would be drawn as a video style */
    public static final int VIDEO_STYLE = 3;

    /** Bitmap of Image object */
    public Bitmap img;

    /** RectF of Image object */
    public RectF rectf;

    /** Rotation angle. */
    public float angle;

    /**
     * Holds the same value that the constructors and set pass to ObjectInfo's setID.
     */
    public int objectID;
    private int style;
    /**
     * Package-private selection state, false until setSelected is called.
     */
    private boolean selected;

    /**
     * Create an instance of ImageInfo.
     * @param img        Bitmap of Image object.
     * @param rectf      RectF of Image object.
     */
    public ImageInfo(Bitmap img, RectF rectf) {

        this.img = img;
        this.rectf = rectf;
        this.angle = 0;
        this.objectID = -1;
        // objectID is assigned first, so the field and the ObjectInfo ID start out equal.
        setID(objectID);
        setStyle(NORMAL_STYLE);
        setLayerID(1);
    }

    /**
     * Create an instance of ImageInfo.
     * @param img        Bitmap of Image object.
     * @param rectf      RectF of Image object.
     * @param objectID  The ID of this image.
     */
    public ImageInfo(Bitmap img, RectF rectf, int objectID) {

        this.img = img;
        this.rectf = rectf;
        this.angle = 0;
        this.objectID = objectID;
        setID(objectID);
        setStyle(NORMAL_STYLE);
        setLayerID(1);
    }

    /**
     * The angle is stored as given, in the same units setAngle uses.
     */
    public ImageInfo(Bitmap img, RectF rectf, float angle) {

        this.img = img;
        this.rectf = rectf;
        this.angle = angle;
        this.objectID = -1;
        setID(objectID);
        setStyle(NORMAL_STYLE);
        setLayerID(1);
    }

    public ImageInfo(Bitmap img, RectF rectf, float angle, int layerId) {

        this.img = img;
        this.rectf = rectf;
        this.angle = angle;
        this.objectID = -1;
        setID(objectID);
        setStyle(NORMAL_STYLE);
        setLayerID(layerId);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isSelected() {
        return selected;
    }

    public float getAngle() {
        return angle;
    }

    public Bitmap getImg() {
        return img;
    }

    public RectF getRect() {
        return rectf;
    }

    public int getStyle() {
        return style;
    }

    public void set(Bitmap img, RectF rectf, int objectID) {

        this.img = img;
        this.rectf = rectf;
        this.angle = 0;
        // Resets angle to 0 but leaves style, layer and selection unchanged, so a rotated image
        // loses its rotation when set is called.
        this.objectID = objectID;
        setID(objectID);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStyle(int style) {
        // Any other value, e.g. 0 or 5, falls back to NORMAL_STYLE, so style is always 2 or 3.
        if (style == NORMAL_STYLE || style == VIDEO_STYLE) {
            this.style = style;
        }
        else {
            this.style = NORMAL_STYLE;
        }
    }
}
