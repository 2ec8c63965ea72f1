/*
 * Fill mode: a tap fills the area under it on layer 0 with the setting's filling colour. The fill
 * becomes a FillSprite added to the stage with history, drawn on layer 0 and invalidated.
 */
package com.samsung.sdraw;

import android.graphics.RectF;
import android.view.MotionEvent;

class FillingMode extends BaseMode {

    @Override
    public boolean onTouchEvent(AbstractModeContext model, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        PointF point = model.mStage.mapToScene(new PointF(event.getX(), event.getY()));
        FillSprite sprite = model.mFactory.createStringSprite(model, (int) point.x, (int) point.y,
                model.mSetting.getFillingColor(), null, null);
        sprite.setVisible(true);
        model.mStage.addSprite(sprite, true);
        RectF bounds = sprite.computeBounds();
        model.mStage.renderSprite(0, sprite, bounds);
        model.invalidate(model.mStage.mapFromScene(bounds));
        return true;
    }
}
