/*
 * Runs a whole NNI push session under Robolectric against an in-process NPushServer. Each test
 * saves the server's address in preferences, creates NNIService, registers "hsp" and hands the
 * resulting start intent to the service by hand. It then watches the controller obtained through
 * getInstance and the server's record of received requests. Network work runs on other threads, so
 * checks poll through await with a ten-second cap. Timers posted to the controller's looper are
 * fired by moving that looper's clock forward with advance.
 */
package com.nhn.nni.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.nni.NNIPreferences;
import com.nhn.nni.NNIService;
import com.nhn.nni.library.RsaCrypto;
import com.nhn.nni.host.NPushServer;
import com.nhn.npush.NPushMessaging;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NNISessionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Obtained through getInstance, not built here; the tests read its status and its recvTime and
	 * crsTime fields after the service has driven it.
	 */
	private final NNINetworkController controller = NNINetworkController.getInstance();
	private NPushServer server;
	private ServiceController<NNIService> service;

	@Before
	public void start() throws Exception {
		// The server is started and its address stored before the service is created and asked to
		// register.
		server = new NPushServer();
		NNIPreferences.setServerAddress(app, server.address());
		service = Robolectric.buildService(NNIService.class).create();
	}

	@After
	public void stop() {
		service.destroy();
		server.close();
		// The subscribe map comes from a getInstance object, so it is cleared here to keep one
		// test's subscription out of the next.
		NNIConnectedData.getInstance().getSubscribeMap().clear();
	}

	/** Registers "hsp" for NNI the way the app does and waits until the server holds it. */
	private void subscribe() throws Exception {
		NPushMessaging.register(app, "hsp", NPushMessaging.PUSH_TYPE_NNI);
		// Robolectric records started services without running them, so the register intent is
		// fetched and delivered to the service with startCommand.
		service.withIntent(nextRequest()).startCommand(0, 1);
	}

	/** The next request started for the NNI service (the app's intent service gets others). */
	private Intent nextRequest() {
		Intent intent;
		// The loop body is empty because the assignment in the condition does the work: intents
		// with any other action are skipped.
		while (!NNIIntent.ACTION_REGISTER.equals((intent = shadowOf(app).getNextStartedService()).getAction())) {
		}
		return intent;
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after ten seconds, for state that the session's
	 * own threads change.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	private void advance(Duration time) {
		// Runs the tasks posted to the controller's handler looper as if the given time had
		// passed, so delayed pings and retries fire without real waiting.
		shadowOf(controller.getHandler().getLooper()).idleFor(time);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void sessionSubscribesPingsAndAcksEachPushOnce() throws Exception {
		subscribe();
		// The test waits for status 7 and a registration broadcast together before looking at the
		// server.
		await(() -> controller.getCurrentNetworkStatus() == 7 && !broadcasts(NNIIntent.ACTION_FROM_NNI_REGISTRATION).isEmpty());
		// Exact order: key exchange, switch to the new key, then subscribe, with nothing else
		// before the subscribe.
		assertEquals(List.of(NNIRequestApi.KEY_EXCHANGE, NNIRequestApi.USE_NEW_KEY, NNIRequestApi.SUBSCRIBE), server.received);
		String targetId = broadcasts(NNIIntent.ACTION_FROM_NNI_REGISTRATION).get(0).getStringExtra("targetId");
		assertEquals(List.of(targetId), server.targetIds());

		// One ping interval makes the controller send PING and TIME; recvTime turning non-zero
		// shows that a reply was read.
		advance(Duration.ofMillis(NNINetworkController.PING_INTERVAL_MS));
		await(() -> controller.recvTime != 0);
		assertTrue(server.received.containsAll(List.of(NNIRequestApi.PING, NNIRequestApi.TIME)));
		assertTrue(controller.crsTime >= 0);

		server.push(targetId, "event-1", "sender", "{\"content\":\"hello\"}");
		await(() -> server.acks.size() == 1);
		// The same event id sent twice must be acked both times but broadcast to the app only
		// once.
		server.push(targetId, "event-1", "sender", "{\"content\":\"hello\"}");
		await(() -> server.acks.size() == 2);
		List<Intent> messages = broadcasts(NNIIntent.ACTION_FROM_NNI_MESSAGE);
		assertEquals(1, messages.size());
		assertEquals("{\"content\":\"hello\"}", messages.get(0).getStringExtra("message"));
		assertEquals(app.getPackageName(), messages.get(0).getPackage());
	}

	/** One sealed session key in about 256 begins with a zero byte, which its number drops. */
	@Test
	public void sessionKeySealedWithALeadingZeroByteIsRead() throws Exception {
		// Repeats until the PKCS#1 ciphertext starts with a zero byte. new BigInteger(1,
		// sealed).toString(16) drops that byte, so the hex text is shorter than the full
		// ciphertext, and decrypt must still return the 16-byte key.
		byte[] key = new byte[16];
		byte[] sealed;
		do {
			new SecureRandom().nextBytes(key);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, RsaCrypto.getInstance().getPublicKey());
			sealed = rsa.doFinal(key);
		} while (sealed[0] != 0);
		assertArrayEquals(key, RsaCrypto.getInstance().decrypt(new BigInteger(1, sealed).toString(16), 16));
	}

	@Test
	public void subscribeErrorIsRetriedButCode61IsNot() throws Exception {
		// The first subscribe fails with code 1. After that reply is handled, 61 seconds on the
		// looper let the retry run and reach status 7.
		server.failNextSubscribe(1);
		subscribe();
		awaitReplies(1);
		advance(Duration.ofSeconds(61));
		await(() -> controller.getCurrentNetworkStatus() == 7);

		// After the reconnect order, the third subscribe fails with code 61. Another 61 seconds
		// plus 200 ms of real time still leave three subscribes and status 9, so no retry
		// followed.
		server.failNextSubscribe(61);
		server.orderReconnect();
		awaitReplies(3);
		advance(Duration.ofSeconds(61));
		Thread.sleep(200);
		assertEquals(3, subscribes());
		assertEquals(9, controller.getCurrentNetworkStatus());
	}

	private long subscribes() {
		return server.received.stream().filter(c -> c == NNIRequestApi.SUBSCRIBE).count();
	}

	/** Waits until the given number of subscribes was sent and every reply was routed. */
	private void awaitReplies(int subscribes) throws InterruptedException {
		// Also waits for the shared wake-lock count in NNIConstant to reach zero, so the looper
		// clock is not moved while a reply is still being handled.
		await(() -> subscribes() == subscribes && NNIConstant.wakeLockRefCount.get() == 0);
	}

	@Test
	public void reconnectOrderReconnectsAndSubscribesAgain() throws Exception {
		subscribe();
		await(() -> controller.getCurrentNetworkStatus() == 7);
		server.orderReconnect();
		// accepted reaching 2 shows that a second connection was made, and the second subscribe
		// shows that the session was set up again on it.
		await(() -> server.accepted == 2 && subscribes() == 2 && controller.getCurrentNetworkStatus() == 7);
	}

	@Test
	public void connectivityLossDisconnectsAndRetriesByAlarm() throws Exception {
		subscribe();
		await(() -> controller.getCurrentNetworkStatus() == 7);
		// With no active network and a DISCONNECTED Wi-Fi broadcast handled on the main looper,
		// the controller must drop to status 0.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, controller.getCurrentNetworkStatus());

		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The retry alarm is due ten seconds from now on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.triggerAtTime);
		// Firing the alarm queues another register intent, which is delivered with a new start id;
		// a second accepted connection ends the test.
		alarm.operation.send();
		service.withIntent(nextRequest()).startCommand(0, 2);
		await(() -> server.accepted == 2 && controller.getCurrentNetworkStatus() == 7);
	}
}
