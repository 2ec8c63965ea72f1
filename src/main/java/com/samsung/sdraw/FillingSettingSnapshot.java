/*
 * Saved filling setting as the settings source keeps it: the colour.
 */
package com.samsung.sdraw;

class FillingSettingSnapshot {
    private final int color;

    FillingSettingSnapshot(int color) {
        this.color = color;
    }

    int getColor() {
        return color;
    }
}
