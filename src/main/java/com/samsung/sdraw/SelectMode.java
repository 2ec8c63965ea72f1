/*
 * Selection mode: a touch selects the topmost visible sprite under it (or clears the selection
 * when it hits none), a drag moves the selected sprites, and the touch up records the move on the
 * stage. The selected sprites are drawn apart on layer 1 while selected. isSelecting is true while
 * a touch is down.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

class SelectMode extends BaseMode implements CanvasEventListener {
    private boolean selecting;
    private boolean multiSelect;
    private PointF downPoint;
    private PointF lastPoint;
    private AbstractStage stage;

    boolean isSelecting() {
        return selecting;
    }

    boolean isMultiSelect() {
        return multiSelect;
    }

    void setMultiSelect(boolean value) {
        multiSelect = value;
    }

    AbstractSprite getSelectedSprite() {
        return stage == null ? null : stage.selectedSprite();
    }

    void selectSprite(AbstractModeContext model, AbstractSprite sprite) {
        List<AbstractSprite> list = new ArrayList<AbstractSprite>();
        list.add(sprite);
        selectSprites(model, list);
    }

    void selectSprites(AbstractModeContext model, List<AbstractSprite> list) {
        model.mStage.selectSprites(list, multiSelect);
        refresh(model);
    }

    void deselect(AbstractModeContext model, AbstractSprite sprite) {
        sprite.deselect();
    }

    void deselectSprite(AbstractModeContext model, AbstractSprite sprite) {
        deselect(model, sprite);
        refresh(model);
    }

    private void deselectAll(AbstractModeContext model) {
        for (AbstractSprite sprite : model.mStage.getSelectedSprites()) {
            sprite.deselect();
        }
        refresh(model);
    }

    private void refresh(AbstractModeContext model) {
        stage = model.mStage;
        model.mStage.relocateFrontAndBackSprites();
    }

    @Override
    public boolean onTouchEvent(AbstractModeContext model, MotionEvent event) {
        PointF point = model.mStage.mapToScene(new PointF(event.getX(), event.getY()));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            selecting = true;
            downPoint = point;
            lastPoint = point;
            AbstractSprite hit = null;
            for (AbstractSprite sprite : model.mStage.getSprites()) {
                if (sprite.isVisible() && sprite.isHitted(point)) {
                    hit = sprite;
                }
            }
            if (hit == null) {
                deselectAll(model);
            } else if (!hit.isSelected()) {
                selectSprite(model, hit);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (selecting) {
                PointF delta = new PointF(point.x - lastPoint.x, point.y - lastPoint.y);
                for (AbstractSprite sprite : model.mStage.getSelectedSprites()) {
                    sprite.moveBy(delta);
                }
                lastPoint = point;
                refresh(model);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (selecting && (point.x != downPoint.x || point.y != downPoint.y)) {
                model.mStage.moveSprite(model.mStage.getSelectedSprites(), lastPoint, downPoint, true);
            }
            selecting = false;
            return true;
        default:
            return false;
        }
    }

    /** Leaving the mode drops the selection. */
    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
        if (!show && model.mStage != null && !model.mStage.getSelectedSprites().isEmpty()) {
            deselectAll(model);
        }
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
        onActivate(model, false);
    }

    @Override
    public void setResourceMonitor(SystemResourceMonitor monitor) {
    }

    @Override
    public void setResourcePolicy(SystemResourceMonitor.MainResource resource) {
    }
}
