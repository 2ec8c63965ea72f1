package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.fail;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.server.HSPServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.host.UnityHost;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;

/** Starts the app as the host does (HSP server first), with no HSP core yet; reads Unity's messages. */
public abstract class BridgeTestBase {
	protected final UnityHost host = new UnityHost();

	@Before
	public void startApp() throws Exception {
		host.start();
		// The core on its own: the launching info names no login provider.
		HSPServer.idps.remove("line");
		Field core = HSPCore.class.getDeclaredField("sInstance");
		core.setAccessible(true);
		core.set(null, null);
		HSPConfiguration.getInstance(null).setAddressLaunching(HSPServer.start());
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	@After
	public void stopApp() {
		host.shutdown();
	}

	protected static void createCore() {
		HSPUnityPluginActivity.hsp_core_createInstance(123, "SJLGPP", "1.0", "HSPManager");
	}

	/** Waits for the next message to Unity with this method name and returns its fields split at '$'. */
	protected static String[] await(String method) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			UnityHost.idle();
			synchronized (UnityPlayer.messages) {
				for (int i = 0; i < UnityPlayer.messages.size(); i++) {
					String[] parts = UnityPlayer.messages.get(i).split(" ", 3);
					if (parts[1].equals(method)) {
						UnityPlayer.messages.remove(i);
						return parts[2].split("\\$", -1);
					}
				}
			}
		}
		fail("no message " + method);
		return null;
	}

	/** Whether the result whose handle is the given field says success. */
	protected static boolean success(String[] fields, int index) {
		return HSPUnityPluginActivity.hsp_result_isSuccess(Integer.parseInt(fields[index]));
	}

	protected static void login() throws Exception {
		HSPUnityPluginActivity.hsp_core_login(false, 1);
		if (!success(await("hsp_core_login_onLogin"), 1)) {
			fail("login failed");
		}
	}
}
