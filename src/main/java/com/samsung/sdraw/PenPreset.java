/*
 * Snapshot of pen settings that can be filled from a PenSettingInfo, written back to one, and
 * compared with another preset. Type, width, color and alpha are always copied; the beautify id,
 * slant, line-fill style and eight style values are copied only for pen type 7, and equals checks
 * them only for that type.
 */
package com.samsung.sdraw;

import android.graphics.Color;

class PenPreset {

    protected int penType;
    protected int penAlpha;
    protected int penColor;
    protected int penWidth;
    protected int beautifyId;
    protected int lineFillStyleIndex;
    protected int slantIndex;
    /**
     * Fixed at eight entries; getBeautifyStyleParams hands out this same array, so writes through
     * it change the preset.
     */
    protected int[] beautifyStyleParams = new int[8];

    static void copyFromSettings(PenSettingInfo settings, PenPreset preset) {
        int penType = settings.getPenType();
        preset.setPenType(penType);
        // Width, color and alpha are read for the pen type just fetched.
        preset.setPenWidth(settings.getPenWidth(penType));
        preset.setPenColor(settings.getPenColor(penType));
        preset.setPenAlpha(settings.getPenAlpha(penType));

        // For other pen types the beautify fields keep whatever they held before.
        if (penType == 7) {
            preset.setBeautifyId(settings.getBeautifyId());
            preset.setSlantIndex(settings.getBeautifySlantIndex());
            preset.setLineFillStyleIndex(settings.getBeautifyLineFillStyleIndex());

            preset.setStyleParams(settings.getBeautifyStyleParams());
        }
    }

    static void copyToSettings(PenPreset preset, PenSettingInfo settings) {
        int penType = preset.getPenType();
        settings.setPenType(penType);
        settings.setPenColor(preset.getPenColor());
        settings.setPenAlpha(preset.getPenAlpha());
        settings.setPenWidth(preset.getPenWidth());

        if (penType == 7) {
            settings.setBeautifyId(preset.getBeautifyId());
            settings.setBeautifyEffectParams(preset.getLineFillStyleIndex(), preset.getSlantIndex());

            int[] styles = preset.getBeautifyStyleParams();
            // Writes each of the eight style values back by index.
            for (int i = 0; i < styles.length; i++) {
                settings.setBeautifyStyleParams(i, styles[i]);
            }
        }
    }

    private boolean matchesStyleParams(int[] other) {
        boolean equals = false;

        // Checks only the first other.length entries; presets always carry eight, so all are
        // compared.
        for (int i = 0; i < other.length; i++) {
            if (other[i] != beautifyStyleParams[i]) {
                return equals;
            }
        }

        equals = true;
        return equals;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int width) {
        this.penWidth = width;
    }

    public void setStyleParams(int[] styles) {
        // The source array must hold at least eight values.
        for (int i = 0; i < beautifyStyleParams.length; i++) {
            beautifyStyleParams[i] = styles[i];
        }
    }

    public int getPenAlpha() {
        return this.penAlpha;
    }

    public void setPenAlpha(int alpha) {
        this.penAlpha = alpha;
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int type) {
        this.penType = type;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public void setBeautifyId(int id) {
        this.beautifyId = id;
    }

    public int[] getBeautifyStyleParams() {
        return beautifyStyleParams;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o != null && o instanceof PenPreset) {
            PenPreset b = (PenPreset) o;

            SPenLog.logVerboseFormat("preset", "a %s", b.toString());
            SPenLog.logVerboseFormat("preset", "b %s", toString());

            if (b.penType == penType
                    && b.penWidth == penWidth
                    && b.penAlpha == penAlpha
                    && b.penColor == penColor) {

                // Beautify fields, including slantIndex, are compared only for pen type 7.
                if (b.penType != 7) {
                    equals = true;
                } else if (b.beautifyId == beautifyId
                        && b.lineFillStyleIndex == lineFillStyleIndex
                        && b.slantIndex == slantIndex) {

                    equals = matchesStyleParams(b.beautifyStyleParams);
                }
            }
        }

        return equals;
    }

    public int getBeautifyId() {
        return beautifyId;
    }

    public void setLineFillStyleIndex(int index) {
        this.lineFillStyleIndex = index;
    }

    public int getLineFillStyleIndex() {
        return this.lineFillStyleIndex;
    }

    public void setSlantIndex(int index) {
        this.slantIndex = index;
    }

    public int getSlantIndex() {
        return slantIndex;
    }

    @Override
    public String toString() {
        // %2x pads hex to width two with a space, so alpha 5 prints as " 5"; the labelled style
        // values are entries 0, 2, 3 and 5.
        return String.format("Type:%d Width:%d  RGB(%2x,%2x,%2x)  Alpha:%2x\n"
                        +
                        "BeautifyId:%d  LineFillStyle:%d  Cursive:%d  Sustenance:%d  Dummy:%d  Modulation:%d",
                getPenType(), getPenWidth(), Color.red(getPenColor()), Color.green(getPenColor()), Color.blue(getPenColor()), getPenAlpha(),
                beautifyId, getLineFillStyleIndex(), getBeautifyStyleParams()[0], getBeautifyStyleParams()[2], getBeautifyStyleParams()[3], getBeautifyStyleParams()[5]);
    }
}
