/*
 * Tests the push library's device and manifest checks and its GCM token refresh under Robolectric.
 * A package named com.google.android.gsf installed in the shadow package manager turns
 * gcmCheckDevice from 5 to 0 and lets a GCM register succeed. A registration hands a REGISTRATION
 * intent to a started service, and nextRegistration polls for it. The refresh test deletes the
 * token and runs GcmInstanceIDService by hand. It then expects a new registration id that
 * GcmInstanceHelper has saved and that belongs to this package.
 */
package com.nhn.npush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.nhn.npush.gcm.GcmInstanceHelper;
import com.nhn.npush.gcm.GcmInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NPushMessagingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void installGoogleServicesFramework() {
		// Only the package name is set, and that is what the device check is tested against.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	/** The next REGISTRATION intent the GCM helper hands to the intent service, once it comes. */
	private Intent nextRegistration() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		Intent intent;
		// Polls every 10 ms for up to ten seconds because the intent can arrive after register has
		// returned.
		while ((intent = shadowOf(app).getNextStartedService()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", intent.getAction());
		return intent;
	}

	@Test
	public void deviceAndManifestChecksReportTheirCodes() {
		// Without that package the device check returns 5 and register for GCM returns false.
		assertEquals(5, NPushCheckDevice.gcmCheckDevice(app));
		assertFalse(NPushMessaging.register(app, "1234", NPushMessaging.PUSH_TYPE_GCM));
		installGoogleServicesFramework();
		assertEquals(0, NPushCheckDevice.gcmCheckDevice(app));
		assertEquals(0, NPushCheckDevice.gcmCheckManifest(app));
		// the NNI check looks for the intent service at <package>.NPushIntentService
		assertEquals(3, NPushCheckDevice.nniCheckManifest(app));
	}

	@Test
	public void tokenRefreshRegistersTheNewToken() throws Exception {
		installGoogleServicesFramework();
		assertTrue(NPushMessaging.register(app, "1234", NPushMessaging.PUSH_TYPE_GCM));
		String first = nextRegistration().getStringExtra("registration_id");
		// The id carried by the first REGISTRATION intent must be the one the helper stored.
		assertEquals(first, GcmInstanceHelper.getGcmRegistrationId(app));

		// With the token for sender "1234" deleted, starting the InstanceID service with its
		// refresh action must fetch and register a different token.
		InstanceID.getInstance(app).deleteToken("1234", GoogleCloudMessaging.INSTANCE_ID_SCOPE);
		Robolectric.buildService(GcmInstanceIDService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
		String second = nextRegistration().getStringExtra("registration_id");
		assertNotEquals(first, second);
		assertEquals(second, GcmInstanceHelper.getGcmRegistrationId(app));
		assertEquals(app.getPackageName(), InstanceID.getPackageOfToken(second));
	}
}
