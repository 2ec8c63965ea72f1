/*
 * Tests the UI URI and launcher bridge calls from Unity, where integer handles stand for URIs. A
 * URI is registered with an action, a view class name and an initial query, looked up again by
 * action, and given more parameters. It is then launched and closed, and the show and close
 * listener messages to "HSPManager" are checked. The test also shows that a handle with no URI
 * behind it gives null or false, and that an unregistered action gives -1.
 */
package com.ixrorio.hsp.ui;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.auth.login.line.view.LineMappingView;
import com.ixrorio.hsp.unityPlugin.HSPBridgeTestBase;
import com.unity3d.player.host.ShadowPendingIntentTarget;
import com.unity3d.player.host.UnityHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPUiLauncherTest extends HSPBridgeTestBase {
	@Test
	public void unityRegistersReadsAndLaunchesUiUris() throws Exception {
		// getUiUri with the same action reaches the same URI: parameters set through uri appear in
		// toString(found).
		int uri = hsp_uiFactory_registerUiUri("game.connect", LineMappingView.class.getName(), "_topbarShow=false");
		int found = hsp_uiFactory_getUiUri("game.connect");
		hsp_uiUri_setParameter(uri, "from", "title");
		hsp_uiUri_setParameter(uri, new String[] { "a", "b" }, new String[] { "1", "2" });
		// Parameters follow the initial query in the order they were set, and the array form adds
		// them in array order: a=1 before b=2.
		assertEquals("game.connect?_topbarShow=false&from=title&a=1&b=2", hsp_uiUri_toString(found));
		assertEquals(LineMappingView.class.getName(), hsp_uiUri_getClassName(uri));
		assertTrue(hsp_uiUri_containsParameter(uri, "b"));
		assertEquals("title", hsp_uiUri_getParameter(uri, "from"));

		assertTrue(hsp_uiLauncher_launch(uri));
		// The view shows only after pending work runs, so idle comes before isShow.
		UnityHost.idle();
		assertTrue(hsp_uiLauncher_isShow());
		assertEquals("game.connect", hsp_uiUri_getAction(hsp_uiLauncher_getCurrentView()));
		hsp_uiLauncher_closeAllView();
		UnityHost.idle();
		assertFalse(hsp_uiLauncher_isShow());
		// A message is object, method and payload separated by spaces, so an empty payload leaves
		// a trailing space.
		assertTrue(host.newMessages().containsAll(Arrays.asList("HSPManager hsp_uiLauncher_uiEventListener_onShow ",
				"HSPManager hsp_uiLauncher_uiEventListener_onClose ")));

		// A number that stands for no UI URI gives the defaults; an unknown action gives -1.
		int none = hsp_uiLauncher_getCurrentView();
		assertNull(hsp_uiUri_getAction(none));
		assertFalse(hsp_uiUri_containsParameter(none, "a"));
		assertFalse(hsp_uiLauncher_launch(none));
		assertEquals(-1, hsp_uiFactory_getUiUri("no.such.action"));
		assertFalse(hsp_uiLauncher_launch(hsp_uiFactory_registerUiUri("bad", "no.such.View", "")));
	}
}
