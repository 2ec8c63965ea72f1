/*
 * Defaults shared by the editing modes: the animating flag, the stage's layers painted on draw,
 * and no work on layout, activation or job completion unless a mode overrides it. The modes
 * that register with the resource monitor (pen, beautify, select) work the same under every
 * resource policy.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Rect;

abstract class BaseMode implements ModeState {
    private boolean animating;

    /** Paints the stage's background and layers; the canvas is already under the view matrix. */
    @Override
    public void onDraw(AbstractModeContext model, Canvas canvas) {
        if (model.mStage != null) {
            model.mStage.drawLayers(canvas);
        }
    }

    @Override
    public void onLayout(AbstractModeContext model, Rect changed) {
    }

    @Override
    public void setAnimating(boolean flag) {
        animating = flag;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
    }

    public void setResourceMonitor(SystemResourceMonitor monitor) {
    }

    public void setResourcePolicy(SystemResourceMonitor.MainResource resource) {
    }
}
