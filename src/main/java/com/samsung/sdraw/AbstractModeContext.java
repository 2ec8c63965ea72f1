/*
 * Base of the mode context: the parts the modes, stage and jobs share (view, settings, stage,
 * sprite factories, touch queue, event bus, job manager, pen settings and view matrix) and the
 * calls that hand view events to the active mode. ModeContext builds the parts and switches modes.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import com.caltevan.HwBeautify.BeautifyManager;

abstract class AbstractModeContext {
    static final Matrix DEFAULT_MATRIX = new Matrix();

    protected View mView;
    protected Context mContext;
    protected SpriteBuilder mFactory;
    protected Setting mSetting;
    protected ModeState mMode;
    protected ModeState previousMode;
    protected AbstractStage mStage;
    protected MotionEventQueue mMotionEventSensor;
    protected EventBusManager mEventBusManager;
    protected ThreadJobManager mThreadGroup;
    protected BeautifyManager sCBManager;
    protected SpriteFactory spriteFactory;
    protected int mCurrentHandle;
    protected PenSettingInfo penSettingInfo;
    protected CanvasStateListener canvasStateListener;
    /** Scene-to-screen matrix and its inverse. */
    protected Matrix viewMatrix = new Matrix();
    protected Matrix matrix = viewMatrix;
    protected Matrix inverseMatrix = new Matrix();
    private boolean bUpdateScreen = true;
    protected StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.Hand;
    /** Whether the pen mode shows the eraser's outline at the finger while erasing. */
    protected boolean cursorVisible;
    /** The part of the view the modes draw in; null for the whole view. */
    private Rect limitedScreen;
    /** Told of every undo/redo availability change; set by CanvasView.setOnHistoryChangeListener. */
    protected CanvasView.OnHistoryChangeListener mHistoryChangeListener;
    /** Each canvas's objects by canvas id, kept from a detach of its view to the next attach. */
    private static final Map<Integer, LinkedList<ObjectInfo>> savedObjects = new HashMap<Integer, LinkedList<ObjectInfo>>();

    public abstract void changeModeTo(int mode);

    protected abstract void setZoom(float zoom);

    protected abstract void setPanning(float dx, float dy);

    void setInputMethod(StrokeSprite.InputMethod method) {
        inputMethod = method;
    }

    void onActivate(boolean show) {
        if (mMode != null) {
            mMode.onActivate(this, show);
        }
    }

    void onFinishJob() {
        if (mMode != null) {
            mMode.onFinishJob(this);
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        return mMotionEventSensor != null && mMotionEventSensor.dispatchEvent(event);
    }

    void onDraw(Canvas canvas) {
        if (mMode != null) {
            canvas.save();
            if (limitedScreen != null) {
                canvas.clipRect(limitedScreen);
            }
            canvas.concat(viewMatrix);
            mMode.onDraw(this, canvas);
            canvas.restore();
        }
    }

    void useLimitedScreen(Rect screen) {
        limitedScreen = screen == null ? null : new Rect(screen);
    }

    void setCursorVisible(boolean visible) {
        cursorVisible = visible;
    }

    /** Puts every cached sprite in or out of offscreen mode (hidden while in it) and redraws. */
    void setOffscreenMode(boolean enable) {
        if (mStage != null) {
            for (AbstractSprite sprite : mStage.getSprites()) {
                if (sprite instanceof CachedSprite) {
                    ((CachedSprite) sprite).setOffscreenMode(enable);
                }
            }
            mStage.renderAllSprites((AbstractSprite) null);
            invalidate();
        }
    }

    void onLayout(Rect changed) {
        if (mMode != null) {
            mMode.onLayout(this, changed);
        }
    }

    void invalidate() {
        if (mView != null && bUpdateScreen) {
            mView.postInvalidate();
        }
    }

    void invalidate(Rect rect) {
        if (mView != null && bUpdateScreen) {
            mView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    void invalidate(RectF rect) {
        Rect area = new Rect();
        rect.roundOut(area);
        invalidate(area);
    }

    boolean isBUpdateScreen() {
        return bUpdateScreen;
    }

    void setBUpdateScreen(boolean value) {
        bUpdateScreen = value;
    }

    void applyMatrix(Matrix value) {
        viewMatrix.set(value);
        viewMatrix.invert(inverseMatrix);
        if (mStage != null) {
            mStage.setMatrix(value);
        }
    }

    void setMatrix(Matrix value) {
        applyMatrix(value);
    }

    ModeState getPreviousMode() {
        return previousMode;
    }

    boolean isUndoable() {
        return mStage != null && mStage.isUndoable();
    }

    boolean isRedoable() {
        return mStage != null && mStage.isRedoable();
    }

    void undo() {
        if (mStage != null) {
            mStage.undo();
        }
    }

    void redo() {
        if (mStage != null) {
            mStage.redo();
        }
    }

    /** Removes every sprite for good (no history) and redraws. */
    void clear() {
        if (mStage != null) {
            mStage.clearStage(false);
            mStage.renderAllSprites((AbstractSprite) null);
            invalidate();
        }
    }

    /** Redraws after the stage recorded clearing all sprites (AbstractStage.recordClearAll). */
    void clearAll() {
        if (mStage != null) {
            mStage.renderAllSprites((AbstractSprite) null);
            invalidate();
        }
    }

    /** Paints the stage's background theme and redraws. */
    void drawBackgroundTheme() {
        if (mStage != null) {
            mStage.renderBackground();
            invalidate();
        }
    }

    /** Stops the background jobs and frees the layers. */
    void dispose() {
        if (mThreadGroup != null) {
            mThreadGroup.endJobs(true);
        }
        if (mStage != null) {
            mStage.releaseLayers();
        }
    }

    /** Keeps the canvas view's objects until its next attach. */
    void serializeContext(boolean all) {
        if (mView instanceof CanvasView) {
            savedObjects.put(mSetting.getCanvasId(), ((CanvasView) mView).getObjectInfos());
        }
    }

    /** Draws the kept objects again; false when none were kept. */
    boolean deserializeContext(boolean all) {
        LinkedList<ObjectInfo> objects = savedObjects.remove(mSetting.getCanvasId());
        return objects != null && mView instanceof CanvasView && ((CanvasView) mView).drawObject(objects, true, false);
    }

    void deleteSerializedFile() {
        savedObjects.remove(mSetting.getCanvasId());
    }
}
