/*
 * Coordinates a drawing view's editing modes: one instance of each mode is held, and mMode names
 * the active one while previousMode keeps the one before the last switch. The view-taking
 * constructor builds the settings, stage, event queue, sprite factories and job manager around the
 * view. changeModeTo switches modes with activation calls in a set order. The zoom, panning and
 * canvas-size methods keep the stage layers and canvas bitmap in step with the settings.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.caltevan.HwBeautify.BeautifyManager;

class ModeContext extends AbstractModeContext {

  /** Pen Mode. */
  public static final int MODE_PEN = 0x01;
  /** Eraser Mode. */
  public static final int MODE_ERASER = 0x02;
  /** Select Mode. */
  public static final int MODE_SELECT = 0x03;
  /** Text Mode. */
  public static final int MODE_TEXT = 0x04;
  /** filling mode */
  public static final int MODE_FILLING = 0x05;

  public static final int MODE_IMAGE_FILLING = 0x06;

  public static final int MODE_BEAUTIFY = 0x07;

  protected ModeState penMode = new PenMode();
  protected ModeState eraserMode = new StrokePenMode();
  protected ModeState selectMode = new SelectMode();
  protected ModeState textMode = new FinishJobListener();
  protected ModeState fillingMode = new FillingMode();
  protected ModeState beautifyMode = new BeautifyMode();
  protected ModeState imageFillingMode = new ImageFillingMode();
  
  public PenSettingInfo mPenSetting = null;
  

  /**
   * Maps the active mode object back to its MODE_ constant by comparing it with each held mode;
   * null or any other object gives -1.
   */
  protected int toModeId(ModeState modeState) {
    if (modeState != null) {
      if (modeState.equals(this.penMode)) {
        return MODE_PEN;
      }
      else if (modeState.equals(this.eraserMode)) {
        return MODE_ERASER;
      }
      else if (modeState.equals(this.selectMode)) {
        return MODE_SELECT;
      }
      else if (modeState.equals(this.textMode)) {
        return MODE_TEXT;
      }
      else if (modeState.equals(this.fillingMode)) {
        return MODE_FILLING;
      }
      else if (modeState.equals(this.beautifyMode)) {
        return MODE_BEAUTIFY;
      }
      else if (modeState.equals(this.imageFillingMode)) {
        return MODE_IMAGE_FILLING;
      }
      else {
        return -1;
      }
    }
    return -1;
  }

  public ModeContext() {

  }

  /**
   * The view must implement CanvasStateListener, or the cast throws ClassCastException. mMode is
   * set to pen mode before the Stage and MotionEventQueue are built around this context. The job
   * manager is started last, once everything is in place.
   */
  public ModeContext(View parent) {
    mView = parent;

    mFactory = new DefaultSpriteFactory(mView.getContext());
    if (mView.getContext() != null) {
      mSetting = new Setting(mView.getContext());
    } else {
      mSetting = new Setting(null);
    }
    this.canvasStateListener = (CanvasStateListener) mView;
    mMode = this.penMode;
    mStage = new Stage(this);
    mMotionEventSensor = new MotionEventQueue(this);
    mEventBusManager = new EventBusManager();
    super.penSettingInfo = new PenSettingInfo(mView.getContext());
    
    if (mContext == null)
      mContext = mView.getContext();
    
    mPenSetting = new PenSettingInfo(mContext);
    sCBManager = new BeautifyManager(mView.getContext());
    this.spriteFactory = new SpriteFactory(mView.getContext(),sCBManager);
    mThreadGroup =new ThreadJobManager(this);
    mThreadGroup.beginJobs(true);

    mCurrentHandle = parent.hashCode();
  }

  /**
   * The same zoom goes to layers 2, 0 and 1; getZoom reads it back from layer 0 only.
   */
  @Override
  protected void setZoom(float zoom) {
    if (mStage != null) {
      this.mStage.setZoom(2, zoom);
      this.mStage.setZoom(0, zoom);
      this.mStage.setZoom(1, zoom);
    }
  }

  /**
   * One PointF is built and passed to all three layers, so they share the same offset.
   */
  @Override
  protected void setPanning(float mDx, float mDy) {
    if (mStage != null) {
      PointF panning = new PointF(mDx, mDy);
      this.mStage.setPanning(2, panning);
      this.mStage.setPanning(0, panning);
      this.mStage.setPanning(1, panning);
    }
  }

  PenMode getPenMode() {
	    return (PenMode) penMode;
	  }
  
  BeautifyMode getBeautifyMode()
  {
	  return (BeautifyMode) beautifyMode;
  }
  
  /**
   * Does nothing if there is no stage or the rect equals the current canvas rect. Layers 0 and 1
   * always take the new size. Layer 2 takes it only in compatible mode with layers not suppressed,
   * and shrinks to 1x1 when suppressed. Background and temporary layers are resized only when
   * their ids are above zero.
   */
  public void changeCanvasSize(Rect canvas) {
    if (mStage != null && !mSetting.getReadOnlyCanvasRect().equals(canvas)) {
      mSetting.setCanvasRect(canvas);
      mStage.resizeLayers(new int[] { 0, 1 }, new int[] { mSetting.getCanvasWidth(),
          mSetting.getCanvasWidth() }, new int[] { mSetting.getCanvasHeight(),
          mSetting.getCanvasHeight() });
      if (mSetting.isCompatibleMode() && !mSetting.isLayerSuppressed()) {
        mStage.resizeLayer(2, mSetting.getCanvasWidth(), mSetting.getCanvasHeight());
      }
      if (mSetting.isLayerSuppressed()) {
        mStage.resizeLayer(2, 1, 1);
      }
      if (mStage.getBackgroundId() > 0) {
        mStage.resizeLayer(mStage.getBackgroundId(), mSetting.getCanvasWidth(),
            mSetting.getCanvasHeight());
      }
      if (mStage.getTemporaryId() > 0) {
        mStage.resizeLayer(mStage.getTemporaryId(), mSetting.getCanvasWidth(),
            mSetting.getCanvasHeight());
      }

      if (mStage.canvasBitmap != null
          && (mStage.canvasBitmap.getWidth() != mSetting.getCanvasWidth() || mStage.canvasBitmap
              .getHeight() != mSetting.getCanvasHeight()))
      {
    	 // The old canvas bitmap is drawn at the origin of a bitmap of the new size, so content
    	 // stays anchored top-left and is cropped when the canvas shrinks.
    	 Bitmap image = Bitmap 
            .createBitmap(mSetting.getCanvasWidth(), mSetting.getCanvasHeight(),
                         Bitmap.Config.ARGB_8888);
         Canvas canvas2 = new Canvas(image);
         canvas2.drawBitmap(mStage.canvasBitmap, 0.0F, 0.0F, null);
         BitmapIo.recycleBitmap(mStage.canvasBitmap);
         mStage.canvasBitmap = image;
      }
      mStage.renderAllSprites(null);
      
      // These shared sizes only grow: after an 800 px wide canvas, a later 600 px one leaves
      // CANVAS_WIDTH at 800.
      if (BeautifyManager.CANVAS_WIDTH < canvas.width()) {
        BeautifyManager.CANVAS_WIDTH = canvas.width();
      }
      if (BeautifyManager.CANVAS_HEIGHT < canvas.height()) {
        BeautifyManager.CANVAS_HEIGHT = canvas.height();
      }
    }
  }

  /**
   * onActivate(false) runs while mMode still holds the old mode, and mMode changes only after it.
   * Reactivation with onActivate(true) follows only when leaving select mode, except for select
   * and text, which always reactivate. An unknown id leaves every field unchanged.
   */
  public void changeModeTo(int mode) {
    switch (mode) {
    case ModeContext.MODE_PEN:
      previousMode = mMode;
      onActivate(false);
      mMode = this.penMode;
      if (previousMode.equals(this.selectMode)) {
        onActivate(true);
      }
      break;
    case ModeContext.MODE_ERASER:
      previousMode = mMode;
      onActivate(false);
      mMode = this.eraserMode;
      if (previousMode.equals(this.selectMode)) {
        onActivate(true);
      }
      break;
    case ModeContext.MODE_SELECT:
      previousMode = mMode;
      // An active selection is not deactivated, so it carries over into select mode.
      if (!this.getSelectMode().isSelecting()) {
        onActivate(false);
      }
      mMode = this.selectMode;
      onActivate(true);
      break;
    case ModeContext.MODE_TEXT:
      previousMode = mMode;
      onActivate(false);
      mMode = this.textMode;
      onActivate(true);
      break;
    case ModeContext.MODE_FILLING:
      previousMode = mMode;
      onActivate(false);
      mMode = this.fillingMode;
      if (previousMode.equals(this.selectMode)) {
        onActivate(true);
      }
      break;
      
    case ModeContext.MODE_IMAGE_FILLING:
      previousMode = mMode;
      onActivate(false);
      mMode = this.imageFillingMode;
      if (previousMode.equals(this.selectMode)) {
        onActivate(true);
      }
      break;
    case ModeContext.MODE_BEAUTIFY:
        previousMode = mMode;
        onActivate(false);
        mMode = this.beautifyMode;
        if (previousMode.equals(this.selectMode)) {
          onActivate(true);
        }
      break;
    }
  }

  /**
   * Only the settings change; no layer is resized here.
   */
  public void changeScreenSize(Rect screen) {
    if (mStage != null && !mSetting.getReadOnlyScreenRect().equals(screen)) {
      mSetting.setScreenRect(screen);
    }
  }

  public int getMode() {
    return toModeId(mMode);
  }

  /**
   * Without a stage this gives a zero offset, and otherwise layer 0's panning.
   */
  public PointF getPanning() {
    if (mStage == null) {
      return new PointF();
    }
    return this.mStage.getPanning(0);

  }

  public View getParent() {
    return mView;
  }

  public SelectMode getSelectMode() {
    return (SelectMode) selectMode;
  }

  public FinishJobListener getTextMode() {
    return (FinishJobListener) textMode;
  }

  public float getZoom() {
    if (mStage == null) {
      return 1.0f;
    }
    return this.mStage.getZoom(0);

  }

  /**
   * Pen and eraser modes cancel the stroke in progress and beautify mode cancels its current
   * stroke. Other modes and a null mode do nothing.
   */
  public void removeCurrentStrokeSpriteForce() {
    if (mMode != null) {
      if (mMode.equals(this.penMode) || mMode.equals(this.eraserMode)) {
        ((PenMode) mMode).cancelStrokeSprite(this);
      } else if (mMode.equals(this.beautifyMode)) {
        ((BeautifyMode) mMode).cancelCurrentStroke(this);
      }
    }
  }

  /**
   * Replaces the view and its listener cast, but the stage and factories keep what they were built
   * with.
   */
  public void setCurrentView(View view) {
    mView = view;
    this.canvasStateListener = (CanvasStateListener) view;
  }

}
