/*
 * Robolectric tests, with native graphics, that BeautifyManager turns a point array into a path
 * and that MemoStyleDB inserts, updates, deletes and lists style presets.
 */
package com.caltevan.HwBeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HwBeautifyTest {

	@Test
	public void strokesBecomeTheOutlinePathThroughTheEngine() {
		BeautifyManager manager = new BeautifyManager(RuntimeEnvironment.getApplication());
		assertTrue(BeautifyNative.cbIsEngineinitialized());
		Path path = manager.createHTHPathFromPointArray(new int[] { 10, 20, 50, 80, 90, 30, 65535, 0,
				100, 40, 120, 90, 65535, 0 });
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		// The expected box is the smallest and largest x (10, 120) and y (20, 90) of the other
		// pairs; the 65535, 0 pairs are not expected to widen it.
		assertEquals(new RectF(10, 20, 120, 90), bounds);
	}

	@Test
	public void stylePresetsAreInsertedUpdatedDeletedAndSelected() {
		MemoStyleDB db = new MemoStyleDB(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 26; i++) {
			assertTrue(db.insert("style" + i));
		}
		db.update(24, MemoStyleDB.KEY_CAOSHU, "3");
		db.update(5, MemoStyleDB.KEY_CAOSHU, "7");
		// Of the two deletes only 25 is expected to succeed, so the 26 inserted rows drop to 25
		// and position 23 still holds style23.
		assertFalse(db.delete(23));
		assertTrue(db.delete(25));

		Cursor cursor = db.select();
		assertEquals(25, cursor.getCount());
		cursor.moveToPosition(24);
		assertEquals("style24", cursor.getString(MemoStyleDB.DB_COLUMN_NAME));
		assertEquals(3, cursor.getInt(MemoStyleDB.DB_COLUMN_CS));
		cursor.moveToPosition(5);
		assertTrue(cursor.isNull(MemoStyleDB.DB_COLUMN_CS));
		cursor.moveToPosition(23);
		assertEquals("style23", cursor.getString(MemoStyleDB.DB_COLUMN_NAME));
		cursor.close();
	}
}
