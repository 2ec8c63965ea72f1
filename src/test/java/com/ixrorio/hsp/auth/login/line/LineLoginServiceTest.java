/*
 * Robolectric tests of the LINE login through a UnityHost: host.execute runs bridge calls into
 * HSPUnityPluginActivity's static methods and taps on views, and host.newMessages returns the
 * replies sent back since the previous read. MessengerApp answers for the LINE app and
 * ChannelServer for the channel server, both through static state the tests set, such as
 * MessengerApp.mid, MessengerApp.cancel and the request-token lifetime. Each test runs on a host
 * started fresh by start and shut down after it. Results are checked through the reply's result
 * object, the screen the UI launcher shows, and the member records HSPServer keeps.
 */
package com.ixrorio.hsp.auth.login.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.ixrorio.hsp.auth.login.HSPSilosService;

import com.ixrorio.hsp.server.HSPServer;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.List;

import jp.quatenex.line.android.sdk.auth.LineAuthManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class LineLoginServiceTest {
	/**
	 * Prefix of a bridge command: the word static and the class name, then the method name and its
	 * arguments.
	 */
	static final String BRIDGE = "static " + HSPUnityPluginActivity.class.getName() + " ";
	private final UnityHost host = new UnityHost();

	@Before
	public void start() throws Exception {
		host.start();
		// Creates the core instance first; every test's bridge calls come after it.
		host.execute(BRIDGE + "hsp_core_createInstance 123 \"SJLGPP\" \"1.0\" \"HSPManager\"");
		// An auto login and a logout: they use up a LINE token that an earlier test left for the next login.
		host.execute(BRIDGE + "hsp_core_login false 0");
		host.execute(BRIDGE + "hsp_core_logout 0");
		// Reading the messages here discards the setup's replies, so a test's resultOf sees only
		// its own.
		host.newMessages();
	}

	@After
	public void stop() {
		host.shutdown();
	}

	/** The result of the last reply of that name: the number of its result object. */
	private int resultOf(String reply) {
		// Only messages new since the last read are searched, from the latest back, so the newest
		// reply of that name wins; each message needs a second word, and its third word a $. For a
		// third word "r$5" the result is 5.
		List<String> messages = host.newMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			String[] words = messages.get(i).split(" ");
			if (words[1].equals(reply)) {
				return Integer.parseInt(words[2].split("\\$")[1]);
			}
		}
		throw new AssertionError("no " + reply + " in " + messages);
	}

	private String currentAction() {
		// Null when the launcher shows nothing, so an assertEquals on an action also checks that a
		// screen is up.
		return HSPUiLauncher.getInstance().isShow() ? HSPUiLauncher.getInstance().getCurrentView().getAction() : null;
	}

	/** From hsp_core_login through the welcome screen's LINE button to the terms screen's allow button. */
	private void lineLoginFromTheWelcomeScreen() throws Exception {
		host.execute(BRIDGE + "hsp_core_login true 1");
		assertEquals("auth.welcome", currentAction());
		host.execute("tap hsp.auth.line.welcome.line.connect.button");
		assertEquals("auth.login.line.terms", currentAction());
		host.execute("tap hsp.auth.line.game.terms.button.allow");
	}

	private String lineAccountOfTheMember() {
		return HSPServer.members.get(HSPUnityPluginActivity.hsp_core_getMemberNo()).idps.get("line");
	}

	@Test
	public void signsInThroughLineFromTheWelcomeScreen() throws Exception {
		lineLoginFromTheWelcomeScreen();
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_login_onLogin")));
		assertFalse(HSPUiLauncher.getInstance().isShow());
		// The member's line account must be the mid that MessengerApp answered with.
		assertEquals(MessengerApp.mid, lineAccountOfTheMember());
	}

	@Test
	public void cancelInTheLineAppReturnsToTheWelcomeScreen() throws Exception {
		MessengerApp.cancel = true;
		lineLoginFromTheWelcomeScreen();
		assertEquals("auth.welcome", currentAction());
		// Every dialog shown during the attempt must be closed again after the cancel.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// Closing all views ends the login, and its onLogin reply is then expected to carry code
		// 16389.
		host.execute(BRIDGE + "hsp_uiLauncher_closeAllView");
		assertEquals(16389, HSPUnityPluginActivity.hsp_result_getCode(resultOf("hsp_core_login_onLogin")));
	}

	@Test
	public void refusedTokenShowsTheLineFailure() throws Exception {
		// A negative request-token lifetime is meant to make the server refuse the token; the
		// finally puts 60000 back even if the login throws, so other tests get a working server.
		ChannelServer.start().requestTokenLifetimeMillis = -1;
		try {
			lineLoginFromTheWelcomeScreen();
		} finally {
			ChannelServer.start().requestTokenLifetimeMillis = 60000;
		}
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("LOGINSERVICE 61697\nNETWORK_ERROR"));
		// After the failure the terms screen stays up, so the test closes all views itself.
		assertEquals("auth.login.line.terms", currentAction());
		HSPUiLauncher.getInstance().closeAllView();
	}

	@Test
	public void guestPlaysAfterTwoConfirmations() throws Exception {
		host.execute(BRIDGE + "hsp_core_login true 1");
		host.execute("tap hsp.auth.line.welcome.guest.play.button.text");
		// The first dialog's negative button picks guest play, and the second dialog's positive
		// button allows it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// UnityHost.idle() lets the click's queued work run before the next dialog is read.
		UnityHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityHost.idle();
		assertEquals("auth.login.line.terms", currentAction());
		host.execute("tap hsp.auth.line.game.terms.button.allow");
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_login_onLogin")));
		assertEquals("guest", HSPServer.members.get(HSPUnityPluginActivity.hsp_core_getMemberNo()).provider);
	}

	@Test
	public void leavingTheTermsAfterTheGuestDialogsLeavesTheWelcomeButtonsWorking() throws Exception {
		host.execute(BRIDGE + "hsp_core_login true 1");
		// The first dialog's LINE choice; then its guest choice and the second dialog's allow.
		for (int[] buttons : new int[][] { { DialogInterface.BUTTON_POSITIVE }, { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE } }) {
			// Each pass starts on the welcome screen and returns to it through the terms screen's
			// cancel.
			host.execute("tap hsp.auth.line.welcome.guest.play.button.text");
			for (int button : buttons) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
				UnityHost.idle();
			}
			assertEquals("auth.login.line.terms", currentAction());
			host.execute("tap hsp.auth.line.game.terms.button.cancel");
			assertEquals("auth.welcome", currentAction());
		}
		// After both passes the LINE button must still open the terms screen.
		host.execute("tap hsp.auth.line.welcome.line.connect.button");
		assertEquals("auth.login.line.terms", currentAction());
		HSPUiLauncher.getInstance().closeAllView();
	}

	@Test
	public void mapsTheSignedInAccountToLineFromTheMappingScreen() throws Exception {
		MessengerApp.mid = "u-mapping";
		// Signs in first, then asks for a mapping, which shows the mapping screen.
		host.execute(BRIDGE + "hsp_core_login false 1");
		host.execute(BRIDGE + "hsp_core_requestMappingToAccount 2");
		assertEquals("auth.mapping", currentAction());
		host.execute("tap hsp.auth.line.mapping.line.connect.button");
		int mapped = resultOf("hsp_core_requestMappingToAccount_onIdpIDMap");
		// The result object's text is the failure message, so a failed mapping shows why.
		assertTrue(HSPUnityPluginActivity.hsp_result_toString(mapped), HSPUnityPluginActivity.hsp_result_isSuccess(mapped));
		assertEquals("u-mapping", lineAccountOfTheMember());
		assertFalse(HSPUiLauncher.getInstance().isShow());
	}

	@Test
	public void loginByTheLineProviderSignsInThroughTheLineApp() throws Exception {
		MessengerApp.mid = "u-provider";
		host.execute(BRIDGE + "hsp_core_login_oauthprovider 7 1");
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_login_onLogin")));
		assertEquals("u-provider", lineAccountOfTheMember());
	}

	@Test
	public void loginWhileTheMappingScreenWaitsDoesNotAnswerTheMapping() throws Exception {
		host.execute(BRIDGE + "hsp_core_login false 1");
		host.execute(BRIDGE + "hsp_core_requestMappingToAccount 2");
		host.execute(BRIDGE + "hsp_core_logout 3");
		host.execute(BRIDGE + "hsp_core_login_oauthprovider 14 4");
		host.execute(BRIDGE + "hsp_uiLauncher_closeAllView");
		// The mapping screen's pending request is expected to end with code 16389 when the views
		// close, not with the result of the login made meanwhile.
		assertEquals(16389, HSPUnityPluginActivity.hsp_result_getCode(resultOf("hsp_core_requestMappingToAccount_onIdpIDMap")));
	}

	@Test
	public void logoutRevokesTheLineTokenAndTheNextLoginSignsIn() throws Exception {
		lineLoginFromTheWelcomeScreen();
		String token = HSPSilosService.getOAuthData().getAccessToken();
		// The channel server maps the issued token to the member's mid; after logout, midOf
		// returning null shows the token was revoked.
		assertEquals(MessengerApp.mid, ChannelServer.start().midOf(token));
		host.execute(BRIDGE + "hsp_core_logout 2");
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_logout_onLogout")));
		assertNull(ChannelServer.start().midOf(token));
		host.execute(BRIDGE + "hsp_core_login false 3");
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_login_onLogin")));
	}

	@Test
	public void tokenFromLineAfterTheProcessWasKilledSignsInAndLogoutRevokesIt() throws Exception {
		MessengerApp.mid = "u-killed";
		// Before the process was killed, the login had its OTP and had started LINE.
		OTPData otp = LoginAPIs.requestOTP("1000000001");
		LineConnector.startLine(host.activity(), "line.1000000001", "1000000001", otp.getOtpId(), otp.getOtp(), null);
		// Only the constructor runs, so this manager becomes the current instance without starting
		// a login task.
		new LineAuthManager(host.activity(), "1000000001", "line.1000000001");
		// LINE answers; LineAuthCompleteActivity hands the token to LineAuthResultActivity, which keeps it for the login.
		UnityHost.idle();
		host.execute(BRIDGE + "hsp_core_login false 1");
		assertTrue(HSPUnityPluginActivity.hsp_result_isSuccess(resultOf("hsp_core_login_onLogin")));
		assertEquals("u-killed", lineAccountOfTheMember());
		String token = HSPSilosService.getOAuthData().getAccessToken();
		host.execute(BRIDGE + "hsp_core_logout 2");
		// Logout must revoke the token gained through the killed-process path too.
		assertNull(ChannelServer.start().midOf(token));
	}

	@Test
	public void welcomeScreenTurnsWithTheDevice() throws Exception {
		host.execute(BRIDGE + "hsp_core_login true 1");
		assertEquals(LinearLayout.VERTICAL, connectButtonRow().getOrientation());
		host.execute("rotate");
		assertEquals(LinearLayout.HORIZONTAL, connectButtonRow().getOrientation());
		host.execute(BRIDGE + "hsp_uiLauncher_closeAllView");
	}

	/** The row of the welcome screen's LINE button: vertical in the portrait layout, horizontal in the landscape one. */
	private LinearLayout connectButtonRow() {
		// Finds the button by its tag in the activity's window; if the welcome screen is not
		// shown, findViewWithTag returns null and getParent throws.
		return (LinearLayout) host.activity().getWindow().getDecorView().findViewWithTag("hsp.auth.line.welcome.line.connect.button").getParent();
	}
}
