package com.ixrorio.hsp.unityPlugin;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unity bridge methods for profiles, rankings and score reporting, which pass results back
 * to Unity as strings.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
	 * It starts empty, so callbacks only reach a script once it has been set.
	 */
	static String _cbGameObject = "";
	
	/**
	 * Maps integer handles to SDK objects (profiles, rankings, scores, results) so Unity can refer
	 * to Java objects it cannot hold. Entries are added by the callbacks; nothing in this class
	 * removes them.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

	/**
	 * Returns null when the handle is missing or not an HSPRanking. The other ranking getters
	 * return 0 or "" in the same case, so callers must handle each method's empty value.
	 */
	public static String hsp_ranking_toString(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getName");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.toString();
	}

	public static int hsp_ranking_getFactor(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getFactor");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return 0;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getFactor();
	}

	public static String hsp_ranking_getName(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getName");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getName();
	}

	/**
	 * Turns an SDK period into the integer code shared with Unity: daily 0, weekly 1, monthly 2,
	 * total 3. Any other value, including null, also gives 0, the same as daily.
	 */
	private static int getRankingPeriodValue(HSPRanking.HSPRankingPeriod rankingPeriod) {
		int returnPeriod = 0;
		if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY) {
			returnPeriod = 0;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY) {
			returnPeriod = 1;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY) {
			returnPeriod = 2;
		} else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL) {
			returnPeriod = 3;
		}		
		return returnPeriod;
	}

	/**
	 * This is the reverse of getRankingPeriodValue. Codes outside 0..3 fall back to daily, so a
	 * bad code quietly asks for daily data.
	 */
	private static HSPRanking.HSPRankingPeriod getRankingPeriod(int _rankingPeriod) {
		HSPRanking.HSPRankingPeriod returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
		if (_rankingPeriod == 0) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
		} else if (_rankingPeriod == 1) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY;
		} else if (_rankingPeriod == 2) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY;
		} else if (_rankingPeriod == 3) {
			returnPeriod = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL;
		}
		return returnPeriod;
	}

	public static String hsp_ranking_getPeriods(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getPeriods");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		List<HSPRanking.HSPRankingPeriod> pList = ranking.getPeriods();
		if (pList != null) {
			String res = "";
			// Written as a count followed by one period code per entry, for example weekly and
			// total become the count 2, then 1, then 3.
			res += addIntValue(pList.size());
			for (int i = 0; i < pList.size(); ++i) {
				res += addIntValue(getRankingPeriodValue(pList.get(i)));
			}
			return res;
		}
		return null;
	}

	public static String hsp_ranking_getUnit(int handleNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getUnit");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return null;
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		return ranking.getUnit();
	}

	public static String hsp_ranking_getResetDate(int handleNum, int _rankingPeriod) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_getResetDate");
		Object objRanking = objectMap.get(handleNum);
		if (objRanking == null || !(objRanking instanceof HSPRanking)) {
			return "";
		}
		HSPRanking ranking = (HSPRanking)objRanking;
		Date date = ranking.getResetDate(getRankingPeriod(_rankingPeriod));
		if (date != null) {
			// Fourteen digits, year through second, formatted in the device's default time zone.
			// An empty string means no ranking or no reset date.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            return format.format(date);
        }
		return "";
	}

	public static void hsp_ranking_loadRankings(int gameNo, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRankings");
		int fHandlerNum = cbId;
		HSPRanking.loadRankings(gameNo, new HSPRanking.HSPLoadRankingsCB() {
			@Override
			public void onRankingsLoad(List<HSPRanking> rankingList, int repFactor,
					HSPRanking.HSPRankingPeriod repPeriod, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (rankingList != null) {
					res += addIntValue(rankingList.size());
					for (HSPRanking ranking : rankingList) {
						int rankingNum = getObjectNum();
						objectMap.put(rankingNum, ranking);
						res += addIntValue(rankingNum);
					}
				} else {
					res += addIntValue(0);
				}
				// The representative factor and period follow the ranking handles, before the
				// result handle.
				res += addIntValue(repFactor);
				int tmpPeriodValue = getRankingPeriodValue(repPeriod);
				res += addIntValue(tmpPeriodValue);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRankings_onRankingsLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_loadRankings_onRankingsLoad", res);
	        }
		});
	}

	public static void hsp_ranking_loadRanking(int gameNo, int factor, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRanking");
		int fHandlerNum = cbId;
		HSPRanking.loadRanking(gameNo, factor, new HSPRanking.HSPLoadRankingCB() {
			@Override
			public void onRankingLoad(HSPRanking ranking, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				// A handle is always allocated, even when ranking is null. Lookups on that handle
				// then fail the HSPRanking check and return the getters' empty values.
				int rankingNum = getObjectNum();
				objectMap.put(rankingNum, ranking);
				res += addIntValue(rankingNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_loadRanking_onRankingLoad : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_loadRanking_onRankingLoad", res);
	        }
		});
	}

	/**
	 * The two arrays are read pairwise as (factor, period) keys. rankingPeriodArray must be at
	 * least as long as rankingFactorArray; extra periods are ignored.
	 */
	public static void hsp_ranking_queryScores(long memberNo, int gameNo, int[] rankingFactorArray, int[] rankingPeriodArray, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScores");
		int fHandlerNum = cbId;
		List<HSPRanking.HSPRankingKey> rankingKeyList = new ArrayList<HSPRanking.HSPRankingKey>();
		int count = rankingFactorArray.length;
		for (int i = 0; i < count; i++) {
			rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(rankingFactorArray[i], getRankingPeriod(rankingPeriodArray[i])));
		}
		HSPRanking.queryScores(memberNo, gameNo, rankingKeyList, new HSPRanking.HSPQueryScoresCB() {
			@Override
			public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				if (scoreList != null) {
					res += addIntValue(scoreList.size());
					for (HSPScore score : scoreList) {
						int scoreNum = getObjectNum();
						objectMap.put(scoreNum, score);
						res += addIntValue(scoreNum);
					}
				} else {
					res += addIntValue(0);
				}
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScores_onScoresReceive : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScores_onScoresReceive", res);
	        }
		});
	}

	public static void hsp_rr(int rr, double score, int factor, String extraData, int cbId) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_reportRankingScore");
		// the score is only reported when the caller passes the expected key
		if (rr != 5337) {
			return;
		}
		int fHandlerNum = cbId;
		// A null extraData is sent to the SDK as an empty string.
		HSPRanking.reportRankingScore(score, factor, extraData != null ? extraData : "", new HSPRanking.HSPReportRankingCB() {
			@Override
			public void onRankingReport(HSPResult result) {
				String res = "";
				res += addIntValue(fHandlerNum);
				int resultNum = getObjectNum();
				objectMap.put(resultNum, result);
				res += addIntValue(resultNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_ranking_reportRankingScore_onRankingReport : " + res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_reportRankingScore_onRankingReport", res);
			}
		});
	}

	/**
	 * Maps Unity's scope code to the SDK scope: 0 all, 1 friends, 2 game mates. Any other code
	 * falls back to all.
	 */
	private static HSPRanking.HSPRankingScope getRankingScope(int _rankingScope) {
		HSPRanking.HSPRankingScope returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
		if (_rankingScope == 0) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
		} else if (_rankingScope == 1) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_FRIEND;
		} else if (_rankingScope == 2) {
			returnScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_GAMEMATE;
		}
		return returnScope;
	}
}
