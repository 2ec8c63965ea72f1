package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertNotNull;

import com.ixrorio.hsp.util.PreferenceUtil;
import com.unity3d.player.host.UnityHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brings the launcher up with the HSP server stand-in, creates the core as Unity does, signs devices in and reads the bridge's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class HSPBridgeTest {
	static final int GAME = 123;
	private final UnityHost host = new UnityHost();
	private final List<String> unread = new ArrayList<String>();

	@Before
	public void createCore() throws Exception {
		host.start();
		HSPUnityPluginActivity.hsp_configuration_setHeartBeatTimeInterval(1);
		HSPUnityPluginActivity.hsp_core_createInstance(GAME, "SJLGPP", "1.0", "HSPManager");
	}

	/** Signs the session out and the member of another device id in, as that device would; returns the member number. */
	long loginAs(String deviceId) throws Exception {
		if (HSPUnityPluginActivity.hsp_core_getTicket() != null) {
			HSPUnityPluginActivity.hsp_core_logout(0);
			assertNotNull(reply("hsp_core_logout_onLogout"));
		}
		PreferenceUtil.getPreferences().edit().putString("hsp.silos.deviceId", deviceId).commit();
		HSPUnityPluginActivity.hsp_core_login(false, 0);
		assertNotNull(reply("hsp_core_login_onLogin"));
		return HSPUnityPluginActivity.hsp_core_getMemberNo();
	}

	/** The fields ('$'-separated) of the next reply of that name, waiting up to 5 s; null without one. */
	String[] reply(String method) throws Exception {
		return reply(method, 5000);
	}

	String[] reply(String method, long waitMillis) throws Exception {
		long end = System.currentTimeMillis() + waitMillis;
		do {
			UnityHost.idle();
			unread.addAll(host.newMessages());
			for (int i = 0; i < unread.size(); i++) {
				String[] words = unread.get(i).split(" ", 3);
				if (words[1].equals(method)) {
					unread.subList(0, i + 1).clear();
					return words.length < 3 ? new String[0] : words[2].split("\\$");
				}
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	static int handle(String field) {
		return Integer.parseInt(field);
	}

	static boolean success(String resultHandle) {
		return HSPUnityPluginActivity.hsp_result_isSuccess(handle(resultHandle));
	}
}
