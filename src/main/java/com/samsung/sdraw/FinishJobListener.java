/*
 * Text mode. A tap picks the text sprite under it as the edit target (the canvas view shows its
 * text box for it); finishing the job drops the target. The listener (set by the view) hears of
 * the text box's layout changes by job id.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

class FinishJobListener extends BaseMode {

    interface Listener {
        int getJobId();

        void onLayoutChanged(int jobId, int height);
    }

    TextSprite editTarget;
    TextSprite textSprite;
    Listener listener;

    @Override
    public boolean onTouchEvent(AbstractModeContext model, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            PointF point = model.mStage.mapToScene(new PointF(event.getX(), event.getY()));
            editTarget = (TextSprite) model.mStage.getHittedSprite(new Class<?>[] { TextSprite.class }, point);
            textSprite = editTarget;
        }
        return true;
    }

    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
        if (!show) {
            onFinishJob(model);
        }
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
        editTarget = null;
        textSprite = null;
    }
}
