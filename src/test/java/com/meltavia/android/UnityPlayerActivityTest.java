/*
 * Starts the game activity through UnityHost and checks what reaches the player view, the Api
 * event list, crash reporting, local notification alarms, build info and the tracker. start clears
 * the static event list and init counter before each launch so counts belong to one test, and
 * shutdown ends the host after it. Most checks drive the activity with host.execute text commands
 * and then read recorded events or messages.
 */
package com.meltavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.linecorp.air.crashmanager.CrashUtil;
import com.linecorp.air.sdk.Api;
import com.meltavia.pokopang.buildInfo.BuildInfoManager;
import com.meltavia.pokopang.localnotification.AlarmReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.quatenex.line.freecoin.sdk.LineTracker;
import jp.quatenex.line.freecoin.sdk.unity.LFCUnityActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class UnityPlayerActivityTest {
	private final UnityHost host = new UnityHost();
	private Activity activity;
	private UnityPlayer player;

	@Before
	public void start() throws Exception {
		Api.events.clear();
		CrashUtil.initCount = 0;
		activity = host.start();
		// The player is the first child of the content view; its events list records what the
		// activity forwards to it.
		player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void shutdown() {
		host.shutdown();
	}

	@Test
	public void startsWithThePlayerFullscreen() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// subList(0, 2) checks only the first two events, init then resume.
		assertEquals(Arrays.asList("init 1", "resume"), player.events.subList(0, 2));
		assertEquals(Arrays.asList("AirInitialize jp.quatenex.SJLGPP 0", "AirForeground", "AirActive"), Api.events);
		assertEquals(1, CrashUtil.initCount);
	}

	@Test
	public void answersTheLanguage() throws Exception {
		host.execute("call CurrLanguage");
		// The default locale answers "en"; the later check lists only two messages, so newMessages
		// returns just those since its previous call.
		assertEquals(Arrays.asList("MeltaviaPluginManager RecvCurrLang en"), host.newMessages());
		// Default locale and resource qualifiers are both set for Taiwan, answered as "zh-Hant";
		// then the China locale, with the qualifiers unchanged, answers "zh".
		Locale.setDefault(Locale.TAIWAN);
		RuntimeEnvironment.setQualifiers("zh-rTW");
		host.execute("call CurrLanguage");
		Locale.setDefault(Locale.CHINA);
		host.execute("call CurrLanguage");
		assertEquals(Arrays.asList("MeltaviaPluginManager RecvCurrLang zh-Hant", "MeltaviaPluginManager RecvCurrLang zh"),
				host.newMessages());
	}

	@Test
	public void penSideButtonIsTheMenuKey() throws Exception {
		host.execute("pen-button");
		assertTrue(player.events.containsAll(Arrays.asList("keyDown " + KeyEvent.KEYCODE_MENU, "keyUp " + KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void lifecycleReachesThePlayer() throws Exception {
		// Clearing the startup events leaves only what these commands produce.
		player.events.clear();
		for (String line : new String[] { "focus true", "key 24", "rotate", "pause", "resume", "stop", "destroy" }) {
			host.execute(line);
		}
		// Seven commands give eight player events: the key gives down and up, and the list ends
		// with a second pause and then quit.
		assertEquals(Arrays.asList("windowFocusChanged true", "keyDown 24", "keyUp 24", "configurationChanged landscape",
				"pause", "resume", "pause", "quit"), player.events);
		assertTrue(Api.events.containsAll(Arrays.asList("AirInactive", "AirBackground")));
	}

	@Test
	public void localNotificationAlarms() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Asking before the alarm is set finds none and leaves nothing that the alarm would reuse.
		assertEquals("{}", AlarmReceiver.getAlarmData(7));
		// Ids 7 and 8 name the alarms; 8 is released so exactly one stays scheduled.
		AlarmReceiver.startAlarm("id", "Stamina", "Full again", 60, 7);
		AlarmReceiver.startAlarm("id", "Event", "Soon", 600, 8);
		JSONObject data = new JSONObject(AlarmReceiver.getAlarmData(7));
		assertEquals("Stamina", data.getString("title"));
		assertEquals("Full again", data.getString("label"));
		// The stored time lies after the current clock.
		assertTrue(data.getLong("time") > System.currentTimeMillis());
		AlarmReceiver.releaseAlarm(8);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// fire-alarms returns how many alarms fired: one, for id 7.
		assertEquals(1, host.execute("fire-alarms"));
		List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Stamina", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full again", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping opens the proxy activity, which finishes at once and starts the launcher named
		// in the manifest.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
		Activity proxy = Robolectric.buildActivity(UnityPlayerProxyActivity.class, tap).setup().get();
		assertTrue(proxy.isFinishing());
		assertEquals(HostLauncher.name(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buildFingerprintIsTheCertificateDigest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] certificate = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		// SHA-1 gives 20 bytes, which Base64.DEFAULT writes as 28 characters ending in one '='
		// plus a newline, so the host's answer must match that form exactly.
		String expected = Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(certificate), Base64.DEFAULT);
		assertEquals(expected, host.execute("static " + BuildInfoManager.class.getName() + " GetBuildInfo"));
	}

	@Test
	public void freeCoinTrackerSendsInstallEvents() throws Exception {
		LineTracker.installEvents.clear();
		// Loading the loader class through the host comes before the activity is built; two
		// install events follow, the second starting with the package id and "installed by".
		host.execute("static java.lang.Class forName \"jp.quatenex.line.freecoin.sdk.unity.LFCActivityLoader\"");
		Robolectric.buildActivity(LFCUnityActivity.class).setup();
		assertEquals(2, LineTracker.installEvents.size());
		assertTrue(LineTracker.installEvents.get(1).startsWith("jp.quatenex.SJLGPP installed by"));
		assertNotNull(LineTracker.getInstance());
	}

	/** The launcher named by the manifest. */
	static class HostLauncher {
		/**
		 * Reads the class from the package's launch intent, so the check follows the manifest
		 * instead of a fixed class name.
		 */
		static String name() {
			Context context = RuntimeEnvironment.getApplication();
			return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
		}
	}
}
