/*
 * Records a pen stroke as sample points, draws it live as a thin preview line, then turns the
 * collected coordinates into a filled outline through the BeautifyManager and draws that. Once
 * pathReady is set, drawing, bounds and corners switch from the preview path to the filled path,
 * which is drawn into an offscreen bitmap and mesh-mapped onto the sprite's corners so later
 * transforms warp it. To save memory, the points can be written to a temp file as fixed 28-byte
 * records and dropped, then read back on demand through getPoints and kept only behind a weak
 * reference. initialize must run before the setters that touch the paints, and initPoints before
 * points are added.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.caltevan.HwBeautify.BeautifyManager;
import com.caltevan.HwBeautify.BeautifyNative;
import com.google.common.io.Closeables;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Longs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Vector;

class BeautifySprite
  extends CachedSprite
{
  protected Path strokePath;
  protected Paint strokePaint;
  protected Path fillPath;
  protected Paint fillPaint;
  private int penType;
  private int filterType;
  private int strokeWidth;
  private int color;
  private int alpha;
  /**
   * Weakly held, so points reloaded from the cache file can be garbage collected and read again
   * later.
   */
  private WeakReference<Vector<SamplePoint>> cachedPoints;
  
  private Vector<SamplePoint> points;
   private StrokeSprite.ThicknessParameter thicknessParameter;
   
   private float[] thicknessValues;
   private float[] alphaValues;
   private boolean originalBoundsSet;
   private BeautifyInfo beautifyInfo;
   private String cachePath;
   
   private StrokeSprite.InputMethod inputMethod;
  protected AbstractModeContext modeContext;
  /**
   * Flat coordinate list: even indices are x, odd indices are y, in the order points were added.
   */
  protected Vector<Float> pathPoints = new Vector<Float>();
  private int[] styleParams = new int[8];
  private int styleNumber;
  private int slant;
  public boolean pathReady;
  private float offsetX = 0.0F;
  private float offsetY = 0.0F;
  private RectF clipBounds = new RectF();
  private BeautifyManager beautifyManager;
  /**
   * Reused for every cache record read, sized to exactly one 28-byte record.
   */
  private ByteBuffer recordBuffer = ByteBuffer.allocate(28);

  public BeautifySprite(BeautifyManager manager){
    originalBoundsSet = false;
    beautifyInfo =null;
    this.beautifyManager = manager;
  }
  
  // Each cached record is 28 bytes: four floats, a long and an int flag.
  private void loadPointsFromFile(Vector<SamplePoint> target){
          if (this.cachePath == null) {
            return;
          }
          // Empties the in-memory list, not target; records are read into target only.
          if (!this.points.isEmpty()) {
            resetPointVector(this.points);
          }
          int bytesRead = 0;
          BufferedInputStream stream = null;
          try
          {
            stream = new BufferedInputStream(new FileInputStream(this.cachePath));
            do
            {
              bytesRead = stream.read(this.recordBuffer.array());
              // Only full records are turned into points; a shorter read is dropped, and the loop
              // stops once read returns 0 or -1 at end of file.
              if (bytesRead >= 28)
              {
                this.recordBuffer.rewind();
                target.add(new SamplePoint(this.recordBuffer));
              }
            } while (bytesRead > 0);
          }
          catch (FileNotFoundException e)
          {
            SPenLog.logVerbose("BeautifySprite allocDABsFromFile(java.util.Vector<DAB>) FileNotFoundException");
          }
          catch (IOException e)
          {
            SPenLog.logVerbose("BeautifySprite allocDABsFromFile(java.util.Vector<DAB>) IOException");
          }
          finally
          {
            Closeables.closeQuietly(stream);
          }
  }
  
  private void deleteCachedFile(String path)
  {
    if ((path != null) && (!path.isEmpty()))
    {
      FileCleaner.deleteFile(path);
    }
  }
  
  /**
   * A style outside 1 to 25 is ignored and the previous style stays; params must hold at least
   * eight values.
   */
  public void applyBeautifyStyle(int style, int[] params, int slantValue){
    
    if (( style >= 1)&&(style<= 25))
    {
      this.styleNumber = style;
      BeautifyNative.cbSetStyle(this.styleNumber);
    }
    for (int i = 0; i < this.styleParams.length; i++)
    {
      this.styleParams[i] = params[i];
      // Parameter 4 is raised to at least 1 before being passed on, e.g. 0 becomes 1.
      if ((i == 4) && (this.styleParams[i] < 1)) {
        this.styleParams[i] = 1;
      }
      BeautifyNative.cbSetStyleParam(i, this.styleParams[i]);
    }
    // Slant values outside 0 to 2 are ignored, leaving the previous slant in place.
    if ((slantValue >= 0) && (slantValue <= 2))
    {
      this.slant = slantValue;
      BeautifyNative.cbSetSlantValue(this.slant);
    }
  }
  
  @Override
  public synchronized void draw(Canvas canvas, RectF rectF) throws OutOfMemoryError{
      Canvas pathCanvas;
      // Before conversion only the preview path is drawn, clipped to rectF with the pen width
      // forced to 1; the clip is remembered so the later full draw can cover it.
      if (!isPathReady())
      {
        canvas.save();
        canvas.clipRect(new RectF(rectF));
        strokePaint.setStrokeWidth(1.0F);
        canvas.drawPath(strokePath, strokePaint);
        canvas.restore();
        clipBounds.set(rectF);
      }
      else
      {
        // bounds2 is captured only on the first full draw, so it keeps the box from before any
        // later transform.
        if (!this.originalBoundsSet)
        {
          bounds2= new RectF(getCornerBounds());
          this.originalBoundsSet = true;
        }
        RectF area = new RectF(bounds2);
        if (cacheRect!= null) {
          area = new RectF(cacheRect);
        }
        pathCanvas = new Canvas();
        // The bitmap is sized by rounding up, e.g. an area 20.3 by 10 wide gives a 21 by 10
        // bitmap.
        Bitmap pathBitmap = Bitmap.createBitmap((int)Math.ceil(area.width()), (int)Math.ceil(area.height()), Bitmap.Config.ARGB_8888);

        pathCanvas.setBitmap(pathBitmap);
        pathCanvas.save();
        // Shifts the path so the area's top-left lands at the bitmap origin before the bitmap is
        // stretched onto the corners.
        pathCanvas.translate(-area.left, -area.top);
        pathCanvas.drawPath(fillPath, fillPaint);
        pathCanvas.restore();
        meshPoints = toMeshArray(corners);
        canvas.drawBitmapMesh(pathBitmap, 1, 1, meshPoints, 0, null, 0, bitmapPaint);
        BitmapIo.recycleBitmap(pathBitmap);
        // Grows the caller's dirty rectangle to include the last preview clip, so the preview line
        // is also redrawn over.
        rectF.union(clipBounds);
      }
    
  }
  
  public void initialize(AbstractModeContext modecontext, int r, int color, int alpha, int bGradientIdx, int iStyleMode, int[] styleParams, int iEdgeParam)
  {
    this.modeContext = modecontext;
    this.strokePath = new Path();
    this.strokePaint = new Paint();
    this.fillPath = new Path();
    this.fillPaint = new Paint();
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setDither(true);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
    this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setDither(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
    this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
    setStrokeWidth(r);
    // setColor also sets the fill alpha from the current alpha, so setAlpha runs afterwards to
    // settle both paints.
    setColor(color);
    setAlpha(alpha);
    setFilterType(bGradientIdx);
    applyBeautifyStyle(iStyleMode, styleParams, iEdgeParam);
    this.pathPoints.clear();
  }
  
  public final void setInputMethod(StrokeSprite.InputMethod method){
    this.inputMethod = method;
  }
  
  public final void setThicknessParameter(StrokeSprite.ThicknessParameter parameter){
    this.thicknessParameter = parameter;
  }
  
  /**
   * Writes each sample as one 28-byte record (x, y, size, pressure as floats, time as a long, last
   * flag as an int) into a new temp file in directory, then drops the in-memory points. buffer
   * must hold at least 28 bytes.
   */
  protected void cachePoints(File directory, ByteBuffer buffer){
    if (!this.points.isEmpty()){
      Vector<SamplePoint> samples = getPoints();
      try
      {
        File cacheFile = File.createTempFile("cachedDAB", ".bin", directory);
        if (cacheFile != null)
        {
          BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(cacheFile));
          try {
          for (SamplePoint sample : samples) {
              buffer.rewind();
              buffer.putFloat(sample.x);
              buffer.putFloat(sample.y);
              buffer.putFloat(sample.size);
              buffer.putFloat(sample.pressure);
              buffer.putLong(sample.time);
              buffer.putInt(sample.last ? 1 : 0);
              stream.write(buffer.array());
              buffer.clear();
              setCachePath(cacheFile.getAbsolutePath());
            }
          } finally {
          Closeables.close(stream, true);
          }
        }
        // After this, getPoints finds the list empty and reloads it from the cache path instead.
        clearPoints();
      }
      catch (IOException e)
      {
         SPenLog.logVerbose("BeautifySprite cacheDABs(File, ByteBuffer) IOException");
      }
    }
  }
  
  public final void clearVector(Vector<?> vector){
    vector.clear();
    vector.setSize(0);
    // trimToSize frees the backing array, not just the elements.
    vector.trimToSize();
  }
  
  void setPathReady(boolean ready){
    this.pathReady = ready;
  }
  
  void setThicknessValues(float[] values){
    this.thicknessValues = values;
  }
  
  /**
   * Every point gets the current stroke width as its size and is marked not last; the coordinates
   * also go into pathPoints for later conversion. Always returns true.
   */
  public final boolean addPoint(float x, float y, float pressure, long time){
    SamplePoint sample = new SamplePoint(new PointF(x, y), pressure, this.strokeWidth, time, false);
    this.points.add(sample);
    this.pathPoints.add(x);
    this.pathPoints.add(y);
    return true;
  }
  
  public BeautifyInfo buildBeautifyInfo(boolean withPoints){
      
    ArrayList<Float> pressures = new ArrayList<Float>();
    ArrayList<Long> timestamps = new ArrayList<Long>();
    ArrayList<android.graphics.PointF> positions = new ArrayList<android.graphics.PointF>();
    if (withPoints){
      Vector<SamplePoint> samples = getPoints();
      int size = samples.size();
      for (int j = 0; j < size; j++){
        try{
          SamplePoint sample = samples.get(j);
          // Points flagged last are left out, and every kept point is recorded with pressure 1.0
          // whatever was sampled.
          if (!sample.last){
            pressures.add(Float.valueOf(1.0F));
            timestamps.add(Long.valueOf(sample.time));
            positions.add(new android.graphics.PointF(sample.x, sample.y));
          }
         
        }catch (Exception e){
          e.printStackTrace();
          SPenLog.logInfo("pointSize : %d, %d is null", new Object[] { Integer.valueOf(size), Integer.valueOf(j) });
        }
      }
    }
    // The corner bounds are passed as the current bounds and bounds2 as the original bounds; the
    // result is kept in beautifyInfo and stamped with this sprite's ID.
    this.beautifyInfo = new BeautifyInfo(this.color, this.alpha, this.strokeWidth, Floats.toArray(pressures), positions.toArray(new android.graphics.PointF[0]), this.penType, Longs.toArray(timestamps), this.styleNumber, this.styleParams, this.filterType, this.slant, this.angle,getCornerBounds(),bounds2);
    this.beautifyInfo.setID(this.mObjectID);
    return this.beautifyInfo;
  }
  
  void setPenType(int type){
    this.penType = type;
  }
  
  protected void applyFillStyle(RectF rect){
    // Clears both effects first, so switching filter type never keeps the previous shader or mask;
    // type 0 leaves a plain fill.
    this.fillPaint.setMaskFilter(null);
    this.fillPaint.setShader(null);
    switch (this.filterType)
    {
    case 1: 
      LinearGradient gradient = createGradient(rect);
      this.fillPaint.setShader(gradient);
      break;
    case 2: 
      EmbossMaskFilter embossMaskFilter = new EmbossMaskFilter(new float[] { 1.0F, 1.0F, 1.0F }, 0.4F, 6.0F, 3.5F);
      this.fillPaint.setMaskFilter(embossMaskFilter);
      break;
    case 3: 
      BlurMaskFilter blurMaskFilter = new BlurMaskFilter(8.0F, BlurMaskFilter.Blur.NORMAL);
      this.fillPaint.setMaskFilter(blurMaskFilter);
    }
  }
  
  void resetPointVector(Vector<SamplePoint> vector){
    vector.setSize(0);
    vector.trimToSize();
  }
  
  void setAlphaValues(float[] values){
    this.alphaValues = values;
  }
  
  protected LinearGradient createGradient(RectF rect){
    LinearGradient gradient = null;
    if (this.fillPaint != null){
    int[] size = new int[2];
    size[0] =  ((int)rect.width());
    // When the width truncates to 0, e.g. 0.7, no gradient is made and null is returned, leaving
    // the fill unshaded.
    if (size[0] != 0){
    size[1] =  ((int)rect.height());
    // The gradient runs vertically from y 0 to the rect's height along its horizontal centre and
    // repeats beyond that, no matter where the rect sits.
    gradient = new LinearGradient(size[0] / 2.0F, 0.0F, size[0] / 2.0F, size[1], getGradientColors(), null, Shader.TileMode.REPEAT);
     }
    }
    return gradient;
  }

  public void setStrokeWidth(int width){
    // Widths below 1 are raised to 1; strokePaint must already exist.
    if (width < 1)   {
      width = 1;
    }
    this.strokeWidth = width;
    this.strokePaint.setStrokeWidth(this.strokeWidth);
  }
  
  void setCachePath(String path){
    this.cachePath = path;
  }
  
  @Override
  void setOffscreenMode(boolean enabled){
    // Turning offscreen mode on deletes the point cache file and forgets its path before the
    // parent switches mode.
    if (enabled) {
      flushCachePath();
    }
    super.setOffscreenMode(enabled);
  }

  @Override
  public RectF computeBounds(){
    // Before conversion the corners are rebuilt from bounds every time, so they follow the growing
    // preview stroke; afterwards they are kept, so transforms stick.
    if (!isPathReady()) {
      this.corners = cornersFromRect(this.bounds);
    }
    return super.computeBounds();
  }
  
  @Override
  public synchronized Bitmap createOffscreen(Rect rect, Bitmap bitmap, boolean cached) throws OutOfMemoryError
  {
      if (bitmap == null) {
      // A bitmap exactly the size of rect is made when none is given; the translation below maps
      // rect's top-left to its origin.
      bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
      }
      Canvas offscreenCanvas = new Canvas(bitmap);
      offscreenCanvas.save();
      offscreenCanvas.translate(-rect.left, -rect.top);
      RectF area = new RectF(rect);
      // In cached mode a saved image file is drawn if one exists, or else the filled path;
      // otherwise the full draw runs and may also grow area.
      if (cached)
      {
      if (hasImageFile()) {
      Bitmap image = BitmapIo.loadBitmap(this.imagePath);
      if (image != null) {
      offscreenCanvas.drawBitmap(image, rect.left, rect.top, null);
      BitmapIo.recycleBitmap(image);
      }
      } else {
      offscreenCanvas.drawPath(fillPath, fillPaint);
      }
      }
      else {
      this.draw(offscreenCanvas, area);
      }
      offscreenCanvas.restore();
      return bitmap;
    
  }
  
  public void setColor(int color)
  {
      this.color = color;
      this.strokePaint.setColor(this.color);
      this.fillPaint.setColor(this.color);
      this.fillPaint.setAlpha(this.alpha);
  }
  
  @Override
  public void dispose(){
    super.dispose();
    resetPointVector(this.points);
    clearVector(this.pathPoints);
  }

  public void setAlpha(int alpha)
  {
      int value = alpha;
      // Alpha is clamped to 10 to 255, e.g. 5 becomes 10 and 300 becomes 255.
      if (value > 255)
      {
        value = 255;
      }
      if (value < 10)
      {
        value = 10;
      }
      this.alpha = value;
      this.strokePaint.setAlpha(this.alpha);
      this.fillPaint.setAlpha(this.alpha);
  }

  public void setFilterType(int type)
  {
      // Values outside 0 to 3 fall back to 0, the plain fill.
      this.filterType = 0;
      if ((type < 0) || (type > 3)) {
        return;
      }
      this.filterType = type;

  }
  
  @Override
  public ObjectInfo getObjectInfo(boolean withPoints){
    ObjectInfo info = buildBeautifyInfo(withPoints);
    return info;
  }
  
  // Points are reloaded from the cache file once the in-memory list has been flushed.
  Vector<SamplePoint> getPoints(){
    Vector<SamplePoint> result = null;
    // Live points are used while any are in memory or no cache file exists; otherwise a reload
    // still held by the weak reference is reused, or the file is read again.
    if ((this.points.size() <= 0) && (this.cachePath != null))
    {
      if ((this.cachedPoints == null) || (this.cachedPoints.get() == null))
      {
        result = new Vector<SamplePoint>();
        if (this.cachePath != null) {
          loadPointsFromFile(result);
        }
        this.cachedPoints = new WeakReference<Vector<SamplePoint>>(result);
      }
      else
      {
        result = this.cachedPoints.get();
      }
    }
    else {
      result = this.points;
    }
    return result;
  }
   
  public final StrokeSprite.InputMethod getInputMethod(){
    StrokeSprite.InputMethod method = this.inputMethod;
    return method;
  }
  
  /**
   * The first point restarts the path; later points add a curve or a straight segment, then bounds
   * and corners are refreshed.
   */
  public final RectF extendPath(){
    int size = this.points.size();
    SamplePoint previous;
    if (size >= 1)
    {
      SamplePoint latest = this.points.elementAt(size - 1);
      if (size == 1)
      {
        this.strokePath.rewind();
        this.strokePath.moveTo(latest.x, latest.y);
      }
      else
      {
        previous = this.points.elementAt(size - 2);
        // If the step is 4 or more in x or y, the path curves through the previous point to the
        // midpoint; e.g. previous (0,0) and latest (10,2) give control (0,0) and end (5,1).
        // Smaller steps are joined with a straight line.
        if ((Math.abs(latest.x - previous.x) >= 4.0F) || (Math.abs(latest.y - previous.y) >= 4.0F)) {
          this.strokePath.quadTo(previous.x, previous.y, (latest.x + previous.x) / 2.0F, (latest.y + previous.y) / 2.0F);
        } else {
          this.strokePath.lineTo(latest.x, latest.y);
        }
      }
    }
    RectF strokeBounds = computeStrokeBounds();
    computeBounds();
    return strokeBounds;
  }
  
  public void clearPoints(){
    resetPointVector(this.points);
  }
  
  // Shifts the points to non-negative coordinates for the native path builder and shifts the result back.
  RectF convertToPath(){
    int i = 0;
    int count = this.pathPoints.size();
    for (int k = 0; k < count; k++){
      if (k % 2 == 0)
      {
        // Offsets start at 0, so only negative coordinates move them; e.g. a minimum x of -12
        // gives offsetX 12, while all-positive x leaves it at 0.
        if (this.offsetX > this.pathPoints.get(k)) {
          this.offsetX = this.pathPoints.get(k);
        }
      }
      else if (this.offsetY > this.pathPoints.get(k)) {
        this.offsetY = this.pathPoints.get(k);
      }
    }
    this.offsetX = Math.abs(this.offsetX);
    this.offsetY = Math.abs(this.offsetY);
    Vector<Float> shifted = new Vector<Float>();
    while (i < count)
    {
      if (i % 2 == 0) {
        shifted.add(this.pathPoints.get(i) + this.offsetX);
      } else {
        shifted.add(this.pathPoints.get(i) + this.offsetY);
      }
      i++;
    }
    // The shifted list replaces pathPoints, so the stored coordinates stay shifted from here on.
    this.pathPoints = shifted;
    // terminating pair for the native path builder
    this.pathPoints.add(Float.valueOf(65535.0F));
    this.pathPoints.add(Float.valueOf(0.0F));
    this.fillPath = this.beautifyManager.createHTHPathFromPointArray(toIntArray());
    Matrix matrix = new Matrix();
    // Moves the returned path back by the same offsets, so it lines up with the original
    // coordinates.
    matrix.setTranslate(-this.offsetX, -this.offsetY);
    this.fillPath.transform(matrix);
     
    RectF pathBounds = new RectF();
    this.fillPath.computeBounds(pathBounds, true);
    applyFillStyle(pathBounds);
    // From here, drawing and bounds use the filled path instead of the preview stroke.
    this.pathReady = true;
    pathBounds = computeStrokeBounds();
    // Corners are rebuilt from the new stroke bounds, resetting any earlier corner geometry to an
    // unrotated box.
    this.corners = cornersFromRect(this.bounds);
    super.computeBounds();
    return pathBounds;
  }
  
  void initPoints(){
    this.points = new Vector<SamplePoint>();
  }
  
  boolean isPathReady(){
    return this.pathReady;
  }
  
  protected void flushCachePath(){
    if (this.cachePath != null)
    {
      deleteCachedFile(this.cachePath);
      this.cachePath = null;
    }
  }

  public int getStrokeWidth()
  {
    return this.strokeWidth; 
  }
  
  public int[] toIntArray()
  {
    int size = this.pathPoints.size();
    int[] values = new int[size];
    for (int j = 0; j < size; j++) {
      // intValue truncates toward zero, e.g. 3.9 becomes 3.
      values[j] = this.pathPoints.get(j).intValue();
    }
    return values;

  }

  protected int[] getGradientColors()
  {
    return new int[] { -65536, Color.rgb(255, 165, 0), -256, -16711936, Color.rgb(0, 255, 255), -16776961, Color.rgb(160, 32, 240) };
  }

  public RectF computeStrokeBounds()
  {
    RectF pathBounds = new RectF();
    float halfWidth = 0.0F;
    // The filled path already has its full outline; the preview path is only a centre line, so its
    // bounds are widened by half the stroke width.
    if (isPathReady()) {
      this.fillPath.computeBounds(pathBounds, true);
    } else {
      this.strokePath.computeBounds(pathBounds, true);
      halfWidth = this.strokePaint.getStrokeWidth() / 2.0F;
    }
    pathBounds.inset(-halfWidth, -halfWidth);

    // Only right and bottom are clamped to the BeautifyManager canvas size; left and top are left
    // as they are.
    pathBounds.right = Math.min(BeautifyManager.CANVAS_WIDTH,pathBounds.right);
    pathBounds.bottom = Math.min(BeautifyManager.CANVAS_HEIGHT,pathBounds.bottom);

    this.bounds.set(pathBounds);
    return this.bounds;
  }

  public enum Type
  {
    Beautify;

    public int getOrdinal()
    {
      // Ordinals continue after StrokeSprite.Type's values so the two enums never collide; e.g.
      // with five stroke types, Beautify returns 5.
      return ordinal() + StrokeSprite.Type.values().length;
    }
  }
}
