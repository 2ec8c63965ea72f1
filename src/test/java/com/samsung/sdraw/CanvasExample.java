/*
 * The drawing library's example, run under Robolectric: `mvn -q test -Dtest=CanvasExample`. It opens a
 * CanvasView in an activity, draws with two pens, erases part of a stroke, adds a text box and an
 * image, selects the image and moves it, undoes and redoes the move, zooms and pans, and writes the
 * canvas (getData(), a PNG) to target/canvas-example.png and the view as it shows on screen to
 * target/canvas-example-view.png.
 */
package com.samsung.sdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasExample {
    private CanvasView canvas;

    @Test
    public void draw() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        canvas = new CanvasView(activity);
        root.addView(canvas, new RelativeLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        settle();
        // Blocking mode: touches, undo and redo run on this thread rather than the engine's.
        canvas.setBlockingMode(true);
        canvas.setBackgroundColor(Color.WHITE);

        pen(Color.RED, 8);
        drag(30, 40, 270, 70);
        pen(Color.BLUE, 20);
        drag(30, 130, 270, 110);
        canvas.setEraserMode();
        drag(150, 90, 150, 150);

        canvas.changeModeTo(CanvasView.TEXT_MODE);
        canvas.createTextBox(new RectF(30, 170, 200, 220), new SpannableStringBuilder("Hello, canvas"),
                Layout.Alignment.ALIGN_NORMAL);
        canvas.showTextBox(true);
        settle();
        canvas.changeModeTo(CanvasView.PEN_MODE);

        Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0, 160, 0));
        canvas.drawImageObject(new ImageInfo(picture, new RectF(200, 200, 270, 270)), false);
        settle();

        canvas.changeModeTo(CanvasView.SELECT_MODE);
        drag(235, 235, 205, 245);
        canvas.undo();
        settle();
        canvas.redo();
        settle();
        canvas.changeModeTo(CanvasView.PEN_MODE);

        canvas.zoomTo(1.5f);
        canvas.panBy(40, 20);
        settle();

        try (FileOutputStream out = new FileOutputStream("target/canvas-example.png")) {
            out.write(canvas.getData());
        }
        Bitmap view = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(view));
        try (FileOutputStream out = new FileOutputStream("target/canvas-example-view.png")) {
            view.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        System.out.println("objects " + canvas.getObjectInfos().size() + ", zoom " + canvas.getScale()
                + ": wrote target/canvas-example.png and the view as shown, target/canvas-example-view.png");
    }

    private void pen(int color, int width) {
        PenSettingInfo pen = new PenSettingInfo();
        pen.setPenType(0);
        pen.setPenColor(color);
        pen.setPenWidth(width);
        pen.setPenAlpha(255);
        canvas.setPenSettingInfo(pen);
        canvas.setPenMode();
    }

    /** A finger from (x0, y0) to (x1, y1) in ten steps. */
    private void drag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float t = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, 0);
            canvas.onTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The engine draws on its own threads and posts to the main looper. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
