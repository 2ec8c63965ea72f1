/*
 * Tests push notifications through the Unity bridge. Each test signs a member in, turns push on
 * with hsp_message_setPushNotification and waits until HSPPushHandlers.registrations holds that
 * member's entry. It then checks the registration kind, the delivery of sent pushes, and what is
 * posted. The kind is "GCM" when gcmProjectNum is set and "NNI" when it is empty. A running game
 * receives pushes as a Unity message, and a stopped host gets a system notification instead. Setup
 * order matters: the gsf package is installed and the project number is cleared before the core is
 * created and the member logs in.
 */
package com.ixrorio.hsp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.server.HSPPushHandlers;
import com.ixrorio.hsp.unityPlugin.HSPBridgeTestBase;
import com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity;
import com.nhn.npush.NPushMessaging;
import com.nhn.npush.gcm.GcmInstanceHelper;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPPushTest extends HSPBridgeTestBase {
	/**
	 * Start.APP makes the base class clear the core singleton and the "line" login provider
	 * without creating a core, so startCore can create the core and log in itself after the push
	 * settings are in place.
	 */
	public HSPPushTest() {
		super(Start.APP);
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read once after login; registrations are keyed by it and sendPush targets it, so every push
	 * in a test goes back to this same member.
	 */
	private long memberNo;

	@Before
	public void startCore() throws Exception {
		// An installed package with this name is enough for the Robolectric package manager to
		// report it present; failedRegistrationLeavesPushOff removes it and expects GCM
		// registration to fail.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		// An empty project number is set before createCore so a test that sets nothing registers
		// through NNI; tests that want GCM set "1234" afterwards.
		HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("gcmProjectNum", "");
		createCore();
		login();
		memberNo = HSPSilosService.getMemberNo();
	}

	/**
	 * Checks the condition before each idle, so a condition that already holds returns at once;
	 * otherwise it runs pending host work with UnityHost.idle and fails with "timed out" once
	 * 10000 ms pass.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			UnityHost.idle();
		}
	}

	/** Turns push on or off from Unity and returns whether the reply said success. */
	private boolean setPushNotification(boolean enable) throws Exception {
		HSPUnityPluginActivity.hsp_message_setPushNotification(enable, 1);
		// Field 1 of the reply is the result handle that success passes to hsp_result_isSuccess.
		return success(await("hsp_message_setPushNotification_onPushNotificationSet"), 1);
	}

	/** Sends a push to this member from Unity, as another member's game would. */
	private void sendPush(String message, Map<String, String> data) throws Exception {
		// keySet and values of one map iterate in matching order, so the two arrays line up index
		// by index: {"stage": "3"} gives ["stage"] and ["3"].
		HSPUnityPluginActivity.hsp_message_sendPushNotification(memberNo, message, data.keySet().toArray(new String[0]),
				data.values().toArray(new String[0]), 2);
		assertTrue(success(await("hsp_message_sendPushNotification_onPushNotificationSend"), 1));
	}

	@Test
	public void pushOnAndOffRegistersThroughGcmWithAProjectNumber() throws Exception {
		HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("gcmProjectNum", "1234");
		assertTrue(setPushNotification(true));
		// Registration reaches the server asynchronously, so the entry is awaited before it is
		// read; it holds the kind at index 0 and the id at index 1.
		await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
		String[] registration = HSPPushHandlers.registrations.get(memberNo);
		assertEquals("GCM", registration[0]);
		assertEquals(GcmInstanceHelper.getGcmRegistrationId(app), registration[1]);
		assertTrue(HSPUnityPluginActivity.hsp_message_isEnablePushNotification());

		assertTrue(setPushNotification(false));
		// Turning off must both drop the server entry and invalidate the GCM token, seen as
		// InstanceID.getPackageOfToken returning null.
		await(() -> !HSPPushHandlers.registrations.containsKey(memberNo) && InstanceID.getPackageOfToken(registration[1]) == null);
		assertFalse(HSPUnityPluginActivity.hsp_message_isEnablePushNotification());
	}

	@Test
	public void pushOnAndOffRegistersThroughNniWithoutOne() throws Exception {
		assertTrue(setPushNotification(true));
		await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
		String[] registration = HSPPushHandlers.registrations.get(memberNo);
		assertEquals("NNI", registration[0]);
		// The npush server must hold exactly this one target id, and the same id must be stored
		// locally under "NNI Target ID".
		assertEquals(List.of(registration[1]), UnityHost.npushServer().targetIds());
		assertEquals(registration[1], NPushMessaging.getData(app, "NNI Target ID"));

		assertTrue(setPushNotification(false));
		// Each of the three places that held the NNI id must be cleared before push counts as off.
		await(() -> !HSPPushHandlers.registrations.containsKey(memberNo) && UnityHost.npushServer().targetIds().isEmpty()
				&& NPushMessaging.getData(app, "NNI Target ID") == null);
		assertFalse(HSPUnityPluginActivity.hsp_message_isEnablePushNotification());
	}

	@Test
	public void failedRegistrationLeavesPushOff() throws Exception {
		// Push starts off, then gsf is removed and a project number set, so the later attempt to
		// turn it on must report failure and leave the flag off.
		assertTrue(setPushNotification(false));
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gsf");
		HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("gcmProjectNum", "1234");
		assertFalse(setPushNotification(true));
		assertFalse(HSPUnityPluginActivity.hsp_message_isEnablePushNotification());
	}

	@Test
	public void foregroundPushReachesUnity() throws Exception {
		setPushNotification(true);
		await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
		sendPush("hello", Map.of("stage", "3"));
		String[] pushed = await("hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive");
		String fields = String.join("$", pushed);
		// the string pairs, each string as length$text: content "hello" and the data key stage "3"
		assertTrue(fields, fields.startsWith("2$") && fields.contains("7$content$5$hello$") && fields.contains("5$stage$1$3$"));
		// After delivery the npush server records one ack, and with the game in the foreground no
		// system notification is posted.
		await(() -> UnityHost.npushServer().acks.size() == 1);
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void foregroundGcmPushReachesUnity() throws Exception {
		HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("gcmProjectNum", "1234");
		setPushNotification(true);
		await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
		sendPush("hello", Map.of("stage", "3"));
		// Only the payload is checked for GCM; no leading pair count and no ack are asserted here.
		String fields = String.join("$", await("hsp_message_addPushNotificationReceiveListener_onPushNotificationReceive"));
		assertTrue(fields, fields.contains("7$content$5$hello$") && fields.contains("5$stage$1$3$"));
	}

	@Test
	public void backgroundNniPushWithoutTextIsPostedUnderTheAppName() throws Exception {
		setPushNotification(true);
		await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
		// Stopping the host sends the game to the background, so the push must arrive as a system
		// notification rather than a Unity message.
		host.execute("stop");
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// With no message text, the title checked is "SJLGPP", the same string createCore passes.
		sendPush(null, Map.of("stage", "3"));
		await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		assertEquals("SJLGPP", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void backgroundPushPostsTheStyledNotificationThatOpensTheGame() throws Exception {
		// Binding to port 0 on loopback takes any free port; every path returns the bundled
		// ic_noti.png, so the big-picture download succeeds.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_noti.png").toPath());
		images.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		images.start();
		try {
			HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("gcmProjectNum", "1234");
			setPushNotification(true);
			await(() -> HSPPushHandlers.registrations.containsKey(memberNo));
			host.execute("stop");
			String picture = "http://" + images.getAddress().getAddress().getHostAddress() + ":" + images.getAddress().getPort() + "/picture.png";
			// Colors are hex RGB: title FF0000 is checked as Color.RED and background 0000FF as
			// Color.BLUE once the custom view is inflated.
			Map<String, String> style = Map.of("hsp_title_text", "Stamina", "hsp_title_color", "FF0000", "hsp_body_color", "00FF00",
					"hsp_bg_color", "0000FF", "hsp_icon_url", "app_icon", "hsp_mini_icon_url", "ic_noti", "hsp_big_picture_url", picture);
			Notification n = deliver(style);
			assertEquals("Stamina", n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
			FrameLayout parent = new FrameLayout(app);
			// Applying contentView to a parent inflates the custom layout, so the title text, its
			// color and the background can be read from real views.
			android.view.View view = n.contentView.apply(app, parent);
			TextView title = view.findViewById(app.getResources().getIdentifier("notification.title", "id", app.getPackageName()));
			assertEquals("Stamina", title.getText().toString());
			assertEquals(Color.RED, title.getCurrentTextColor());
			assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
			// The saved intent must target the app's launch activity and carry isRunFromPush set
			// to true.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), tap.getComponent());
			assertTrue(tap.getBooleanExtra("isRunFromPush", false));

			// With the image server stopped the picture cannot be fetched, yet the notification
			// must still be posted with its title and without EXTRA_PICTURE.
			images.stop(0);
			Notification plain = deliver(style);
			assertFalse(plain.extras.containsKey(Notification.EXTRA_PICTURE));
			assertEquals("Stamina", plain.extras.getString(Notification.EXTRA_TITLE));
		} finally {
			// Also stops the server when an assertion fails before the first stop.
			images.stop(0);
		}
	}

	/** Pushes "full" with the given style keys to this member and returns the notification it posts. */
	private Notification deliver(Map<String, String> style) throws Exception {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The count and the first notification are taken before sending; the wait then compares by
		// identity, so a replaced notification counts as new.
		int before = shadowOf(manager).size();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		Notification old = posted.isEmpty() ? null : posted.get(0);
		sendPush("full", style);
		await(() -> !shadowOf(manager).getAllNotifications().isEmpty() && shadowOf(manager).getAllNotifications().get(0) != old);
		// A new push replaces the notification rather than adding one: before 0 expects 1, and
		// before 1 still expects 1.
		assertEquals(Math.max(before, 1), shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}
}
