package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertNotNull;

import com.ixrorio.hsp.util.PreferenceUtil;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Brings the launcher up with the HSP server, then does what the game does first: creates the core and signs in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public abstract class HSPBridgeTestBase {
	protected final UnityHost host = new UnityHost();
	private final List<String> received = new ArrayList<String>();
	protected long me;
	protected String myDevice;

	@Before
	public void signIn() throws Exception {
		host.start();
		HSPUnityPluginActivity.hsp_core_createInstance(123, "SJLGPP", "1.0", "HSPManager");
		HSPUnityPluginActivity.hsp_serviceProperties_loadServiceProperties(0);
		myDevice = UUID.randomUUID().toString();
		me = loginOnDevice(myDevice);
	}

	/** Signs this app in (out first, when it is signed in) as the member of a device; returns the member number. */
	protected long loginOnDevice(String deviceId) throws Exception {
		if (HSPUnityPluginActivity.hsp_core_getTicket() != null) {
			HSPUnityPluginActivity.hsp_core_logout(0);
			reply("hsp_core_logout_onLogout");
		}
		PreferenceUtil.getPreferences().edit().putString("hsp.silos.deviceId", deviceId).commit();
		HSPUnityPluginActivity.hsp_core_login(false, 0);
		UnityHost.idle();
		reply("hsp_core_login_onLogin");
		return HSPUnityPluginActivity.hsp_core_getMemberNo();
	}

	/** Another member, signed in once on another device (with a nickname when one is given); this device is signed in again. */
	protected long otherMember(String nickname) throws Exception {
		long other = loginOnDevice(UUID.randomUUID().toString());
		if (nickname != null) {
			HSPUnityPluginActivity.hsp_myProfile_reportNickname(loadMyProfile(), nickname, 0);
			reply("hsp_myProfile_reportNickname_onReport");
		}
		loginOnDevice(myDevice);
		return other;
	}

	protected int loadMyProfile() throws Exception {
		HSPUnityPluginActivity.hsp_myProfile_loadMyProfile(0);
		return (int) numbers("hsp_myProfile_loadMyProfile_onMyProfileLoad")[1];
	}

	/** The payload of the last message to Unity with this method name, after running what is pending; it counts as read. */
	protected String reply(String method) throws Exception {
		UnityHost.idle();
		received.addAll(host.newMessages());
		String prefix = "HSPManager " + method + " ", payload = null;
		for (String line : received) {
			if (line.startsWith(prefix)) {
				payload = line.substring(prefix.length());
			}
		}
		assertNotNull("no " + method, payload);
		received.removeIf(line -> line.startsWith(prefix));
		return payload;
	}

	/** The fields of a reply made only of numbers and booleans (true is 1). */
	protected long[] numbers(String method) throws Exception {
		String[] fields = reply(method).split("\\$");
		long[] values = new long[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i].equals("true") ? 1 : fields[i].equals("false") ? 0 : Long.parseLong(fields[i]);
		}
		return values;
	}

	/** Whether the result whose handle ends the reply is a success. */
	protected boolean succeeded(long[] reply) {
		return HSPUnityPluginActivity.hsp_result_isSuccess((int) reply[reply.length - 1]);
	}

	protected int resultCode(long[] reply) {
		return HSPUnityPluginActivity.hsp_result_getCode((int) reply[reply.length - 1]);
	}
}
