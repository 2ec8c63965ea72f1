/*
 * Creates the sprites of each kind with their behaviours.
 */
package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

import com.caltevan.HwBeautify.BeautifyManager;

import java.util.List;

/**
 * Each method returns a new sprite of one kind, built from the arguments passed in.
 * Implementations decide how those arguments become the sprite's behaviours.
 */
interface SpriteBuilder {
    BeautifySprite createBeautifySprite(AbstractModeContext settings, int count, int kind, int sampleSpacing,
            int samplePoints, BeautifyManager beautifyManager, int strokeSize, int[] points2, int strokeColor);

    /**
     * Takes the pen's type, thickness curve and input method as StrokeSprite enums, so callers can
     * pass the values Setting holds.
     */
    StrokeSprite createStrokeSprite(StrokeSprite.Type strokeType, StrokeSprite.ThicknessParameter thicknessParam,
            StrokeSprite.InputMethod inputMethod, float sizeFactor, int backgroundColor);

    TextSprite createTextSprite(float x, float y, int minWidth, int maxHeight, Layout.Alignment align,
            Editable editableText, String languageCode);

    FillSprite createStringSprite(AbstractModeContext settings, int count, int kind, int samplePoints,
            RectF bounds, String text);

    /**
     * Groups the given sprites into one sprite, with the stage passed along.
     */
    GroupSprite createGroup(List<AbstractSprite> sprites, AbstractStage stage);

    BitmapSprite createShapeSprite(float x, float y, int width, int height, int style);
}
