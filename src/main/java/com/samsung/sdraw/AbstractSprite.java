/*
 * Keeps a sprite's position as four corner points plus an axis-aligned bounds box, and uses them
 * to draw a stored image or thumbnail bitmap onto a canvas. Hit testing, selection and transforms
 * are handed to three behaviour objects supplied through setBehavior. Every transform call re-runs
 * computeBounds afterwards, so bounds always reflects the corners the transformer leaves behind.
 * Image and thumbnail paths point at files the sprite owns: replacing or deleting a path also
 * deletes the old file when it exists.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

abstract class AbstractSprite
  implements HitTestable, SelectionState, Selectable, Transformable
{
  /**
   * Static, so one Paint is shared by every sprite; any xfermode change made while drawing must be
   * put back before returning.
   */
  protected static Paint bitmapPaint = new Paint(2);
  /**
   * Ordered top-left, top-right, bottom-left, bottom-right, which is the order cornersFromRect
   * builds and toMeshArray flattens; null until built from bounds.
   */
  protected PointF[] corners;
   protected float[] meshPoints;
  protected int angle;
  protected RectF bounds = new RectF();
   protected int lastRotationDelta;
   protected boolean visible;
   protected String thumbnailPath;
   protected String imagePath;
   public int mObjectID;
   
   /**
    * These three delegates stay null until setBehavior is called, so hit testing, selection and
    * transforms need that call first.
    */
   private HitTestable hitTester;
   private Selectable selector;
   private Transformable transformer;
  
  /**
   * Index names for corners; getWidth measures corner 0 to 1 and getHeight measures corner 0 to 2.
   */
  protected final int cornerTopLeft = 0;
  protected final int cornerTopRight = 1;
  protected final int cornerBottomLeft = 2;
  protected final int cornerBottomRight = 3;
  
  
  public AbstractSprite()
  {
    setVisible(false);
  }
  
   private Rect roundOutBounds(RectF rectF)
   {
      Rect rect;
     // A CachedSprite returns its own cacheRect and ignores rectF, so the drawn position
     // follows that cached rectangle, not the rounded bounds.
     if ((this instanceof CachedSprite))
     {
        rect = ((CachedSprite)this).cacheRect;
     }
      else
     {
        rect = new Rect();
         rectF.roundOut(rect);
      }
      return rect;
   }
  
  /**
   * Builds an unrotated box centred on the corners' average, sized by the edge lengths; e.g. a 10
   * by 20 rectangle rotated 45 degrees still gives a 10 by 20 box around the same centre.
   */
  protected RectF getCornerBounds()
  {
    RectF cornerBounds = new RectF();
    PointF center = new PointF();
    if (corners == null){
       // Without corners this hands back the bounds field itself, not a copy, so changing the
       // result changes bounds.
       cornerBounds = bounds;
    }
    else{
      center.x = ((corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.0F);
      center.y = ((corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.0F);
      
      cornerBounds.left = (center.x - getWidth() / 2.0F);
      cornerBounds.right = (center.x + getWidth() / 2.0F);
      cornerBounds.top = (center.y - getHeight() / 2.0F);
      cornerBounds.bottom = (center.y + getHeight() / 2.0F);
    }
    return cornerBounds;
  }
  
  protected PointF getCorner(int index)
  {
    // Corners are built lazily from bounds on first access; the caller gets a copy, so editing it
    // leaves the sprite unchanged.
    if (corners == null){
      corners = cornersFromRect(bounds);
    }
    PointF corner = new PointF(corners[index]);
    return corner;
  }
  
  protected void setCorner(int index, PointF point)
  {
    // Corners must already exist here; unlike getCorner, this does not build them from bounds.
    corners[index] = new PointF(point.x, point.y);
  }
  
  void drawSprite(Canvas canvas, boolean fromImage)throws OutOfMemoryError
  {
    Bitmap bitmap = null;
    RectF spriteBounds = null;
    spriteBounds = computeBounds();
    // fromImage selects the full image file, otherwise the thumbnail file; a missing bitmap just
    // skips drawing.
    bitmap = BitmapIo.loadBitmap(fromImage ? this.imagePath : this.thumbnailPath);
    if (bitmap != null){
      if (fromImage){
        if (hasThumbnailFile()){
          Rect rect = roundOutBounds(spriteBounds);
          // When a thumbnail file exists, the image is drawn unwarped at the rounded bounds, with
          // the offset clamped so it never starts left of or above 0.
          canvas.drawBitmap(bitmap, Math.max(0, rect.left), Math.max(0, rect.top), bitmapPaint);
        }
        else{
          // Otherwise the bitmap is stretched onto the four corners as a single-cell mesh, which
          // carries rotation and skew into the drawing.
          if (this.corners == null){
            this.corners = cornersFromRect(this.bounds);
          }
          this.meshPoints = toMeshArray(this.corners);
          canvas.drawBitmapMesh(bitmap, 1, 1, this.meshPoints, 0, null, 0, bitmapPaint);
        }
      }
      else{
        Rect rect = roundOutBounds(spriteBounds);
        // SRC replaces destination pixels, including transparency, instead of blending; SRC_OVER
        // is restored because bitmapPaint is shared by all sprites.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(bitmap, rect.left, rect.top, bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
      }
    }
    BitmapIo.recycleBitmap(bitmap);
  }
  
  void setImagePath(String path)
  {
    // Deletes the previous image file before taking the new path, so the sprite keeps only one
    // image file on disk.
    deleteImageFile();
    this.imagePath = path;
  }
  
  protected void setCorners(PointF[] points)
  {
    this.corners[0] = new PointF(points[0]);
    this.corners[1] = new PointF(points[1]);
    this.corners[2] = new PointF(points[2]);
    this.corners[3] = new PointF(points[3]);
  }
  
  protected PointF[] cornersFromRect(RectF rect)
  {
    PointF[] points = { new PointF(rect.left, rect.top), new PointF(rect.right, rect.top), new PointF(rect.left, rect.bottom), new PointF(rect.right, rect.bottom) };
     return points;
  }
   
  protected float getWidth()
  {
    float width = PointF.calculateDistance(getCorner(0), getCorner(1));
    return width;
  }
  
  void setThumbnailPath(String path)
  {
    deleteThumbnailFile();
    this.thumbnailPath = path;
  }
   
  protected float[] toMeshArray(PointF[] points)
  {
    float[] mesh = { points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y };
    return mesh;
  }
   
  protected float getHeight()
  {
    float height = PointF.calculateDistance(getCorner(0), getCorner(2));
    return height;
  }
   
  public abstract void draw(Canvas canvas, RectF rect) throws OutOfMemoryError;
   
  public abstract Bitmap createOffscreen(Rect rect, Bitmap bitmap, boolean cached);
   
  /**
   * Finds the axis-aligned box around all four corners and writes it into the bounds field; e.g.
   * corners (0,0),(10,0),(0,5),(10,5) give left 0, right 10, top 0, bottom 5.
   */
  public RectF computeBounds()
  {
    if (this.corners == null)
    {
      return this.bounds;
    }
    this.bounds.left = this.corners[0].x;
    this.bounds.right = this.corners[0].x;
    this.bounds.top = this.corners[0].y;
    this.bounds.bottom = this.corners[0].y;
    for (int i = 0; i < 4; i++)
    {
      if (this.corners[i].x < this.bounds.left) {
        this.bounds.left = this.corners[i].x;
      }
      if (this.corners[i].x > this.bounds.right) {
        this.bounds.right = this.corners[i].x;
      }
      if (this.corners[i].y > this.bounds.bottom) {
        this.bounds.bottom = this.corners[i].y;
      }
      if (this.corners[i].y < this.bounds.top) {
        this.bounds.top = this.corners[i].y;
      }
    }
    return this.bounds;
  }
  
  protected PointF[] copyCorners()
  {
    PointF[] points = { new PointF(this.corners[0]), new PointF(this.corners[1]), new PointF(this.corners[2]), new PointF(this.corners[3]) };
    return points;
  }
  
  @Override
  public void deselect()
  {
    this.selector.deselect();
  }
  
  public abstract void dispose();
  
  boolean hasImageFile()
  {
    boolean exists = false;
    if (this.imagePath != null){
      exists = new File(this.imagePath).exists();
    }
    return exists;
  }
  
  void deleteImageFile()
  {
    if (hasImageFile())
    {
      FileCleaner.deleteFile(this.imagePath);
      // The path is cleared only when the file existed, so a path to a missing file stays set.
      this.imagePath = null;
    }
  }
  
  boolean hasThumbnailFile()
  {
    boolean exists = false;
    if (this.thumbnailPath != null) {
      exists = new File(this.thumbnailPath).exists();
    }
    return exists;
  }
  
  public RectF getBounds()
  {
    return this.bounds;
  }
  
  public abstract ObjectInfo getObjectInfo(boolean withPoints);
   
  void deleteThumbnailFile()
  {
    if (hasThumbnailFile())
    {
      FileCleaner.deleteFile(this.thumbnailPath);
      this.thumbnailPath = null;
    }
  }
  
  @Override
  public boolean isContained(RectF rect)
  {
    boolean contained = this.hitTester.isContained(rect);
    return contained;
  }
  
  @Override
  public boolean isHitted(RectF rect, int tolerance)
  {
    boolean hit = this.hitTester.isHitted(rect, tolerance);
    return hit;
  }
  
  @Override
  public boolean isHitted(PointF point)
  {
    boolean hit = this.hitTester.isHitted(point);
    return hit;
  }
   
  @Override
  public boolean isSelected(){
    boolean selected = this.selector.isSelected();
    return selected;
  }
   
  public boolean isVisible(){
    return this.visible;
  }
   
  @Override
  public void moveBy(PointF offset){
    this.transformer.moveBy(offset);
    computeBounds();
  }
   
  @Override
  public void moveTo(float x, float y){
    this.transformer.moveTo(x, y);
    computeBounds();
  }
   
  @Override
  public void resizeTo(RectF rect){
    this.transformer.resizeTo(rect);
    computeBounds();
  }
   
  @Override
  public void resizeTo(PointF[] points){
    this.transformer.resizeTo(points);
    computeBounds();
  }
   
  @Override
  public void rotateBy(float degrees){
    this.transformer.rotateBy(degrees);
    computeBounds();
  }
   
  @Override
  public void rotateTo(float degrees){
    this.transformer.rotateTo(degrees);
    computeBounds();
  }
   
  @Override
  public void select(){
    this.selector.select();
  }
  
  public void setAngle(int angle)
  {
    this.angle = angle;
  }
  
  /**
   * Must run before any hit test, selection or transform call, since those forward straight to
   * these objects.
   */
  public void setBehavior(HitTestable hitTester, Transformable transformer, Selectable selector){
    this.hitTester = hitTester;
    this.transformer = transformer;
    this.selector = selector;
  }
  
  public void setVisible(boolean visible){
    this.visible = visible;
  }
}
