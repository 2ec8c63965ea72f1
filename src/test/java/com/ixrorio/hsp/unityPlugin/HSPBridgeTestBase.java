package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.fail;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.server.HSPServer;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Brings the launcher up with the HSP server stand-in, then does what the game does first (creates the core as Unity
 * does and signs a device in, unless a test class starts earlier), and reads the bridge's replies to Unity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public abstract class HSPBridgeTestBase {
	protected static final int GAME = 123;

	/** How far the start goes: the app with no core and no login provider, the core created, or a member signed in. */
	protected enum Start { APP, CORE, MEMBER }

	protected final UnityHost host = new UnityHost();
	private final Start start;
	private final List<String> unread = new ArrayList<String>();
	protected long me;
	protected String myDevice;

	protected HSPBridgeTestBase() {
		this(Start.MEMBER);
	}

	protected HSPBridgeTestBase(Start start) {
		this.start = start;
	}

	@Before
	public void startApp() throws Exception {
		host.start();
		if (start == Start.APP) {
			// The core on its own: the launching info names no login provider.
			HSPServer.idps.remove("line");
			Field core = HSPCore.class.getDeclaredField("sInstance");
			core.setAccessible(true);
			core.set(null, null);
			HSPConfiguration.getInstance(null).setAddressLaunching(HSPServer.start());
		} else if (start == Start.CORE) {
			HSPUnityPluginActivity.hsp_configuration_setHeartBeatTimeInterval(1);
			createCore();
		} else {
			createCore();
			HSPUnityPluginActivity.hsp_serviceProperties_loadServiceProperties(0);
			myDevice = UUID.randomUUID().toString();
			me = loginOnDevice(myDevice);
		}
	}

	@After
	public void stopApp() {
		host.shutdown();
	}

	protected static void createCore() {
		HSPUnityPluginActivity.hsp_core_createInstance(GAME, "SJLGPP", "1.0", "HSPManager");
	}

	/** Signs in as this device's member; fails unless the reply says success. */
	protected void login() throws Exception {
		HSPUnityPluginActivity.hsp_core_login(false, 1);
		if (!success(await("hsp_core_login_onLogin"), 1)) {
			fail("login failed");
		}
	}

	/** Signs this app in (out first, when it is signed in) as the member of a device; returns the member number. */
	protected long loginOnDevice(String deviceId) throws Exception {
		if (HSPUnityPluginActivity.hsp_core_getTicket() != null) {
			HSPUnityPluginActivity.hsp_core_logout(0);
			lastReply("hsp_core_logout_onLogout");
		}
		PreferenceUtil.getPreferences().edit().putString("hsp.silos.deviceId", deviceId).commit();
		HSPUnityPluginActivity.hsp_core_login(false, 0);
		lastReply("hsp_core_login_onLogin");
		return HSPUnityPluginActivity.hsp_core_getMemberNo();
	}

	/** Another member, signed in once on another device (with a nickname when one is given); this device is signed in again. */
	protected long otherMember(String nickname) throws Exception {
		long other = loginOnDevice(UUID.randomUUID().toString());
		if (nickname != null) {
			HSPUnityPluginActivity.hsp_myProfile_reportNickname(loadMyProfile(), nickname, 0);
			lastReply("hsp_myProfile_reportNickname_onReport");
		}
		loginOnDevice(myDevice);
		return other;
	}

	protected int loadMyProfile() throws Exception {
		HSPUnityPluginActivity.hsp_myProfile_loadMyProfile(0);
		return (int) numbers("hsp_myProfile_loadMyProfile_onMyProfileLoad")[1];
	}

	/** The messages to Unity not read yet, after running what is pending. */
	protected List<String> unread() throws Exception {
		UnityHost.idle();
		unread.addAll(host.newMessages());
		return unread;
	}

	/** Index in unread of the first (or last) message with this method name, waiting up to waitMillis for one; -1 without one. */
	private int find(String method, long waitMillis, boolean last) throws Exception {
		long end = System.currentTimeMillis() + waitMillis;
		do {
			unread();
			int found = -1;
			for (int i = 0; i < unread.size() && (found < 0 || last); i++) {
				found = words(unread.get(i))[1].equals(method) ? i : found;
			}
			if (found >= 0) {
				return found;
			}
		} while (System.currentTimeMillis() < end);
		return -1;
	}

	/** Object, method and (when there is one) payload of a message to Unity. */
	private static String[] words(String message) {
		return message.split(" ", 3);
	}

	/** The fields ('$'-separated, empty ones kept) of the first unread message with this method name, waiting up to 10 s; it counts as read. */
	protected String[] await(String method) throws Exception {
		int found = find(method, 10000, false);
		if (found < 0) {
			fail("no message " + method);
		}
		return words(unread.remove(found))[2].split("\\$", -1);
	}

	/** The fields of the next reply of that name, waiting up to 5 s; it and all before it count as read; null without one. */
	protected String[] nextReply(String method) throws Exception {
		return nextReply(method, 5000);
	}

	protected String[] nextReply(String method, long waitMillis) throws Exception {
		int found = find(method, waitMillis, false);
		if (found < 0) {
			return null;
		}
		String[] words = words(unread.get(found));
		unread.subList(0, found + 1).clear();
		return words.length < 3 ? new String[0] : words[2].split("\\$");
	}

	/** The payload of the last message to Unity with this method name, after running what is pending; all of that name count as read. */
	protected String lastReply(String method) throws Exception {
		int found = find(method, 0, true);
		if (found < 0) {
			fail("no " + method + " in " + unread);
		}
		String payload = words(unread.get(found))[2];
		unread.removeIf(line -> words(line)[1].equals(method));
		return payload;
	}

	/** The fields of the last reply of that name, as lastReply reads it. */
	protected String[] lastFields(String method) throws Exception {
		return lastReply(method).split("\\$");
	}

	/** The fields of a reply made only of numbers and booleans (true is 1). */
	protected long[] numbers(String method) throws Exception {
		String[] fields = lastFields(method);
		long[] values = new long[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i].equals("true") ? 1 : fields[i].equals("false") ? 0 : Long.parseLong(fields[i]);
		}
		return values;
	}

	protected static int handle(String field) {
		return Integer.parseInt(field);
	}

	/** Whether the result with this handle says success. */
	protected static boolean success(String resultHandle) {
		return HSPUnityPluginActivity.hsp_result_isSuccess(handle(resultHandle));
	}

	/** Whether the result whose handle is the given field says success. */
	protected static boolean success(String[] fields, int index) {
		return success(fields[index]);
	}

	/** Whether the result whose handle ends the reply is a success. */
	protected static boolean succeeded(long[] reply) {
		return HSPUnityPluginActivity.hsp_result_isSuccess((int) reply[reply.length - 1]);
	}

	protected static int resultCode(long[] reply) {
		return HSPUnityPluginActivity.hsp_result_getCode((int) reply[reply.length - 1]);
	}
}
