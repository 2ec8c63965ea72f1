package com.ixrorio.hsp.unityPlugin;

import com.unity3d.player.host.UnityHost;

import java.util.List;

import org.junit.Before;

/** Starts the app with the HSP server stand-in, creates the core and signs a new member in, as the game does first. */
public abstract class BridgeSession {
	protected final UnityHost host = new UnityHost();

	@Before
	public void signIn() throws Exception {
		host.start();
		HSPUnityPluginActivity.hsp_core_createInstance(123, "SJLGPP", "1.0", "HSPManager");
		HSPUnityPluginActivity.hsp_core_login(false, 1);
		UnityHost.idle();
		host.newMessages();
	}

	/** Runs the background work, then gives the fields of the last reply Unity got under the method name. */
	protected String[] reply(String method) throws Exception {
		UnityHost.idle();
		List<String> messages = host.newMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).startsWith("HSPManager " + method + " ")) {
				return messages.get(i).substring(("HSPManager " + method + " ").length()).split("\\$");
			}
		}
		throw new AssertionError("no " + method + " in " + messages);
	}

	protected static boolean succeeded(String resultHandle) {
		return HSPUnityPluginActivity.hsp_result_isSuccess(Integer.parseInt(resultHandle));
	}
}
