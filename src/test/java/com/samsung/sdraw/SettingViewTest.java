/*
 * Checks the settings panel under Robolectric: showing it in a dialog, driving its widgets and
 * checking that every change is written at once into the pen, text or filling setting objects it
 * was given. The pen preview must draw in the chosen colour, and values saved through
 * getSettingSource are read back by a CanvasRenderer, including by a second panel. The cell helper
 * finds palette swatches by walking the view tree.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh activity and
	 * panel.
	 */
	private final SettingView view = new SettingView(activity);

	/** The palette cell of that colour in the section. */
	private static View cell(View parent, int color) {
		// A swatch is a clickable view whose background is a ColorDrawable of that exact colour;
		// the search is depth-first and returns the first match, or null if none exists.
		if (parent.getBackground() instanceof ColorDrawable && parent.hasOnClickListeners()
				&& ((ColorDrawable) parent.getBackground()).getColor() == color) {
			return parent;
		}
		for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
			View found = cell(((ViewGroup) parent).getChildAt(i), color);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void panelOpensInADialogShowsThePenAndDrawsItsChangesIntoTheSettings() {
		SettingDialog dialog = new SettingDialog(activity);
		dialog.setSettingView(view);
		PenSettingInfo pen = new PenSettingInfo(activity);
		pen.setPenWidth(10);
		view.setSettingInfo(pen);
		view.showView(AbstractSettingView.VIEW_PEN);
		// Idling the main looper runs the posted show and layout work; preview.getWidth() below
		// must be non-zero, or Bitmap.createBitmap throws.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertEquals(10, view.penWidthBar.getProgress());

		view.penTypes.getChildAt(1).performClick();
		cell(view.sections[AbstractSettingView.VIEW_PEN], Color.RED).performClick();
		view.penWidthBar.setProgress(20);
		view.penAlphaBar.setProgress(200);
		assertEquals(1, pen.getPenType());
		assertEquals(Color.RED, pen.getPenColor());
		assertEquals(20, pen.getPenWidth());
		assertEquals(200, pen.getPenAlpha());
		assertTrue(view.penTypes.getChildAt(1).isSelected());

		Bitmap shown = Bitmap.createBitmap(view.preview.getWidth(), view.preview.getHeight(), Bitmap.Config.ARGB_8888);
		view.preview.draw(new Canvas(shown));
		int red = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			int pixel = shown.getPixel(x, shown.getHeight() / 2);
			// Only the preview's middle row is scanned, with loose thresholds, so that blended
			// edges and the alpha of 200 still count as red.
			if (Color.alpha(pixel) > 0 && Color.red(pixel) > 200 && Color.green(pixel) < 60) {
				red++;
			}
		}
		assertTrue(red > 0);

		view.showView(AbstractSettingView.VIEW_ERASER);
		view.eraserWidthBar.setProgress(40);
		assertEquals(40, pen.getEraserWidth());

		// A second panel reading the same setting source sees the saved values; preset 1 belongs
		// to pen type 1, and preset 4 carries the eraser width of 40.
		CanvasRenderer saved = new CanvasRenderer(new SettingView(activity).getSettingSource());
		assertEquals(1, saved.getPenType());
		assertEquals(Color.RED, saved.getPenPresets()[1].getPenColor());
		assertEquals(20, saved.getPenPresets()[1].getPenWidth());
		assertEquals(40, saved.getPenPresets()[4].getPenWidth());

		// A down touch at (1, 1) is expected to close the dialog.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void textAndFillingChangesReachTheirSettings() {
		TextSettingInfo text = new TextSettingInfo();
		FillingSettingInfo filling = new FillingSettingInfo();
		view.setSettingInfo(text);
		view.setSettingInfo(filling);

		view.showView(AbstractSettingView.VIEW_TEXT);
		cell(view.sections[AbstractSettingView.VIEW_TEXT], Color.BLUE).performClick();
		view.textSizeBar.setProgress(30);
		// The second font and alignment buttons are expected to pick "serif" and centre; the saved
		// text snapshot keeps the alignment as the enum's name.
		view.fonts.getChildAt(1).performClick();
		view.alignments.getChildAt(1).performClick();
		assertEquals(Color.BLUE, text.getTextColor());
		assertEquals(30, text.getTextSize());
		assertEquals("serif", text.getTextFont());
		assertEquals(Layout.Alignment.ALIGN_CENTER, text.getTextAlignment());

		view.showView(AbstractSettingView.VIEW_FILLING);
		cell(view.sections[AbstractSettingView.VIEW_FILLING], Color.GREEN).performClick();
		assertEquals(Color.GREEN, filling.getFillingColor());

		CanvasRenderer saved = new CanvasRenderer(view.getSettingSource());
		assertEquals(30, saved.getTextSnapshot().getSize());
		assertEquals("ALIGN_CENTER", saved.getTextSnapshot().getAlignment());
		assertEquals(Color.GREEN, saved.getFillingSnapshot().getColor());
	}
}
