/*
 * Rebuilds drawing objects (strokes, text, images, fills and groups) from stored descriptions and
 * adds them as sprites to the stage held by modeContext, and also provides the dropper's color
 * sampling and popup layout, pen preview bitmaps and asset drawables. Strokes are not built
 * directly but replayed: the current pen is captured, the mode and settings are switched to match
 * the stored stroke, synthetic touch events are pushed through the shared mSpriteManager, and then
 * the pen and mode are restored. Group creation recurses through createSprite and grows a
 * caller-supplied RectF with every child's bounds. Shared state such as penSettingInfo,
 * textSettingInfo, lastObjectId and blockingState is read and changed as a side effect of these
 * builders.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.common.io.Closeables;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View implements CanvasEventListener, CanvasStateListener {
  private static int[] alignmentGravityMap;

  /**
   * Created on the first replayed stroke and then reused; later strokes only call update on it, so
   * it carries the meta_state passed when it was created.
   */
  TouchEventWrapper mSpriteManager;

  private SettingView settingView;

  ModeContext modeContext;

  /**
   * createStrokeSprite maps a stored meta_state of 2 to this mask and 1 to tabletMetaMask; the
   * Tablet input method is chosen only when every tabletMetaMask bit is set in the result.
   */
  private int eraserToolMask;
  private int tabletMetaMask;

  private BeautifyMode beautifyMode;

  private Drawable backgroundDrawable;

  private DefaultDialog resourceHelper;

  PenSettingInfo penSettingInfo;

  private SystemResourceMonitor.MainResource mainResource;
  private SystemResourceMonitor resourceMonitor;

  private ImageButton closeButton;

  private View dropperView2;

  TextSettingInfo textSettingInfo;

  OnSettingViewShowListener settingViewShowListener;

  /**
   * Stays -1 until createTextSprite records the id of the text object it built.
   */
  private int lastObjectId = -1;
  private boolean dirty = false;
  boolean pendingLayout = false;
  /**
   * Used only by createTextSprite's top-side path, when the stored text rect has no positive width
   * or height.
   */
  private int textBoxWidth = 300;
  private int textBoxHeight = 200;
  String fontPath = "";
  private View.OnHoverListener hoverListener = null;
  /**
   * Incremented once at the end of every replayed stroke.
   */
  private int blockingState = 0;
  private String closeDescription = "Close";
  private String dropperColorLabel = "DropperView Color";
  private boolean restoreEnable = true;
  private Context context;

  private enum Direction {
    NONE,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  /**
   * Adds one level of indirection, so forwardingHoverListener can be installed once and the real
   * listener swapped later with setHoverListener.
   */
  static class HoverListenerHolder {
    public View.OnHoverListener hoverListener;

    // Forwards hover events to the listener currently held.
    public View.OnHoverListener forwardingHoverListener = new View.OnHoverListener() {
      @Override
      public boolean onHover(View v, MotionEvent event) {
        // With no listener held the event is reported as not handled.
        return hoverListener != null ? hoverListener.onHover(v, event) : false;
      }
    };

    public void setHoverListener(View.OnHoverListener listener) {
      hoverListener = listener;
    }
  }

  /**
   * Rebuilds the visible color under a point by drawing the pixel of each layer onto a 1x1 bitmap
   * in stacking order: background, then layer 2 when compatible mode is on, then layers 0 and 1.
   * Each later pixel is painted over the earlier ones, so translucent layers blend and fully
   * transparent pixels leave the result unchanged. Returns 0 when there is no stage.
   */
  private int sampleColor(float x, float y, final ModeContext mc, Rect rect) {
    int selectedColor = 0;
    if (mc.mStage == null)
      return selectedColor;

    // The touch point is in view coordinates, while the layer bitmaps are indexed in scene
    // coordinates.
    PointF point = mc.mStage.mapToScene(new PointF(x, y));

    Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(dst);

    // Clamps the point to one pixel inside rect so getPixel stays inside it; for rect 0..100 an x
    // of 150 becomes 99 and an x of -5 becomes 1.
    if(point.x < rect.left+1 ){
      point.x = rect.left+1;
    }
    if(point.y < rect.top+1){
      point.y = rect.top+1;
    }
    if(point.x > rect.right- 1){
      point.x = rect.right-1;
    }
    if(point.y > rect.bottom -1){
      point.y = rect.bottom -1;
    }

    Bitmap bg = mc.mStage.getLayerBitmap(mc.mStage.getBackgroundId());
    if (bg != null && !bg.isRecycled()) {
      int bgColor = bg.getPixel((int) (point.x), (int) (point.y));
      Paint bgPaint = new Paint();
      bgPaint.setColor(bgColor);
      canvas.drawPoint(0, 0, bgPaint);
    }

    if (modeContext.mSetting.isCompatibleMode()) {
      Bitmap compatLayer = mc.mStage.getLayerBitmap(2);
      if (compatLayer != null && !compatLayer.isRecycled()) {
        int compatColor = compatLayer.getPixel((int) (point.x), (int) (point.y));
        Paint compatPaint = new Paint();
        compatPaint.setColor(compatColor);
        canvas.drawPoint(0, 0, compatPaint);
      }
    }

    Bitmap source0 = mc.mStage.getLayerBitmap(0);

    if (source0 != null && !source0.isRecycled()) {
      int color = source0.getPixel((int) (point.x), (int) (point.y));
      Paint paint = new Paint();
      paint.setColor(color);
      canvas.drawPoint(0, 0, paint);
    }

    Bitmap source1 = mc.mStage.getLayerBitmap(1);

    if (source1 != null && !source1.isRecycled()) {
      int color = source1.getPixel((int) (point.x), (int) (point.y));
      Paint paint = new Paint();
      paint.setColor(color);
      canvas.drawPoint(0, 0, paint);
    }
   
    // The composite color read back after all layers have been drawn.
    selectedColor = dst.getPixel(0, 0);
    BitmapIo.recycleBitmap(dst);

    // A result of 0 posts no dropper event but is still returned.
    if (selectedColor != 0) {
      mc.mEventBusManager.post(mc.mEventBusManager.new DropperColorChangeEvent(selectedColor));
    }
    return selectedColor;
  }
  
  /**
   * A requested width or height of exactly 1 means keep that source dimension; any other value is
   * capped at the source size, so images are only shrunk. For an 800x600 source with width 400 and
   * height 1, the result is 400x600. Returns null after handleOutOfMemory if the scaled copy
   * cannot be allocated.
   */
  private Bitmap scaleBitmap(Bitmap imgBitmap, int width, int height) {
    Bitmap bitmap = null;
    int imageWidth = imgBitmap.getWidth();
    int imageHeight = imgBitmap.getHeight();

    if (width != 1) {
      imageWidth = Math.min(width, imgBitmap.getWidth());
    }
    if (height != 1) {
      imageHeight = Math.min(height, imgBitmap.getHeight());
    }
    try {
      bitmap = Bitmap.createScaledBitmap(imgBitmap, imageWidth, imageHeight, true);
    } catch (OutOfMemoryError e) {

      handleOutOfMemory();
    }
    return bitmap;
  }
  
  /**
   * Returns null for a null info or a non-positive size. Otherwise it draws the pen stroke first
   * and the overlay image for the pen type last, so the overlay sits on top; if the overlay cannot
   * be loaded, a blank bitmap of the same size is drawn instead.
   */
  private Bitmap createPenPreview(PenSettingInfo info, int w, int h) {
    Bitmap dst = null;
    if (info == null || w <= 0 || h <= 0) {
      dst = null;
    } else {
      String penTypeFormat = "/snote_popup_btn_05_hover.png";
      String[] penTypeFormats = {
          "/snote_popup_btn_03_hover.png",
          "/snote_popup_btn_04_hover.png",
          "/snote_popup_btn_02_hover.png",
          "/snote_popup_btn_01_hover.png",
          null,
          penTypeFormat,
          "/snote_popup_btn_02_hover.png",
          penTypeFormat
      };

      // The array is indexed directly by pen type, so only types 0 to 7 have an entry.
      Bitmap dst1 = SpriteFactory.loadPresetBitmap(context, fontPath, penTypeFormats[info.getPenType()], w, h);
      if (dst1 == null) {
        dst1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      }
     
      dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(dst);
      // For other types the pen's own sprite is rendered, then disposed, because it is only needed
      // for this bitmap.
      if (info.getPenType() != 3) {
        CachedSprite sprite = createPenSprite(info, w, h);
        if (sprite != null) {
          sprite.drawTo(canvas, sprite.getBounds());
          sprite.dispose();
        }

       
      } else {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(info.getPenColor());
        paint.setAlpha(info.getPenAlpha());
        // Pen type 3 is drawn as a plain bar from x 24 to 55, centered on y 63 and as tall as the
        // pen width; a width of 10 fills y 58 to 68.
        canvas.drawRect(24, 63 - info.getPenWidth() / 2.0f, 55, 63 + info.getPenWidth() / 2.0f,
            paint);
       
      }
      canvas.drawBitmap(dst1, 0, 0, null);     
    }
    return dst;
  }
  
  /**
   * Maps src onto dst: it moves src's top-left corner to the origin, scales uniformly by the width
   * ratio only, moves to dst's top-left corner and finally rotates about dst's center. For src
   * 0,0,100,50 and dst 10,10,210,110 the scale is 2, so src lands on 10,10,210,110 before
   * rotation.
   */
  private Matrix createFitMatrix(RectF src, RectF dst, float angle) {
    Matrix m = new Matrix();

    float scale = dst.width() / src.width();
    m.postTranslate(-src.left, -src.top);
    m.postScale(scale, scale);
    m.postTranslate(dst.left, dst.top);
    m.postRotate(angle, dst.centerX(), dst.centerY());

    return m;
  }
  
  /**
   * Looks for the file in the app assets under fontPath first, then as a classpath resource under
   * the drawable-xhdpi folder. It decodes the file, closes the stream, optionally rotates the
   * bitmap, and wraps it as a NinePatchDrawable when it has a valid chunk, otherwise as a
   * BitmapDrawable. Returns null if the file is not found (this is also logged), if the classpath
   * stream cannot be opened, or if decoding fails.
   */
  private Drawable loadDrawable(Context context, String filename, float degree) {
    InputStream in = null;
    Drawable newImage = null;
    Bitmap bitmap = null;
    Rect outPadding = new Rect();
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int beforeScreenDpi = dm.densityDpi;
    // At the default density the screen density is kept; otherwise it is 320 / dpi * 160,
    // truncated. A 240 dpi screen gives 213 and a 320 dpi screen gives 160. This value becomes
    // inDensity, the source density the decoder scales from.
    int targetDpi = (int) (dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT ? beforeScreenDpi
        : (320.0f / beforeScreenDpi * 160.0f));
    try {
      in = this.context.getAssets().open(fontPath + filename);
    } catch (IOException ex) {
    }

    if (in == null) {
      URL url = getClass().getResource("/resource/drawable-xhdpi" + filename);
      if (url != null) {
        try {
          in = url.openStream();
        } catch (IOException e) {
          return null;
        }
      }
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDensity = targetDpi;
    if (in != null) {
      // On releases whose version string starts with "4.1" the stream is decoded without options,
      // so neither inDensity nor the padding output applies.
      if (Build.VERSION.RELEASE.startsWith("4.1")) {
        bitmap = BitmapFactory.decodeStream(in);
      } else {
        bitmap = BitmapFactory.decodeStream(in, outPadding, options);
      }
      
      Closeables.closeQuietly(in);

      if (bitmap == null)
        return null;
      // The nine-patch chunk is read from the decoded bitmap before any rotation.
      byte[] chunks = bitmap.getNinePatchChunk();
      boolean isNinePatch = NinePatch.isNinePatchChunk(chunks);

      if (degree != 0.0) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        try {
          Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
              bitmap.getHeight(), matrix, false);
          // createBitmap can return the same instance; the original is recycled only when a new
          // bitmap was made. If the rotation runs out of memory, the unrotated bitmap is kept.
          if (!bitmap.equals(temp)) {
            bitmap.recycle();

          }
          bitmap = temp;
        } catch (OutOfMemoryError e) {
          handleOutOfMemory();
        }
      }

      if (isNinePatch) {
        newImage = new NinePatchDrawable(this.context.getResources(), bitmap, chunks,
            outPadding, null);
      } else {
        newImage = new BitmapDrawable(this.context.getResources(), bitmap);
      }
    } else {
      Log.e("SPen", String.format("Loading resource failed: %s", fontPath + filename));
    }

    return newImage;
  }

  /**
   * Builds the dropper popup, a RelativeLayout holding a close button and a color view, both wired
   * to mDropperClickListener. It replaces the closeButton and dropperView2 fields every time it is
   * called. Sizes are given in units converted by resourceHelper.toPixel. A width of 213 scales
   * only the full-size values, and a width of 240 (bSmall) changes only the compact values.
   */
  private ViewGroup createSpoidLayout(boolean bFullsize, int width) {
    float layoutSizePercent = 1.0f;
    float iconSizePercent = 1.0f;
    float iconXPercent = 1.0f;
    float iconYPercent = 1.0f;
    float closeSize = 1.0f;
    float closeXPercent = 1.0f;
    float closeYPercent = 1.0f;

    if (width == 213) {
      layoutSizePercent = 0.75f;
      iconSizePercent = 0.755f;
      iconXPercent = 0.755f;
      iconYPercent = 0.79f;
      closeSize = 0.755f;
      closeXPercent = 0.755f;
      closeYPercent = 0.77f;

    }

    boolean bSmall = false;
    if (width == 240) {
      bSmall = true;
    }

    RelativeLayout spoid = new RelativeLayout(context);
    // Full-size at width 213 gives 198 * 0.75 = 148.5 by 48 units; compact is always 99 by 32.
    RelativeLayout.LayoutParams spoidParams = new RelativeLayout.LayoutParams(resourceHelper
        .toPixel((bFullsize) ? 198 * layoutSizePercent : 99),
        resourceHelper.toPixel((bFullsize) ? 64 * layoutSizePercent : 32));
    spoid.setLayoutParams(spoidParams);

    closeButton = new ImageButton(context);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
        resourceHelper.toPixel((bFullsize) ? 48f * closeSize : (bSmall == true) ? 24.5f : 24f),
        resourceHelper.toPixel((bFullsize) ? 48f * closeSize : (bSmall == true) ? 24.5f : 24f));
    // Compact layouts put the close button at 71.5 units when bSmall and at 72 otherwise, with a
    // matching 24.5 or 24 unit size.
    buttonParams.leftMargin = resourceHelper.toPixel((bFullsize) ? 143f * closeXPercent : (bSmall == true) ? 71.5f : 72);
    buttonParams.topMargin = resourceHelper.toPixel((bFullsize) ? 6f * closeYPercent : 3f);
    closeButton.setLayoutParams(buttonParams);
    closeButton.setBackgroundDrawable(resourceHelper
        .createSelector("/snote_spoid_btn_close_normal.png", "/snote_spoid_btn_close_press.png",
            "/snote_spoid_btn_close_press.png"));
    closeButton.setOnClickListener(mDropperClickListener);
   
    closeButton.setContentDescription(closeDescription);
    spoid.addView(closeButton);

    dropperView2 = new View(context);
    RelativeLayout.LayoutParams dropperParams = new RelativeLayout.LayoutParams(
        resourceHelper.toPixel((bFullsize) ? 40f * iconSizePercent : (bSmall == true) ? 21f : 20f),
        resourceHelper.toPixel((bFullsize) ? 40f * iconSizePercent : (bSmall == true) ? 21f : 20f));
    dropperParams.leftMargin = resourceHelper.toPixel(
        (bFullsize) ? 89f * iconXPercent : 44.5f);
    dropperParams.topMargin = resourceHelper.toPixel((bFullsize) ? 10f * iconYPercent : 5f);
    dropperView2.setLayoutParams(dropperParams);
    dropperView2.setOnClickListener(mDropperClickListener);
   
    dropperView2.setContentDescription(dropperColorLabel);
    spoid.addView(dropperView2);

    return spoid;
  }  
  
  /**
   * Chooses the builder by the runtime type of info and returns null for types it does not know.
   * Only strokes and groups grow groupBounds; text, image and fill sprites leave it unchanged.
   */
  private AbstractSprite createSprite(ObjectInfo info, RectF groupBounds) {
    AbstractSprite sprite = null;

    if (info instanceof StrokeInfo) {
      StrokeInfo strokeInfo = (StrokeInfo) info;
      CachedSprite tempSprite = createStrokeSprite(strokeInfo);

      if (tempSprite != null) {
        // Bounds are merged both before and after the resize and rotation, so groupBounds covers
        // the stroke's replayed extent as well as its final extent.
        groupBounds.union(tempSprite.getBounds());

        if (strokeInfo.rectf != null && !isSameRect(strokeInfo.rectf, tempSprite.getBounds())) {
          tempSprite.resizeTo(strokeInfo.rectf);
        }

        if (strokeInfo.angle != 0) {
          tempSprite.rotateTo(strokeInfo.angle);
        }

        groupBounds.union(tempSprite.getBounds());
        sprite = tempSprite;
      }
    } else if (info instanceof TextInfo) {
      TextSprite tempSprite = createTextSprite((TextInfo) info, false, false);
      sprite = tempSprite;
    } else if (info instanceof ImageInfo) {
      BitmapSprite tempSprite = createImageSprite((ImageInfo) info, false);
      sprite = tempSprite;
    } else if (info instanceof FillColorInfo) {
      FillSprite tempSprite = createFillSprite((FillColorInfo) info);
      sprite = tempSprite;
    } else if (info instanceof GroupInfo) {
      GroupSprite tempSprite = createGroupSprite((GroupInfo) info, groupBounds);
      sprite = tempSprite;
    }
    return sprite;
  }
  
  /**
   * Starts from a fresh PenSettingInfo, so every value applyCopierToPenSettings does not set keeps
   * its default.
   */
  private PenSettingInfo toPenSettingInfo(PenPreset source) {
    PenSettingInfo info = new PenSettingInfo();
    applyCopierToPenSettings(source, info);
    return info;
  }
  
  /**
   * Returns null if there is no holder or it has no next setting. The base values (type, color,
   * alpha and width) are always copied; the beautify style params, id and effect indexes are
   * copied only for pen type 7.
   */
  private PenSettingInfo penSettingFromHolder(PenSettingHolder psl) {
    if (psl == null) {
      return null;
    }

    PenSetting ps = psl.nextPenSetting();
    if (ps == null) {
      return null;
    }

    PenSettingInfo newSetting = new PenSettingInfo();
    newSetting.setPenType(ps.getType());
    newSetting.setPenColor(ps.getColor());
    newSetting.setPenAlpha(ps.getAlpha());
    newSetting.setPenWidth(ps.getWidth());

    if (newSetting.getPenType() == 7) {
      PenPreset pp = ps.getPenAttributes();
      int[] beautifyParams = pp.getBeautifyStyleParams();

      for (int i = 0; i < beautifyParams.length; ++i) {
        newSetting.setBeautifyStyleParams(i, beautifyParams[i]);
      }

      newSetting.setBeautifyId(pp.getBeautifyId());

      newSetting.setBeautifyEffectParams(pp.getLineFillStyleIndex(),
          pp.getSlantIndex());
    }

    return newSetting;
  }
  
  /**
   * Returns the select mode only when getMode() is 3, a select mode exists and, for top-side
   * calls, it already has a selection. When flag is set it is refreshed first. In every other case
   * this is logged and null is returned.
   */
  private SelectMode enterMultiSelect(boolean bTopSide, boolean flag) {
    SelectMode select = modeContext.getSelectMode();
    if (getMode() == 3 && select != null && (!bTopSide || select.hasSelection())) {
      if (flag)
        select.refresh(modeContext);
    } else {
      SPenLog.logInfoFormat("multiObjectAPI", "This is not multiselection mode");
      select = null;
    }
    return select;
  }
   
  /**
   * Builds a spannable with color, size and font spans over the whole text and creates the sprite
   * at the stored rect, recording its id in both the sprite and lastObjectId. The top-side path
   * makes a second sprite placed relative to the view and closes the setting view unless mode is
   * 4. The other path adds the style and alignment spans and lays the text out at the rect's
   * top-left corner. Either way the sprite is added to the stage.
   */
  private TextSprite createTextSprite(TextInfo info, boolean bTopSide, boolean flag) {

    // Must run before the size span below, which reads the size back from textSettingInfo.
    textSettingInfo.setTextSize(info.size);
    RectF rect = new RectF(info.rectf);
    TextSprite tsprite = null;
    FontSpan fontSpan = null;
    PointF pointf = new PointF(rect.left, rect.top);
    SpannableStringBuilder ssb = null;
    String textFont = info.textFont;
    fontSpan = new FontSpan(context, info.textFont);
    ssb = new SpannableStringBuilder(info.text);
    ssb.setSpan(new ForegroundColorSpan(info.color), 0, ssb.length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    // The absolute size is four times the text size; a size of 10 gives a 40 px span.
    ssb.setSpan(new AbsoluteSizeSpan(textSettingInfo.getTextSize() * 4), 0,
        ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(fontSpan, 0, ssb.length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    tsprite = modeContext.mFactory.newTextSprite(rect.left, rect.top, (int) rect.width(), (int) rect.height(),
        info.alignment, ssb, textFont);
    lastObjectId = info.getID();
    tsprite.mObjectID = info.getID();

    if (tsprite.bounds3 != null && tsprite.getLayout() != null) {
      // Shrinks or grows the rect to the laid-out text height; a top of 50 with a layout 120 high
      // gives a bottom of 170.
      tsprite.bounds3.bottom = rect.top + tsprite.getLayout().getHeight();
      rect.bottom = rect.top + tsprite.getLayout().getHeight();
    }

    changeTextSize(info.size);

    int ssbLength = 0;
    
    if (bTopSide) {
      PointF pointf2 = new PointF();
      // Negative positions are clamped to 0 and then shifted by the view's offset; a left of -20
      // with a view left of 10 ends at -10.
      pointf2.x = Math.max(rect.left, 0);
      pointf2.y = Math.max(rect.top, 0);

      pointf2.x = pointf2.x - modeContext.mView.getLeft();
      pointf2.y = pointf2.y - modeContext.mView.getTop();
      int newWidth = (int) ((rect.width() > 0) ? rect.width() : textBoxWidth);
      int newHeight = (int) ((rect.height() > 0) ? rect.height() : textBoxHeight);
      tsprite = modeContext.mFactory.newTextSprite(pointf2.x, pointf2.y, newWidth, newHeight,
          info.alignment, ssb, textFont);
      tsprite.mObjectID = info.getID();
      setObjectID(info.getID());
      if (settingView != null && modeContext.getMode() != 4) {
        settingView.closeView();
      }
      modeContext.mStage.addSprite(tsprite, flag);
    } else {

      ssbLength = ssb.length();

      applyTextStyleSpans(info, ssb, ssbLength);

      ssb.setSpan(info.alignment, 0, ssbLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      tsprite.setLayoutAtPoint(ssb, pointf, (int) rect.width(), (int) rect.height(), info.alignment);
      tsprite.setVisible(true);
      modeContext.mStage.addSprite(tsprite, flag);
    }
    return tsprite;
  }
  
  private FillSprite createFillSprite(FillColorInfo info) {
    // The stored alpha is dropped, so fills are always opaque: 0x80123456 becomes 0xFF123456.
    int color = 0xFF000000 | (0x00FFFFFF & info.color);
    FillSprite sprite = modeContext.mFactory.newFillSprite(modeContext, info.x,
        info.y, color, info.fillingBound, info.cachePath);
    sprite.mObjectID = info.getID();
    sprite.rotateTo(info.angle);

    return sprite;
  }
  
  /**
   * Builds each child through createSprite, skipping nulls and making the rest visible, then wraps
   * them in one group sprite. When the group has an angle and a stored rect, its corners are
   * rebuilt from that rect, rotated about its center, and the bounds are recomputed. The group is
   * added with the stage's own history setting.
   */
  private GroupSprite createGroupSprite(GroupInfo groupinfo, RectF bounds) {
    List<AbstractSprite> sprites = new ArrayList<AbstractSprite>();
    for (int i = 0; i < groupinfo.size(); i++) {
      AbstractSprite sprite = createSprite(groupinfo.get(i), bounds);

      if (sprite != null) {
        sprites.add(sprite);
        sprite.setVisible(true);
      }
    }
    GroupSprite gs = modeContext.mFactory.newGroupSprite(sprites, modeContext.mStage);
    bounds.union(gs.getBounds());
    gs.mObjectID = groupinfo.getID();
    if (groupinfo.getAngle() != 0 && groupinfo.getRect() != null) {
      gs.corners = SpriteGeometry.rectToHandlePoints(groupinfo.getRect());
      Matrix m = SpriteGeometry.createRotateMatrixAtCenter(gs.corners, groupinfo.getAngle());
      gs.meshPoints = SpriteGeometry.toFloatArray(gs.corners);
      m.mapPoints(gs.meshPoints);
      gs.corners = SpriteGeometry.floatArrayToPoints(gs.meshPoints);
      gs.angle = groupinfo.getAngle();
      gs.computeBounds();
    }
    bounds.union(gs.getBounds());
    modeContext.mStage.addSprite(gs, modeContext.mStage.isHistoryEnabled());
    return gs;
  }
  
  /**
   * Returns null after handleOutOfMemory when resources are reported short. Unless the main
   * resource is Memory, the image is first halved (1000x800 becomes 500x400) and the original is
   * recycled, which replaces imageInfo.img for the caller. The pixels are copied into a new bitmap
   * that is RGB_565 when the image has no alpha, halving its per-pixel size.
   */
  private BitmapSprite createImageSprite(ImageInfo imageInfo, boolean flag) {
    BitmapSprite isprite = null;
    if (mainResource == SystemResourceMonitor.MainResource.NotEnoughResources
        || mainResource == SystemResourceMonitor.MainResource.NotEnoughMemory) {
      handleOutOfMemory();
    } else {
      if (mainResource != SystemResourceMonitor.MainResource.Memory) {
        try {
          Bitmap newbmp = Bitmap.createScaledBitmap(imageInfo.getImg(),
              imageInfo.getImg().getWidth() / 2, imageInfo.getImg().getHeight() / 2, true);
          BitmapIo.recycleBitmap(imageInfo.img);
          imageInfo.img = newbmp;
        } catch (OutOfMemoryError e) {
        handleOutOfMemory();
        // On failure the source bitmap is recycled before returning null, so imageInfo.img must
        // not be used afterwards.
        BitmapIo.recycleBitmap(imageInfo.img);
        return null;
        }
      }

      Canvas canvas = new Canvas();
      Bitmap bmp = null;
      Bitmap.Config imageConfig = Bitmap.Config.ARGB_8888;
      
      if (imageInfo.getImg().hasAlpha() == false) {
        imageConfig = Bitmap.Config.RGB_565;
      }
      try {
        bmp = Bitmap.createBitmap(imageInfo.getImg().getWidth(), imageInfo.getImg().getHeight(),
            imageConfig);
      } catch (OutOfMemoryError e) {  
      handleOutOfMemory();
        BitmapIo.recycleBitmap(imageInfo.img);
        return null;
      }
     
      resourceMonitor.requestCheck();
      canvas.setBitmap(bmp);
      canvas.drawBitmap(imageInfo.getImg(), 0, 0, new Paint());
      RectF rectf = imageInfo.getRect();
      float angle = imageInfo.getAngle();
      int style = imageInfo.getStyle();

      PointF pointFSize = new PointF(rectf.width(), rectf.height());
      PointF pointF = new PointF(rectf.left, rectf.top);
      // The sprite's size comes from the stored rect, not from the bitmap, so a halved bitmap
      // still fills the original area.
      isprite = modeContext.mFactory.newImageSprite((int) pointF.x, (int) pointF.y, (int) pointFSize.x,
          (int) pointFSize.y, style);
      isprite.mObjectID = imageInfo.getID();
      isprite.setBitmap(bmp);
      isprite.rotateTo(angle);
      isprite.setStyle(style);
      modeContext.mStage.addSprite(isprite, flag);
    }

    return isprite;
  }

  /**
   * Replays a stored stroke through the live input pipeline. It clamps the stored values, captures
   * the current pen as usingPen, switches the mode to match the stroke type, applies the stroke's
   * settings with recording off, and feeds its points as events. Afterwards it re-enables
   * recording and restores both the pen and the prior mode. Points and pressure must be non-empty
   * and of equal length.
   */
  private CachedSprite createStrokeSprite(StrokeInfo strokeInfo) {
    // Types outside 0..7 fall back to 0; type 4 caps the width at 69 and the others at 72, so a
    // stored width of 0 becomes 1.
    if (strokeInfo.type >= 8 || strokeInfo.type < 0) {
      strokeInfo.type = 0;
    }

    if (strokeInfo.type == 4) {
      strokeInfo.width = Math.min(Math.max(1.0f, strokeInfo.width), 69.0f);
    } else {
      strokeInfo.width = Math.min(Math.max(1.0f, strokeInfo.width), 72.0f);
    }

    strokeInfo.alpha = Math.min(Math.max(0, strokeInfo.alpha), 255);
    StrokeInfo usingPen;
    CachedSprite resultSprite = null;
    // The current pen is captured so it can be reapplied after the replay; pen type 7 needs the
    // BeautifyInfo form to keep its beautify parameters.
    if (penSettingInfo == null) {
      usingPen = null;
    } else if (penSettingInfo.getPenType() != 7) {
      usingPen = new StrokeInfo(penSettingInfo.getPenType(),
          penSettingInfo.getPenColor(),
          penSettingInfo.getPenAlpha(), 
          penSettingInfo.getPenWidth(),
          strokeInfo.pressure, 
          strokeInfo.points,
          strokeInfo.meta_state,
          strokeInfo.event_time
          );
    } else {
      usingPen = new BeautifyInfo(
          penSettingInfo.getPenColor(),
          penSettingInfo.getPenAlpha(),
          penSettingInfo.getPenWidth(), 
          strokeInfo.pressure, 
          strokeInfo.points,
          strokeInfo.meta_state,
          strokeInfo.event_time,
          penSettingInfo.getBeautifyId(),
          penSettingInfo.getBeautifyStyleParams(),
          penSettingInfo.getBeautifyLineFillStyleIndex(),
          penSettingInfo.getBeautifySlantIndex()); 
              
    }

    // Saved before the switch below so the original mode can be restored at the end.
    int mode = modeContext.getMode();

    if (strokeInfo.type == 4) {
      switchToMode(2, false);
    } else if (strokeInfo.type == 7){
      switchToMode(1, true);
    } else {
      switchToMode(1, false);
    }

    applyStrokeSettings(strokeInfo);
    PenMode pm = modeContext.getPenMode();
    pm.setRecordEnabled(false);
    int meta = 0;
    
    // Any meta_state other than 1 or 2 is treated as 0.
    if (strokeInfo.meta_state == 0) {
      meta = 0;
    } else if (strokeInfo.meta_state == 1) {
      meta = tabletMetaMask;
    } else if (strokeInfo.meta_state == 2) {
      meta = eraserToolMask;
    }

    if ((meta & tabletMetaMask) == tabletMetaMask) {
      modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
    } else {
      modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
    }

    if (mSpriteManager == null) {
      mSpriteManager = new TouchEventWrapper(0, strokeInfo.points[0].x,
          strokeInfo.points[0].y, 0, 0, strokeInfo.pressure[0], strokeInfo.meta_state);
    } else {
      mSpriteManager.update(0, strokeInfo.points[0].x, strokeInfo.points[0].y,
          0, 0, strokeInfo.pressure[0]);
    }

    dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);

    // The sprite is taken after the first event, when the mode has begun the stroke, and its id is
    // set before the remaining points are fed.
    if (modeContext.mMode instanceof PenMode) {
      resultSprite = ((PenMode) modeContext.mMode).getSprite();
    } else if (modeContext.mMode instanceof BeautifyMode) {
      resultSprite = ((BeautifyMode) modeContext.mMode).getSprite();
    }

    if (resultSprite != null) {
      resultSprite.mObjectID = strokeInfo.getID();
    }

    // Interior points use action 2, the first uses 0 and the last uses 1; with three points that
    // is p0, p1 and p2 in turn, and with one point the loop is skipped and that point is sent
    // twice.
    for (int i = 1; i < strokeInfo.points.length - 1; ++i) {
      mSpriteManager.update(2, strokeInfo.points[i].x, strokeInfo.points[i].y,
          0, 0, strokeInfo.pressure[i]);
      dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);
    }

    int lastIdx = strokeInfo.points.length - 1;
    mSpriteManager.update(1, strokeInfo.points[lastIdx].x,
        strokeInfo.points[lastIdx].y, 0, 0, strokeInfo.pressure[lastIdx]);
    dispatchTouchToMode(strokeInfo.type, modeContext, mSpriteManager);

    blockingState++;
    pm.setRecordEnabled(true);
    applyStrokeSettings(usingPen);

    // A saved mode of 7 is not restored as 7 but through switchToMode(1, true).
    if (mode == 7) {
      switchToMode(1, true);
    } else {
      switchToMode(mode, false);
    }

    return resultSprite;
  }

}
