/*
 * Drives two notice screens under Robolectric, launched with their intent extras. The board screen
 * stacks a title bar (title text and a progress view) over a WebView that loads the given URL; the
 * progress view shows between page start and finish, and Back steps back through the web history
 * before finishing the activity. The popup screen shows its message and consumes only the Back
 * key, which closes it.
 */
package jp.quatenex.common.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivitiesTest {
	@Test
	public void boardShowsItsPageAndBackGoesBackThenCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBoardActivity.class)
				.putExtra(BoardInfo.EXTRA_URL, "http://localhost/notice").putExtra(BoardInfo.EXTRA_TITLE, "Notices");
		Activity board = Robolectric.buildActivity(NoticeBoardActivity.class, intent).setup().get();
		// The views carry no ids, so they are found by position under android.R.id.content.
		LinearLayout root = (LinearLayout) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Notices", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString());
		WebView web = (WebView) root.getChildAt(1);
		assertEquals("http://localhost/notice", shadowOf(web).getLastLoadedUrl());
		View progress = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
		// Robolectric's WebView loads nothing, so the page events are sent straight to the
		// activity's WebViewClient.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost/notice", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/notice");
		assertEquals(View.GONE, progress.getVisibility());

		// setCanGoBack fakes the web history, choosing which of the two Back paths runs.
		shadowOf(web).setCanGoBack(true);
		board.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(board.isFinishing());
		shadowOf(web).setCanGoBack(false);
		board.onBackPressed();
		assertTrue(board.isFinishing());
	}

	@Test
	public void popupShowsItsTextAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeNotificationActivity.class)
				.putExtra(NoticeNotificationActivityImpl.EXTRA_MESSAGE, "Maintenance at 3:00");
		Activity popup = Robolectric.buildActivity(NoticeNotificationActivity.class, intent).setup().get();
		TextView text = (TextView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Maintenance at 3:00", text.getText().toString());
		// A key other than Back is not consumed and leaves the popup open.
		assertFalse(popup.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(popup.isFinishing());
		assertTrue(popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(popup.isFinishing());
	}
}
