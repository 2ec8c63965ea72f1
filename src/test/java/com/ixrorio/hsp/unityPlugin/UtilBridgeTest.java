/*
 * Checks the util bridge calls that read device, telephony and package state through the plugin
 * activity's host under Robolectric. The first test compares default values, then sets network
 * values on the shadow telephony manager and reads them back; the second runs the root and cheat
 * checks before and after registering packages with the shadow package manager.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static java.util.Arrays.copyOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class UtilBridgeTest extends HSPBridgeTestBase {
	@Test
	public void readsDeviceAndCarrier() {
		// The device id equals the one the base logged in with.
		assertEquals(myDevice, hsp_util_getUniqueDeviceID());
		assertEquals("US", hsp_util_getCountryCode());
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) host.activity().getSystemService(Context.TELEPHONY_SERVICE));
		// Set in lower case, the country comes back upper-cased, "jp" as "JP".
		telephony.setNetworkCountryIso("jp");
		telephony.setNetworkOperatorName("Docomo");
		telephony.setNetworkOperator("44010");
		assertEquals("JP", hsp_util_getCountryCode());
		assertEquals("Docomo", hsp_util_getCarrierName());
		assertEquals("44010", hsp_util_getCarrierCode());
	}

	@Test
	public void checksForRootAndCheatTools() throws Exception {
		hsp_util_checkCrackedDevice(1);
		// copyOf keeps only the request number and the flag, so further reply fields don't affect
		// the check; 0 means nothing found.
		assertArrayEquals(new long[] {1, 0}, copyOf(numbers("hsp_util_checkCrackedDevice_onCrackedDeviceCheck"), 2));
		hsp_util_checkCheating(2);
		assertArrayEquals(new long[] {2, 0}, copyOf(numbers("hsp_util_checkCheating_onCheatingCheck"), 2));

		// Installing these two packages turns both checks' flags to 1.
		install("com.topjohnwu.magisk");
		install("org.sbtools.gamehack");
		hsp_util_checkCrackedDevice(3);
		long[] cracked = numbers("hsp_util_checkCrackedDevice_onCrackedDeviceCheck");
		assertArrayEquals(new long[] {3, 1}, copyOf(cracked, 2));
		// A positive finding is still reported as a successful result, not an error.
		assertTrue(succeeded(cracked));
		hsp_util_checkCheating(4);
		assertArrayEquals(new long[] {4, 1}, copyOf(numbers("hsp_util_checkCheating_onCheatingCheck"), 2));
	}

	/**
	 * Registers a PackageInfo carrying only its name with the shadow package manager.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(host.activity().getPackageManager()).installPackage(info);
	}
}
