/*
 * Tests the CanvasView drawing component at 400 by 300 inside an activity, using Robolectric's
 * native graphics so that pixels can be read. Each test drives the view through its public methods
 * or through MotionEvents it builds itself. It then drains the main looper with idle() and checks
 * object lists, listener calls and pixels. Pixels come either from the scene bitmap (pixel) or
 * from the view drawn into a fresh bitmap (shown). Setup turns on blocking mode so that a touch,
 * undo or redo has taken effect before the next call.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {
    private Activity activity;
    /**
     * Kept so that textBox can search the layout for the canvas's EditText and the settings panel
     * can be added beside the canvas.
     */
    private RelativeLayout root;
    private CanvasView canvas;

    @Before
    public void openCanvas() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        canvas = new CanvasView(activity);
        // The fixed 400 by 300 size is what the screen coordinates in the tests are based on; idle
        // then lets the setup the canvas posted finish.
        root.addView(canvas, new RelativeLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        idle();
        // Touches, undo and redo run on the test thread rather than on the engine's threads.
        canvas.setBlockingMode(true);
    }

    /** Runs what the engine posted to the main thread. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y, long downTime) {
        // Each event is stamped 10 ms after its down time and passed straight to onTouchEvent, not
        // through view dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + 10, action, x, y, 0);
        canvas.onTouchEvent(event);
        event.recycle();
    }

    /** A stroke by touch from (x0, y0) to (x1, y1). */
    private void swipe(float x0, float y0, float x1, float y1) {
        long down = android.os.SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, down);
        // Ten even steps. For example, (40, 60) to (360, 60) moves through x = 72, 104 and so on
        // up to 360, then lifts at the end point.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, down);
        idle();
    }

    /** Sets the pen the canvas draws with through its public pen settings. */
    private void pen(int type, int color, int width) {
        PenSettingInfo pen = new PenSettingInfo();
        pen.setPenType(type);
        pen.setPenColor(color);
        pen.setPenWidth(width);
        // Full alpha lets drawn pixels compare equal to opaque constants such as Color.RED.
        pen.setPenAlpha(255);
        canvas.setPenSettingInfo(pen);
        idle();
    }

    /** The text box the canvas put in its parent. */
    private static EditText textBox(ViewGroup group) {
        // Depth first: returns the first EditText at any depth, or null when there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup && textBox((ViewGroup) child) != null) {
                return textBox((ViewGroup) child);
            }
        }
        return null;
    }

    private int pixel(int x, int y) {
        // With false, areas holding no object read alpha 0, which the tests use to detect erased,
        // undone or moved strokes.
        return canvas.getBitmap(false).getPixel(x, y);
    }

    /** The view drawn as it shows on screen. */
    private Bitmap shown() {
        // Unlike pixel, this goes through the view's own draw, so zoom, pan and the background
        // colour are included.
        Bitmap view = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(view));
        return view;
    }

    @Test
    public void finishedStrokesShowInTheViewsOwnDrawing() {
        canvas.setBackgroundColor(Color.YELLOW);
        pen(0, Color.RED, 10);
        swipe(40, 60, 360, 60);
        pen(0, Color.BLUE, 10);
        swipe(40, 160, 360, 160);
        // Undo then redo before drawing the view checks that a redone stroke is shown again; y =
        // 110 lies between the two strokes, where the yellow background must show.
        assertTrue(canvas.undo());
        assertTrue(canvas.redo());
        idle();
        Bitmap view = shown();
        assertEquals(Color.RED, view.getPixel(200, 60));
        assertEquals(Color.BLUE, view.getPixel(200, 160));
        assertEquals(Color.YELLOW, view.getPixel(200, 110));
    }

    @Test
    public void aDragOnAZoomedAndPannedViewLandsWhereTheViewMapsIt() {
        canvas.zoomTo(2f);
        canvas.panTo(40, 30);
        idle();
        pen(0, Color.RED, 6);
        swipe(100, 20, 200, 20);
        // The asserted centre fits scene = (screen + pan) / zoom: the drag's midpoint (150, 20)
        // gives ((150 + 40) / 2, (20 + 30) / 2) = (95, 25).
        RectF bounds = canvas.getStrokeInfos().get(0).rectf;
        assertEquals(95f, bounds.centerX(), 1f);
        assertEquals(25f, bounds.centerY(), 1f);
        assertEquals(Color.RED, pixel(95, 25));
        // Scene point (150, 20) holds nothing, while the shown view is red at screen (150, 20),
        // where the finger passed.
        assertEquals(0, Color.alpha(pixel(150, 20)));
        Bitmap view = shown();
        assertEquals(Color.RED, view.getPixel(150, 20));
        assertEquals(0, Color.alpha(view.getPixel(150, 60)));
    }

    @Test
    public void aBeautifyStrokeTakesTheCanvasPenToTheNativeEngine() {
        PenSettingInfo pen = new PenSettingInfo();
        // Pen type 7 with beautify id 3; after the stroke, the native engine's stored style params
        // and slant direction are read back to check that the canvas passed its pen on.
        pen.setPenType(7);
        pen.setPenColor(Color.RED);
        pen.setPenWidth(9);
        pen.setBeautifyId(3);
        pen.setBeautifyEffectParams(3, 2);
        pen.setBeautifyStyleParams(0, 5);
        pen.setBeautifyStyleParams(5, 9);
        canvas.setPenSettingInfo(pen);
        long down = android.os.SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 20, 20, down);
        touch(MotionEvent.ACTION_MOVE, 60, 100, down);
        touch(MotionEvent.ACTION_UP, 100, 20, down);
        idle();
        assertEquals(Color.RED, pixel(60, 47));
        int[] params = new int[8];
        com.caltevan.HwBeautify.BeautifyNative.cbGetStyleParams(3, params);
        // Holds 5 at index 0 and 9 at index 5, as set above, and also 9 at index 4.
        assertArrayEquals(new int[] { 5, 0, 0, 0, 9, 9, 0, 0 }, params);
        assertEquals(2, com.caltevan.HwBeautify.BeautifyNative.cbGetSlantDirection());
    }

    @Test
    public void modesAreHeardByTheListener() {
        final List<Integer> heard = new ArrayList<Integer>();
        canvas.setOnModeChangedListener(new CanvasView.OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                heard.add(mode);
            }
        });
        // Each change must reach the listener once and in call order, and getMode must report it
        // right after idle.
        int[] modes = {CanvasView.ERASER_MODE, CanvasView.SELECT_MODE, CanvasView.TEXT_MODE,
                CanvasView.FILLING_MODE, CanvasView.IMAGE_FILLING_MODE, CanvasView.PEN_MODE};
        List<Integer> expected = new ArrayList<Integer>();
        for (int mode : modes) {
            canvas.changeModeTo(mode);
            idle();
            assertEquals(mode, canvas.getMode());
            expected.add(mode);
        }
        assertEquals(expected, heard);
    }

    @Test
    public void drawingByTouchAndByCodeFollowsTheHistory() {
        final List<Boolean> undoable = new ArrayList<Boolean>();
        canvas.setOnHistoryChangeListener(new CanvasView.OnHistoryChangeListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                // Only canUndo is recorded; the first undoable stroke must add a true.
                undoable.add(canUndo);
            }
        });
        assertFalse(canvas.isUndoable());
        swipe(40, 40, 200, 120);
        assertEquals(1, canvas.getStrokeInfos().size());
        assertTrue(canvas.isUndoable());
        assertTrue(undoable.contains(true));

        long down = android.os.SystemClock.uptimeMillis();
        // The same down, move, up sequence given by code instead of touch adds a second stroke.
        canvas.drawStrokePoint(MotionEvent.ACTION_DOWN, 50, 200, 1f, 0, down, down);
        canvas.drawStrokePoint(MotionEvent.ACTION_MOVE, 150, 220, 1f, 0, down, down + 10);
        canvas.drawStrokePoint(MotionEvent.ACTION_UP, 250, 240, 1f, 0, down, down + 20);
        idle();
        assertEquals(2, canvas.getStrokeInfos().size());

        touch(MotionEvent.ACTION_DOWN, 300, 50, down);
        touch(MotionEvent.ACTION_MOVE, 350, 100, down);
        assertTrue(canvas.isDrawing());
        // A drag cancelled before its up adds no stroke and leaves nothing to redo.
        canvas.cancelDrawing();
        idle();
        assertFalse(canvas.isDrawing());
        assertEquals(2, canvas.getStrokeInfos().size());
        assertFalse(canvas.isRedoable());
    }

    @Test
    public void eraserRemovesWhatItCrosses() {
        pen(0, Color.RED, 10);
        swipe(40, 100, 360, 100);
        assertEquals(Color.RED, pixel(200, 100));
        canvas.setEraserMode();
        assertEquals(CanvasView.ERASER_MODE, canvas.getMode());
        // The vertical eraser drag at x = 200 crosses the red line at (200, 100); the red at x =
        // 60, away from the crossing, must remain.
        swipe(200, 20, 200, 200);
        assertEquals(0, Color.alpha(pixel(200, 100)));
        assertEquals(Color.RED, pixel(60, 100));
    }

    @Test
    public void undoAndRedoRestoreTheStrokes() {
        pen(0, Color.BLUE, 10);
        swipe(40, 60, 360, 60);
        swipe(40, 160, 360, 160);
        assertEquals(2, canvas.getStrokeInfos().size());
        // Undo removes the later stroke at y = 160 and makes redo available; redo brings it back
        // and leaves nothing more to redo.
        assertTrue(canvas.undo());
        idle();
        assertEquals(1, canvas.getStrokeInfos().size());
        assertEquals(0, Color.alpha(pixel(200, 160)));
        assertTrue(canvas.isRedoable());
        assertTrue(canvas.redo());
        idle();
        assertEquals(2, canvas.getStrokeInfos().size());
        assertEquals(Color.BLUE, pixel(200, 160));
        assertFalse(canvas.isRedoable());
    }

    @Test
    public void canvasSizeBackgroundAndDataRoundTrip() {
        canvas.setCanvasSize(300, 200);
        idle();
        canvas.setBackgroundColor(Color.YELLOW);
        idle();
        assertEquals(Color.YELLOW, canvas.getBackgroundImage().getPixel(10, 10));
        pen(0, Color.BLACK, 10);
        // The view shows the smaller canvas centred: scene (20, 100) is at (30, 150) on screen.
        swipe(30, 150, 290, 150);
        // getData returns a PNG of the 300 by 200 canvas. Its empty area is transparent at (150,
        // 20), while getBitmap(true) shows the yellow background there.
        byte[] png = canvas.getData();
        Bitmap saved = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, saved.getWidth());
        assertEquals(Color.BLACK, saved.getPixel(150, 100));
        assertEquals(0, Color.alpha(saved.getPixel(150, 20)));
        assertEquals(Color.YELLOW, canvas.getBitmap(true).getPixel(150, 20));

        // After clearAll leaves no objects, setData with the saved PNG must bring the black line
        // back at (150, 100).
        canvas.clearAll(false);
        idle();
        assertEquals(0, canvas.getObjectInfos().size());
        assertEquals(0, Color.alpha(pixel(150, 100)));
        canvas.setData(png);
        idle();
        assertEquals(Color.BLACK, pixel(150, 100));

        // The 30 by 20 paper is smaller than the canvas, yet the background reads light grey at
        // (150, 180), beyond the paper's own size.
        Bitmap paper = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.LTGRAY);
        assertTrue(canvas.setBackgroundImage(paper));
        idle();
        assertEquals(Color.LTGRAY, canvas.getBackgroundImage().getPixel(150, 180));
        // The lines layer is transparent but for one dark grey pixel, which must appear at the
        // same spot in the background.
        Bitmap lines = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        lines.eraseColor(Color.TRANSPARENT);
        lines.setPixel(10, 190, Color.DKGRAY);
        assertTrue(canvas.setBackgroundTemplate(null, paper, lines));
        idle();
        assertEquals(Color.DKGRAY, canvas.getBackgroundImage().getPixel(10, 190));

        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // The green image fills the scene at (10, 10); clear must then leave no objects.
        canvas.setBitmap(image, true);
        idle();
        assertEquals(Color.GREEN, pixel(10, 10));
        canvas.clear();
        idle();
        assertEquals(0, canvas.getObjectInfos().size());
    }

    @Test
    public void typedTextBecomesATextObject() {
        TextSettingInfo text = new TextSettingInfo();
        text.setTextColor(Color.MAGENTA);
        text.setTextSize(20);
        canvas.setTextSettingInfo(text);
        canvas.changeModeTo(CanvasView.TEXT_MODE);
        canvas.createTextBox(new Point(60, 60));
        canvas.showTextBox(true);
        idle();
        assertTrue(canvas.isShowTextBox());
        // The alignment chosen while the box is open must be stored on the resulting text.
        canvas.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        textBox(root).append("Hello");
        // Hiding and showing the box keeps it open for editing; only the switch to PEN_MODE closes
        // it and turns the typed text into a TextInfo.
        canvas.showTextBox(false);
        assertFalse(canvas.isShowTextBox());
        canvas.showTextBox(true);
        canvas.changeModeTo(CanvasView.PEN_MODE);
        idle();
        assertFalse(canvas.isShowTextBox());
        List<TextInfo> texts = canvas.getTextInfos();
        assertEquals(1, texts.size());
        assertEquals("Hello", texts.get(0).text.toString());
        assertEquals(Layout.Alignment.ALIGN_CENTER, texts.get(0).alignment);
        assertTrue(texts.get(0).rectf.width() > 0);
        // The colour and size from the TextSettingInfo are reported back by the canvas.
        assertEquals(Color.MAGENTA, canvas.getTextColor());
        assertEquals(20, canvas.getTextSize());

        // A refused empty text leaves the next insert working.
        assertFalse(canvas.drawTextObject(new TextInfo(Color.BLUE, 20, "", new RectF(20, 200, 200, 240), 0, Layout.Alignment.ALIGN_NORMAL, null), false));
        // The same rectangle with non-empty text is accepted, giving two texts.
        assertTrue(canvas.drawTextObject(new TextInfo(Color.BLUE, 20, "Again", new RectF(20, 200, 200, 240), 0, Layout.Alignment.ALIGN_NORMAL, null), false));
        assertEquals(2, canvas.getTextInfos().size());

        // A text that carries its font span opens with its bold style.
        SpannableStringBuilder bold = new SpannableStringBuilder("Bold");
        bold.setSpan(new FontSpan(activity, "Roboto"), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        canvas.changeModeTo(CanvasView.TEXT_MODE);
        canvas.createTextBox(new RectF(20, 100, 200, 140), bold, Layout.Alignment.ALIGN_NORMAL);
        canvas.showTextBox(true);
        idle();
        canvas.changeModeTo(CanvasView.PEN_MODE);
        idle();
        // Index 2 is this third text, after "Hello" and "Again"; Typeface.BOLD is 1, so the low
        // bit of textStyle must be set.
        assertEquals(1, canvas.getTextInfos().get(2).textStyle & 1);
    }

    @Test
    public void imagesRotateFillsColourAndTheDropperReadsPixels() {
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.CYAN);
        // A fill outside the canvas is refused and leaves the next insert working.
        assertFalse(canvas.drawFillColorObject(new FillColorInfo(Color.RED, 5000, 150)));
        assertTrue(canvas.drawImageObject(new ImageInfo(image, new RectF(20, 20, 100, 60)), false));
        idle();
        assertEquals(1, canvas.getImageInfos().size());
        // (60, 40) lies inside the image rectangle (20, 20)–(100, 60), so the dropper reads cyan.
        assertEquals(Color.CYAN, canvas.getDropperColor(60, 40));

        canvas.changeModeTo(CanvasView.SELECT_MODE);
        assertTrue(canvas.selectObject(canvas.getImageInfos().get(0).getID()));
        // With the image selected, rotateImageSprite(false) must leave it at an angle of 90
        // degrees.
        canvas.rotateImageSprite(false);
        idle();
        assertEquals(90f, canvas.getImageInfos().get(0).angle, 0.01f);

        pen(0, Color.BLACK, 6);
        // Four strokes close a square from (200, 100) to (300, 200); the fill point (250, 150) is
        // its centre, and the dropper then reads red there.
        swipe(200, 100, 300, 100);
        swipe(300, 100, 300, 200);
        swipe(300, 200, 200, 200);
        swipe(200, 200, 200, 100);
        assertTrue(canvas.drawFillColorObject(new FillColorInfo(Color.RED, 250, 150)));
        idle();
        assertEquals(1, canvas.getFillColorInfos().size());
        assertEquals(Color.RED, canvas.getDropperColor(250, 150));
    }

    @Test
    public void objectsAreListedSelectedGroupedOrderedAndDeleted() {
        pen(0, Color.RED, 10);
        swipe(40, 50, 200, 50);
        pen(0, Color.BLUE, 10);
        swipe(40, 150, 200, 150);
        List<ObjectInfo> objects = canvas.getObjectInfos();
        assertEquals(2, objects.size());
        // Objects are listed in the order they were drawn, so red comes first.
        int redId = objects.get(0).getID();
        int blueId = objects.get(1).getID();

        canvas.changeModeTo(CanvasView.SELECT_MODE);
        // (120, 50) lies on the red line, so a point selection returns red as a Stroke.
        assertEquals(redId, canvas.selectObject(120, 50).getID());
        assertEquals(CanvasView.ObjectType.Stroke, canvas.getSelectedObjectType());
        assertTrue(canvas.selectObject(blueId));
        canvas.setMultiSelectMode(true);
        // In multi-select mode the rectangle from y = 50 to 150 touches both lines and adds them
        // to the selection.
        assertTrue(canvas.selectObject(new RectF(100, 50, 120, 150), false));
        assertEquals(2, canvas.getSelectedObjectInfos().size());

        // Grouping both objects leaves one object in the list; ungrouping returns the two members
        // and restores two objects.
        ObjectInfo group = canvas.groupObject(new java.util.LinkedList<ObjectInfo>(canvas.getObjectInfos()), false);
        assertTrue(group != null);
        assertEquals(1, canvas.getObjectInfos().size());
        assertEquals(2, canvas.ungroupObject(group, false).size());
        assertEquals(2, canvas.getObjectInfos().size());

        canvas.setMultiSelectMode(false);
        assertTrue(canvas.selectObject(redId));
        // Bringing the selected red stroke to the front moves it to the end of the object list, so
        // blue is now first among the strokes.
        canvas.bringSpriteToFront();
        assertEquals(redId, canvas.getObjectInfos().get(1).getID());

        StrokeInfo blue = canvas.getStrokeInfos().get(0);
        // Shifting blue's rectangle 60 down and applying it with changeObject moves its pixels
        // from y = 150 to y = 210.
        blue.rectf.offset(0, 60);
        assertTrue(canvas.changeObject(blue));
        idle();
        assertEquals(Color.BLUE, pixel(120, 210));
        assertEquals(0, Color.alpha(pixel(120, 150)));

        // Deleting red clears its pixels along y = 50 and leaves one object.
        assertTrue(canvas.deleteObject(redId, false));
        idle();
        assertEquals(1, canvas.getObjectInfos().size());
        assertEquals(0, Color.alpha(pixel(120, 50)));
    }

    @Test
    public void zoomAndPanKeepTheirLimitsAndTellTheListener() {
        final List<Matrix> matrices = new ArrayList<Matrix>();
        canvas.setOnCanvasMatrixChangeListener(new CanvasView.OnCanvasMatrixChangeListener() {
            @Override
            public void onMatrixChanged(Matrix matrix) {
                matrices.add(matrix);
            }

            @Override
            public void onMatrixChangedByScrollbar(Matrix matrix) {
            }

            @Override
            public void onMatrixChangeEnd() {
            }
        });
        canvas.setMaxZoom(3f);
        canvas.zoomTo(2f);
        idle();
        assertEquals(2f, canvas.getScale(), 0.01f);
        // A zoom of 5 is held to the 3 set by setMaxZoom.
        canvas.zoomTo(5f);
        idle();
        assertEquals(3f, canvas.getScale(), 0.01f);
        assertTrue(matrices.size() > 0);
        canvas.panTo(100, 80);
        idle();
        float[] values = new float[9];
        matrices.get(matrices.size() - 1).getValues(values);
        // The last matrix sent to the listener translates by minus the pan, so x is -100.
        assertEquals(-100f, values[Matrix.MTRANS_X], 1f);
        // Fitting to the view brings the scale back to 1.
        canvas.setZoomFitToView();
        idle();
        assertEquals(1f, canvas.getScale(), 0.01f);
    }

    @Test
    public void containersHostTheCanvasAndResizeIt() {
        CanvasScrollContainer container = new CanvasScrollContainer(activity);
        CanvasView hosted = new CanvasView(activity);
        final List<Boolean> ready = new ArrayList<Boolean>();
        hosted.setOnInitializeFinishListener(new CanvasView.OnInitializeFinishListener() {
            @Override
            public void onFinish() {
                ready.add(true);
            }
        });
        // The container places the canvas inside a CustomRelativeLayout and must report the
        // canvas's initialisation once.
        container.addCanvas(hosted);
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        frame.addView(container, new android.widget.FrameLayout.LayoutParams(400, 300));
        activity.setContentView(frame);
        idle();
        assertTrue(hosted.getParent() instanceof CustomRelativeLayout);
        assertEquals(1, ready.size());
        assertEquals(300, hosted.getHeight());
        // Shrinking the container to 200 high must carry through to the canvas's layout height and
        // measured height, while its width stays 400.
        container.setLayoutParams(new android.widget.FrameLayout.LayoutParams(400, 200));
        idle();
        assertEquals(200, hosted.getLayoutParams().height);
        assertEquals(200, hosted.getHeight());
        assertEquals(400, hosted.getWidth());
    }

    @Test
    public void theSettingsPanelChangesThePenTheCanvasDrawsWith() {
        SettingView panel = new SettingView(activity);
        root.addView(panel);
        canvas.setSettingView(panel);
        pen(0, Color.BLACK, 10);
        // A colour set for the pen in the attached panel must become the canvas's pen colour and
        // be used for the next stroke.
        panel.showView(AbstractSettingView.VIEW_PEN);
        panel.updateColor(AbstractSettingView.VIEW_PEN, Color.GREEN);
        idle();
        assertEquals(Color.GREEN, canvas.getPenSettingInfo().getPenColor());
        swipe(40, 100, 360, 100);
        assertEquals(Color.GREEN, pixel(200, 100));
    }
}
