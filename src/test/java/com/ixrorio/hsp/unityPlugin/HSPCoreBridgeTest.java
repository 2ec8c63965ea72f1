/*
 * Drives the core part of the bridge through the static HSPUnityPluginActivity calls against the
 * local HSPServer and reads each asynchronous reply with await(name). That call returns the
 * reply's fields: field 0 echoes the request id passed in, and a result handle sits at a known
 * index that success(reply, i) checks. The core state is tracked across steps: 0 before login, 1
 * after login, 2 after suspend and 3 after a refused login. The tests also check that the device's
 * identity is kept in preferences: clearing them and recreating the core yields a new member.
 * Tests that change HSPServer's static fields restore them in finally blocks, because later tests
 * share them.
 */
package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.server.HSPServer;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The core area of the bridge: create, log in, the session's requests and their events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPCoreBridgeTest extends HSPBridgeTestBase {
	public HSPCoreBridgeTest() {
		super(Start.APP);
	}

	@Test
	public void createInstanceSubscribesUnityToTheCoreEvents() throws Exception {
		// HSPManager is the Unity object name; the last assertion expects any unread message to
		// start with that name and a space.
		assertTrue(HSPUnityPluginActivity.hsp_core_createInstance(123, "SJLGPP", "1.0", "HSPManager"));
		assertEquals(123, HSPUnityPluginActivity.hsp_core_getGameNo());
		assertEquals("SJLGPP", HSPUnityPluginActivity.hsp_core_getGameID());
		assertEquals("1.0", HSPUnityPluginActivity.hsp_core_getGameVersion());
		// A fresh core reports service properties of 0.
		assertEquals(0, HSPUnityPluginActivity.hsp_core_getServiceProperties());
		login();
		HSPUnityPluginActivity.hsp_core_requestMappingToAccount(2);
		await("hsp_core_requestMappingToAccount_onIdpIDMap");
		HSPUnityPluginActivity.hsp_core_resetAccount(3);
		await("hsp_core_resetAccount_onAccountReset");
		login();
		HSPUnityPluginActivity.hsp_core_logout(4);
		await("hsp_core_logout_onLogout");
		// Each of the four events must have reached both its before and its after listener, which
		// createInstance registered without any explicit add call.
		for (String event : new String[] {"Login", "Logout", "ResetAccount", "MappingToAccount"}) {
			await("hsp_core_addBefore" + event + "Listener_onBefore" + event);
			await("hsp_core_addAfter" + event + "Listener_onAfter" + event);
		}
		// The unread() call is made three times: once for the failure text, once for the empty
		// check and once for the first element.
		assertTrue(unread().toString(), unread().isEmpty() || unread().get(0).startsWith("HSPManager "));
	}

	@Test
	public void loginSignsTheDeviceInAndAnotherDeviceGetsAnotherMember() throws Exception {
		createCore();
		assertEquals(0, HSPUnityPluginActivity.hsp_core_getState());
		HSPUnityPluginActivity.hsp_core_login(false, 7);
		String[] reply = await("hsp_core_login_onLogin");
		// Field 0 echoes request id 7, field 1 holds the result handle and field 2 is the flag
		// this reply must carry as "true".
		assertEquals("7", reply[0]);
		assertTrue(success(reply, 1));
		assertEquals("true", reply[2]);
		assertEquals(1, HSPUnityPluginActivity.hsp_core_getState());
		long member = HSPUnityPluginActivity.hsp_core_getMemberNo();
		assertTrue(HSPServer.members.get(member).online);
		// The ticket the bridge reports must match the one the server stored for this member.
		assertEquals(HSPServer.members.get(member).ticket, HSPUnityPluginActivity.hsp_core_getTicket());
		assertEquals(0, HSPUnityPluginActivity.hsp_core_getLoginType());
		assertNull(HSPUnityPluginActivity.hsp_core_getOAuthAccessToken());

		HSPUnityPluginActivity.hsp_core_logout(8);
		await("hsp_core_logout_onLogout");
		HSPUnityPluginActivity.hsp_core_login(true, 9);
		assertTrue(success(await("hsp_core_login_onLogin"), 1));
		// A second login on the same device, with the flag set to true, must return the same
		// member number.
		assertEquals(member, HSPUnityPluginActivity.hsp_core_getMemberNo());
		HSPUnityPluginActivity.hsp_core_logout(10);
		await("hsp_core_logout_onLogout");
		HSPUnityPluginActivity.hsp_core_login_oauthprovider(14, 11);
		assertTrue(success(await("hsp_core_login_onLogin"), 1));
		assertEquals(member, HSPUnityPluginActivity.hsp_core_getMemberNo());
		// The OAuth-provider login with arguments 14 and 11 keeps the same member, whose provider
		// on the server is still guest.
		assertEquals("guest", HSPServer.members.get(member).provider);

		// Clearing the stored preferences drops the device's identity, so the core created next
		// signs in as a different member.
		PreferenceUtil.getPreferences().edit().clear().commit();
		createCore();
		login();
		assertNotEquals(member, HSPUnityPluginActivity.hsp_core_getMemberNo());
	}

	@Test
	public void sessionRequestsReplyWithTheirResults() throws Exception {
		createCore();
		login();
		long member = HSPUnityPluginActivity.hsp_core_getMemberNo();
		HSPUnityPluginActivity.hsp_core_requestServerUTC(1);
		String[] utc = await("hsp_core_requestServerUTC_onServerUTCReceive");
		// The server time comes back at index 2 as yyyyMMddHHmmss. It is parsed in the default
		// locale and must lie within 60000 ms (one minute) of the local clock.
		long serverTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(utc[2]).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - serverTime) < 60000);
		assertTrue(success(utc, 3));

		HSPUnityPluginActivity.hsp_core_requestMappingToAccount(2);
		assertTrue(success(await("hsp_core_requestMappingToAccount_onIdpIDMap"), 1));
		HSPUnityPluginActivity.hsp_core_requestMappingToAccountByType(3, 3);
		assertTrue(success(await("hsp_core_requestMappingToAccount_onIdpIDMap"), 1));
		// One default mapping plus one by type 3 leave exactly two identity providers on the
		// server's member record.
		assertEquals(2, HSPServer.members.get(member).idps.size());

		HSPUnityPluginActivity.hsp_core_suspend(4);
		assertTrue(success(await("hsp_core_suspend_onSuspend"), 1));
		// Suspend moves the core to state 2, and the next login resumes the same member.
		assertEquals(2, HSPUnityPluginActivity.hsp_core_getState());
		login();
		assertEquals(member, HSPUnityPluginActivity.hsp_core_getMemberNo());

		HSPUnityPluginActivity.hsp_core_resetAccount(5);
		assertTrue(success(await("hsp_core_resetAccount_onAccountReset"), 1));
		login();
		long fresh = HSPUnityPluginActivity.hsp_core_getMemberNo();
		// After resetAccount, the next login must create a different member number.
		assertNotEquals(member, fresh);

		HSPUnityPluginActivity.hsp_core_withdrawAccount(6);
		assertTrue(success(await("hsp_core_withdrawAccount_onAccountWithdraw"), 1));
		// Withdrawal deletes the member from the server's map, which leaves the session logged
		// out, so the logout below must fail.
		assertFalse(HSPServer.members.containsKey(fresh));
		HSPUnityPluginActivity.hsp_core_logout(7);
		assertFalse("logged out already", success(await("hsp_core_logout_onLogout"), 1));
	}

	@Test
	public void failuresComeBackAsFailingResults() throws Exception {
		HSPUnityPluginActivity.hsp_core_login(false, 1);
		// The login is sent before any core exists. idle() runs the queued work so that the empty
		// unread list proves no reply was sent, rather than that none had arrived yet.
		UnityHost.idle();
		assertTrue(unread().isEmpty());
		assertEquals(0, HSPUnityPluginActivity.hsp_core_getState());

		createCore();
		HSPUnityPluginActivity.hsp_core_requestMappingToAccount(2);
		// Mapping before any login must produce a failing result, not no reply.
		assertFalse(success(await("hsp_core_requestMappingToAccount_onIdpIDMap"), 1));
		login();
		HSPUnityPluginActivity.hsp_core_requestMappingToAccountByType(0, 3);
		await("hsp_core_requestMappingToAccount_onIdpIDMap");
		HSPUnityPluginActivity.hsp_core_requestMappingToAccountByType(0, 4);
		// The same type-0 mapping a second time, now with request id 4, must fail with
		// ALREADY_MAPPED. The result handle at field 1 is parsed to an int for hsp_result_getCode.
		assertEquals(HSPServer.ALREADY_MAPPED, HSPUnityPluginActivity.hsp_result_getCode(Integer.parseInt(await("hsp_core_requestMappingToAccount_onIdpIDMap")[1])));
		HSPUnityPluginActivity.hsp_core_logout(5);
		await("hsp_core_logout_onLogout");
		HSPUnityPluginActivity.hsp_core_suspend(6);
		assertEquals(HSPServer.NOT_SIGNED_IN, HSPUnityPluginActivity.hsp_result_getCode(Integer.parseInt(await("hsp_core_suspend_onSuspend")[1])));

		// The server is set to refuse launching with state 10 and inspection detail. The login
		// must then fail with code 10, detail 8206 and core state 3.
		HSPServer.launchingState = 10;
		HSPServer.inspectionDetail = true;
		try {
			createCore();
			HSPUnityPluginActivity.hsp_core_login(false, 5);
			String[] refused = await("hsp_core_login_onLogin");
			assertEquals("false", refused[2]);
			assertEquals(10, HSPUnityPluginActivity.hsp_result_getCode(Integer.parseInt(refused[1])));
			assertEquals("8206", HSPUnityPluginActivity.hsp_result_getDetail(Integer.parseInt(refused[1])));
			assertEquals(3, HSPUnityPluginActivity.hsp_core_getState());
		} finally {
			HSPServer.launchingState = 0;
			HSPServer.inspectionDetail = null;
		}

		createCore();
		// Points the launching address at the test server's /down path. The failed login must
		// carry result code 4097 and a non-null text.
		HSPConfiguration.getInstance(null).setAddressLaunching(HSPServer.start() + "/down");
		HSPUnityPluginActivity.hsp_core_login(false, 6);
		String[] unreachable = await("hsp_core_login_onLogin");
		// The address is cleared before the assertions run, so a failing assertion cannot leave
		// the configuration pointing at /down.
		HSPConfiguration.getInstance(null).setAddressLaunching(null);
		assertEquals(4097, HSPUnityPluginActivity.hsp_result_getCode(Integer.parseInt(unreachable[1])));
		assertNotNull(HSPUnityPluginActivity.hsp_result_toString(Integer.parseInt(unreachable[1])));
	}
}
