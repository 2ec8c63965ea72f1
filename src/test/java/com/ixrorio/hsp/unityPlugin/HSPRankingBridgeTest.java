/*
 * Exercises the ranking area of the bridge from Start.CORE, with two rankings registered for GAME
 * before each test. Ranking 1 has the weekly and total periods and ranking 2 only the daily one.
 * Tests log in on named devices, report scores through hsp_rr, and take counts and handles from
 * nextReply fields, then read the handles through the hsp_ranking and hsp_score getters. The
 * report and loadRanking helpers hold the login-report and load-ranking-1 steps that several tests
 * share. Grades follow score order, highest first, as the worked cases below show.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.RankingMessageHandlers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class HSPRankingBridgeTest extends HSPBridgeTestBase {
	public HSPRankingBridgeTest() {
		super(Start.CORE);
	}

	/**
	 * Period codes (TOTAL 3, WEEKLY 1) and scope codes (ALL 0, FRIEND 1, GAMEMATE 2) as the bridge
	 * takes them. WEEKLY and FRIEND share the value 1 but go to different parameters.
	 */
	private static final int TOTAL = 3, WEEKLY = 1, ALL = 0, FRIEND = 1, GAMEMATE = 2;

	@Before
	public void addRankings() {
		RankingMessageHandlers.addRanking(GAME, 1, "High score", "points", new String[] {"HSP_RANKINGPERIOD_WEEKLY", "HSP_RANKINGPERIOD_TOTAL"});
		RankingMessageHandlers.addRanking(GAME, 2, "Combo", "hits", new String[] {"HSP_RANKINGPERIOD_DAILY"});
	}

	@Test
	public void loadsRankingsAndReadsNameUnitPeriodsAndResetDates() throws Exception {
		loginOnDevice("ranking-reader");
		hsp_ranking_loadRankings(GAME, 1);
		String[] r = nextReply("hsp_ranking_loadRankings_onRankingsLoad");
		// Field 1 counts two rankings and field 2 is the handle of ranking 1.
		assertEquals("2", r[1]);
		assertEquals("1", r[4]); // the representative factor and period (weekly)
		assertEquals("1", r[5]);
		int high = handle(r[2]);
		assertEquals("High score", hsp_ranking_getName(high));
		assertEquals("points", hsp_ranking_getUnit(high));
		// Periods come back as a count, then each code, each followed by "$": two periods, weekly
		// 1 and total 3. Ranking 2's "1$0$" is one period, daily 0.
		assertEquals("2$1$3$", hsp_ranking_getPeriods(high));
		// The total period never resets, so its reset date is empty.
		assertEquals("", hsp_ranking_getResetDate(high, TOTAL));
		Calendar reset = Calendar.getInstance();
		// The weekly reset date is yyyyMMddHHmmss text and must fall on a Monday within the next
		// seven days.
		reset.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(hsp_ranking_getResetDate(high, WEEKLY)));
		assertEquals(Calendar.MONDAY, reset.get(Calendar.DAY_OF_WEEK));
		long ahead = reset.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);

		hsp_ranking_loadRanking(GAME, 2, 2);
		int combo = handle(nextReply("hsp_ranking_loadRanking_onRankingLoad")[1]);
		assertEquals(2, hsp_ranking_getFactor(combo));
		assertEquals("1$0$", hsp_ranking_getPeriods(combo));
		// Ranking 9 is not registered: the reply reports failure and its handle has no name.
		hsp_ranking_loadRanking(GAME, 9, 3);
		r = nextReply("hsp_ranking_loadRanking_onRankingLoad");
		assertFalse(success(r[2]));
		assertNull(hsp_ranking_getName(handle(r[1])));
	}

	@Test
	public void aScoreIsReportedOnlyWithTheBridgesKey() throws Exception {
		long me = loginOnDevice("ranking-keyless");
		// With 1234 in place of the 5337 that report passes, no reply comes within the 300 wait
		// and queryScores counts 0 scores.
		hsp_rr(1234, 900, 1, "cheat", 1);
		assertNull(nextReply("hsp_ranking_reportRankingScore_onRankingReport", 300));
		hsp_ranking_queryScores(me, GAME, new int[] {1}, new int[] {TOTAL}, 2);
		assertEquals("0", nextReply("hsp_ranking_queryScores_onScoresReceive")[1]);
		// With 5337 but the unregistered ranking 9, a reply does come, and it is a failure.
		hsp_rr(5337, 900, 9, "no such ranking", 3);
		assertFalse(success(nextReply("hsp_ranking_reportRankingScore_onRankingReport")[1]));
	}

	@Test
	public void reportedScoresAreRankedByScopeAroundAMemberAndAmongMembers() throws Exception {
		// Totals ranked: b 300 grade 1, c 200 grade 2, a 100 grade 3, d 50 grade 4. The last login
		// is c's, so c follows a and b.
		long a = report("ranking-a", 100), b = report("ranking-b", 300), d = report("ranking-d", 50), c = report("ranking-c", 200);
		hsp_social_followMembers(new long[] {a, b}, 0);
		lastReply("hsp_social_followMembers_onMembersFollow");
		loginOnDevice("ranking-a");
		// Mutual following between a and c is what GAMEMATE counts below.
		hsp_social_followMembers(new long[] {c}, 0); // a follows back: a game mate
		lastReply("hsp_social_followMembers_onMembersFollow");
		loginOnDevice("ranking-c");
		int ranking = loadRanking();

		// The page starts at index 1 and holds 2 scores; field 1 is c's own score, grade 2.
		hsp_ranking_queryScoresByScope(ranking, ALL, TOTAL, 1, 2, 1);
		String[] r = nextReply("hsp_ranking_queryScoresByScope_onScoresReceive");
		assertEquals(2, hsp_score_getGrade(handle(r[1])));
		assertEquals("2", r[2]); // the page from index 1: c and a of four
		assertEquals(c, hsp_score_getMemberNo(handle(r[3])));
		assertEquals(a, hsp_score_getMemberNo(handle(r[4])));
		assertEquals("ranking-a", hsp_score_getExtraData(handle(r[4])));
		assertEquals(100.0, hsp_score_getScore(handle(r[4])), 0);
		// FRIEND counts c with the two members c follows: 3.
		hsp_ranking_queryScoresByScope(ranking, FRIEND, TOTAL, 0, 10, 2);
		assertEquals("3", nextReply("hsp_ranking_queryScoresByScope_onScoresReceive")[2]);
		// GAMEMATE leaves c and a, and c ranks first among them.
		hsp_ranking_queryScoresByScope(ranking, GAMEMATE, TOTAL, 0, 10, 3);
		r = nextReply("hsp_ranking_queryScoresByScope_onScoresReceive");
		assertEquals(1, hsp_score_getGrade(handle(r[1])));
		assertEquals("2", r[2]);

		// One above and one below a gives c, a, d: 3 scores, with c at field 2 and d at field 4.
		hsp_ranking_queryScoresAroundMemberNo(ranking, a, TOTAL, 1, 1, 4);
		r = nextReply("hsp_ranking_queryScoresAroundMemberNo_onScoresReceive");
		assertEquals("3", r[1]);
		assertEquals(c, hsp_score_getMemberNo(handle(r[2])));
		assertEquals(d, hsp_score_getMemberNo(handle(r[4])));
		// Among c and d, c ranks first of 2.
		hsp_ranking_queryScoresByScopeInMembers(ranking, new long[] {d}, TOTAL, 0, 10, 5);
		r = nextReply("hsp_ranking_queryScoresByScopeInMembers_onScoresReceive");
		assertEquals(1, hsp_score_getGrade(handle(r[1])));
		assertEquals("2", r[2]);
	}

	@Test
	public void thePreviousPeriodKeepsItsGradesAndTheGradeChangeFollows() throws Exception {
		// In the first weekly period f 300 ranks above e 100; after the reset e 500 passes f 400.
		long a = report("ranking-e", 100), b = report("ranking-f", 300);
		RankingMessageHandlers.resetRanking(GAME, 1);
		report("ranking-f", 400);
		report("ranking-e", 500);
		hsp_ranking_queryScores(a, GAME, new int[] {1}, new int[] {WEEKLY}, 1);
		String[] r = nextReply("hsp_ranking_queryScores_onScoresReceive");
		assertEquals(1, hsp_score_getGrade(handle(r[2])));
		assertEquals(1, hsp_score_getChangeGrade(handle(r[2]))); // from second to first

		int ranking = loadRanking();
		// The previous period still holds e at grade 2 with 100.
		hsp_ranking_queryPreviousScoresByScope(ranking, ALL, WEEKLY, 0, 10, 2);
		r = nextReply("hsp_ranking_queryPreviousScoresByScope_onScoresReceive");
		assertEquals(2, hsp_score_getGrade(handle(r[1])));
		assertEquals(100.0, hsp_score_getScore(handle(r[1])), 0);
		// Zero above and below b yields b's own previous score, 300.
		hsp_ranking_queryPreviousScoresAroundMemberNo(ranking, b, WEEKLY, 0, 0, 3);
		r = nextReply("hsp_ranking_queryPreviousScoresAroundMemberNo_onScoresReceive");
		assertEquals(300.0, hsp_score_getScore(handle(r[2])), 0);
		hsp_ranking_queryPreviousScoresByScopeInMembers(ranking, new long[] {b}, WEEKLY, 0, 10, 4);
		assertEquals(2, hsp_score_getGrade(handle(nextReply("hsp_ranking_queryPreviousScoresByScopeInMembers_onScoresReceive")[1])));
	}

	/**
	 * Logs in on the device and reports the score to ranking 1 with the device id as extra data.
	 * It requires success and returns the member number.
	 */
	private long report(String deviceId, double score) throws Exception {
		long me = loginOnDevice(deviceId);
		hsp_rr(5337, score, 1, deviceId, 0);
		assertTrue(success(nextReply("hsp_ranking_reportRankingScore_onRankingReport")[1]));
		return me;
	}

	/**
	 * Loads ranking 1 of GAME with handler 0 and returns its handle.
	 */
	private int loadRanking() throws Exception {
		hsp_ranking_loadRanking(GAME, 1, 0);
		return handle(nextReply("hsp_ranking_loadRanking_onRankingLoad")[1]);
	}
}
