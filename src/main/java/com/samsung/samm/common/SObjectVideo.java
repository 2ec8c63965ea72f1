/*
 * Holds a video object whose source is either a local file path or a URL, chosen by the inherited
 * style, plus a thumbnail kept either as an in-memory bitmap or as an image file path. The style
 * must be set before the matching setter, because setVideoPath and setVideoURL refuse values that
 * don't fit it and each clears the other; the two thumbnail setters likewise clear each other. A
 * thumbnail given by path is decoded on every read and can be scaled according to thumbnailMode.
 * isValidVideoData checks source and thumbnail together, while copyObject and changeObject carry
 * both over between instances, copying bitmap pixels.
 */
package com.samsung.samm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.samsung.samm.lib.util.BitmapUtil;
import com.samsung.samm.lib.util.MediaFileUtil;

public class SObjectVideo extends SObject {

    /**
     * Accepted values for the inherited style; setStyle rejects any other number and leaves the
     * style unchanged.
     */
    public static final byte SAMM_VIDEOSTYLE_NORMAL = 0;
    public static final byte SAMM_VIDEOSTYLE_URL    = 1;
    public static final byte SAMM_VIDEOSTYLE_CUSTOM = 100;

    //Video Object Element.
    private String videoPath;
    /**
     * Written only through the setters, which null the other field, so at most one of videoPath
     * and videoURL holds a value.
     */
    private String videoURL;
    /**
     * When set, thumbnailPath is null; setThumbnailImagePath recycles this bitmap before dropping
     * it.
     */
    private Bitmap thumbnailBitmap;
    private String thumbnailPath;
    /**
     * Values 0, 1 and 2 pick the scale factor in scaleBitmap; 3 makes path loading decode with
     * full options instead of sampling.
     */
    private int thumbnailMode;

    /******************************************/
    /****************** Public ****************/
    /******************************************/

    /* constructor */
    public SObjectVideo() {
        mStyle=SAMM_VIDEOSTYLE_NORMAL;
        videoPath = null;
        videoURL = null;
        // Default mode 1 halves the requested size when a scaled thumbnail is read.
        thumbnailMode = 1;
    }

    /**
     * Leaves both video fields at their null defaults and stores the mode without checking it.
     */
    public SObjectVideo(int thumMode) {
        mStyle=SAMM_VIDEOSTYLE_NORMAL;
        thumbnailMode = thumMode;
    }

    @Override
    public boolean setStyle(int newStyle) {
        boolean ret = true;

        if ( (newStyle == SAMM_VIDEOSTYLE_NORMAL) || (newStyle == SAMM_VIDEOSTYLE_URL)  ||
             (newStyle == SAMM_VIDEOSTYLE_CUSTOM)) {
            mStyle = newStyle;
        }
        else {
            Log.e("SAMMLibrary", "Undefined Video Style : "+newStyle);
            ret    = false;
        }

        return ret;
    }
    
    public String getVideoPath() {
    	return videoPath;
    }
    
    public boolean setVideoPath(String videoPath) {
    	boolean ret = true;
        // A path is accepted only under the normal style, so setStyle must come first.
        if (mStyle != SAMM_VIDEOSTYLE_NORMAL) {
            Log.e("SAMMLibrary", "Video Style is not Normal. setStyle as SAMM_VIDEOSTYLE_NORMAL.");
            ret = false;
        } else {
        	this.videoPath = videoPath;
        	this.videoURL = null;
        }
        return ret;
    }

    public String getVideoURL() {
    	return videoURL;
    }
    
    public boolean setVideoURL(String videoURL) {
    	boolean ret = true;
        // A URL is accepted only under the URL style.
        if (mStyle != SAMM_VIDEOSTYLE_URL) {
            Log.e("SAMMLibrary", "Video Style is not Normal. setStyle as SAMM_VIDEOSTYLE_URL.");
            ret = false;
        } else {
        	this.videoURL = videoURL;
        	this.videoPath = null;
        }
        return ret;
    }

    /**
     * Returns the stored bitmap itself, not a copy. A path is decoded anew on each call and never
     * cached.
     */
    public Bitmap getThumbnailImageBitmap() {

        Bitmap loadedBmp = null;
        
        if (thumbnailBitmap != null) {
            loadedBmp = thumbnailBitmap;
            
        } else if (thumbnailPath != null) {
            
            // Mode 3 takes the full-decode branch of loadThumbnail; any other mode passes 800 as
            // the sampling argument.
            if (thumbnailMode == 3) {
                loadedBmp = loadThumbnail(thumbnailPath, 1, null);
            } else {
                loadedBmp = loadThumbnail(thumbnailPath, 800, null);
            }
        }
        
        return loadedBmp;
    }

    /**
     * Picks its source the same way as the overload above, then scales it; for example mode 1 with
     * 300x200 asks BitmapUtil for 150x100.
     */
    public Bitmap getThumbnailImageBitmap(int width, int height) {
        Bitmap scaledBmp = null;
        Bitmap loadedBmp = null;
        
        if (thumbnailBitmap != null) {
            loadedBmp = thumbnailBitmap;
            scaledBmp = scaleBitmap(loadedBmp, thumbnailMode, width, height);
            
        } else if (thumbnailPath != null) {
            
            if (thumbnailMode == 3) {
                loadedBmp = loadThumbnail(thumbnailPath, 1, null);
            } else {
                loadedBmp = loadThumbnail(thumbnailPath, 800, null);
            }
            scaledBmp = scaleBitmap(loadedBmp, thumbnailMode, width, height);
        }

        return scaledBmp;
    }

    public boolean setThumbnailImagePath(String path) {
        boolean ret = true;

        if ((mStyle == SAMM_VIDEOSTYLE_NORMAL) || (mStyle == SAMM_VIDEOSTYLE_URL)) {
            // A path that isn't an image file returns false without logging and keeps the previous
            // thumbnail.
            if (BitmapUtil.isImageFile(path)) {
                thumbnailPath = path;
                // This object owns the in-memory thumbnail, so it is freed here; a bitmap obtained
                // earlier from getThumbnailImageBitmap is then recycled as well.
                if (thumbnailBitmap != null){
                    thumbnailBitmap.recycle();
                }
                thumbnailBitmap=null;
            } else {
                ret = false;
            }
        }
        else {
            Log.e("SAMMLibrary", "Video style is not applicable. Set style as SAMM_VIDEOSTYLE_NORMAL or SAMM_VIDEOSTYLE_URL.");
            ret = false;
        }

        return ret;
    }

    public String getThumbnailImagePath() {
        return thumbnailPath;
    }
    
    public boolean setThumbnailImageBitmap(Bitmap bmp) {
        boolean ret = true;

        if ((mStyle == SAMM_VIDEOSTYLE_NORMAL) || (mStyle == SAMM_VIDEOSTYLE_URL)) {
            if (bmp != null) {
                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                    // Stored by reference, so later changes to the caller's bitmap show in this
                    // thumbnail.
                    thumbnailBitmap = bmp;
                    thumbnailPath = null;
                }
                else {
                    ret = false;
                }
            }
            else {
                ret = false;
            }
        }
        else {
            Log.e("SAMMLibrary", "Video style is not applicable. Set style as SAMM_VIDEOSTYLE_NORMAL or SAMM_VIDEOSTYLE_URL.");
            ret = false;
        }
        
        return ret;
    }
    
    @Override
    public String getObjectInfo() {
        // Reports only the path, so a URL-style object shows "Path : null".
        return "Path : "+getVideoPath();
    }
    
    public boolean isValidVideoData() {
        return (isValidVideoSource() && isValidThumbnail());
    }

    /******************************************/
    /****************** Private ***************/
    /******************************************/
    private Bitmap loadThumbnail(String path, int mode, BitmapFactory.Options buffer) {
        Bitmap loadedBmp = null;
        
        // With no options, mode 1 decodes the whole file as purgeable ARGB_8888; any other mode is
        // passed as both width and height to decodeSampledFile. Given options are used as they
        // are.
        if (buffer == null) {
            if (mode == 1) {
                BitmapFactory.Options lavaOptions = new BitmapFactory.Options();
                lavaOptions.inDither = false;
                lavaOptions.inJustDecodeBounds = false;
                lavaOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                lavaOptions.inPurgeable = true;

                loadedBmp = BitmapUtil.decodeFile(path, lavaOptions, true);
            } else {
                loadedBmp = BitmapUtil.decodeSampledFile(path, mode, mode, true);
            }
        } else {
            loadedBmp = BitmapUtil.decodeFile(path, buffer, true);
        }
        
        return loadedBmp;
    }

    // Mode 0 scales to full size, 1 to half, 2 to a quarter; other modes keep the bitmap as is.
    private Bitmap scaleBitmap(Bitmap originBmp, int thumbnailMode, int width, int height) {
        Bitmap scaledBmp = originBmp;
        
        // A non-positive width or height returns the input unchanged. Integer division floors, so
        // mode 2 with 30x10 asks for 7x2.
        if (width > 0 && height > 0) {
            if (thumbnailMode == 0) {
                scaledBmp = BitmapUtil.scaleBitmap(originBmp, width, height);
            } else if (thumbnailMode == 1) {
                scaledBmp = BitmapUtil.scaleBitmap(originBmp, width/2, height/2);
            } else if (thumbnailMode == 2) {
                scaledBmp = BitmapUtil.scaleBitmap(originBmp, width/4, height/4);
            }
        }

        return scaledBmp;
    }
    
    /**
     * The null checks run before getVideoFileType, so that call only ever sees a non-null path.
     * The custom style always passes.
     */
    private boolean isValidVideoSource() {
        boolean ret = false;

        if ((mStyle == SAMM_VIDEOSTYLE_NORMAL) && ( videoPath == null)) {
            Log.e("SAMMLibrary", "Invalid video source!");
            ret = false;
        }
        else if ((mStyle == SAMM_VIDEOSTYLE_URL) && (videoURL == null)) {
            Log.e("SAMMLibrary", "Invalid video source!");
            ret = false;
        }
        else if ((mStyle == SAMM_VIDEOSTYLE_NORMAL) && (MediaFileUtil.getVideoFileType(videoPath) == 0)) {
            ret = false;
        }
        else {
            ret = true;
        }

        return ret;
    }

    /**
     * The custom style skips the thumbnail checks and always returns true.
     */
    private boolean isValidThumbnail() {
        boolean ret = true;

        if((mStyle == SAMM_VIDEOSTYLE_NORMAL) || (mStyle == SAMM_VIDEOSTYLE_URL)) {
            if ((thumbnailBitmap == null) && (thumbnailPath == null )) {
                Log.e("SAMMLibrary", "Invalid thumbnail image!");
                ret = false;
            }
            else if ((thumbnailBitmap != null) && ((thumbnailBitmap.getWidth() <= 0) || (thumbnailBitmap.getHeight() <= 0))) {
                Log.e("SAMMLibrary", "Invalid thumbnail image!");
                ret = false;
            }
            else {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean changeObject(SObject newObj) {
        boolean ret = false;
        
        if ( newObj instanceof SObjectVideo ) {
            SObjectVideo newObjVideo = (SObjectVideo)newObj;
            
            if (super.changeObjectGeneral(newObj) ) {
                // A source without a thumbnail path may still hold a bitmap, or nothing at all.
                if (newObjVideo.getThumbnailImagePath() == null) {
                    Bitmap srcBmp = newObjVideo.getThumbnailImageBitmap();
                    // The bitmap is copied as mutable ARGB_8888 so the two objects never share
                    // pixels. A source with no thumbnail still counts as success and leaves this
                    // object's thumbnail untouched.
                    if ((srcBmp != null && setThumbnailImageBitmap(srcBmp.copy(Bitmap.Config.ARGB_8888, true)))
                          || (srcBmp == null)) {
                        ret = true;
                    }
                }
                else if (setThumbnailImagePath(newObjVideo.getThumbnailImagePath())) {
                    ret = true;
                }
                
                // Only the setter that matches this object's current style stores its value; the
                // other is refused, and neither result changes the return value.
                if (ret == true) {
                    setVideoPath(newObjVideo.getVideoPath());
                    setVideoURL(newObjVideo.getVideoURL());
                }
            }
        }
        
        return ret;
    }
    
    @Override
    public SObject copyObject() {
        SObject newObj = null;
        // Built with the same thumbnailMode; this constructor starts the style at normal.
        SObjectVideo newObjVideo = new SObjectVideo(thumbnailMode);
        
        copyObjectGeneral(newObjVideo);

        // The thumbnail is copied first, and a refused copy leaves newObj null.
        if (thumbnailPath == null) {
            if (thumbnailBitmap != null) {
                if (newObjVideo.setThumbnailImageBitmap(thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, true)) == true) {
                    newObj = newObjVideo;
                }
            } else {
                newObj = newObjVideo;
            }
        } else {
            if (newObjVideo.setThumbnailImagePath(thumbnailPath) == true) {
                newObj = newObjVideo;
            }
        }
        
        // Since the setters clear each other, at most one of these fields is non-null; a refused
        // setter turns the whole copy into null.
        if (newObj != null) {
            if (videoPath != null) {
                if (newObjVideo.setVideoPath(videoPath) == false) {
                    newObj = null;
                }
            }

            if (videoURL != null) {
                if (newObjVideo.setVideoURL(videoURL) == false) {
                    newObj = null;
                }
            }
        }
        
        return newObj;
    }
}
