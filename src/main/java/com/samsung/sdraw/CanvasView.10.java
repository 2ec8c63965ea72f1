/*
 * Implements the drawing canvas view: it inserts image, text, stroke and multi-object content,
 * replays stroke points as touch events, and exports the picture as a bitmap or PNG bytes. Almost
 * every operation goes through the shared modeContext, which holds the settings (mSetting), the
 * sprite stage (mStage), the worker and renderer threads (mThreadGroup) and the current mode.
 * Insertion methods first wait for the worker to finish its pending tasks, lift the render block,
 * create and render or select sprites, and then set the render block again. Export methods read
 * layer 0 of the stage and composite the background drawables beneath it.
 */
package com.samsung.sdraw;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener
{
  /**
   * Static table shared by all instances; nothing in this class reads or writes it.
   */
  private static int[] resizeHandleTable;

  private Rect canvasBounds;
  private TextBoxView textBoxView;
  /**
   * Meta state used for synthesized touch events when the tool type is 2 (see drawStrokePoint).
   */
  private int eraserToolMask;
  /**
   * Meta state used for synthesized touch events when the tool type is 1.
   */
  private int tabletMetaMask;
  private CanvasHelper canvasHelper;
  private Drawable canvasDrawable;
  /**
   * Height limit that getMaxTextSize checks the last line's bottom edge against, after subtracting
   * the text box padding.
   */
  private float availableHeight;
  private SystemResourceMonitor resourceMonitor;
  private View linkedView;
  TextSettingInfo textSettingInfo;
  private boolean dualLayerMode;
  InitializeFinishListener initializeFinishListener;
  boolean needsRefresh = false;
  private int hoverScrollState = 0;

  boolean fillColorMode = false;

  private boolean restoreEnable = true;

  private boolean maintainScaleOnResize = false;

  ModeContext modeContext;
  /**
   * 펜/지우개 설정 정보
   */
  PenSettingInfo penSettingInfo;

  PenPreset penPreset;

  FillingSettingInfo fillingSettingInfo;

  /**
   * Edges and corners a resize drag can hold, with NONE when no handle is held.
   */
  private enum ResizeHandle
  {
    NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }

  /**
   * 등록된 hover listener로 이벤트를 전달하는 wrapper
   */
  static class HoverListenerWrapper
  {
    public View.OnHoverListener listener;
    public View.OnHoverListener wrapper = new View.OnHoverListener()
    {
      @Override
      public boolean onHover(View view, MotionEvent event)
      {
        // A missing listener reports the event as not consumed by returning false.
        return HoverListenerWrapper.this.listener != null ? HoverListenerWrapper.this.listener.onHover(view, event) : false;
      }
    };

    public void setListener(View.OnHoverListener listener)
    {
      this.listener = listener;
    }
  }

  private boolean mIsHandleDragging = false;
  /**
   * 오브젝트 삽입 전의 mode를 저장하기 위한 변수
   */
  int previousMode = 1;

  /*******************************************************************************************************************
   * Functions for setting
   ******************************************************************************************************************/
  protected boolean getCompatibleMode()
  {
    // Reports false when no mode context exists yet, so callers can use this before
    // initialization.
    if (modeContext != null)
      return modeContext.mSetting.isCompatibleMode();
    return false;
  }

  /*******************************************************************************************************************
   * Functions for drawing
   ******************************************************************************************************************/

  private boolean imeConfigured = false;

  /**
   * ImageInfo를 이용하여 이미지 오브젝트를 삽입
   *
   * @param newObject
   *          삽입키 위해 입력되는 ImageInfo
   * @param select
   *          오브젝트를 선택상태로 삽입할것인지의 여부(true:선택상태로 삽입됨, false:삽입 후 선택해제됨)
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawImageObject(ImageInfo newObject, boolean select)
  {
    // Returns early without waiting when resources are low, so no render state is changed.
    if (resourceMonitor.isResourceAvailable() == false)
      return false;

    if (modeContext == null || modeContext.mSetting.isRenderBlocked())
      return false;

    // wait until pending rendering work is done
    while (modeContext.mThreadGroup.worker.hasPendingTask())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawImageObject(ImageInfo, boolean) InterruptedException");
      }
    }

    // Rendering must be unblocked while the sprite is created and drawn. It is set back to blocked
    // at the end of the success path.
    modeContext.mSetting.setRenderBlocked(false);

    if (newObject != null && newObject.getImg() != null && !newObject.getImg().isRecycled() && modeContext != null && modeContext.mFactory != null)
    {
      // Compatible handling is also used when the configured layer count is greater than the
      // number of stage sprites. For example, with 3 layers and 2 sprites this is true even if
      // compatible mode is off.
      boolean bCompatibleMode = modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size();

      if (select == true)
      {
        // Mode 3 is the selection mode checked by drawObject. Leaving any other mode stores it in
        // previousMode and ends the running job before the new sprite is selected.
        if (modeContext.getMode() != 3)
        {
          previousMode = modeContext.getMode();
          modeContext.onFinishJob();
        }
        BitmapSprite image = createImageSprite(newObject, bCompatibleMode);
        if (image != null)
        {
          this.selectSprite(image);
          this.refreshSprite(image);
        }
      }
      else
      {
        BitmapSprite image = createImageSprite(newObject, bCompatibleMode);
        if (image != null)
        {
          // Without selection, the sprite is drawn straight into the canvas and is not left
          // selected.
          this.renderSpriteToCanvas(image);
        }
      }
      modeContext.mSetting.setRenderBlocked(true);

      return true;
    }
    else
      return false;
  }
  protected int getImageObjectMinimumEditableSize()
  {
    if (modeContext != null)
      return modeContext.mSetting.getImageObjectMinimumEditableSize();
    return 0;
  }

  /**
   * ObjectInfo 리스트로부터 오브젝트를 삽입
   *
   * @param objectList
   *          삽입하기 위해 입력되는 ObjectInfo 리스트
   * @param recordable
   *          생성된 스프라이트를 현재 레이어에 추가할지 여부
   * @param selectObjects
   *          삽입된 오브젝트를 선택상태로 둘지 여부
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawObject(LinkedList<ObjectInfo> objectList, boolean recordable, boolean selectObjects)
  {
    // Needs a non-empty list and an active multi-select in mode 3. Otherwise nothing is created
    // and the method returns false.
    if (objectList == null || objectList.isEmpty())
      return false;

    if (getMode() != 3 || getMultiSelectMode() == false)
    {
      SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
      return false;
    }

    List<AbstractSprite> spriteList = new LinkedList<AbstractSprite>();
    // Receives the dirty area filled by createSprite. It is later passed to renderAllSprites when
    // the objects are not selected.
    RectF uselessRect = new RectF();
    // Remembers the caller's blocking mode so it is only switched back off if this method switched
    // it on.
    boolean origBlockingMode = modeContext.mSetting.isBlockingMode();
    if (origBlockingMode == false)
      this.setBlockingMode2(true);
    
    // Batching is off while the sprites are created one by one, and is turned back on after the
    // loop.
    modeContext.mSetting.setObjectBatching(false);
    AbstractSprite s = null;
    for(ObjectInfo objectInfo : objectList)
    {
      s = createSprite(objectInfo, uselessRect);

      // All-or-nothing: if any object fails to convert, every sprite created so far is removed
      // from the stage and false is returned.
      if (s == null)
      {
        for (AbstractSprite abstractSprite: spriteList)
        {
          modeContext.mStage.removeSprite(abstractSprite);
        }
        return false;
      }
      spriteList.add(s);
      // Keeps the caller's object ID on the sprite so later lookups match the ObjectInfo that
      // created it.
      s.mObjectID = objectInfo.getID();
    }
    modeContext.mSetting.setObjectBatching(true);

    if (origBlockingMode == false)
      this.setBlockingMode2(false);

    // When recordable is false, the sprites are created but are not added to the current layer
    // through addSprites.
    if (recordable == true)
      modeContext.mStage.addSprites(spriteList, modeContext.mStage.getCurrentLayer());
    if (selectObjects == true)
    {
      SelectMode m = enterMultiSelect(true, false);

      for (AbstractSprite abstractSprite : spriteList)
      {
        // Only visible sprites that are not already selected are attached to the multi-select, so
        // hidden or duplicate entries are skipped.
        if (abstractSprite.isVisible() && abstractSprite.isSelected() == false)
          if (m != null)
            m.attach(modeContext, abstractSprite);
      }

      // After the selection changes, the stage rearranges its front and back sprites. The full
      // re-render is only done on the unselected path.
      modeContext.mStage.relocateFrontAndBackSprites();
    }
    else
      modeContext.mStage.renderAllSprites(null, uselessRect);

    return true;
  }

  protected void drawStrokeDownPoint(int eventType, float x, float y, float pressure, int toolType, long downTime, long eventTime,
      int animationAngle, RectF animationRect, RectF animationOriginalRect)
  {
    if (modeContext.mStage == null)
      return;

    // Acts on ACTION_DOWN only. Other event types are ignored here and are expected to go through
    // drawStrokePoint.
    if (eventType == MotionEvent.ACTION_DOWN)
    {
      PointF p = new PointF(x, y);
      // Caller coordinates are in scene space and are mapped into view space for the pen path. The
      // mode 7 path passes the raw x and y.
      p = modeContext.mStage.mapFromScene(p);

      // Tool type 0 gives no meta state, 1 gives tabletMetaMask and 2 gives eraserToolMask. Any
      // other value also leaves 0.
      int metaState = 0;
      if (toolType == 0)
        metaState = 0;
      else if (toolType == 1)
        metaState = tabletMetaMask;
      else if (toolType == 2)
        metaState = eraserToolMask;

      // Stroke animation starts when there is a rotation angle or when both rectangles are given
      // and differ. drawStrokePoint turns it off again on ACTION_UP.
      if (animationAngle != 0 || (animationRect != null && animationOriginalRect != null && !isSameRect(animationRect, animationOriginalRect)))
      {
        modeContext.mSetting.setStrokeAnimationAngle(animationAngle);
        modeContext.mSetting.setStrokeAnimationRect(animationRect);
        modeContext.mSetting.setStrokeAnimationOriginalRect(animationOriginalRect);
        modeContext.mSetting.setStrokeAnimationMode(true);
      }
      if (modeContext.mMode instanceof PenMode)
      {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, p.x, p.y, pressure, 1f, metaState, 0f, 0f, 0, 0);

        handleTouchEvent(event);

        event.recycle();
      }
      else if (modeContext.getMode() == 7)
      {
        // In mode 7, the stroke first switches to mode 2 for pen type 4, or to mode 1 for any
        // other pen type except 7. The synthetic event then uses pressure 1 and meta state 1.
        if (penSettingInfo.getPenType() != 7)
        {
          if (penSettingInfo.getPenType() == 4)
          {
            switchToMode(2, false);
          }
          else
          {
            switchToMode(1, false);
          }
        }

        MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, x, y, 1f, 1f, 1, 0f, 0f, 0, 0);

        handleTouchEvent(event);

        event.recycle();
      }
    }
  }

  /**
   * Inserts one stroke and redraws only the affected area. The stroke is transformed after
   * creation, so the area covered both before and after the transform is rendered and invalidated.
   */
  protected boolean drawStrokeObject(StrokeInfo newObject)
  {
    if (resourceMonitor.isResourceAvailable() == false)
      return false;
    if (newObject == null || modeContext == null || modeContext.mFactory == null)
      return false;


    while (modeContext.mThreadGroup.worker.hasPendingTask())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawStrokeObject(StrokeInfo) InterruptedException");
      }
    }

    modeContext.mSetting.setRenderBlocked(false);
    boolean blockingModeChanged = false;

    // Blocking mode is forced on for the duration of the insert and restored only if it was off on
    // entry. Every branch below restores it before invalidating.
    if (modeContext.mSetting.isBlockingMode() == false)
    {
      this.setBlockingMode2(true);
      blockingModeChanged = true;
    }

    modeContext.mSetting.setStrokeBatching(true);

    CachedSprite s = createStrokeSprite(newObject);

    if (s != null)
    {
      // Copied before applyStrokeTransform, because the transform changes the sprite's bounds.
      RectF oldBounds = new RectF(s.getBounds());

      // Used for invalidation only when no transform is applied.
      RectF invalRect = new RectF(s.bounds2);

      if (applyStrokeTransform(newObject, s) == true)
      {
        RectF newBounds = new RectF(s.getBounds());

        RectF intersectedBounds = new RectF(newBounds);
        intersectedBounds.intersect(oldBounds);

        float intersectedSize = intersectedBounds.width() * intersectedBounds.height();
        float totalSize = oldBounds.width() * oldBounds.height();

        // render once over the union when old and new bounds mostly overlap
        if (intersectedSize > totalSize / 3)
        {
          oldBounds.union(newBounds);

          modeContext.mStage.renderAllSprites(null, oldBounds);

          if (blockingModeChanged == true)
            this.setBlockingMode2(false);

          // With deferred invalidation the screen update is left to a later step. Only the sprite
          // buffers are updated here.
          if (modeContext.mSetting.isDeferInvalidate() == false)
          {
            modeContext.invalidate(oldBounds);
          }

        }
        else
        {
          modeContext.mStage.renderAllSprites(null, oldBounds);
          modeContext.mStage.renderAllSprites(null, newBounds);

          if (blockingModeChanged == true)
            this.setBlockingMode2(false);

          if (modeContext.mSetting.isDeferInvalidate() == false)
          {
            modeContext.invalidate(oldBounds);
            modeContext.invalidate(newBounds);
          }
        }
      }
      else
      {
        if (blockingModeChanged == true)
          this.setBlockingMode2(false);

        if (modeContext.mSetting.isDeferInvalidate() == false)
        {
          modeContext.invalidate(invalRect);
        }
      }

      ObjectInfo u = s.getObjectInfo(true);

      // Listeners are notified for every created stroke, whether or not a transform was applied.
      modeContext.mEventBusManager.onObjectInserted(u, false, false, false);
    }

    // Rendering is blocked again and stroke batching is turned off on exit, even when no sprite
    // was created. The method still returns true in that case.
    modeContext.mSetting.setRenderBlocked(true);
    modeContext.mSetting.setStrokeBatching(false);

    return true;
  }

  /**
   * Replays any point of a stroke as a synthetic MotionEvent. Modes 1 and 2 get view-mapped
   * coordinates with the given pressure and meta state. Mode 7 switches pens the same way
   * drawStrokeDownPoint does. Other modes ignore the point.
   */
  public void drawStrokePoint(int eventType, float x, float y, float pressure, int toolType, long downTime, long eventTime)
  {
    if (modeContext.mStage == null)
      return;

    PointF p = new PointF(x, y);
    p = modeContext.mStage.mapFromScene(p);
    int metaState = 0;
    
    if (toolType == 0)
      metaState = 0;
    else if (toolType == 1)
      metaState = tabletMetaMask;
    else if (toolType == 2)
      metaState = eraserToolMask;
    
    int currentUiMode = modeContext.getMode();
    if (currentUiMode == 1 || currentUiMode == 2)
    {
      MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, p.x, p.y, pressure, 1f, metaState, 0f, 0f, 0, 0);

      handleTouchEvent(event);

      event.recycle();
    }
    else if (currentUiMode == 7)
    {
      if (penSettingInfo.getPenType() != 7)
      {
        if (penSettingInfo.getPenType() == 4)
        {
          switchToMode(2, false);
        }
        else
        {
          switchToMode(1, false);
        }
      }

      MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, x, y, 1f, 1f, 1, 0f, 0f, 0, 0);

      handleTouchEvent(event);

      event.recycle();
    }

    // Ending the stroke clears the animation mode that drawStrokeDownPoint may have set, so the
    // next stroke starts without animation.
    if (eventType == MotionEvent.ACTION_UP)
    {
      if (modeContext.mSetting.isStrokeAnimationMode())
        modeContext.mSetting.setStrokeAnimationMode(false);
    }
  }

  /**
   * TextInfo를 이용하여 텍스트 오브젝트를 삽입
   *
   * @param newObject
   *          삽입하기 위해 입력되는 TextInfo
   * @param select
   *          텍스트 편집 가능여부
   * @return 삽입성공 시 true, 실패 시 false
   */
  protected boolean drawTextObject(TextInfo newObject, boolean select)
  {
    if (modeContext == null || modeContext.mSetting.isRenderBlocked())
      return false;

    while (modeContext.mThreadGroup.worker.hasPendingTask())
    {
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        SPenLog.logVerbose("CanvasView drawTextObject(TextInfo, boolean) InterruptedException");
      }
    }

    if (imeConfigured == false)
    {
      createTextBox2();
      imeConfigured = true;
    }

    modeContext.mSetting.setRenderBlocked(false);

    TextSprite text;

    // An empty string is rejected after the render block has already been lifted.
    if (newObject == null || newObject.text.length() == 0 || modeContext == null || modeContext.mFactory == null)
      return false;

    // The text size is read before createTextSprite runs. On the non-select path it is applied
    // again after creation, so the current setting is kept for later text input.
    int currentSize = textSettingInfo.getTextSize();

    boolean bCompatibleMode = modeContext.mSetting.isCompatibleMode() || modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size();

    // Ends the running job, and stores the mode first unless it is 3, only when the layer count is
    // greater than the number of stage sprites.
    if (select == true && modeContext.mSetting.getLayerCount() > modeContext.mStage.sprites.size() == true)
    {
      if (modeContext.getMode() != 3)
      {
        previousMode = modeContext.getMode();
      }
      modeContext.onFinishJob();
    }

    text = createTextSprite(newObject, select, bCompatibleMode);
    if (text == null)
      return false;

    if (select == true)
    {
      // In non-compatible mode with enough sprites, the text is opened for editing in mode 4.
      // Otherwise it is only selected as an object, and editing is turned off.
      if (modeContext.mSetting.isCompatibleMode() == false && modeContext.mSetting.getLayerCount() <= modeContext.mStage.sprites.size())
      {
        modeContext.mSetting.setTextEditable(true);
        this.changeModeTo(4);

      }
      else
      {
        modeContext.mSetting.setTextEditable(false);
        this.selectSprite(text);
      }

      modeContext.mSetting.setIsTextSelected(false);
      // The text mode keeps a reference to the new sprite so that a later edit or commit acts on
      // this object.
      modeContext.getTextMode().textSprite = text;

      this.refreshSprite(text);
    }
    else
    {
      textSettingInfo.setTextSize(currentSize);
      this.changeTextSize(currentSize);

      this.renderSpriteToCanvas(text);
    }

    modeContext.mSetting.setRenderBlocked(true);
    return true;
  }

  /**
   * Copies the text color from textSettingInfo into the settings, creating the text box first if
   * needed. The text color is only applied further through changeTextColor when colorSyncPending
   * is set, and that flag is then cleared.
   */
  void syncTextColor(int textColor)
  {
    if (modeContext == null)
      return;

    if (textBoxView == null)
    {
      createTextBox2();
    }

    if (modeContext.mSetting == null)
      return;

    if (textSettingInfo == null)
      return;

    modeContext.mSetting.setTextColor(textSettingInfo.getTextColor());

    if(colorSyncPending)
    {
      changeTextColor(textSettingInfo.getTextColor());
      colorSyncPending = false;
    }
  }

  /**
   * Forwards the style parameter only after the context, settings and pen settings all exist.
   * Calls made earlier are dropped.
   */
  void applyStyleParams(int style, int value)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    if (penSettingInfo == null)
      return;

    modeContext.mSetting.setStyleParams(style, value);
  }

  boolean isHandleDragging()
  {
    return mIsHandleDragging;
  }

  /**
   * Same pattern as syncTextColor, but for text size. It reads and clears the same
   * colorSyncPending flag.
   */
  void syncTextSize(int size)
  {
    if (modeContext == null)
      return;

    if (textBoxView == null)
    {
      createTextBox2();
    }

    if (modeContext.mSetting == null)
      return;

    if (textSettingInfo == null)
      return;

    modeContext.mSetting.setTextSize(textSettingInfo.getTextSize());
    if(colorSyncPending)
    {
      changeTextSize(textSettingInfo.getTextSize());
      colorSyncPending = false;
    }
  }

  /**
   * Stores the fill style id and the slant value together. Both are dropped when the pen settings
   * are missing.
   */
  void applyLineFillStyle(int id, int value)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    if (penSettingInfo == null)
      return;

    modeContext.mSetting.setLineFillStyle(id);
    modeContext.mSetting.setSlantValue(value);
  }

  void applyBeautifyId(int id)
  {
    if (modeContext == null)
      return;

    if (modeContext.mSetting == null)
      return;

    modeContext.mSetting.setBeautifyId(id);
  }

  boolean pendingLayout = false;

  /**
   * Builds a canvas-sized bitmap with the top edge, repeated middle and bottom edge drawables of
   * the stage. The tiles are scaled to the width of layer 0. Returns null when rendering is
   * blocked, when the stage is missing or when allocation fails.
   */
  public Bitmap getBackgroundImage()
  {

    Bitmap image = null;
    Canvas canvas = null;

    if (modeContext != null && modeContext.mStage != null && modeContext.mSetting.isRenderBlocked() == false)
    {
      try
      {
        image = Bitmap.createBitmap(modeContext.mSetting.getCanvasWidth(), modeContext.mSetting.getCanvasHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(image);
      }
      catch (OutOfMemoryError ex)
      {
        handleOutOfMemory();

        image = null;
      }

      Bitmap layerBuffer = modeContext.mStage.getLayerBitmap(0);

      if (canvas != null && layerBuffer != null)
      {
        int layerBufferWidth = layerBuffer.getWidth();
        int layerBufferHeight = layerBuffer.getHeight();

        float topHeight = 0;

        if (modeContext.mStage.topEdgeDrawable != null)
        {
          Drawable topBound = modeContext.mStage.topEdgeDrawable;

          int topWidth = topBound.getIntrinsicWidth();
          int topBoundHeight = topBound.getIntrinsicHeight();

          // Each drawable is scaled to the layer width, with the scale rounded up to one decimal.
          // For example, with width 800, intrinsic width 300 and height 20: 800/300 = 2.667, times
          // 10 gives 26.67, ceil gives 27, divided by 10 gives 2.7, and 2.7 x 20 = 54 px high.
          topHeight = (float) (Math.ceil(((float) layerBufferWidth / topWidth) * 10f) / 10f) * topBoundHeight;

          topBound.setBounds(0, 0, layerBufferWidth, (int) topHeight);

          topBound.draw(canvas);
        }

        if (modeContext.mStage.repeatDrawable != null)
        {
          Drawable rep = modeContext.mStage.repeatDrawable;

          int repWidth = rep.getIntrinsicWidth();
          int repHeight = rep.getIntrinsicHeight();

          float repeatHeight = (float) (Math.ceil(((float) layerBufferWidth / repWidth) * 10f) / 10f) * repHeight;

          // Tiles start below the top edge and continue while their top is within the layer
          // height, so the last tile may extend past the bottom edge.
          for (int i = (int) topHeight; i <= layerBufferHeight; i = (int) (i + repeatHeight))
          {
            // A tile height that truncates to 0 would never advance i, so the loop stops at once
            // instead.
            if ((int) repeatHeight == 0)
              break;

            rep.setBounds(0, i, layerBufferWidth, (int) (i + repeatHeight));

            rep.draw(canvas);
          }
        }

        if (modeContext.mStage.bottomEdgeDrawable != null)
        {
          Drawable bottomBound = modeContext.mStage.bottomEdgeDrawable;

          int botWidth = bottomBound.getIntrinsicWidth();
          int bottomBoundHeight = bottomBound.getIntrinsicHeight();

          float bottomHeight = (float) (Math.ceil(((float) layerBufferWidth / botWidth) * 10f) / 10f) * bottomBoundHeight;

          // The bottom edge is anchored to the bottom of the layer and is drawn after the tiles,
          // so it covers any tile that overlaps it.
          bottomBound.setBounds(0, (int) (layerBufferHeight - bottomHeight), layerBufferWidth, layerBufferHeight);

          bottomBound.draw(canvas);
        }
      }
    }
    return image;
  }

  /**
   * Returns a copy of the drawing the size of layer 0, or null when there is no context or
   * allocation fails. The renderer is unpaused while the layers are read and paused again
   * afterwards.
   */
  public Bitmap getBitmap(boolean includeBackground)
  {
    Bitmap image = null;

    if (modeContext == null || modeContext.mStage == null || modeContext.mSetting == null)
    {
      return null;
    }

    if (modeContext.mThreadGroup != null)
    {
      while (modeContext.mThreadGroup.worker.hasPendingTask())
      {
        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
          SPenLog.logVerbose("CanvasView getBitmap(boolean) InterruptedException");
        }
      }
    }

    try
    {
      Bitmap currentBitmap = modeContext.mStage.getLayerBitmap(0);

      if (currentBitmap != null)
        image = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      else
        image = null;

      // This line is inside the try block. An OutOfMemoryError from createBitmap above is caught
      // below, where image is recycled and set to null.
      Canvas canvas = new Canvas(image);

      if (modeContext.mThreadGroup != null)
      {
        modeContext.mThreadGroup.renderer.setPaused(false);
      }

      if (includeBackground == false)
        canvas.drawBitmap(this.getBackgroundImage(), 0, 0, null);/* bg */

      /* draw */
      LinkedList<AbstractSprite> list = modeContext.mStage.getSprites();

      ArrayList<AbstractSprite> selected = modeContext.mStage.getSelectedSprites();

      if (modeContext.mSetting.isCompatibleMode() == true)
      {
        AbstractSprite s = null;

        // A selected sprite is made visible and rendered into the layers first, so it appears in
        // the copy. After the copy, the layers are rendered again with that sprite passed in.
        if (selected.size() != 0)
        {
          s = selected.get(0);
          s.setVisible(true);
          modeContext.mStage.renderAllSprites(null);
        }
        // In compatible mode, layer 2 is drawn first and layer 0 on top of it.
        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(2), 0, 0, null);
        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(0), 0, 0, null);/* draw */
        if (selected.size() != 0)
        {
          modeContext.mStage.renderAllSprites(s);
        }
      }
      else
      {
        AbstractSprite s = null;

        if (selected.size() != 0)
        {
          s = selected.get(0);
          s.setVisible(true);
          // In the other mode only layer 0 is used. It is cleared and rebuilt from the full sprite
          // list before and after the copy.
          modeContext.mStage.clearLayer(0);
          modeContext.mStage.renderLayer(0, list);
        }

        canvas.drawBitmap(modeContext.mStage.getLayerBitmap(0), 0, 0, null);/* draw */
        if (selected.size() != 0)
        {
          modeContext.mStage.clearLayer(0);
          modeContext.mStage.renderLayer(0, list, s);
        }
      }

      if (modeContext.mThreadGroup != null)
      {
        modeContext.mThreadGroup.renderer.setPaused(true);
      }
    }
    catch (OutOfMemoryError ex)
    {
      handleOutOfMemory();

      BitmapIo.recycleBitmap(image);

      image = null;
    }

    return image;
  }

  /**
   * Encodes the bitmap from getBitmap(false) as PNG. The quality argument has no effect for PNG. A
   * failed bitmap gives an empty array, not null.
   */
  public byte[] getData()
  {
    if (modeContext == null)
      return null;
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

    Bitmap bitmap = this.getBitmap(false);
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    int quality = 0;

    if (bitmap != null)
    {
      bitmap.compress(compressFormat, quality, byteArray);
    }
    return byteArray.toByteArray();
  }

  private boolean drawableEnabled = true;

  /*******************************************************************************************************************
   * Functions for public attribute setting
   ******************************************************************************************************************/
  public boolean getDrawable()
  {
    return drawableEnabled;
  }
  
  private boolean dropperMode = false;
  private int dropperColor = ColorPalette.DEFAULT_COLOR;
  private boolean colorSyncPending = false;
  
  /**
   * Samples the color at the given view position using the current context and canvas bounds. The
   * stored dropperColor is not changed.
   */
  public int getDropperColor(float x, float y)
  {
    return sampleColor(x, y, modeContext, canvasBounds);
  }

  protected int getDropperColor()
  {
    return dropperColor;
  }
  
  protected boolean getDropperMode()
  {
    return dropperMode;
  }

  protected boolean getDualLayerMode()
  {
    return dualLayerMode;
  }

  protected LinkedList<FillColorInfo> getFillColorInfos()
  {
    // Only visible fill sprites are reported. Each is converted with createInfo(true). Requires
    // modeContext to be set.
    LinkedList<AbstractSprite> spriteList = modeContext.mStage.getSpritesOfType(FillSprite.class);

    LinkedList<FillColorInfo> infoList = new LinkedList<FillColorInfo>();

    int count = spriteList.size();

    for (int i = 0; i < count; i++)
    {
      if (spriteList.get(i).isVisible())
        infoList.add(((FillSprite) spriteList.get(i)).createInfo(true));
    }

    return infoList;
  }

  protected boolean getFillColorMode()
  {
    return fillColorMode;
  }

  /**
   * Created lazily on the first call and tied to the current modeContext at that time. Later calls
   * return the same instance.
   */
  protected FillingSettingInfo getFillingSettingInfo()
  {
    if (fillingSettingInfo == null)
    {
      fillingSettingInfo = new FillingSettingInfo();
      fillingSettingInfo.setModeContext(modeContext);
    }

    return fillingSettingInfo;
  }

  protected FillingSettingInfo getFillingSettingViewInfo()
  {
    return (fillingSettingInfo == null) ? null : fillingSettingInfo;
  }

  protected int getHoverScrollState()
  {
    return hoverScrollState;
  }

  private boolean ignoreMultiTouch = false;

  protected boolean getIgnoreMultiTouch()
  {
    return ignoreMultiTouch;
  }

  /**
   * Maps a view position into scene coordinates. Returns null before the mode context exists.
   */
  protected PointF getCanvasTouchPosition(float x, float y)
  {
    return modeContext == null ? null : modeContext.mStage.mapToScene(new PointF(x, y));
  }

  /**
   * Same as getFillColorInfos, but for visible bitmap sprites. Hidden images are left out.
   */
  public LinkedList<ImageInfo> getImageInfos()
  {
    LinkedList<AbstractSprite> spriteList = modeContext.mStage.getSpritesOfType(BitmapSprite.class);

    LinkedList<ImageInfo> infoList = new LinkedList<ImageInfo>();

    int count = spriteList.size();

    for (int i = 0; i < count; i++)
    {
      if (spriteList.get(i).isVisible())
        infoList.add(((BitmapSprite) spriteList.get(i)).createInfo(true));
    }

    return infoList;
  }

  private boolean canvasBoundaryScroll = true;

  /*
   * Property
   */
  protected boolean getCanvasBoundaryScroll()
  {
    return canvasBoundaryScroll;
  }

  protected boolean getMaintainScaleOnResize()
  {
    return maintainScaleOnResize;
  }

  protected Matrix getMatrix(boolean getlnverse)
  {
    // Returns a new Matrix built from the context's matrix or its inverse, so callers can change
    // the result without affecting the view.
    return modeContext == null ? null : (getlnverse ? new Matrix(modeContext.inverseMatrix) : new Matrix(modeContext.matrix));
  }
  /**
   * Finds the largest text size whose laid-out text still fits the available height. It returns 20
   * when no text box is shown or the box is empty.
   */
  public int getMaxTextSize()
  {

    if(!isShowTextBox() || textBoxView.getText().length()<=0 || textBoxView.getLineCount()<=0)
    {
      return 20;
    }

    SpannableStringBuilder sb = new SpannableStringBuilder(textBoxView.getText()); 
    Canvas canvas = new Canvas();
    // The layout width is the text box width minus its horizontal padding, matching the area the
    // text wraps in.
    Rect test = new Rect(0, 0, textBoxView.getWidth() - textBoxView.getPaddingLeft() - textBoxView.getPaddingRight(), 
        textBoxView.getHeight());
    Rect lineRect = new Rect();
    TextPaint textpaint = new TextPaint();
    textpaint.setAntiAlias(true);
    DynamicLayout layout = new DynamicLayout(sb, textpaint, 
        test.width(), 
        (textBoxView.getLayout() != null ? textBoxView.getLayout().getAlignment() : null), 
        1f, 0f, false);

    int textBoxHorizontalPadding = textBoxView.getPaddingTop() + textBoxView.getPaddingBottom();
    int textSize = modeContext.mSetting.getTextSize(); 
    // An existing size span must be removed on every step. Otherwise the old and new spans would
    // overlap.
    Object [] objArray=sb.getSpans(0,sb.length(),AbsoluteSizeSpan.class);
    // grow the text size until the last line no longer fits
    if(objArray.length>0)
    {
      AbsoluteSizeSpan span ;
      span = (AbsoluteSizeSpan)objArray[0];

      // Starts from the current size and grows it by 1 each step. The span is set to four times
      // the size in pixels. The loop ends when the last line's bottom reaches the limit, and the
      // size before that is returned. For example, from size 10, if size 13 is the first to reach
      // the limit, the result is 12.
      while(true)
      {
        textSize++;
        sb.removeSpan(span);
        span = new AbsoluteSizeSpan(textSize * 4); 
        sb.setSpan(span,0,sb.length(),18);

        layout.draw(canvas);
        layout.getLineBounds(layout.getLineCount() - 1, lineRect); 

        if(lineRect.bottom >= availableHeight - textBoxHorizontalPadding)
        {
          break;
        }
      }
    }
    else
    {
      while(true)
      {
        textSize++;
        AbsoluteSizeSpan span = null;
        span = new AbsoluteSizeSpan(textSize * 4); 
        sb.setSpan(span,0,sb.length(),18);

        layout.draw(canvas);
        layout.getLineBounds(layout.getLineCount() - 1, lineRect); 

        if(lineRect.bottom >= availableHeight - textBoxHorizontalPadding)
        {
          break;
        }
      }
    }
    // This can return the starting size when the very first step (one above it) already reaches
    // the limit.
    return textSize-1;

  }

  /**
   * Maps the internal mode to the public value. Mode 7 is reported as 1, modes 2 to 6 pass through
   * unchanged, and -1 is returned for any other mode or when there is no context.
   */
  public int getMode()
  {
    int mode = -1;
    if (modeContext != null)
    {
      if (modeContext.getMode() == 1 || modeContext.getMode() == 7)
        mode = 1;
      else if (modeContext.getMode() == 2)
        mode = 2;
      else if (modeContext.getMode() == 3)
        mode = 3;
      else if (modeContext.getMode() == 4)
        mode = 4;
      else if (modeContext.getMode() == 5)
        mode = 5;
      else if (modeContext.getMode() == 6)
        mode = 6;
    }
    return mode;
  }

  protected boolean getMultiSelectMode()
  {
    // Multi-select counts as off before initialization, so drawObject rejects calls made at that
    // time.
    return modeContext == null ? false : modeContext.getSelectMode().isActive();
  }
}
