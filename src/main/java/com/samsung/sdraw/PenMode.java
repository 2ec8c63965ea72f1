/*
 * Drawing mode: a touch down starts a stroke sprite with the setting's stroke type, width and
 * colour, moves add the samples (history first) in scene coordinates, and the touch up finishes
 * the stroke, adds it to the stage (recorded in the history while recording is on), draws it on
 * layer 0 and invalidates its area. onDraw paints the stage, then the stroke in progress with
 * the eraser's outline at the finger while the context's cursor is on. Eraser strokes come out
 * the same way with the Eraser type, which clears what they cover.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

class PenMode extends BaseMode implements CanvasEventListener {
    protected StrokeSprite mStroke;
    private boolean recordEnabled = true;
    private boolean enabled = true;
    private final PointF lastPoint = new PointF();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    PenMode() {
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.GRAY);
    }

    StrokeSprite getSprite() {
        return mStroke;
    }

    void setRecordEnabled(boolean value) {
        recordEnabled = value;
    }

    void setEnabled(boolean value) {
        enabled = value;
    }

    /** Number of samples in the stroke being drawn. */
    int getStrokeVertorSize() {
        return mStroke == null ? 0 : mStroke.getSamplePoints().size();
    }

    @Override
    public boolean onTouchEvent(AbstractModeContext model, MotionEvent event) {
        TouchEventWrapper touch = new TouchEventWrapper(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDownEvent(model, touch);
            return true;
        case MotionEvent.ACTION_MOVE:
            onTouchMoveEvent(model, touch);
            return true;
        case MotionEvent.ACTION_UP:
            onTouchUpEvent(model, touch);
            return true;
        case MotionEvent.ACTION_CANCEL:
            cancelStrokeSprite(model);
            return true;
        default:
            return false;
        }
    }

    private void addPoint(AbstractModeContext model, float x, float y, float pressure, long time) {
        PointF scene = model.mStage.mapToScene(new PointF(x, y));
        lastPoint.set(scene.x, scene.y);
        if (mStroke.addPoint(scene.x, scene.y, pressure, time)) {
            mStroke.refreshBounds(false);
        }
    }

    void onTouchDownEvent(AbstractModeContext model, TouchEventWrapper event) {
        if (!enabled) {
            return;
        }
        cancelStrokeSprite(model);
        Setting setting = model.mSetting;
        mStroke = model.mFactory.createStrokeSprite(setting.getStrokeType(), setting.getStrokeParameter(),
                model.inputMethod, setting.getStrokeWidth(), setting.getStrokeColor());
        mStroke.setVisible(true);
        addPoint(model, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
        model.invalidate();
    }

    void onTouchMoveEvent(AbstractModeContext model, TouchEventWrapper event) {
        if (mStroke == null) {
            return;
        }
        for (int i = 0; i < event.getHistorySize(); i++) {
            addPoint(model, event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i),
                    event.getHistoricalEventTime(i));
        }
        addPoint(model, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
        model.invalidate();
    }

    void onTouchUpEvent(AbstractModeContext model, TouchEventWrapper event) {
        if (mStroke == null) {
            return;
        }
        addPoint(model, event.getX(), event.getY(), event.getPressure(), event.getEventTime());
        StrokeSprite stroke = mStroke;
        mStroke = null;
        stroke.finishPoints();
        stroke.setFinished(true);
        model.mStage.addSprite(stroke, recordEnabled);
        // The stage leaves strokes to the mode: the insert event gives the new stroke its object id.
        ObjectInfo info = stroke.getObjectInfo(false);
        model.mEventBusManager.onObjectInserted(info, false, false, false);
        stroke.mObjectID = info.getID();
        RectF bounds = stroke.computeBounds();
        model.mStage.renderSprite(0, stroke, bounds);
        model.invalidate(model.mStage.mapFromScene(bounds));
    }

    void cancelStrokeSprite(AbstractModeContext model) {
        if (mStroke != null) {
            mStroke.dispose();
            mStroke = null;
            model.invalidate();
        }
    }

    @Override
    public void onDraw(AbstractModeContext model, Canvas canvas) {
        super.onDraw(model, canvas);
        if (mStroke != null) {
            mStroke.draw(canvas, new RectF(canvas.getClipBounds()));
            if (model.cursorVisible && mStroke.getType() == StrokeSprite.Type.Eraser) {
                canvas.drawCircle(lastPoint.x, lastPoint.y, mStroke.getPaint().getStrokeWidth() / 2, cursorPaint);
            }
        }
    }

    @Override
    public void onActivate(AbstractModeContext model, boolean show) {
        if (!show) {
            cancelStrokeSprite(model);
        }
    }

    @Override
    public void onFinishJob(AbstractModeContext model) {
        cancelStrokeSprite(model);
    }
}
