/*
 * Checks, from Start.APP, that service properties, result objects, achievements, bip reports and
 * the version string pass through the bridge to the embedded HSPServer and back to Unity. Each
 * test creates the core, or an instance for game 77, and logs in where a member is needed. It then
 * calls an HSPUnityPluginActivity entry point and waits with await for the named callback. The
 * reply fields hold handles and counts, and success(fields, index) reads the success flag at the
 * given index. Static HSPServer values changed for one test are put back in finally. The log test
 * polls HSPServer.reports, since three of its reports send no callback.
 */
package com.ixrorio.hsp.unityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.HSPServer;
import com.unity3d.player.host.ShadowPendingIntentTarget;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service properties, result, achievement, bip and util areas of the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingIntentTarget.class)
public class HSPServicesBridgeTest extends HSPBridgeTestBase {
	public HSPServicesBridgeTest() {
		super(Start.APP);
	}

	@Test
	public void servicePropertiesComeFromTheLaunchingServer() throws Exception {
		createCore();
		// Nothing is known before the properties are loaded, so the URL is null.
		assertNull(HSPUnityPluginActivity.hsp_serviceProperties_getWebURL("faqUrl"));
		// The server will report these values; the finally block restores 100 and 0 for later
		// tests.
		HSPServer.maxRankingSize = 50;
		HSPServer.launchingState = 3;
		try {
			HSPUnityPluginActivity.hsp_serviceProperties_loadServiceProperties(1);
			assertTrue(success(await("hsp_serviceProperties_loadServiceProperties_onServicePropertiesLoad"), 1));
		} finally {
			HSPServer.maxRankingSize = 100;
			HSPServer.launchingState = 0;
		}
		String server = HSPServer.start();
		assertEquals(server + "/web/faqUrl", HSPUnityPluginActivity.hsp_serviceProperties_getWebURL("faqUrl"));
		// A key the server does not know falls back to the privacyUrl page.
		assertEquals(server + "/web/privacyUrl", HSPUnityPluginActivity.hsp_serviceProperties_getWebURL("unknown"));
		// The address given for "SILOS" is the server root itself.
		assertEquals(server, HSPUnityPluginActivity.hsp_serviceProperties_getServerAddress("SILOS"));
		assertEquals(3, HSPUnityPluginActivity.hsp_serviceProperties_getLaunchingState());
		assertEquals(50, HSPUnityPluginActivity.hsp_serviceProperties_getMaxRankingSize());
	}

	@Test
	public void aResultReadsBackAndFetchesItsPage() throws Exception {
		createCore();
		login();
		// An achievement the server never defined yields a failed result: domain MASHUP, code
		// UNKNOWN, and the detail naming the id.
		HSPUnityPluginActivity.hsp_achievement_reportAchievement("never_defined", 1);
		int result = Integer.parseInt(await("hsp_achievement_reportAchievement_onAchievementReport")[1]);
		assertFalse(HSPUnityPluginActivity.hsp_result_isSuccess(result));
		assertEquals("MASHUP", HSPUnityPluginActivity.hsp_result_getDomain(result));
		assertEquals(HSPServer.UNKNOWN, HSPUnityPluginActivity.hsp_result_getCode(result));
		assertEquals("unknown achievement never_defined", HSPUnityPluginActivity.hsp_result_getDetail(result));
		assertTrue(HSPUnityPluginActivity.hsp_result_toString(result).contains("code=404"));
		// The result page URL carries the same domain and code, 404 here.
		HSPUnityPluginActivity.hsp_result_requestResultPageURL(result, 2);
		String[] page = await("hsp_result_requestResultPageURL_onResultPageURLReceive");
		assertEquals(HSPServer.start() + "/web/result?domain=MASHUP&code=404", page[2]);
		assertTrue(success(page, 3));
	}

	@Test
	public void aReportedAchievementCountsAsAchieved() throws Exception {
		// Game 77 gets a1 worth 10 and a2 worth 20, and the instance is created for that game so
		// these are the achievements loaded.
		HSPServer.addAchievement(77, "a1", "First", "Clear stage 1", 10);
		HSPServer.addAchievement(77, "a2", "Second", "Clear stage 2", 20);
		HSPUnityPluginActivity.hsp_core_createInstance(77, "other", "1.0", "HSPManager");
		login();
		long me = HSPUnityPluginActivity.hsp_core_getMemberNo();
		HSPUnityPluginActivity.hsp_achievement_reportAchievement("a2", 1);
		assertTrue(success(await("hsp_achievement_reportAchievement_onAchievementReport"), 1));

		HSPUnityPluginActivity.hsp_achievement_loadAchievements(77, me, 2);
		String[] loaded = await("hsp_achievement_loadAchievements_onAchievementsLoad");
		assertEquals("2", loaded[1]);
		// Fields 4 to 7 read 30 (10+20), 2, 20 and 1: the sum and count of both achievements, then
		// the score and count of the one reported. The success flag sits at field 8.
		assertEquals("30 2 20 1", loaded[4] + " " + loaded[5] + " " + loaded[6] + " " + loaded[7]);
		assertTrue(success(loaded, 8));
		int second = Integer.parseInt(loaded[3]);
		assertEquals("a2", HSPUnityPluginActivity.hsp_achievement_getAchievementID(second));
		assertEquals("Second", HSPUnityPluginActivity.hsp_achievement_getTitle(second));
		assertEquals("Clear stage 2", HSPUnityPluginActivity.hsp_achievement_getDetail(second));
		assertEquals(20, HSPUnityPluginActivity.hsp_achievement_getScore(second));
		assertTrue(HSPUnityPluginActivity.hsp_achievement_getAchievedIconURL(second).endsWith("a2_on.png"));
		assertTrue(HSPUnityPluginActivity.hsp_achievement_getUnachievedIconURL(second).endsWith("a2_off.png"));
		assertTrue(HSPUnityPluginActivity.hsp_achievement_isAchieved(second));
		// a1, at field 2, was never reported.
		assertFalse(HSPUnityPluginActivity.hsp_achievement_isAchieved(Integer.parseInt(loaded[2])));
		assertTrue(HSPUnityPluginActivity.hsp_achievement_toString(second).contains("a2"));

		HSPUnityPluginActivity.hsp_achievement_loadAchievedInfo(77, me, 3);
		String[] info = await("hsp_achievement_loadAchievedInfo_onAchievedInfoLoad");
		assertEquals("20 1", info[1] + " " + info[2]);
		// Member -5 gives a count of 0 and a failure flag at field 6.
		HSPUnityPluginActivity.hsp_achievement_loadAchievements(77, -5, 4);
		String[] unknown = await("hsp_achievement_loadAchievements_onAchievementsLoad");
		assertEquals("0", unknown[1]);
		assertFalse(success(unknown, 6));
	}

	@Test
	public void bipReportsAndNeloLogsReachTheLogServer() throws Exception {
		createCore();
		login();
		// Cleared first so the six reports below sit at indexes 0 to 5.
		HSPServer.reports.clear();
		HSPUnityPluginActivity.hsp_bip_reportGameMetaInfo("stage", new String[] {"level"}, new String[] {"3"}, 1);
		assertTrue(success(await("hsp_bip_reportGameMetaInfo_onGameMetaInfoReport"), 1));
		HSPUnityPluginActivity.hsp_bip_reportInflowStep(2, 2);
		assertTrue(success(await("hsp_bip_reportInflowStep_onInflowStepReport"), 1));
		HSPUnityPluginActivity.hsp_bip_reportConnectedInfo(3);
		assertTrue(success(await("hsp_bip_reportConnectedInfo_onConnectedInfoReport"), 1));
		HSPUnityPluginActivity.hsp_bip_reportNeloStabilityIndex(1, "STAGE_START", "0");
		HSPUnityPluginActivity.hsp_bip_reportNeloLogMessage(7, "odd level");
		HSPUnityPluginActivity.hsp_bip_reportNeloLog(4, "STAGE_FAIL", "crash", "9", "stage 3");
		// The three Nelo calls send no callback, so the loop waits up to 10 s for the server to
		// hold six reports.
		long deadline = System.currentTimeMillis() + 10000;
		while (HSPServer.reports.size() < 6 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(6, HSPServer.reports.size());
		assertEquals("3", ((Map<?, ?>) HSPServer.reports.get(0).get("data")).get("level"));
		assertEquals(2L, HSPServer.reports.get(1).get("step"));
		// The TreeMap sorts the last three reports by stabilityCode/message, with absent fields as
		// "null", so the check does not depend on arrival order. Levels 1, 7 and 4 map to INFO,
		// ERROR and FATAL.
		Map<Object, Object> levels = new TreeMap<Object, Object>();
		for (Map<?, ?> report : HSPServer.reports.subList(3, 6)) {
			levels.put(report.get("stabilityCode") + "/" + report.get("message"), report.get("level"));
		}
		assertEquals("{STAGE_FAIL/crash=HSP_NELOLOGLEVEL_FATAL, STAGE_START/null=HSP_NELOLOGLEVEL_INFO, null/odd level=HSP_NELOLOGLEVEL_ERROR}", levels.toString());
		assertEquals("1.0.0", HSPUnityPluginActivity.hsp_util_getHSPVersion());
	}
}
