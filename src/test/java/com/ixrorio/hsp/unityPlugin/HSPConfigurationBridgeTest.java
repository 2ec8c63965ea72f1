/*
 * Checks that configuration values set through the static bridge before the core exists survive
 * createCore, and that each getter reads back what was set. The launching address is the one value
 * set after the core exists, because it needs the local test server that HSPServer.start returns.
 * The test then checks that later changes still take effect: a REAL zone set after the core exists
 * shows up as the real zone once a login goes through it. A null debug level is also shown not to
 * replace the value already stored.
 */
package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.HSPServer;
import com.unity3d.player.host.ShadowPendingIntentTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The configuration area: readable and changeable before and after the core exists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPConfigurationBridgeTest extends HSPBridgeTestBase {
	public HSPConfigurationBridgeTest() {
		// Start.APP leaves core creation to the test, so the settings below can be made before any
		// core exists.
		super(Start.APP);
	}

	@Test
	public void settingsChangeBeforeTheCoreAndStayWithIt() throws Exception {
		HSPUnityPluginActivity.hsp_configuration_setDebugLevel("HIGH");
		HSPUnityPluginActivity.hsp_configuration_setEnforcedDeviceLogin(true);
		HSPUnityPluginActivity.hsp_configuration_setConfigurationItem("channel", "beta");
		HSPUnityPluginActivity.hsp_configuration_setHeartBeatTimeInterval(30);
		HSPUnityPluginActivity.hsp_configuration_setUsePush(true);
		HSPUnityPluginActivity.hsp_configuration_setLaunchingZone("ALPHA");
		HSPUnityPluginActivity.hsp_configuration_setLncRefreshTimeInterval(600);
		HSPUnityPluginActivity.hsp_configuration_setLocale("ja_JP");
		HSPUnityPluginActivity.hsp_configuration_setMarketCode("ONESTORE");
		HSPUnityPluginActivity.hsp_configuration_setResendFailedData(false);
		HSPUnityPluginActivity.hsp_configuration_setShowUiMaintenance(false);
		HSPUnityPluginActivity.hsp_configuration_setShowUiVersionCheck(false);
		HSPUnityPluginActivity.hsp_configuration_setTimeoutHTTP(5);
		HSPUnityPluginActivity.hsp_configuration_setTimeoutTCP(7);
		HSPUnityPluginActivity.hsp_configuration_setUiWelcomeMessage(false);
		// The core is created only after every setter above has run, so each getter below shows
		// whether the value outlived that creation.
		createCore();
		// Sets the address after createCore; the assertion further down expects a second
		// HSPServer.start() call to return this same address.
		HSPUnityPluginActivity.hsp_configuration_setAddressLaunching(HSPServer.start());

		assertEquals("HIGH", HSPUnityPluginActivity.hsp_configuration_getDebugLevel());
		assertTrue(HSPUnityPluginActivity.hsp_configuration_isEnforcedDeviceLogin());
		assertEquals("beta", HSPUnityPluginActivity.hsp_configuration_getConfigurationItem("channel"));
		// The heartbeat interval is read through the host's activity instance, unlike the static
		// getters around it.
		assertEquals(30, ((HSPUnityPluginActivity) host.activity()).hsp_configuration_getHeartBeatTimeInterval());
		assertTrue(HSPUnityPluginActivity.hsp_configuration_isUsePush());
		assertEquals("ALPHA", HSPUnityPluginActivity.hsp_configuration_getLaunchingZone());
		// ALPHA was the zone set above, and the bridge must not report it as the real launching
		// zone.
		assertFalse(HSPUnityPluginActivity.hsp_configuration_isRealLaunchingZone());
		assertEquals(600, HSPUnityPluginActivity.hsp_configuration_getLncRefreshTimeInterval());
		assertEquals("ja_JP", HSPUnityPluginActivity.hsp_configuration_getLocale());
		assertEquals("ONESTORE", HSPUnityPluginActivity.hsp_configuration_getMarketCode());
		assertFalse(HSPUnityPluginActivity.hsp_configuration_isResendFailedData());
		assertFalse(HSPUnityPluginActivity.hsp_configuration_isShowUiMaintenance());
		assertFalse(HSPUnityPluginActivity.hsp_configuration_isShowUiVersionCheck());
		assertEquals(5, HSPUnityPluginActivity.hsp_configuration_getTimeoutHTTP());
		assertEquals(7, HSPUnityPluginActivity.hsp_configuration_getTimeoutTCP());
		assertFalse(HSPUnityPluginActivity.hsp_configuration_isShowUiWelcomeMessage());
		assertEquals(HSPServer.start(), HSPUnityPluginActivity.hsp_configuration_getAddressLaunching());

		HSPUnityPluginActivity.hsp_configuration_setLaunchingZone("REAL");
		// A null debug level must leave the stored HIGH in place, as the next assertion checks.
		HSPUnityPluginActivity.hsp_configuration_setDebugLevel(null);
		assertEquals("HIGH", HSPUnityPluginActivity.hsp_configuration_getDebugLevel());
		// The login runs with the zone already changed to REAL, so the check after it shows that a
		// change made after the core exists still applies.
		login();
		assertTrue(HSPUnityPluginActivity.hsp_configuration_isRealLaunchingZone());
	}
}
