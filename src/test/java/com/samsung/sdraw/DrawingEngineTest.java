/*
 * Exercises a drawing engine built by hand around a 200×200 canvas, reading the rendered result
 * back pixel by pixel. The pixel helper re-renders every sprite into layer 0 before each read, so
 * each assertion sees the stage as the last add, delete, undo or redo left it. The stroke helper
 * builds finished, visible stroke sprites, and the stage's history is driven step by step to check
 * undo and redo for creation, deletion, moves, resizes, rotations, grouping and z-order. Separate
 * tests cover hit testing of a rotated stroke, screen-to-scene mapping of the zoom and pan
 * controller, recent pens kept in SharedPreferences, and raw bitmap files.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels into bitmaps, which every pixel and
 * preview check here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEngineTest {
    /** The view the engine is built around; the engine only hands it its resource callbacks. */
    static class HostView extends View implements CanvasEventListener {
        HostView(Context context) {
            super(context);
        }

        @Override
        public void setResourceMonitor(SystemResourceMonitor monitor) {
        }

        @Override
        public void setResourcePolicy(SystemResourceMonitor.MainResource resource) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ModeContext engine;
    private AbstractStage stage;

    @Before
    public void buildEngine() {
        // The parts ModeContext(View) builds, without the canvas view's text box and threads.
        engine = new ModeContext();
        // A plain host view is enough because the engine only passes it the resource callbacks,
        // which it ignores.
        engine.mView = new HostView(context);
        engine.mContext = context;
        engine.mSetting = new Setting(context);
        engine.mFactory = new DefaultSpriteFactory(context);
        engine.mEventBusManager = new EventBusManager();
        // The pen mode is made the current mode before the stage and the other parts that take the
        // engine are built.
        engine.mMode = engine.penMode;
        engine.mStage = new Stage(engine);
        engine.mMotionEventSensor = new MotionEventQueue(engine);
        engine.mThreadGroup = new ThreadJobManager(engine);
        // Screen and canvas are both 200×200, so the coordinates passed to strokes are the same
        // pixels that pixel() reads from layer 0.
        engine.changeScreenSize(new Rect(0, 0, 200, 200));
        engine.changeCanvasSize(new Rect(0, 0, 200, 200));
        stage = engine.mStage;
    }

    /** A finished stroke from (x0, y0) to (x1, y1), sampled every 5 px. */
    private StrokeSprite stroke(StrokeSprite.Type type, int color, float x0, float y0, float x1, float y1) {
        StrokeSprite sprite = engine.mFactory.createStrokeSprite(type, StrokeSprite.ThicknessParameter.Constant,
                StrokeSprite.InputMethod.Hand, 10, color);
        // One step per 5 px of length: a stroke from (20, 50) to (80, 50) is 60 px long, giving 12
        // steps and 13 points at x = 20, 25, …, 80.
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / 5);
        for (int i = 0; i <= steps; i++) {
            sprite.addPoint(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 1f, i);
        }
        sprite.finishPoints();
        sprite.setFinished(true);
        sprite.setVisible(true);
        return sprite;
    }

    private int pixel(int x, int y) {
        // The null cast selects the overload that takes a sprite.
        stage.renderAllSprites((AbstractSprite) null);
        return stage.getLayerBitmap(0).getPixel(x, y);
    }

    @Test
    public void strokeDrawsItsOutlineInPenColourAndWidthAndEraserClearsIt() {
        stage.addSprite(stroke(StrokeSprite.Type.Solid, Color.RED, 20, 50, 80, 50), true);
        assertEquals(Color.RED, pixel(50, 50));
        // The pen width is 10, so a horizontal stroke at y = 50 covers about y = 45 to 55: y = 53
        // is red, while y = 58 stays transparent (0).
        assertEquals(Color.RED, pixel(50, 53));
        assertEquals(0, pixel(50, 58));

        // The vertical eraser crosses the red line only at x = 50, so that pixel is cleared and
        // (30, 50) keeps its red.
        stage.addSprite(stroke(StrokeSprite.Type.Eraser, Color.BLACK, 50, 20, 50, 80), true);
        assertEquals(0, pixel(50, 50));
        assertEquals(Color.RED, pixel(30, 50));
    }

    @Test
    public void undoAndRedoRestoreCreatedAndDeletedSpritesWithinTheHistoryLimit() {
        StrokeSprite red = stroke(StrokeSprite.Type.Solid, Color.RED, 20, 50, 80, 50);
        stage.addSprite(red, true);
        stage.undo();
        assertEquals(0, pixel(50, 50));
        stage.redo();
        assertEquals(Color.RED, pixel(50, 50));

        stage.deleteSprite(red, true);
        assertEquals(0, pixel(50, 50));
        stage.undo();
        assertEquals(Color.RED, pixel(50, 50));

        // The limit applies to the entries added after it is set: the two blue strokes fill the
        // history, so two undos leave nothing to undo, and red, which was created and restored
        // earlier, stays drawn.
        engine.mSetting.setHistoryLimit(2);
        stage.addSprite(stroke(StrokeSprite.Type.Solid, Color.BLUE, 20, 100, 80, 100), true);
        stage.addSprite(stroke(StrokeSprite.Type.Solid, Color.BLUE, 20, 150, 80, 150), true);
        stage.undo();
        stage.undo();
        assertFalse(stage.isUndoable());
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(0, pixel(50, 100));
    }

    @Test
    public void undoAndRedoRestoreMovedResizedAndRotatedSprites() {
        StrokeSprite red = stroke(StrokeSprite.Type.Solid, Color.RED, 20, 50, 80, 50);
        stage.addSprite(red, true);
        List<AbstractSprite> list = Arrays.<AbstractSprite>asList(red);

        // The sprite is moved directly first; moveSprite is then given the same offset so that
        // undo can move it back down to y = 50.
        red.moveBy(new PointF(0, 50));
        stage.moveSprite(list, new PointF(0, 50), new PointF(0, 0), true);
        assertEquals(Color.RED, pixel(50, 100));
        stage.undo();
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(0, pixel(50, 100));
        stage.redo();
        assertEquals(Color.RED, pixel(50, 100));
        // This undo puts red back at y = 50, where the resize and rotation steps below start.
        stage.undo();

        // The handles are the corners copied before the resize, so the history holds the old shape
        // that undo restores.
        SpriteShapeBase shape = new SpriteShapeBase(red);
        shape.handles = red.copyCorners();
        RectF bounds = new RectF(red.getBounds());
        // The bounds are widened by 100 px to the right, so the line now reaches past x = 150.
        red.resizeTo(new RectF(bounds.left, bounds.top, bounds.right + 100, bounds.bottom));
        stage.resizeSprite(Arrays.asList(shape), true);
        assertEquals(Color.RED, pixel(150, 50));
        stage.undo();
        assertEquals(0, pixel(150, 50));

        // A 90° turn about the centre (50, 50) makes the horizontal line vertical from y = 20 to
        // 80, so (50, 25) turns red and (25, 50) turns clear.
        red.rotateBy(90);
        stage.rotateSprite(list, 90, 0, true);
        assertEquals(Color.RED, pixel(50, 25));
        assertEquals(0, pixel(25, 50));
        stage.undo();
        assertEquals(Color.RED, pixel(25, 50));
    }

    @Test
    public void groupingUngroupingAndZOrderChangesAreUndoable() {
        StrokeSprite red = stroke(StrokeSprite.Type.Solid, Color.RED, 20, 50, 80, 50);
        StrokeSprite blue = stroke(StrokeSprite.Type.Solid, Color.BLUE, 50, 20, 50, 80);
        stage.addSprite(red, true);
        stage.addSprite(blue, true);
        // Blue was added last, so it lies on top where the two strokes cross.
        assertEquals(Color.BLUE, pixel(50, 50));

        // The last sprite in the list is the topmost, so after red is raised the order is [blue,
        // red] and red shows at the crossing.
        stage.bringSpritesToTop(Arrays.<AbstractSprite>asList(red), true);
        assertEquals(Arrays.asList(blue, red), stage.getSprites());
        assertEquals(Color.RED, pixel(50, 50));
        stage.undo();
        assertEquals(Color.BLUE, pixel(50, 50));

        GroupSprite group = stage.groupSprites(Arrays.<AbstractSprite>asList(red, blue), false);
        assertEquals(Arrays.asList(group), stage.getSprites());
        // Moving the group by (100, 100) moves both members: blue's vertical line lands at x = 150
        // and red's horizontal line at y = 150.
        group.moveBy(new PointF(100, 100));
        assertEquals(Color.BLUE, pixel(150, 150));
        assertEquals(Color.RED, pixel(130, 150));

        // Ungrouping gives back the members in their earlier order, red below blue, and undo puts
        // the single group back.
        stage.ungroup(group, true, false);
        assertEquals(Arrays.asList(red, blue), stage.getSprites());
        stage.undo();
        assertEquals(Arrays.asList(group), stage.getSprites());
    }

    @Test
    public void selectedSpritesMovedForwardOrBackKeepTheirOrder() {
        StrokeSprite red = stroke(StrokeSprite.Type.Solid, Color.RED, 20, 50, 80, 50);
        StrokeSprite green = stroke(StrokeSprite.Type.Solid, Color.GREEN, 50, 20, 50, 80);
        StrokeSprite blue = stroke(StrokeSprite.Type.Solid, Color.BLUE, 20, 20, 80, 80);
        stage.addSprite(red, true);
        stage.addSprite(green, true);
        stage.addSprite(blue, true);
        // Green and blue are already the top two, and red and green the bottom two, so both calls
        // keep the selection's relative order and leave the list unchanged.
        stage.bringSpritesToFront(Arrays.<AbstractSprite>asList(green, blue), true);
        assertEquals(Arrays.asList(red, green, blue), stage.getSprites());
        stage.bringSpritesToBack(Arrays.<AbstractSprite>asList(red, green), true);
        assertEquals(Arrays.asList(red, green, blue), stage.getSprites());
    }

    @Test
    public void rotatedSpritesAreHitOnlyInsideTheirTurnedOutline() {
        StrokeSprite red = stroke(StrokeSprite.Type.Solid, Color.RED, 10, 50, 90, 50);
        stage.addSprite(red, true);
        // Turning the 10–90 line by 45° about (50, 50) lays it along the diagonal from about (22,
        // 22) to (78, 78).
        red.rotateBy(45);
        Class<?>[] strokes = { StrokeSprite.class };
        assertSame(red, stage.getHittedSprite(strokes, new PointF(70, 70)));
        // (70, 30) and (30, 70) lie inside the axis-aligned box of the turned stroke, which spans
        // about 22 to 78, but off the stroke itself, so only a test against the turned outline
        // misses them.
        assertNull(stage.getHittedSprite(strokes, new PointF(70, 30)));
        assertNull(stage.getHittedSprite(strokes, new PointF(30, 70)));
    }

    @Test
    public void zoomAndPanMapScreenToSceneWithinTheLimits() {
        ZoomPanController zoom = new ZoomPanController(context, new Rect(0, 0, 200, 200), new Rect(0, 0, 100, 100));
        zoom.setModeContext(engine);
        zoom.setMaxScale(8);
        zoom.onLayout(true, 0, 0, 100, 100);

        // At scale 2 about the origin, each screen pixel covers half a scene pixel, so screen (50,
        // 50) maps to scene (25, 25).
        zoom.scaleAt(2, 0, 0);
        assertEquals(2, zoom.getScale(), 0.001);
        assertEquals(new android.graphics.PointF(25, 25), toScene(zoom, 50, 50));

        // Over-scrolling is clamped at the scene edge: the 100 px view then shows scene 150–200,
        // so its bottom-right corner maps to (200, 200).
        zoom.scrollBy(-1000, -1000);
        assertEquals(new android.graphics.PointF(200, 200), toScene(zoom, 100, 100));
        zoom.scrollBy(1000, 0);
        assertEquals(new android.graphics.PointF(0, 200), toScene(zoom, 0, 100));

        // A huge factor is capped at computeMaxScale(), and a tiny one stops at scale 1.
        zoom.scaleAt(1000, 0, 0);
        assertEquals(zoom.computeMaxScale(), zoom.getScale(), 0.001);
        zoom.scaleAt(0.01f, 0, 0);
        assertEquals(1, zoom.getScale(), 0.001);
    }

    @Test
    public void doubleTapZoomKeepsTheTappedPointInPlace() throws InterruptedException {
        ZoomPanController zoom = new ZoomPanController(context, new Rect(0, 0, 200, 200), new Rect(0, 0, 100, 100));
        zoom.setModeContext(engine);
        zoom.onLayout(true, 0, 0, 100, 100);
        zoom.animateZoomTo(3, 60, 60);
        // The animation's frames follow the wall clock, 350 ms in all.
        for (int frame = 0; frame < 100 && zoom.isAnimating(); frame++) {
            // Each pass waits 20 ms and runs one main-looper task, so the wall-clock animation
            // advances, for at most 100 passes, about 2 s.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(3, zoom.getScale(), 0.001);
        // At scale 1 screen and scene coincide, so (60, 60) still showing scene (60, 60) after the
        // zoom means the tapped point stayed put.
        assertEquals(new android.graphics.PointF(60, 60), toScene(zoom, 60, 60));
    }

    private static android.graphics.PointF toScene(ZoomPanController zoom, float x, float y) {
        Matrix inverse = new Matrix();
        zoom.getTransformMatrix().invert(inverse);
        float[] point = { x, y };
        inverse.mapPoints(point);
        // The coordinates are rounded to whole pixels so that float error from the inverted matrix
        // cannot break the exact PointF comparisons.
        return new android.graphics.PointF(Math.round(point[0]), Math.round(point[1]));
    }

    @Test
    public void recentPensAreStoredAndRestored() {
        // CanvasRenderer over SharedPreferences is the storage; each test uses its own preferences
        // name, so stored pens never leak between tests.
        CanvasRenderer storage = new CanvasRenderer(context.getSharedPreferences("pens", Context.MODE_PRIVATE));
        PenSettingList pens = new PenSettingList();
        pens.setStorage(storage);
        for (int width : new int[] { 3, 7 }) {
            PenSettingInfo info = new PenSettingInfo(context);
            info.setPenType(2);
            info.setPenColor(Color.GREEN);
            info.setPenWidth(width);
            PenSetting pen = new PenSetting();
            PenPreset.copyFromSettings(info, pen.getPenAttributes());
            pens.addPenSetting(pen);
        }
        // The width-3 pen sits at index 1 here, so removing it leaves only the width-7 pen, which
        // is what a fresh list loads back.
        pens.removePenSetting(1);

        PenSettingList restored = new PenSettingList();
        restored.setStorage(storage);
        // No explicit save is called, so the adds and the removal must already be in storage when
        // another list loads it.
        restored.loadFromStorage();
        assertEquals(1, restored.size());
        PenSettingInfo info = new PenSettingInfo(context);
        PenPreset.copyToSettings(restored.getPenSetting(0).getPenAttributes(), info);
        assertEquals(2, info.getPenType());
        assertEquals(Color.GREEN, info.getPenColor());
        assertEquals(7, info.getPenWidth());
    }

    @Test
    public void aRecentPenStoredTwiceStillLoads() {
        CanvasRenderer storage = new CanvasRenderer(context.getSharedPreferences("pens-twice", Context.MODE_PRIVATE));
        PenSettingList pens = new PenSettingList();
        pens.setStorage(storage);
        for (int width : new int[] { 3, 7, 7 }) {
            PenSettingInfo info = new PenSettingInfo(context);
            info.setPenType(2);
            info.setPenWidth(width);
            PenSetting pen = new PenSetting();
            PenPreset.copyFromSettings(info, pen.getPenAttributes());
            pens.addPenSetting(pen);
        }
        PenSettingList restored = new PenSettingList();
        restored.setStorage(storage);
        restored.loadFromStorage();
        // Adding an equal width-7 pen a second time must not break loading; the three adds come
        // back as two entries.
        assertEquals(2, restored.size());
    }

    @Test
    public void rawBitmapFilesSaveAndLoad() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Only one of the 6 pixels is set, so the round trip must keep the size, that pixel's
        // colour and the transparent 0 elsewhere.
        bitmap.setPixel(2, 1, Color.MAGENTA);
        String path = new File(context.getCacheDir(), "raw.bin").getPath();
        assertTrue(BitmapIo.saveBitmap(bitmap, path));
        Bitmap loaded = BitmapIo.loadBitmap(path);
        assertEquals(3, loaded.getWidth());
        assertEquals(Color.MAGENTA, loaded.getPixel(2, 1));
        assertEquals(0, loaded.getPixel(0, 0));
    }
}
