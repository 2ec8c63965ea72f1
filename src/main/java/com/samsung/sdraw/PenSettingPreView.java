/*
 * Keeps an off-screen ARGB bitmap the size of the view and redraws a sample stroke into it
 * whenever a pen setting changes. Each setter updates the shared PenSettingInfo and calls
 * updatePreview, which asks the SpriteFactory for a sprite over the stored points and paints it
 * into the bitmap; onDraw only copies that bitmap to the screen. Sample points come from the
 * factory on every size change unless setStrokePoint has fixed them. setSpriteFactory has to be
 * called before the first size change, because onSizeChanged uses the factory without a null
 * check.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caltevan.HwBeautify.BeautifyDef;

class PenSettingPreView extends ImageView {
    private Bitmap canvasBitmap;
    private Bitmap eraserBackground;
    private boolean eraserMode = false;
    private boolean pointsFixed = false;
    private PenSettingInfo penSettings;
    private SpriteFactory spriteFactory;
    private PointF[] strokePoints;
    private Setting strokeSetting;
    private CachedSprite stroke;

    /**
     * Does nothing until strokePoints exist. Otherwise it builds a new sprite from the current
     * settings and invalidates the view even when the bitmap or sprite is missing.
     */
    private void updatePreview(int penType) {
        if (strokePoints != null) {
            if (stroke != null) {
                stroke.dispose();
            }
            stroke = spriteFactory.createSprite(penSettings, strokePoints);
            if (!(canvasBitmap == null || stroke == null)) {
                Canvas canvas = new Canvas(canvasBitmap);
                // Clearing with CLEAR makes every pixel transparent, so nothing from the previous
                // stroke is left behind.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // The eraser background is drawn only for pen type 4 with eraser mode on, and it
                // is centred. For example, a 200-wide canvas and a 120-wide background give x =
                // (200 - 120) / 2 = 40.
                if (penSettings.getPenType() == 4 && eraserBackground != null && eraserMode) {
                    canvas.drawBitmap(eraserBackground, ((float) (canvasBitmap.getWidth() - eraserBackground.getWidth())) / 2.0F, ((float) (canvasBitmap.getHeight() - eraserBackground.getHeight())) / 2.0F, null);
                }
                stroke.draw(canvas, stroke.getBounds());
            }
            invalidate();
        }
    }

    private void init(Context context) {
        strokeSetting = new Setting(getContext());
        eraserBackground = null;
        penSettings = new PenSettingInfo(context);
    }

    /**
     * Copies the four values into this view's own PenSettingInfo and keeps no reference to the
     * argument.
     */
    void applySettings(PenSettingInfo penSettings) {
        this.penSettings.setPenType(penSettings.getPenType());
        this.penSettings.setPenColor(penSettings.getPenColor());
        this.penSettings.setPenAlpha(penSettings.getPenAlpha());
        this.penSettings.setPenWidth(penSettings.getPenWidth());
        updatePreview(penSettings.getPenType());
    }

    void setSpriteFactory(SpriteFactory spriteFactory) {
        this.spriteFactory = spriteFactory;
    }

    public PenSettingPreView(Context context) {
        super(context);
        init(context);
    }

    public PenSettingPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(canvasBitmap, 0.0F, 0.0F, null);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The bitmap is created at the first non-zero size and created again whenever a later
        // non-zero size differs from it.
        if (width > 0 && height > 0 && (canvasBitmap == null || canvasBitmap.getWidth() != width || canvasBitmap.getHeight() != height)) {
            BitmapIo.recycleBitmap(canvasBitmap);
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (!pointsFixed) {
            strokePoints = spriteFactory.createAltPreviewPoints(penSettings.getPenType(), width, height);
        }
        updatePreview(penSettings.getPenType());
    }

    public void setBeautifyFillStyle(int fillStyle) {
        penSettings.setBeautifyEffectParams(fillStyle, BeautifyDef.SLANTS[penSettings.getBeautifySlantIndex()]);
        updatePreview(penSettings.getPenType());
    }

    /**
     * Unlike applySettings, this keeps the caller's object, so the setters below modify that same
     * instance.
     */
    public void setBeautifySetting(PenSettingInfo penSettings) {
        this.penSettings = penSettings;
        updatePreview(this.penSettings.getPenType());
    }

    public void setBeautifyType(int beautifyType) {
        penSettings.setPenType(beautifyType);
        updatePreview(penSettings.getPenType());
    }

    public void setCursive(int cursive) {
        penSettings.setBeautifyStyleParams(0, cursive);
        updatePreview(penSettings.getPenType());
    }

    /**
     * contentDescription is used as a format string with three integer arguments. Pen types 0, 1,
     * 5, 2 and 3 map to 1 to 5, and any other type maps to 0. Width is given as a percentage of 72
     * and alpha as a percentage of 255, both truncated by integer division. For example, width 36
     * gives 50 and alpha 128 gives 12800 / 255 = 50.
     */
    public void setDescription(String contentDescription) {
        int strokeTypeValue = 0;
        int strokeType = penSettings.getPenType();
        if (strokeType == 0) {
            strokeTypeValue = 1;
        } else if (strokeType == 1) {
            strokeTypeValue = 2;
        } else if (strokeType == 5) {
            strokeTypeValue = 3;
        } else if (strokeType == 2) {
            strokeTypeValue = 4;
        } else if (strokeType == 3) {
            strokeTypeValue = 5;
        }
        int strokeSize = (penSettings.getPenWidth() * 100) / 72;
        int strokeAlphaValue = (penSettings.getPenAlpha() * 100) / 255;
        setContentDescription(String.format(contentDescription, new Object[]{Integer.valueOf(strokeTypeValue), Integer.valueOf(strokeSize), Integer.valueOf(strokeAlphaValue)}));
    }

    public void setDummy(int type) {
        penSettings.setBeautifyStyleParams(2, type);
        updatePreview(penSettings.getPenType());
    }

    /**
     * Only invalidates, and onDraw shows the existing bitmap, so the new background is painted in
     * on the next updatePreview.
     */
    public void setEraserBackground(Bitmap backgroundBitmap) {
        eraserBackground = backgroundBitmap;
        invalidate();
    }

    public void setEraserMode(boolean enabled) {
        eraserMode = enabled;
        invalidate();
    }

    public void setModulation(int value) {
        penSettings.setBeautifyStyleParams(5, value);
        updatePreview(penSettings.getPenType());
    }

    public void setPenAlpha(int alpha) {
        // Keeps only the low 8 bits, so 256 becomes 0 and 0x1FF becomes 0xFF.
        penSettings.setPenAlpha(alpha & 0xff);
        updatePreview(penSettings.getPenType());
    }

    public void setPenColor(int color) {
        penSettings.setPenColor(color);
        updatePreview(penSettings.getPenType());
    }

    public void setPenWidth(int strokeWidth) {
        strokeSetting.setStrokeWidth(strokeWidth);
        penSettings.setPenWidth(strokeWidth);
        updatePreview(penSettings.getPenType());
    }

    public void setStrokePoint(android.graphics.PointF[] points) {
        // Setting this flag stops onSizeChanged from replacing these points with the factory's
        // default ones.
        pointsFixed = true;
        // Copy into the library's own point type
        PointF[] _points = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            _points[i] = new PointF(points[i]);
        }
        strokePoints = _points;
        // The old sprite is disposed here and the reference cleared, so updatePreview does not
        // dispose it again.
        if (stroke != null) {
            stroke.dispose();
            stroke = null;
        }
        updatePreview(penSettings.getPenType());
    }

    public void setSustenance(int sustenance) {
        penSettings.setBeautifyStyleParams(1, sustenance);
        updatePreview(penSettings.getPenType());
    }

    public void setType(int type) {
        // Keeps strokeSetting's stroke type in step with the pen type, converted through
        // toStrokeType.
        strokeSetting.setStrokeType(PenSettingInfo.toStrokeType(type));
        penSettings.setPenType(type);
        updatePreview(type);
    }
}
