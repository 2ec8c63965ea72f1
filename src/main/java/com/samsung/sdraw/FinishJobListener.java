/*
 * Text mode. A tap opens the view's text box: over the text sprite under the finger, which
 * becomes the edit target, or empty at the tapped point. Finishing the job (another tap, a mode
 * change, the keyboard closing) takes what was typed: it changes the edit target's text and box,
 * or adds a new text sprite when there is text, and hides the box. The listener (set by the view)
 * hears of the text box's layout changes by job id.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.text.Editable;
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
        CanvasStateListener view = model.canvasStateListener;
        if (event.getActionMasked() != MotionEvent.ACTION_UP || view == null) {
            return true;
        }
        if (view.isShowTextBox()) {
            onFinishJob(model);
            return true;
        }
        PointF point = model.mStage.mapToScene(new PointF(event.getX(), event.getY()));
        editTarget = (TextSprite) model.mStage.getHittedSprite(new Class<?>[] { TextSprite.class }, point);
        textSprite = editTarget;
        if (editTarget != null) {
            view.createTextBox(model.mStage.mapFromScene(editTarget.getBounds()), editTarget.getText(),
                    (TextInfo) editTarget.getObjectInfo(false));
        } else {
            view.createTextBox(new Point((int) event.getX(), (int) event.getY()));
        }
        view.showTextBox(true);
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
        CanvasStateListener view = model.canvasStateListener;
        if (view != null && view.isShowTextBox()) {
            Editable text = view.getTextBoxText();
            Point at = view.getTextBoxPosition();
            PointF position = model.mStage.mapToScene(new PointF(at.x, at.y));
            int width = view.getTextBoxWidth();
            int height = view.getTextBoxHeight();
            TextSprite changed = editTarget;
            if (changed != null) {
                model.mStage.modifyTextSprite(changed, position, width, height, view.getTextBoxAlignment(), text, false);
            } else if (text != null && text.length() > 0) {
                changed = model.mFactory.createTextSprite(position.x, position.y, width, height,
                        view.getTextBoxAlignment(), text, null);
                changed.setVisible(true);
                model.mStage.addSprite(changed, true);
            }
            view.showTextBox(false);
            if (changed != null) {
                model.mStage.renderAllSprites((AbstractSprite) null);
                model.invalidate();
            }
        }
        editTarget = null;
        textSprite = null;
    }
}
