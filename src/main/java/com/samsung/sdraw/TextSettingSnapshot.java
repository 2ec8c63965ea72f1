/*
 * Saved text settings as the settings source keeps them: font, alignment (the Layout.Alignment
 * name), colour, type and size.
 */
package com.samsung.sdraw;

class TextSettingSnapshot {
    private final String font;
    private final String alignment;
    private final int color;
    private final int type;
    private final int size;

    TextSettingSnapshot(String font, String alignment, int color, int type, int size) {
        this.font = font;
        this.alignment = alignment;
        this.color = color;
        this.type = type;
        this.size = size;
    }

    String getFont() {
        return font;
    }

    String getAlignment() {
        return alignment;
    }

    int getColor() {
        return color;
    }

    int getType() {
        return type;
    }

    int getSize() {
        return size;
    }
}
