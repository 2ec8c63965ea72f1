/*
 * Builds drawable sprites for pen previews, either stroke sprites or beautify sprites, with pen
 * type 7 selecting the beautify kind. Each sprite is configured from a PenSettingInfo or a preset,
 * then fed a list of points and finalized. createSprite shifts the points by offsets that depend
 * on pen type, screen density and the platform release string, while createSpriteFromPreset uses
 * them as given. The preview point methods supply those five-point paths: fixed, derived from a
 * view size, or as a zigzag. Density and release are read once at construction.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.caltevan.HwBeautify.BeautifyDef;
import com.caltevan.HwBeautify.BeautifyManager;
import com.samsung.sdraw.StrokeSprite.InputMethod;
import com.samsung.sdraw.StrokeSprite.ThicknessParameter;
import com.samsung.sdraw.StrokeSprite.Type;

class SpriteFactory {
    private BeautifyManager beautifyManager;
    /**
     * Read once; only its prefix is compared, to pick the point offsets.
     */
    private String systemRelease = Build.VERSION.RELEASE;
    private SpriteBuilder spriteBuilder;
    private Setting settings;
    /**
     * Captured from the context's display metrics at construction; later changes are not seen.
     */
    private int densityDpi;

    SpriteFactory(Context p_context, BeautifyManager p_beautifyManager) {
        this.spriteBuilder = new DefaultSpriteFactory(p_context);
        this.settings = new Setting(p_context);
        this.beautifyManager = p_beautifyManager;
        this.densityDpi = p_context.getResources().getDisplayMetrics().densityDpi;
    }

    static Bitmap loadPresetBitmap(Context context, String penName, String presetName, int width,
                                   int height) {
        // Null or empty preset names give no bitmap. A loaded preview is scaled with filtering to
        // exactly width by height, and a missing preview also gives null.
        if (presetName == null || presetName.isEmpty()) {
            return null;
        }
        SPenLog.logVerboseFormat("presetTest", "%s %s", penName, presetName);
        Bitmap bitmap = new DefaultDialog(context, penName).loadPreviewBitmap(presetName);
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
    }

    private StrokeSprite createStrokeSprite(PenSettingInfo p_settings) {
        StrokeSprite strokeSprite;
        // Pen type 4 builds an eraser sized by the eraser width; every other type maps through
        // toStrokeType and uses the pen width. The colour is alpha in the top byte over the low 24
        // RGB bits: alpha 0x80 with colour 0x12FF0000 gives 0x80FF0000. In the eraser branch alpha
        // is shifted without the 255 mask.
        if (p_settings.getPenType() != 4) {
            strokeSprite = this.spriteBuilder.createStrokeSprite(PenSettingInfo.toStrokeType
                            (p_settings.getPenType()),
                    ThicknessParameter.lookup(ThicknessParameter.Constant.name()),
                    InputMethod.lookup(InputMethod.Hand.name()),
                    p_settings.getPenWidth(),
                    (p_settings.getPenAlpha() & 255) << 24 | p_settings
                            .getPenColor() & 16777215);

        } else {
            strokeSprite = this.spriteBuilder.createStrokeSprite(Type.Eraser,
                    ThicknessParameter.lookup(ThicknessParameter.Constant.name()),
                    InputMethod.lookup(InputMethod.Hand.name()),
                    p_settings.getEraserWidth(), (p_settings.getPenAlpha() << 24) | (p_settings
                            .getPenColor() & 16777215));

        }
        strokeSprite.setVisible(true);
        // The Constant thickness passed at creation is replaced here by the value from Setting, as
        // are the alpha values.
        strokeSprite.setThicknessParameter(this.settings.getThicknessParameter());
        strokeSprite.setAlphaValues(this.settings.getAlphaValues());
        return strokeSprite;
    }

    BeautifySprite createBeautifySprite(PenSettingInfo p_settings) {
        int beautifyId = p_settings.getBeautifyId();
        // styles always has 8 slots, so getBeautifyStyleParams must return at most 8 values or the
        // copy throws; slots it does not fill stay 0. Slot 4 is then overwritten with the pen
        // width.
        int[] styles = new int[8];
        int[] rawStyles = p_settings.getBeautifyStyleParams();
        for (int i = 0; i < rawStyles.length; i++) {
            styles[i] = rawStyles[i];
        }
        // Both indices must lie within the BeautifyDef tables, or this throws
        // ArrayIndexOutOfBoundsException.
        int fillStyle = BeautifyDef.LINEFILLSTYLES[p_settings.getBeautifyLineFillStyleIndex()];
        int slant = BeautifyDef.SLANTS[p_settings.getBeautifySlantIndex()];
        styles[4] = p_settings.getPenWidth();
        // Unlike stroke sprites, colour and alpha are passed separately, with the colour reduced
        // to its RGB bits.
        BeautifySprite beautifySprite = this.spriteBuilder.createBeautifySprite(null, p_settings
                        .getPenWidth(), p_settings.getPenColor() & 16777215, p_settings
                        .getPenAlpha()
                , fillStyle, this.beautifyManager, beautifyId, styles, slant);
        beautifySprite.setVisible(true);
        beautifySprite.setThicknessParameter(this.settings.getThicknessParameter());
        beautifySprite.setAlphaValues(this.settings.getAlphaValues());
        return beautifySprite;
    }

    private StrokeSprite createStroke(PenSettingInfo p_settings, PointF[] p_points) {
        StrokeSprite spriteStroke = createStrokeSprite(p_settings);
        // Each point is added with pressure 255 and time 1, and bounds are refreshed only when
        // addPoint reports true. finishPoints runs before the sprite is marked finished.
        for (int i = 0; i < p_points.length; i++) {
            PointF p = p_points[i];
            if (spriteStroke.addPoint(p.x, p.y, 255.0f, 1, true)) {
                spriteStroke.refreshBounds(true);
            }
        }
        spriteStroke.finishPoints();
        spriteStroke.setFinished(true);
        return spriteStroke;
    }

    private BeautifySprite createBeautifyStroke(PenSettingInfo p_settings, PointF[] p_points) {
        BeautifySprite spriteStroke = createBeautifySprite(p_settings);
        for (int i = 0; i < p_points.length; i++) {
            PointF p = p_points[i];
            // For beautify sprites the path is extended whenever addPoint reports true, then
            // converted and marked ready once all points are in.
            if (spriteStroke.addPoint(p.x, p.y, 255.0f, 1)) {
                spriteStroke.extendPath();
            }
        }
        spriteStroke.convertToPath();
        spriteStroke.setPathReady(true);
        return spriteStroke;
    }

    private StrokeSprite createStrokeWithOffsets(PenSettingInfo p_settings, PointF[] p_points) {
        float offsetX;
        float offsetY;
        StrokeSprite spriteStroke = createStrokeSprite(p_settings);
        int i;
        PointF p;
        // Pen type 3 moves the fourth and fifth points by (-34, 0) at 213 dpi and by (-34, -10)
        // otherwise; its other points move by (-25, -13) when the release starts with 4.1 and by
        // (-20, -13) otherwise. Other pen types move every point by (-5, -13) or (0, -13) under
        // the same release test.
        if (p_settings.getPenType() == 3) {
            for (i = 0; i < p_points.length; i++) {
                p = p_points[i];
                if (i == 3 || i == 4) {
                    if (this.densityDpi == 213) {
                        offsetX = -34.0f;
                        offsetY = 0.0f;
                    } else {
                        offsetX = -34.0f;
                        offsetY = -10.0f;
                    }
                } else if (this.systemRelease.startsWith("4.1")) {
                    offsetX = -25.0f;
                    offsetY = -13.0f;
                } else {
                    offsetX = -20.0f;
                    offsetY = -13.0f;
                }
                if (spriteStroke.addPoint(p.x + offsetX, p.y + offsetY, 255.0f, 1, true)) {
                    spriteStroke.refreshBounds(true);
                }
            }
        } else {
            for (i = 0; i < p_points.length; i++) {
                p = p_points[i];
                if (this.systemRelease.startsWith("4.1")) {
                    offsetX = -5.0f;
                    offsetY = -13.0f;
                } else {
                    offsetX = 0.0f;
                    offsetY = -13.0f;
                }
                if (spriteStroke.addPoint(p.x + offsetX, p.y + offsetY, 255.0f, 1, true)) {
                    spriteStroke.refreshBounds(true);
                }
            }
        }
        // Brush and Zenbrush strokes are marked finished without finishPoints.
        if (!(spriteStroke.getType() == Type.Brush || spriteStroke.getType() == Type.Zenbrush)) {
            spriteStroke.finishPoints();
        }
        spriteStroke.setFinished(true);
        return spriteStroke;
    }

    private BeautifySprite createBeautifyWithOffsets(PenSettingInfo p_settings, PointF[] p_points) {
        BeautifySprite spriteStroke = createBeautifySprite(p_settings);
        for (int i = 0; i < p_points.length; i++) {
            PointF p = p_points[i];
            // Beautify strokes always move by (-5, -13), regardless of density or release.
            if (spriteStroke.addPoint(p.x + -5.0f, p.y + -13.0f, 255.0f, 1)) {
                spriteStroke.extendPath();
            }
        }
        spriteStroke.convertToPath();
        spriteStroke.setPathReady(true);
        return spriteStroke;
    }

    CachedSprite createSprite(PenSettingInfo p_settings, PointF[] p_points) {
        CachedSprite result = null;
        // Null settings or null points give null; pen type 7 goes to the beautify path and
        // everything else to strokes, both with offsets.
        if (p_settings == null) {
            return result;
        }
        if (p_points == null) {
            return result;
        }
        if (p_settings.getPenType() == 7) {
            return createBeautifyWithOffsets(p_settings, p_points);
        }
        return createStrokeWithOffsets(p_settings, p_points);
    }

    CachedSprite createSpriteFromPreset(PenPreset p_preset, PointF[] p_points) {
        if (p_preset == null) {
            return null;
        }
        // Copies the preset into a fresh PenSettingInfo; the points here are used without offsets.
        PenSettingInfo settings = new PenSettingInfo();
        PenPreset.copyToSettings(p_preset, settings);
        if (settings.getPenType() == 7) {
            return createBeautifyStroke(settings, p_points);
        }
        return createStroke(settings, p_points);
    }

    PointF[] createPreviewPoints(int p_penType, int p_densityDpi) {
        PointF[] points = new PointF[5];
        // Returns five points in a shallow arc with the smallest y in the middle. Pen type 7
        // always gets the default set, while 240 and 213 dpi get a tighter set. For pen type 3 the
        // points are spread horizontally, from 14 left on the first to 10 right on the last, and
        // raised by 1.5 or 3 units.
        if (p_penType == 7) {
            points[0] = new PointF(36.0f, 48.0f);
            points[1] = new PointF(47.0f, 47.0f);
            points[2] = new PointF(52.0f, 46.0f);
            points[3] = new PointF(56.0f, 47.0f);
            points[4] = new PointF(60.0f, 48.0f);
        } else if (p_densityDpi == 240 || p_densityDpi == 213) {
            points[0] = new PointF(41.0f, 43.0f);
            points[1] = new PointF(43.0f, 42.0f);
            points[2] = new PointF(48.0f, 41.0f);
            points[3] = new PointF(52.0f, 42.0f);
            points[4] = new PointF(53.0f, 43.0f);
            if (p_penType == 3) {
                points[0].offset(-14.0f, -1.5f);
                points[1].offset(-7.0f, -1.5f);
                points[2].offset(0.0f, -1.5f);
                points[3].offset(3.0f, -1.5f);
                points[4].offset(10.0f, -1.5f);
            }
        } else {
            points[0] = new PointF(36.0f, 48.0f);
            points[1] = new PointF(47.0f, 47.0f);
            points[2] = new PointF(52.0f, 46.0f);
            points[3] = new PointF(56.0f, 47.0f);
            points[4] = new PointF(60.0f, 48.0f);
            if (p_penType == 3) {
                points[0].offset(-14.0f, -3.0f);
                points[1].offset(-7.0f, -3.0f);
                points[2].offset(0.0f, -3.0f);
                points[3].offset(3.0f, -3.0f);
                points[4].offset(10.0f, -3.0f);
            }
        }
        return points;
    }

    PointF[] createScaledPreviewPoints(int p_penType, int p_width, int p_height) {
        // Non-positive sizes give null.
        if (p_width <= 0 || p_height <= 0) {
            return null;
        }
        PointF[] points = new PointF[5];
        // Points are placed relative to half the width plus 5 and half the height plus 10, then
        // all moved by (-12.5, 5). For a 200 by 100 view xOffset is 105, so the middle point
        // starts at (105, 58) and ends at (92.5, 63), and the first starts at (72.5, 60) and ends
        // at (60, 65).
        float centerY = ((float) p_height) / 2.0f;
        float xOffset = ((float) p_width) / 2.0f + 5.0f;
        points[0] = new PointF(20.0f + (xOffset / 2.0f), 10.0f + centerY);
        points[1] = new PointF(20.0f + ((xOffset * 2.0f) / 3.0f), (10.0f + centerY) - 1.0f);
        points[2] = new PointF(xOffset, (10.0f + centerY) - 2.0f);
        points[3] = new PointF((xOffset * 4.0f) / 3.0f, (10.0f + centerY) - 1.0f);
        points[4] = new PointF(((float) p_width) - (xOffset / 2.0f) - 10.0f, 10.0f + centerY);
        for (PointF pointF : points) {
            pointF.offset(-12.5f, 5.0f);
        }
        // Pen type 3 spreads the points as in createPreviewPoints, but the last one moves 7 right
        // rather than 10.
        if (p_penType == 3) {
            points[0].offset(-14.0f, -3.0f);
            points[1].offset(-7.0f, -3.0f);
            points[2].offset(0.0f, -3.0f);
            points[3].offset(3.0f, -3.0f);
            points[4].offset(7.0f, -3.0f);
        }
        return points;
    }

    PointF[] createAltPreviewPoints(int p_penType, int p_width, int p_height) {
        PointF[] pts = new PointF[5];
        // Points zigzag around a centre at half the size plus 10 on each axis. For a 100 by 60
        // view at other densities the centre is (60, 40) and the points are (15, 50), (40, 20),
        // (80, 60), (105, 30) and (106, 31). At 213 dpi the second and third points swing by a
        // fifth and a quarter of the height instead of a third.
        float owy = (((float) p_height) / 2.0f) + 10.0f;
        float owx = (((float) p_width) / 2.0f) + 10.0f;
        if (this.densityDpi == 213) {
            pts[0] = new PointF(owx - ((3.0f * owx) / 4.0f), 10.0f + owy);
            pts[1] = new PointF(owx - (owx / 3.0f), owy - (((float) p_height) / 5.0f));
            pts[2] = new PointF(owx + (owx / 3.0f), (((float) p_height) / 4.0f) + owy);
            pts[3] = new PointF(owx + ((3.0f * owx) / 4.0f), owy - 10.0f);
            pts[4] = new PointF(owx + ((3.0f * owx) / 4.0f) + 1.0f, owy - 9.0f);
        } else {
            pts[0] = new PointF(owx - ((3.0f * owx) / 4.0f), 10.0f + owy);
            pts[1] = new PointF(owx - (owx / 3.0f), owy - (((float) p_height) / 3.0f));
            pts[2] = new PointF(owx + (owx / 3.0f), (((float) p_height) / 3.0f) + owy);
            pts[3] = new PointF(owx + ((3.0f * owx) / 4.0f), owy - 10.0f);
            pts[4] = new PointF(owx + ((3.0f * owx) / 4.0f) + 1.0f, owy - 9.0f);
        }
        return pts;
    }
}
