package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.server.HSPServer;
import com.ixrorio.hsp.server.LineGameHandlers;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.quatenex.line.android.standin.MessengerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPLineBridgeTest extends HSPBridgeTestBase {
	public HSPLineBridgeTest() {
		// Start.APP leaves core creation to startCore, which first registers the LINE channel.
		super(Start.APP);
	}

	/**
	 * Prefix for host.execute commands that call a static method of the bridge class, followed by
	 * the method name and its space-separated arguments.
	 */
	private static final String BRIDGE = "static " + HSPUnityPluginActivity.class.getName() + " ";

	/** The core with LINE as this game's sign-in (the launching info names its channel). */
	private void startCore() throws Exception {
		// The channel number registered here is the appSn that the timeline test later expects in
		// the recorded post.
		HSPServer.idps.put("line", "1000000001");
		createCore();
		// An auto login and a logout use up a LINE token that an earlier test left for the next login.
		host.execute(BRIDGE + "hsp_core_login false 0");
		host.execute(BRIDGE + "hsp_core_logout 0");
		// The recorded intents and messages are cleared after the token cleanup, so each test
		// counts only what it caused itself.
		MessengerApp.shown.clear();
		LineGameHandlers.messages.clear();
	}

	/** Leaves no LINE token for the next test's login: an auto login uses it up, the logout revokes it. */
	@After
	public void useUpTheLineToken() throws Exception {
		// A ticket means a session may still hold a token; with no core or no session there is
		// nothing to spend.
		if (HSPUnityPluginActivity.hsp_core_getTicket() != null) {
			host.execute(BRIDGE + "hsp_core_login false 0");
			host.execute(BRIDGE + "hsp_core_logout 0");
		}
	}

	/** Signs in through LINE with that LINE account (welcome screen, terms, LINE app); returns the member number. */
	private long lineLogin(String mid) throws Exception {
		MessengerApp.mid = mid;
		host.execute(BRIDGE + "hsp_core_login true 1");
		host.execute("tap hsp.auth.line.welcome.line.connect.button");
		host.execute("tap hsp.auth.line.game.terms.button.allow");
		assertTrue(success(await("hsp_core_login_onLogin"), 1));
		return HSPUnityPluginActivity.hsp_core_getMemberNo();
	}

	/** Two LINE members, Sally with her LINE profile and Brown, who is signed in. */
	private long[] twoLineMembers() throws Exception {
		// Only Sally gets a profile with a picture and a thumbnail; Brown signs in without one.
		LineGameHandlers.setProfile("u-sally", "Sally", "http://127.0.0.1/sally.png", "http://127.0.0.1/sally_s.png");
		long sally = lineLogin("u-sally");
		host.execute(BRIDGE + "hsp_core_logout 0");
		// Brown signs in last and stays signed in; index 0 is Sally and index 1 is Brown.
		return new long[] {sally, lineLogin("u-brown")};
	}

	/**
	 * Reads the result code from the handle in the second-to-last field, wherever the
	 * variable-length part ends.
	 */
	private static int code(String[] fields) {
		return HSPUnityPluginActivity.hsp_result_getCode(Integer.parseInt(fields[fields.length - 2]));
	}

	@Test
	public void lineOnTheDevice() throws Exception {
		startCore();
		assertTrue(HSPUnityPluginActivity.hsp_line_isInstalled());
		assertTrue(HSPUnityPluginActivity.hsp_line_canAuthorize());
		assertFalse(HSPUnityPluginActivity.hsp_line_isAccountAuthorized());
		lineLogin("u-device");
		assertTrue(HSPUnityPluginActivity.hsp_line_isAccountAuthorized());
		host.execute(BRIDGE + "hsp_line_launchLine");
		host.execute(BRIDGE + "hsp_line_launchLineShop \"sticker7\"");
		assertTrue((Boolean) host.execute(BRIDGE + "hsp_line_sendTextMessage \"Play with me\""));
		assertTrue((Boolean) host.execute(BRIDGE + "hsp_line_sendImageMessage \"/sdcard/shot.png\""));
		assertEquals("line://run/", MessengerApp.shown.get(0).getDataString());
		assertEquals("line://shop/detail/sticker7", MessengerApp.shown.get(1).getDataString());
		assertEquals("Play with me", MessengerApp.shown.get(2).getStringExtra(Intent.EXTRA_TEXT));
		// The image path comes back as a file URI in the stream extra.
		assertEquals("file:///sdcard/shot.png", String.valueOf(MessengerApp.shown.get(3).getParcelableExtra(Intent.EXTRA_STREAM)));

		// With the LINE package deleted, the bridge reports LINE as not installed and unable to
		// authorize, and text sending fails.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(MessengerApp.PACKAGE);
		assertFalse(HSPUnityPluginActivity.hsp_line_isInstalled());
		assertFalse(HSPUnityPluginActivity.hsp_line_canAuthorize());
		assertFalse(HSPUnityPluginActivity.hsp_line_sendTextMessage("Play with me"));
		// This shop launch records no intent: after the store is installed, only the store intent
		// is added, making the total five.
		host.execute(BRIDGE + "hsp_line_launchLineShop \"sticker7\"");
		MessengerApp.installStore(RuntimeEnvironment.getApplication());
		HSPLine.launchStore();
		// idle() runs the queued launch before the intents are counted.
		UnityHost.idle();
		assertEquals(5, MessengerApp.shown.size());
		assertEquals("market://details?id=jp.quatenex.line.android", MessengerApp.shown.get(4).getDataString());
	}

	@Test
	public void lineFriendsWithTheirProfiles() throws Exception {
		startCore();
		long[] members = twoLineMembers();
		// Asks for up to 100 friends starting at 0, with request id 3.
		HSPUnityPluginActivity.hsp_line_queryLineFriends(0, 100, 3);
		String[] f = await("hsp_line_queryLineFriends_onFriendsReceive");
		int n = Integer.parseInt(f[1]);
		// Each friend takes 9 fields from index 2, then a field repeats n, then the result
		// follows. For n = 1, the friend takes fields 2 to 10, field 11 is "1" and the result is
		// at field 12.
		assertEquals(String.valueOf(n), f[2 + 9 * n]);
		assertTrue(success(f, 3 + 9 * n));
		List<String> sally = null;
		for (int i = 2; i < 2 + 9 * n; i += 9) {
			// Brown is the one signed in, so he must not appear in his own friend list.
			assertFalse(f[i + 3].equals("u-brown"));
			if (f[i + 3].equals("u-sally")) {
				// Keeps the name, the thumbnail, the picture and the member number from the
				// friend's 9 fields.
				sally = Arrays.asList(f[i + 1], f[i + 5], f[i + 7], f[i + 8]);
			}
		}
		assertEquals(Arrays.asList("Sally", "http://127.0.0.1/sally_s.png", "http://127.0.0.1/sally.png", String.valueOf(members[0])), sally);
		// Starting past the last friend returns none: request id 4, a count of 0, and n in the
		// field after the empty list.
		HSPUnityPluginActivity.hsp_line_queryLineFriends(n, 10, 4);
		f = await("hsp_line_queryLineFriends_onFriendsReceive");
		assertEquals(Arrays.asList("4", "0", String.valueOf(n)), Arrays.asList(f[0], f[1], f[2]));
	}

	@Test
	public void memberNumbersToLineIds() throws Exception {
		startCore();
		long[] members = twoLineMembers();
		HSPUnityPluginActivity.hsp_line_queryMids(members, 5);
		// The reply fields are joined with $, so each check can match a run of fields in order:
		// request id 5, count 2, then each member number with 7 and its LINE id.
		String mids = String.join("$", await("hsp_line_queryMids_onMidsReceive"));
		assertTrue(mids, mids.startsWith("5$2$") && mids.contains("$" + members[0] + "$7$u-sally$") && mids.contains("$" + members[1] + "$7$u-brown$"));
		// One unknown member number, 99, makes the whole query fail with UNKNOWN.
		HSPUnityPluginActivity.hsp_line_queryMids(new long[] {members[0], 99L}, 6);
		assertEquals(HSPServer.UNKNOWN, code(await("hsp_line_queryMids_onMidsReceive")));
	}

	@Test
	public void timelinePostAndMissionSticker() throws Exception {
		startCore();
		long me = lineLogin("u-poster");
		HSPUnityPluginActivity.hsp_line_registerLineTimelineActivity(7L, new long[] {1L, 2L}, new String[] {"stage"}, new String[] {"3"},
				"Cleared", "Stage 3", "in 2 minutes", "sjlgpp://a", "sjlgpp://i", "market://a", "itms://i", "http://127.0.0.1/t.png", 64, 64, 7);
		assertTrue(success(await("hsp_line_registerLineTimelineActivity_onLineTimelineActivityRegistered"), 1));
		Map<?, ?> post = LineGameHandlers.posts.get(LineGameHandlers.posts.size() - 1);
		// The server's last recorded post must carry the poster, the title, the first text, the
		// stage value from the key and value arrays, and the channel registered in startCore.
		assertEquals(Arrays.asList(me, "Cleared", "Stage 3", "3", 1000000001L),
				Arrays.asList(post.get("targetMemberNo"), post.get("title"), post.get("text1"), ((Map<?, ?>) post.get("dynamicObj")).get("stage"),
						post.get("appSn")));
		HSPUnityPluginActivity.hsp_line_requestMissionSticker("pack9", 8);
		assertTrue(success(await("hsp_line_requestMissionSticker_onMissionStickerRequest"), 1));
		assertEquals("pack9", LineGameHandlers.stickers.get(LineGameHandlers.stickers.size() - 1).get("packageId"));
	}

	@Test
	public void appLinkMessagesByLineIdAndByMemberNumber() throws Exception {
		startCore();
		long[] members = twoLineMembers();
		// The string null in an argument ends up as a missing value in the recorded message, as
		// previewUrl shows below.
		HSPUnityPluginActivity.hsp_line_sendAppLinkMessageWithMid(new String[] {"u-sally"}, "Join me", "null", "Stage 3", "alt", "Play",
				"sjlgpp://i", "sjlgpp://a", 9);
		assertTrue(success(await("hsp_line_sendAppLinkMessageWithMid_onMessageSend"), 1));
		HSPUnityPluginActivity.hsp_line_sendAppLinkMessageWithMemberNo(new long[] {members[0]}, "Again", "null", "null", "null", "null",
				"null", "null", 10);
		assertTrue(success(await("hsp_line_sendAppLinkMessageWithMemberNo_onMessageSend"), 1));
		List<Map<?, ?>> sent = LineGameHandlers.messages;
		// Brown, who is signed in, is the sender. Sending by member number resolves Sally's number
		// to her LINE id, u-sally.
		assertEquals(Arrays.asList(members[1], "u-sally", "Join me", null, "Stage 3"),
				Arrays.asList(sent.get(0).get("senderMemberNo"), sent.get(0).get("receiverMid"), sent.get(0).get("text"), sent.get(0).get("previewUrl"),
						sent.get(0).get("subText")));
		assertEquals(Arrays.asList("u-sally", "Again", null), Arrays.asList(sent.get(1).get("receiverMid"), sent.get(1).get("text"), sent.get(1).get("subText")));
		// A LINE id no member has must fail with UNKNOWN.
		HSPUnityPluginActivity.hsp_line_sendAppLinkMessageWithMid(new String[] {"u-nobody"}, "x", "null", "null", "null", "null", "null", "null", 11);
		assertEquals(HSPServer.UNKNOWN, code(await("hsp_line_sendAppLinkMessageWithMid_onMessageSend")));
	}

	@Test
	public void outsideALineGameServiceDomainTheCallsFail() throws Exception {
		// A GAME service domain makes the LINE calls fail with code 4109, and nothing reaches the
		// message recorder.
		HSPServer.serviceDomain = "GAME";
		try {
			startCore();
			login();
			assertFalse(HSPUnityPluginActivity.hsp_line_isAccountAuthorized());
			HSPUnityPluginActivity.hsp_line_sendAppLinkMessageWithMemberNo(new long[] {1L}, "x", "null", "null", "null", "null", "null", "null", 12);
			assertEquals(4109, code(await("hsp_line_sendAppLinkMessageWithMemberNo_onMessageSend")));
			assertTrue(LineGameHandlers.messages.isEmpty());
		} finally {
			// The domain goes back to LINEGAME even if an assertion fails, because later tests
			// depend on it.
			HSPServer.serviceDomain = "LINEGAME";
		}
	}
}
