/*
 * Keeps the recent pens in shared preferences: one entry per pen number ("pen_<n>", the preset's
 * values joined by commas) and the list order ("pen_numbers", numbers joined by commas, newest
 * first). loadPenSettings returns the stored pens in that order. The settings panel's current
 * settings are kept beside them: a preset for each pen type ("preset_<type>", the eraser's, type 4,
 * holding the eraser width), the pen type, the eraser mode, colour and background, and the text and
 * filling settings, which come back as snapshots. The flag of the eraser and background getters
 * chooses the saved value (true) or the default (false).
 */
package com.samsung.sdraw;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

class CanvasRenderer {
    private static final String NUMBERS = "pen_numbers";
    private static final String TEXT_FONT = "text_font";
    private static final String TEXT_ALIGNMENT = "text_alignment";
    private static final String TEXT_COLOR = "text_color";
    private static final String TEXT_TYPE = "text_type";
    private static final String TEXT_SIZE = "text_size";
    private static final String FILLING_COLOR = "filling_color";
    private static final String PRESET = "preset_";
    private static final String PEN_TYPE = "pen_type";
    private static final String ERASER_MODE = "eraser_mode";
    private static final String ERASER_COLOR = "eraser_color";
    private static final String BACKGROUND_SHOWING = "background_showing";
    private final SharedPreferences preferences;

    CanvasRenderer(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private static String key(int number) {
        return "pen_" + number;
    }

    private static String encode(PenPreset preset) {
        StringBuilder value = new StringBuilder();
        value.append(preset.getPenType()).append(',').append(preset.getPenColor()).append(',')
                .append(preset.getPenAlpha()).append(',').append(preset.getPenWidth()).append(',')
                .append(preset.getBeautifyId()).append(',').append(preset.getLineFillStyleIndex()).append(',')
                .append(preset.getSlantIndex());
        for (int param : preset.getBeautifyStyleParams()) {
            value.append(',').append(param);
        }
        return value.toString();
    }

    private static PenPreset decode(String value) {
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
        return preset;
    }

    void savePenSetting(PenPreset preset, int number, String numbers) {
        preferences.edit().putString(key(number), encode(preset)).putString(NUMBERS, numbers).commit();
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
            settings.add(new PenSetting(number, decode(value)));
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

    void saveTextSetting(TextSettingInfo text) {
        preferences.edit().putString(TEXT_FONT, text.getTextFont())
                .putString(TEXT_ALIGNMENT, text.getTextAlignment().toString()).putInt(TEXT_COLOR, text.getTextColor())
                .putInt(TEXT_TYPE, text.getTextType()).putInt(TEXT_SIZE, text.getTextSize()).apply();
    }

    /** The saved text settings, or null when none were saved. */
    TextSettingSnapshot getTextSnapshot() {
        if (!preferences.contains(TEXT_SIZE)) {
            return null;
        }
        return new TextSettingSnapshot(preferences.getString(TEXT_FONT, Setting.defaultFontFamily),
                preferences.getString(TEXT_ALIGNMENT, Setting.defaultTextAlignment.toString()),
                preferences.getInt(TEXT_COLOR, Setting.defaultTextColor), preferences.getInt(TEXT_TYPE, 0),
                preferences.getInt(TEXT_SIZE, 0));
    }

    void saveFillingSetting(FillingSettingInfo filling) {
        preferences.edit().putInt(FILLING_COLOR, filling.getFillingColor()).apply();
    }

    /** The saved filling colour, or null when none was saved. */
    FillingSettingSnapshot getFillingSnapshot() {
        return preferences.contains(FILLING_COLOR)
                ? new FillingSettingSnapshot(preferences.getInt(FILLING_COLOR, 0)) : null;
    }

    /** Saves the eraser width, and the preset and type of the pen unless it is the eraser. */
    void savePenSettingInfo(PenSettingInfo pen) {
        int type = pen.getPenType();
        PenPreset eraser = new PenPreset();
        eraser.setPenType(4);
        eraser.setPenWidth(pen.getEraserWidth());
        SharedPreferences.Editor editor = preferences.edit().putString(PRESET + 4, encode(eraser))
                .putBoolean(ERASER_MODE, type == 4);
        if (type != 4) {
            PenPreset preset = new PenPreset();
            PenPreset.copyFromSettings(pen, preset);
            editor.putString(PRESET + type, encode(preset)).putInt(PEN_TYPE, type);
        }
        editor.apply();
    }

    /** The saved preset of each pen type, by type; null where none was saved. */
    PenPreset[] getPenPresets() {
        PenPreset[] presets = new PenPreset[PenSettingInfo.PEN_TYPES];
        for (int type = 0; type < presets.length; type++) {
            String value = preferences.getString(PRESET + type, null);
            presets[type] = value != null ? decode(value) : null;
        }
        return presets;
    }

    /** The last pen type other than the eraser. */
    int getPenType() {
        return preferences.getInt(PEN_TYPE, 0);
    }

    boolean isEraserMode(boolean saved) {
        return saved && preferences.getBoolean(ERASER_MODE, false);
    }

    void saveEraserColor(int color) {
        preferences.edit().putInt(ERASER_COLOR, color).apply();
    }

    int getEraserColor(boolean saved) {
        return saved ? preferences.getInt(ERASER_COLOR, Color.WHITE) : Color.WHITE;
    }

    void saveBackgroundShowing(boolean showing) {
        preferences.edit().putBoolean(BACKGROUND_SHOWING, showing).apply();
    }

    boolean isBackgroundShowing(boolean saved) {
        return !saved || preferences.getBoolean(BACKGROUND_SHOWING, true);
    }
}
