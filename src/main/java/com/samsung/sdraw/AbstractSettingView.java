/*
 * The drawing settings panel, built in code. By kind it shows the pen settings (1: pen type
 * buttons, a preview of the pen, the colour palette, width and alpha bars, the recent pens), the
 * eraser width (2, under the same preview), the text settings (3: colour, size, font and alignment)
 * or the filling colour (4). It edits the setting objects that setSettingInfo hands it in place, so
 * each change reaches them at once; pen changes go through the preview's setters, which draw them.
 * The recent pens and every change are kept in the settings source (see CanvasRenderer). The panel
 * sits in a layout or in a SettingDialog, which showView opens and closeView hides. The texts it
 * hands out can be replaced through the configuration strings, by the keys used below.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltevan.HwBeautify.BeautifyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntConsumer;

public class AbstractSettingView extends LayoutNotifyLayout {
    static final int VIEW_PEN = 1;
    static final int VIEW_ERASER = 2;
    static final int VIEW_TEXT = 3;
    static final int VIEW_FILLING = 4;
    private static final int[] PEN_TYPES = { 0, 1, 5, 2, 3, 7 };
    private static final String[] PEN_TYPE_NAMES = { "Solid", "Brush", "Blur", "Highlighter", "Zen brush", "Beautify" };
    private static final String[] SYSTEM_FONTS = { "sans-serif", "serif", "monospace" };
    private static final Layout.Alignment[] ALIGNMENTS = { Layout.Alignment.ALIGN_NORMAL,
            Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE };
    private static final String[] ALIGNMENT_NAMES = { "Left", "Centre", "Right" };
    private static final int BACKGROUND = 0xFFCFD8DC;
    private static final int SELECTED = 0xFF64B5F6;
    private static final int UNSELECTED = 0xFFECEFF1;
    private static final int PREVIEW_WIDTH = 240;
    private static final int PREVIEW_HEIGHT = 64;

    /** Asset folder the canvas loads its images from; empty for the app's asset root. */
    String currentFontPath = "";
    private final HashMap<String, String> texts;
    private BaseDialog resources;
    private SettingDialog dialog;
    private CanvasView canvasView;
    private PenSettingInfo penSettingInfo = new PenSettingInfo();
    private TextSettingInfo textSettingInfo = new TextSettingInfo();
    private FillingSettingInfo fillingSettingInfo = new FillingSettingInfo();
    private final PenSettingList penSettingList = new PenSettingList();
    private CanvasRenderer storage;
    private SpriteFactory spriteFactory;
    /** Set while the controls are set from the settings, so that does not count as a change. */
    private boolean refreshing;
    private final List<String> fontNames = new ArrayList<String>(Arrays.asList(SYSTEM_FONTS));
    PenSettingPreView preview;
    final LinearLayout[] sections = new LinearLayout[5];
    LinearLayout penTypes;
    LinearLayout recentPens;
    LinearLayout fonts;
    LinearLayout alignments;
    SeekBar penWidthBar;
    SeekBar penAlphaBar;
    SeekBar eraserWidthBar;
    SeekBar textSizeBar;

    public AbstractSettingView(Context context) {
        this(context, null, null);
    }

    public AbstractSettingView(Context context, AttributeSet attrs) {
        this(context);
    }

    public AbstractSettingView(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public AbstractSettingView(Context context, HashMap<String, Integer> configValues) {
        this(context, configValues, null);
    }

    public AbstractSettingView(Context context, HashMap<String, Integer> configValues,
            HashMap<String, String> configStrings) {
        super(context);
        texts = configStrings != null ? configStrings : new HashMap<String, String>();
        build();
    }

    private void build() {
        Context context = getContext();
        setOrientation(VERTICAL);
        setBackgroundColor(BACKGROUND);
        resources = new DefaultDialog(context, currentFontPath);
        spriteFactory = new SpriteFactory(context, new BeautifyManager(context));
        storage = new CanvasRenderer(getSettingSource());
        penSettingList.setStorage(storage);
        penSettingList.loadFromStorage();
        fontNames.addAll(FontSpan.fontNames);

        preview = new PenSettingPreView(context);
        preview.setSpriteFactory(spriteFactory);
        preview.setBeautifySetting(penSettingInfo);
        addView(preview, new LayoutParams(resources.toPixel(PREVIEW_WIDTH), resources.toPixel(PREVIEW_HEIGHT)));

        penTypes = buttonRow(PEN_TYPE_NAMES, index -> {
            preview.setType(PEN_TYPES[index]);
            penChanged();
        });
        penWidthBar = bar(1, 72, width -> {
            preview.setPenWidth(width);
            penChanged();
        });
        penAlphaBar = bar(0, 255, alpha -> {
            preview.setPenAlpha(alpha);
            penChanged();
        });
        recentPens = new LinearLayout(context);
        sections[VIEW_PEN] = section(scroll(penTypes), palette(VIEW_PEN), labelled("Width", penWidthBar),
                labelled("Alpha", penAlphaBar), scroll(recentPens));

        eraserWidthBar = bar(1, 100, width -> {
            penSettingInfo.setEraserWidth(width);
            preview.setBeautifySetting(penSettingInfo);
            penChanged();
        });
        sections[VIEW_ERASER] = section(labelled("Eraser width", eraserWidthBar));

        textSizeBar = bar(1, 100, size -> {
            textSettingInfo.setTextSize(size);
            storage.saveTextSetting(textSettingInfo);
        });
        fonts = buttonRow(fontNames.toArray(new String[0]), index -> {
            textSettingInfo.setTextFont(fontNames.get(index));
            storage.saveTextSetting(textSettingInfo);
            refreshText();
        });
        alignments = buttonRow(ALIGNMENT_NAMES, index -> {
            textSettingInfo.setTextAlignment(ALIGNMENTS[index]);
            storage.saveTextSetting(textSettingInfo);
            refreshText();
        });
        sections[VIEW_TEXT] = section(palette(VIEW_TEXT), labelled("Size", textSizeBar), scroll(fonts), alignments);
        sections[VIEW_FILLING] = section(palette(VIEW_FILLING));

        refreshPen();
        refreshText();
        refreshRecentPens();
        showView(VIEW_PEN);
        setVisibility(GONE);
    }

    private LinearLayout section(View... views) {
        LinearLayout section = new LinearLayout(getContext());
        section.setOrientation(VERTICAL);
        for (View view : views) {
            section.addView(view);
        }
        addView(section);
        return section;
    }

    private HorizontalScrollView scroll(View row) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    private LinearLayout labelled(String label, View view) {
        LinearLayout row = new LinearLayout(getContext());
        TextView name = new TextView(getContext());
        name.setText(label);
        row.addView(name, new LayoutParams(resources.toPixel(90), LayoutParams.WRAP_CONTENT));
        row.addView(view, new LayoutParams(resources.toPixel(180), LayoutParams.WRAP_CONTENT));
        return row;
    }

    private LinearLayout buttonRow(String[] labels, IntConsumer onChoice) {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(getContext());
            button.setText(labels[i]);
            button.setAllCaps(false);
            final int index = i;
            button.setOnClickListener(view -> onChoice.accept(index));
            row.addView(button);
        }
        return row;
    }

    private static void select(LinearLayout row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == index);
            row.getChildAt(i).setBackgroundColor(i == index ? SELECTED : UNSELECTED);
        }
    }

    private SeekBar bar(int min, int max, IntConsumer onValue) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMin(min);
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!refreshing) {
                    onValue.accept(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    /** The palette's colours up to its end marker, eight a row; a tap sets the colour of the kind. */
    private LinearLayout palette(int kind) {
        ColorPalette palette = new ColorPalette(getContext());
        int[] colors = palette.getColors();
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(VERTICAL);
        LinearLayout row = null;
        int size = resources.toPixel(28);
        for (int i = 0; i < palette.getColorCount() && colors[i] != palette.getEndMarkerColor(); i++) {
            if (i % 8 == 0) {
                row = new LinearLayout(getContext());
                rows.addView(row);
            }
            View cell = new View(getContext());
            cell.setBackgroundColor(colors[i]);
            final int color = colors[i];
            cell.setOnClickListener(view -> updateColor(kind, color));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(2, 2, 2, 2);
            row.addView(cell, params);
        }
        return rows;
    }

    /** Saves the pen settings and shows them. */
    private void penChanged() {
        storage.savePenSettingInfo(penSettingInfo);
        refreshPen();
    }

    private void refreshPen() {
        refreshing = true;
        int type = penSettingInfo.getPenType();
        int index = 0;
        while (index < PEN_TYPES.length && PEN_TYPES[index] != type) {
            index++;
        }
        select(penTypes, index);
        penWidthBar.setProgress(penSettingInfo.getPenWidth());
        penAlphaBar.setProgress(penSettingInfo.getPenAlpha());
        eraserWidthBar.setProgress(penSettingInfo.getEraserWidth());
        refreshing = false;
    }

    private void refreshText() {
        refreshing = true;
        textSizeBar.setProgress(textSettingInfo.getTextSize());
        select(fonts, fontNames.indexOf(textSettingInfo.getTextFont()));
        select(alignments, Arrays.asList(ALIGNMENTS).indexOf(textSettingInfo.getTextAlignment()));
        refreshing = false;
    }

    /** One button a recent pen, showing its stroke: a tap takes the pen, a long press removes it. */
    private void refreshRecentPens() {
        recentPens.removeAllViews();
        Button add = new Button(getContext());
        add.setText("+");
        add.setOnClickListener(view -> addRecentPen());
        recentPens.addView(add);
        for (int i = 0; i < penSettingList.size(); i++) {
            final PenSetting setting = penSettingList.getPenSetting(i);
            final int index = i;
            ImageView pen = new ImageView(getContext());
            pen.setBackgroundColor(UNSELECTED);
            pen.setImageBitmap(setting.getThumbnail());
            pen.setOnClickListener(view -> {
                PenPreset.copyToSettings(setting.getPenAttributes(), penSettingInfo);
                penSettingList.setSelectedIndex(index);
                preview.setBeautifySetting(penSettingInfo);
                penChanged();
            });
            pen.setOnLongClickListener(view -> {
                penSettingList.removePenSetting(index);
                refreshRecentPens();
                return true;
            });
            recentPens.addView(pen);
        }
    }

    private void addRecentPen() {
        PenPreset preset = new PenPreset();
        PenPreset.copyFromSettings(penSettingInfo, preset);
        PenSetting setting = new PenSetting(0, preset);
        Bitmap thumbnail = setting.getThumbnail();
        CachedSprite sprite = spriteFactory.createSpriteFromPreset(preset,
                spriteFactory.createAltPreviewPoints(preset.getPenType(), thumbnail.getWidth(), thumbnail.getHeight()));
        if (sprite != null) {
            sprite.draw(new Canvas(thumbnail), sprite.getBounds());
            sprite.dispose();
        }
        penSettingList.addPenSetting(setting);
        refreshRecentPens();
    }

    /** Shows the settings of the kind (1 pen, 2 eraser, 3 text, 4 filling), in its dialog if it has one. */
    public void showView(int kind) {
        for (int i = VIEW_PEN; i <= VIEW_FILLING; i++) {
            sections[i].setVisibility(i == kind ? VISIBLE : GONE);
        }
        preview.setVisibility(kind == VIEW_PEN || kind == VIEW_ERASER ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        if (dialog != null) {
            dialog.show();
        }
    }

    public void closeView() {
        setVisibility(GONE);
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    /** Sets the colour of the kind's settings (1 pen, 3 text, 4 filling). */
    public void updateColor(int kind, int color) {
        if (kind == VIEW_PEN) {
            preview.setPenColor(color);
            penChanged();
        } else if (kind == VIEW_TEXT) {
            textSettingInfo.setTextColor(color);
            storage.saveTextSetting(textSettingInfo);
        } else if (kind == VIEW_FILLING) {
            fillingSettingInfo.setFillingColor(color);
            storage.saveFillingSetting(fillingSettingInfo);
        }
    }

    void setDialog(SettingDialog dialog) {
        this.dialog = dialog;
    }

    /** The panel edits this pen setting from now on and shows it. */
    public void setSettingInfo(PenSettingInfo info) {
        penSettingInfo = info;
        preview.setBeautifySetting(info);
        refreshPen();
    }

    public void setSettingInfo(TextSettingInfo info) {
        textSettingInfo = info;
        refreshText();
    }

    public void setSettingInfo(FillingSettingInfo info) {
        fillingSettingInfo = info;
    }

    public PenSettingList getPenSettingList() {
        return penSettingList;
    }

    public SharedPreferences getSettingSource() {
        return getContext().getSharedPreferences("sdraw_settings", Context.MODE_PRIVATE);
    }

    void setCanvasView(CanvasView canvasView) {
        this.canvasView = canvasView;
    }

    void onCanvasDetached() {
        canvasView = null;
        closeView();
    }

    /** Lays the preview above the settings in portrait and beside them in landscape. */
    public void updateOrientation(boolean portrait, boolean relayout) {
        setOrientation(portrait ? VERTICAL : HORIZONTAL);
        if (relayout) {
            requestLayout();
        }
    }

    /** The colour the eraser preview rubs out. */
    public void setEraserColor(int color) {
        Bitmap background = Bitmap.createBitmap(resources.toPixel(PREVIEW_WIDTH), resources.toPixel(PREVIEW_HEIGHT),
                Bitmap.Config.ARGB_8888);
        background.eraseColor(color);
        preview.setEraserBackground(background);
        storage.saveEraserColor(color);
    }

    public void setBackgroundShowing(boolean showing) {
        preview.setEraserMode(showing);
        storage.saveBackgroundShowing(showing);
    }

    private String text(String key, String fallback) {
        String text = texts.get(key);
        return text != null ? text : fallback;
    }

    public String getDefaultText() {
        return text("default_text", "Insert Text");
    }

    public String getTextHint() {
        return text("text_hint", "Enter text");
    }

    public String getCloseDescription() {
        return text("close", "Close");
    }

    public String getDeleteDescription() {
        return text("delete", "Delete");
    }

    public String getDropperColorDescription() {
        return text("dropper_color", "Picked colour");
    }

    public String getSelectBoxDescription() {
        return text("select_box", "Selected object");
    }

    public String getResizeHandleDescription() {
        return text("resize_handle", "Resize handle");
    }

    public String getRotateHandleDescription() {
        return text("rotate_handle", "Rotate handle");
    }
}
