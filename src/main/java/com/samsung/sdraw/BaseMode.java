/*
 * Defaults shared by the editing modes: the animating flag, and no work on draw, layout,
 * activation or job completion unless a mode overrides it. The modes that register with the
 * resource monitor (pen, beautify, select) work the same under every resource policy.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Rect;

abstract class BaseMode implements ModeState {
    private boolean animating;

    @Override
    public void onDraw(AbstractModeContext model, Canvas canvas) {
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
