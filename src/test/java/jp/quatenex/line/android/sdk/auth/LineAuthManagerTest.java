package jp.quatenex.line.android.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.auth.api.LoginAPIs;
import jp.quatenex.line.android.sdk.auth.bo.LineConnector;
import jp.quatenex.line.android.sdk.auth.model.OTPData;
import jp.quatenex.line.android.standin.ChannelServer;
import jp.quatenex.line.android.standin.MessengerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class LineAuthManagerTest {
	static final String CHANNEL = "1000000001";
	static final String SCHEME = "line." + CHANNEL;
	private ChannelServer server;
	private Activity activity;
	private final List<Object> results = new ArrayList<Object>();
	private final LoginListener listener = new LoginListener() {
		public void onCancel() {
			results.add("cancel");
		}

		public void onFail(AuthException e) {
			results.add(e);
		}

		public void onSuccess(LineAuth auth) {
			results.add(auth);
		}
	};

	@Before
	public void start() throws Exception {
		activity = new UnityHost().start();
		server = new ChannelServer();
		LineSdkConfig.setChannelHost(server.url());
		LineSdkConfig.setChannelGatewayHost(server.url());
		MessengerApp.install(activity, server);
	}

	@After
	public void stop() {
		server.stop();
	}

	private LineAuthManager login() throws Exception {
		LineAuthManager manager = new LineAuthManager(CHANNEL, SCHEME);
		manager.login(activity, listener);
		UnityHost.idle();
		assertEquals(1, results.size());
		return manager;
	}

	@Test
	public void signsInThroughTheLineAppThenLogoutRevokesTheToken() throws Exception {
		LineAuthManager manager = login();
		LineAuth auth = (LineAuth) results.get(0);
		assertTrue(auth.isValid());
		assertEquals(MessengerApp.mid, auth.getMid());
		assertEquals(MessengerApp.mid, server.midOf(auth.getAccessToken()));

		manager.logout();
		UnityHost.idle();
		assertNull(server.midOf(auth.getAccessToken()));
	}

	@Test
	public void cancelInTheLineAppCancelsTheLogin() throws Exception {
		MessengerApp.cancel = true;
		login();
		assertEquals("cancel", results.get(0));
	}

	@Test
	public void refusedRequestTokenFailsAtTheAccessTokenStep() throws Exception {
		server.requestTokenLifetimeMillis = -1;
		login();
		AuthException failure = (AuthException) results.get(0);
		assertEquals(AuthException.Type.NETWORK_ERROR, failure.getType());
		assertEquals("Login failed. (3)", failure.getDefaultErrorMessage());
	}

	@Test
	public void answerAfterTheProcessWasKilledStillGetsTheToken() throws Exception {
		OTPData otp = LoginAPIs.requestOTP(CHANNEL);
		LineConnector.startLine(activity, SCHEME, CHANNEL, otp.getOtpId(), otp.getOtp(), null);
		new LineAuthManager(CHANNEL, SCHEME);
		UnityHost.idle();
		assertTrue(LineConnector.getSavedInfoPreStartLine(activity).getAll().isEmpty());
	}
}
