/*
 * Tests the game and game-log bridge calls. Games are added to ProfileHandlers, loaded through
 * hsp_game_loadGames, and read back through integer handles taken from the reply, which numbers()
 * parses: field 1 is the count and the handles follow. Launch checks read the intents that the
 * host activity started. Game logs are loaded for the signed-in member and for another member
 * number.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixrorio.hsp.server.ProfileHandlers;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GameBridgeTest extends HSPBridgeTestBase {
	@Test
	public void loadsGamesAndLaunchesTheirAppOrStore() throws Exception {
		ProfileHandlers.addGame(321, "SJLGPP", "Puzzle", "jp.quatenex.SJLGPP", "sjlgpp://open", me);
		ProfileHandlers.addGame(654, "OTHER", "Other game", "com.example.other", null, 0);
		// Of the three numbers asked for, the reply counts 2 games, with handles in request order:
		// 654 at field 2, then 321 at field 3.
		hsp_game_loadGames(new int[] {654, 321, 9}, 1);
		long[] loaded = numbers("hsp_game_loadGames_onGamesLoad");
		assertEquals(2, loaded[1]);
		int other = (int) loaded[2], puzzle = (int) loaded[3];
		assertEquals(321, hsp_game_getGameNo(puzzle));
		assertEquals("SJLGPP", hsp_game_getGameID(puzzle));
		assertEquals("Puzzle", hsp_game_getGameName(puzzle));
		assertEquals(me, hsp_game_getAdminMemberNo(puzzle));
		assertEquals("sjlgpp://open", hsp_game_getCustomURL(puzzle));
		assertTrue(hsp_game_isSupported(puzzle) && hsp_game_isInstalled(puzzle));
		assertFalse(hsp_game_isInstalled(other));

		ShadowActivity activity = shadowOf(host.activity());
		assertTrue(hsp_game_launchApp(puzzle, "sjlgpp://from"));
		assertEquals(Intent.ACTION_MAIN, activity.getNextStartedActivity().getAction());
		assertFalse(hsp_game_launchApp(other, "sjlgpp://from"));
		assertFalse(hsp_game_launchStore(other, "sjlgpp://from"));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.other"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.example.store";
		storeApp.activityInfo.name = "com.example.store.Details";
		shadowOf(host.activity().getPackageManager()).addResolveInfoForIntent(store, storeApp);
		assertTrue(hsp_game_launchAppOrStore(other, "sjlgpp://from"));
		assertEquals(store.getData(), activity.getNextStartedActivity().getData());

		// The paged form with 0 and 1000 returns as many games as ProfileHandlers.games holds.
		hsp_game_loadGames(0, 1000, 2);
		long[] page = numbers("hsp_game_loadGames_onGamesLoad");
		assertEquals(ProfileHandlers.games.size(), page[1]);
	}

	@Test
	public void loadsPlayLogsOfTheGamesAMemberPlayed() throws Exception {
		// Only game 123, the GAME that createCore passes, has a log for this member, so the count
		// is 1 and the handle is field 2.
		hsp_gameLog_loadGameLogs(new int[] {123, 654}, me, 1);
		long[] logs = numbers("hsp_gameLog_loadGameLogs_onGameLogsLoad");
		assertEquals(1, logs[1]);
		int log = (int) logs[2];
		assertEquals(123, hsp_gameLog_getGameNo(log));
		// Both dates are 14-character strings compared as text; the last played date must not sort
		// before the first.
		assertEquals(14, hsp_gameLog_getFirstPlayedDate(log).length());
		assertTrue(hsp_gameLog_getLastPlayedDate(log).compareTo(hsp_gameLog_getFirstPlayedDate(log)) >= 0);

		// Member number 5 has no log for game 123, so the count is 0.
		hsp_gameLog_loadGameLogs(new int[] {123}, 5, 2);
		assertEquals(0, numbers("hsp_gameLog_loadGameLogs_onGameLogsLoad")[1]);
	}
}
