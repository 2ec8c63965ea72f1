/*
 * The pen settings: the current pen type, and a width, colour and alpha kept for each pen type,
 * plus the eraser width and the beautify pen's style. Pen types 0 to 7 map to stroke types by
 * toStrokeType (4 is the eraser, 7 the beautify pen). Once bound to a mode context, changes of the
 * current pen's type, colour, width and alpha are posted on its event bus, as FillingSettingInfo
 * does for the fill colour.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

/**
 * Holds the pen settings, with width, colour and alpha kept in arrays indexed by pen type. The
 * no-argument setters change the current pen's entry and post an event once a mode context is
 * bound. The per-type setters change a given entry without posting. toStrokeType maps pen type 4
 * to the eraser, and out-of-range types to Solid.
 */
public class PenSettingInfo {
    static final int PEN_TYPES = 8;
    /**
     * The array is indexed by pen type, so types 0 and 7 both map to Solid.
     */
    private static final StrokeSprite.Type[] STROKE_TYPES = { StrokeSprite.Type.Solid, StrokeSprite.Type.Brush,
            StrokeSprite.Type.Hightlighter, StrokeSprite.Type.Zenbrush, StrokeSprite.Type.Eraser,
            StrokeSprite.Type.Blur, StrokeSprite.Type.Emboss, StrokeSprite.Type.Solid };

    private int penType;
    private final int[] widths = new int[PEN_TYPES];
    private final int[] colors = new int[PEN_TYPES];
    private final int[] alphas = new int[PEN_TYPES];
    /**
     * The eraser width is kept apart from the per-type widths and has no event.
     */
    private int eraserWidth = 20;
    private int beautifyId;
    private int slantIndex;
    private int lineFillStyleIndex;
    private final int[] beautifyStyleParams = new int[8];
    private AbstractModeContext modeContext;

    /**
     * Each pen type starts with width 4, opaque alpha 255 and black.
     */
    public PenSettingInfo() {
        for (int i = 0; i < PEN_TYPES; i++) {
            widths[i] = 4;
            colors[i] = Color.BLACK;
            alphas[i] = 255;
        }
    }

    public PenSettingInfo(Context context) {
        this();
    }

    /**
     * Types outside 0 to 7 map to Solid, so -1 and 8 both give Solid.
     */
    static StrokeSprite.Type toStrokeType(int penType) {
        return penType >= 0 && penType < PEN_TYPES ? STROKE_TYPES[penType] : StrokeSprite.Type.Solid;
    }

    /**
     * Until a context is bound, no setter posts an event.
     */
    void setModeContext(AbstractModeContext context) {
        this.modeContext = context;
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int type) {
        // An out-of-range type is ignored, and no event is posted for it.
        if (type >= 0 && type < PEN_TYPES) {
            penType = type;
            if (modeContext != null) {
                modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenTypeChanged(type));
            }
        }
    }

    public int getPenWidth() {
        return widths[penType];
    }

    /**
     * The type is not range-checked here, so it must be 0 to 7.
     */
    public int getPenWidth(int type) {
        return widths[type];
    }

    public void setPenWidth(int width) {
        widths[penType] = width;
        if (modeContext != null) {
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenWidthChanged(width));
        }
    }

    /**
     * This setter, like the other per-type setters, posts no event, even when the type is the
     * current one.
     */
    public void setPenWidth(int type, int width) {
        widths[type] = width;
    }

    public int getPenColor() {
        return colors[penType];
    }

    public int getPenColor(int type) {
        return colors[type];
    }

    public void setPenColor(int color) {
        colors[penType] = color;
        if (modeContext != null) {
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenColorChanged(color));
        }
    }

    public void setPenColor(int type, int color) {
        colors[type] = color;
    }

    public int getPenAlpha() {
        return alphas[penType];
    }

    public int getPenAlpha(int type) {
        return alphas[type];
    }

    public void setPenAlpha(int alpha) {
        alphas[penType] = alpha;
        if (modeContext != null) {
            modeContext.mEventBusManager.post(modeContext.mEventBusManager.new OnPenAlphaChanged(alpha));
        }
    }

    public void setPenAlpha(int type, int alpha) {
        alphas[type] = alpha;
    }

    /** The pen colour with the pen alpha in its top byte. */
    public int getPenAlphaColor() {
        // The alpha is masked to its low byte, so alpha 128 with colour 0xFF112233 gives
        // 0x80112233. An alpha of 256 would give 0.
        return (getPenAlpha() & 0xff) << 24 | (getPenColor() & 0xffffff);
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(int width) {
        eraserWidth = width;
    }

    public int getBeautifyId() {
        return beautifyId;
    }

    public void setBeautifyId(int id) {
        beautifyId = id;
    }

    public int getBeautifySlantIndex() {
        return slantIndex;
    }

    public int getBeautifyLineFillStyleIndex() {
        return lineFillStyleIndex;
    }

    public void setBeautifyEffectParams(int lineFillStyleIndex, int slantIndex) {
        this.lineFillStyleIndex = lineFillStyleIndex;
        this.slantIndex = slantIndex;
    }

    public int[] getBeautifyStyleParams() {
        // A copy is returned, so changes to the result do not reach the stored parameters.
        return beautifyStyleParams.clone();
    }

    public void setBeautifyStyleParams(int index, int value) {
        // An index outside 0 to 7 is ignored.
        if (index >= 0 && index < beautifyStyleParams.length) {
            beautifyStyleParams[index] = value;
        }
    }
}
