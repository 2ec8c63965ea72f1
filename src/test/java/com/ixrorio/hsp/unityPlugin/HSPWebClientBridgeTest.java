package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.host.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSPWebClientBridgeTest extends HSPBridgeTestBase {
	public HSPWebClientBridgeTest() {
		super(Start.APP);
	}

	/**
	 * The callback parameter names the page function that the reply calls with the code.
	 */
	private static final String PAYCO = "hsp://getPaycoSmsAuthInfo?callback=onSmsCode";

	@Test
	public void paycoSmsCodeReachesThePage() throws Exception {
		createCore();
		assertTrue(HSPUnityPluginActivity.hsp_webClient_isSupportedURI(PAYCO));
		HSPUnityPluginActivity.hsp_webClient_process(PAYCO, 6);
		UnityHost.receiveSms("15880000", "[PAYCO] Your code is [ 123456 ] .");
		String[] fields = await("hsp_webClient_process_onResult");
		// Field 0 echoes handler 6 and field 2 holds the script.
		assertEquals("6", fields[0]);
		assertEquals("onSmsCode(\"123456\")", fields[2]);
		assertTrue(success(fields, 3));
		// The receiver is gone once it has read the code.
		UnityHost.receiveSms("15880000", "[PAYCO] [ 654321 ]");
		UnityHost.idle();
		assertFalse(unread().toString().contains("onResult"));
	}

	@Test
	public void otherUrisAndSendersGiveNoCode() throws Exception {
		createCore();
		assertFalse(HSPUnityPluginActivity.hsp_webClient_isSupportedURI("http://getPaycoSmsAuthInfo"));
		assertFalse(HSPUnityPluginActivity.hsp_webClient_isSupportedURI("hsp://unknown"));
		// An unsupported URI is answered at once with 0 in field 1 and a failure flag.
		HSPUnityPluginActivity.hsp_webClient_process("hsp://unknown", 7);
		String[] fields = await("hsp_webClient_process_onResult");
		assertEquals("0", fields[1]);
		assertFalse(success(fields, 3));
		HSPUnityPluginActivity.hsp_webClient_process(PAYCO, 8);
		// A bracketed code from another sender brings no reply.
		UnityHost.receiveSms("01012345678", "[ 999999 ] from someone else");
		UnityHost.idle();
		assertFalse(unread().toString().contains("onResult"));
		// The receiver stays for the PAYCO text that comes after.
		UnityHost.receiveSms("15880000", "[PAYCO] [ 246810 ]");
		assertEquals("onSmsCode(\"246810\")", await("hsp_webClient_process_onResult")[2]);
	}
}
