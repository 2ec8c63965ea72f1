/*
 * Selection mode: a touch selects the topmost visible sprite under it (or clears the selection
 * when it hits none), a drag moves the selected sprites, and the touch up records the move on the
 * stage. The selected sprites are drawn apart on layer 1 while selected. isSelecting is true while
 * a touch is down or a selection stands, so entering the mode again keeps it. In multi-select mode
 * a new selection keeps the sprites already selected.
 */
package com.samsung.sdraw;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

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
    /** The selection toolbar, shown by showSelectionHandles; its buttons click into the canvas view. */
    private LinearLayout toolbar;
    View deleteButton;
    View closeButton;
    View removeButton;
    View rotateLeftButton;
    View rotateRightButton;
    View playButton;

    boolean isSelecting() {
        return selecting || getSelectedSprite() != null;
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
        if (toolbar != null && getSelectedSprite() == null) {
            toolbar.setVisibility(View.GONE);
        }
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

    /** Leaving the mode drops the selection and redraws the stage, so what was deleted meanwhile goes. */
    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
        if (!show && model.mStage != null) {
            deselectAll(model);
        }
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
        onActivate(model, false);
    }

    /**
     * Shows the selection toolbar in the canvas view's parent, centred above the selection's top
     * edge (scene coordinates), or below its bottom edge when there is no room above. Text
     * selections get no rotate buttons; style 3 adds the play button.
     */
    void showSelectionHandles(AbstractModeContext model, float top, float centerX, float bottom, int style, boolean text) {
        if (!(model.mView instanceof CanvasView) || !(model.mView.getParent() instanceof ViewGroup)) {
            return;
        }
        CanvasView view = (CanvasView) model.mView;
        if (toolbar == null) {
            toolbar = new LinearLayout(view.getContext());
            deleteButton = toolbarButton(view, "Delete");
            rotateLeftButton = toolbarButton(view, "Rotate left");
            rotateRightButton = toolbarButton(view, "Rotate right");
            playButton = toolbarButton(view, "Play");
            ((ViewGroup) view.getParent()).addView(toolbar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rotateLeftButton.setVisibility(text ? View.GONE : View.VISIBLE);
        rotateRightButton.setVisibility(text ? View.GONE : View.VISIBLE);
        playButton.setVisibility(style == ImageInfo.VIDEO_STYLE ? View.VISIBLE : View.GONE);
        toolbar.measure(0, 0);
        PointF above = model.mStage.mapFromScene(new PointF(centerX, top));
        PointF below = model.mStage.mapFromScene(new PointF(centerX, bottom));
        float y = above.y - toolbar.getMeasuredHeight() >= 0 ? above.y - toolbar.getMeasuredHeight() : below.y;
        toolbar.setX(view.getLeft() + above.x - toolbar.getMeasuredWidth() / 2f);
        toolbar.setY(view.getTop() + y);
        toolbar.setVisibility(View.VISIBLE);
    }

    private View toolbarButton(CanvasView view, String label) {
        Button button = new Button(view.getContext());
        button.setText(label);
        button.setContentDescription(label);
        button.setOnClickListener(view.mClickListener);
        toolbar.addView(button);
        return button;
    }
}
