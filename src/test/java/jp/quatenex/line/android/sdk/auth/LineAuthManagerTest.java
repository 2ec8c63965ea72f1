/*
 * Checks that LINE login fails cleanly when the request token it gets has already expired: the
 * channel server is given a lifetime of -1 ms, and the listener must receive a NETWORK_ERROR with
 * the message "Login failed. (3)". The finally block restores the 60000 ms lifetime and shuts the
 * host even if login throws, so the change does not outlive this test.
 */
package jp.quatenex.line.android.sdk.auth;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.line.android.standin.ChannelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class LineAuthManagerTest {
	@Test
	public void refusedRequestTokenFailsAtTheAccessTokenStep() throws Exception {
		final List<AuthException> failures = new ArrayList<AuthException>();
		UnityHost host = new UnityHost();
		host.start();
		ChannelServer.start().requestTokenLifetimeMillis = -1;
		try {
			new LineAuthManager(host.activity(), "1000000001", "line.1000000001").login(host.activity(), new LoginListener() {
				public void onCancel() {
				}

				public void onFail(AuthException e) {
					failures.add(e);
				}

				public void onSuccess(LineAuth auth) {
				}
			});
			// Idling lets the queued login work run so the listener is called before the checks;
			// failures.get(0) throws if no failure arrived.
			UnityHost.idle();
		} finally {
			ChannelServer.start().requestTokenLifetimeMillis = 60000;
			host.shutdown();
		}
		assertEquals(AuthException.Type.NETWORK_ERROR, failures.get(0).getType());
		assertEquals("Login failed. (3)", failures.get(0).getDefaultErrorMessage());
	}
}
