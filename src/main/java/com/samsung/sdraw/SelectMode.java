/*
 * Selection mode: a touch selects the topmost visible sprite under it (or clears the selection
 * when it hits none), a drag moves the selected sprites, and the touch up records the move on the
 * stage. The selected sprites are drawn apart on layer 1 while selected. isSelecting is true while
 * a touch is down. In multi-select mode a new selection keeps the sprites already selected.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class SelectMode extends BaseMode implements CanvasEventListener {
    private boolean selecting;
    private boolean multiSelect;
    private PointF downPoint;
    private PointF lastPoint;
    private AbstractStage stage;
    private String selectBoxDescription;
    private String resizeHandleDescription;
    private String rotateHandleDescription;

    boolean isSelecting() {
        return selecting;
    }

    boolean isMultiSelect() {
        return multiSelect;
    }

    void setMultiSelect(boolean value) {
        multiSelect = value;
    }

    boolean isActive() {
        return multiSelect;
    }

    void setMultiSelectMode(AbstractModeContext model, boolean value) {
        multiSelect = value;
        refresh(model);
    }

    /** Starts a multiple selection, empty. */
    void beginMultiSelect(AbstractModeContext model) {
        multiSelect = true;
        deselectAll(model);
    }

    /** Starts a selection with the sprite alone. */
    void beginSelection(AbstractModeContext model, AbstractSprite sprite) {
        model.mStage.selectSprite(sprite);
        refresh(model);
    }

    void addToSelection(AbstractModeContext model, AbstractSprite sprite) {
        sprite.select();
        refresh(model);
    }

    void select(AbstractModeContext model, AbstractSprite sprite) {
        selectSprite(model, sprite);
    }

    /** Selects the sprite that was hit, or clears the selection when none was. */
    void selectHitSprite(AbstractModeContext model, AbstractSprite sprite) {
        if (sprite == null) {
            deselectAll(model);
        } else {
            selectSprite(model, sprite);
        }
    }

    /** The selected sprites, which a rotate or delete of the selection acts on together. */
    LinkedList<AbstractSprite> getRelatedSprites() {
        return stage == null ? new LinkedList<AbstractSprite>() : new LinkedList<AbstractSprite>(stage.getSelectedSprites());
    }

    ArrayList<AbstractSprite> getSelectionInfo() {
        return stage == null ? new ArrayList<AbstractSprite>() : stage.getSelectedSprites();
    }

    /** Makes the list the selection and redraws it. */
    void setSelection(AbstractModeContext model, List<AbstractSprite> list) {
        model.mStage.selectSprites(list, false);
        refresh(model);
    }

    void refreshSelection(AbstractModeContext model, List<AbstractSprite> list) {
        setSelection(model, list);
    }

    void updateSelection(AbstractModeContext model, List<AbstractSprite> list) {
        setSelection(model, list);
    }

    void refreshSelection(AbstractModeContext model) {
        refresh(model);
    }

    void updateSelection(AbstractModeContext model) {
        refresh(model);
    }

    String getSelectBoxDescription() {
        return selectBoxDescription;
    }

    void setSelectBoxDescription(String text) {
        selectBoxDescription = text;
    }

    String getResizeHandleDescription() {
        return resizeHandleDescription;
    }

    void setResizeHandleDescription(String text) {
        resizeHandleDescription = text;
    }

    String getRotateHandleDescription() {
        return rotateHandleDescription;
    }

    void setRotateHandleDescription(String text) {
        rotateHandleDescription = text;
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

    void refresh(AbstractModeContext model) {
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
}
