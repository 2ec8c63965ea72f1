/*
 * When mode is 2, turns a drag into an erasing stroke: each down, move and up adds a point to a
 * new stroke sprite, and every visible sprite hit at a new point is deleted and its area redrawn.
 * processedCount marks how many points have already been checked, so each event tests only the new
 * ones. The stroke sprite is disposed of at the end and is not added to the stage here. Other
 * modes and other actions go to PenMode.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.Vector;

class StrokePenMode extends PenMode {
    private StrokeSprite currentSprite = null;
    private Vector<StrokePoint> points;
    /**
     * Only 2 handles touches here; any other value passes them to PenMode.
     */
    private int mode = 0;
    private int processedCount = 0;

    private StrokeSprite createStroke(SpriteBuilder factory, Setting settings)
    {
        // A solid tablet stroke with size factor 1 and an opaque black background, which then
        // takes its color and width from the settings.
        StrokeSprite sprite = factory.createStrokeSprite(StrokeSprite.Type.Solid,
                settings.getStrokeParameter(), StrokeSprite.InputMethod.Tablet, 1, 0xff000000);
        sprite.setColor(settings.getStrokeColor());
        sprite.setWidth(settings.getStrokeWidth());
        return sprite;
    }

    private void beginStroke(AbstractModeContext context, MotionEvent event) {
        currentSprite = createStroke(context.mFactory, context.mSetting);
        currentSprite.addPoint(event.getX(), event.getY(), event.getPressure(),
              event.getEventTime(), false);
        points = currentSprite.getPoints();
        processedCount = 0;
        eraseAlongStroke(context, currentSprite);
    }

    private void eraseAt(AbstractModeContext context, PointF point) {
          AbstractSprite sprite = findSpriteAt(context, point);
          if (sprite != null) {
              AbstractStage stage = context.mStage;
              // Bounds are taken after the deletion, then that area is redrawn and its view
              // rectangle invalidated.
              stage.deleteSprite(sprite, true);
              RectF bounds = sprite.computeBounds();
              stage.renderAllSprites(sprite, bounds);
              context.invalidate(stage.mapFromScene(bounds));
          }
      }

    /**
     * Positions are truncated to whole pixels, and a point on the same pixel as the one before it
     * is not tested again. For example, (10.2, 5.7) and (10.9, 5.1) both give (10, 5), so only the
     * first one erases.
     */
    private void eraseAlongStroke(AbstractModeContext context, StrokeSprite strokeSprite) {
          if(strokeSprite != null)
          {
              // Starting at (-1, -1) means the first new point is tested unless it also truncates
              // to (-1, -1).
              Point previousPoint = new Point(-1, -1);
              Point point = new Point();
              PointF erasePoint = new PointF();
              int size = points.size();
              if (processedCount != size) {
                  for (int i = processedCount; i < points.size(); i++) {
                      StrokePoint sp = points.get(i);
                      point.set((int) sp.x, (int) sp.y);
                      if (!previousPoint.equals(point.x, point.y)) {
                          erasePoint.set(point.x, point.y);
                          eraseAt(context, erasePoint);
                      }
                      previousPoint.set(point.x, point.y);
                  }
                  processedCount = size;
              }
          }
    }

    /**
     * Maps the view point to scene coordinates and searches from the end of the list, so the last
     * visible sprite that reports a hit is chosen.
     */
    private AbstractSprite findSpriteAt(AbstractModeContext context, PointF p) {
        LinkedList<AbstractSprite> sprites = context.mStage.getSprites();
        AbstractStage stage = context.mStage;
        p = stage.mapToScene(p);
        for (int i = sprites.size() - 1; i >= 0; i--) {
            AbstractSprite sprite = sprites.get(i);
            if (sprite.isVisible()) {
                if(sprite.isHitted(p))
                    return sprite;
            }
        }
        return null;
    }

    private void continueStroke(AbstractModeContext context, MotionEvent event) {
        currentSprite.addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime(), false);
          eraseAlongStroke(context, currentSprite);
    }

    private void endStroke(AbstractModeContext context, MotionEvent event) {
        currentSprite.addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime(), false);
        eraseAlongStroke(context, currentSprite);
        if(currentSprite != null) {
            currentSprite.dispose();
            currentSprite = null;
        }
    }

    @Override
    public boolean onTouchEvent(AbstractModeContext context, MotionEvent event) {
        boolean bRet = false;
        // getAction is compared unmasked, so only single-pointer down, up and move events match
        // here.
        if (mode == 2) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(context, event);
                    bRet = true;
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke(context, event);
                    bRet = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(context, event);
                    bRet = true;
                    break;
                default:
                    bRet = super.onTouchEvent(context, event);
                    break;
            }
        } else {
            bRet = super.onTouchEvent(context, event);
        }
        return bRet;
    }
}
