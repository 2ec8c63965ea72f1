/*
 * Keeps the recent pens in shared preferences: one entry per pen number ("pen_<n>", the preset's
 * values joined by commas) and the list order ("pen_numbers", numbers joined by commas, newest
 * first). loadPenSettings returns the stored pens in that order.
 */
package com.samsung.sdraw;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

class CanvasRenderer {
    private static final String NUMBERS = "pen_numbers";
    private final SharedPreferences preferences;

    CanvasRenderer(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private static String key(int number) {
        return "pen_" + number;
    }

    void savePenSetting(PenPreset preset, int number, String numbers) {
        StringBuilder value = new StringBuilder();
        value.append(preset.getPenType()).append(',').append(preset.getPenColor()).append(',')
                .append(preset.getPenAlpha()).append(',').append(preset.getPenWidth()).append(',')
                .append(preset.getBeautifyId()).append(',').append(preset.getLineFillStyleIndex()).append(',')
                .append(preset.getSlantIndex());
        for (int param : preset.getBeautifyStyleParams()) {
            value.append(',').append(param);
        }
        preferences.edit().putString(key(number), value.toString()).putString(NUMBERS, numbers).commit();
    }

    PenSetting[] loadPenSettings() {
        String numbers = preferences.getString(NUMBERS, "");
        List<PenSetting> settings = new ArrayList<PenSetting>();
        for (String item : numbers.split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            int number = Integer.parseInt(item.trim());
            String value = preferences.getString(key(number), null);
            if (value == null) {
                continue;
            }
            String[] fields = value.split(",");
            PenPreset preset = new PenPreset();
            preset.setPenType(Integer.parseInt(fields[0]));
            preset.setPenColor(Integer.parseInt(fields[1]));
            preset.setPenAlpha(Integer.parseInt(fields[2]));
            preset.setPenWidth(Integer.parseInt(fields[3]));
            preset.setBeautifyId(Integer.parseInt(fields[4]));
            preset.setLineFillStyleIndex(Integer.parseInt(fields[5]));
            preset.setSlantIndex(Integer.parseInt(fields[6]));
            int[] params = new int[fields.length - 7];
            for (int i = 0; i < params.length; i++) {
                params[i] = Integer.parseInt(fields[7 + i]);
            }
            preset.setStyleParams(params);
            settings.add(new PenSetting(number, preset));
        }
        return settings.toArray(new PenSetting[0]);
    }

    void deletePenSetting(int number) {
        preferences.edit().remove(key(number)).commit();
    }

    /** Stores the list order; commit writes at once, otherwise the write is applied later. */
    void savePenNumbers(String numbers, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putString(NUMBERS, numbers);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
