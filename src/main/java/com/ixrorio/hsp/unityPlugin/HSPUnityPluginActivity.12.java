package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge between Unity scripts and HSP ranking objects. Native objects never cross to the script
 * side; each is stored in objectMap under an int handle and only the handle is passed. Unity later
 * passes that handle back to the getters here.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity
{
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage reply. While it is empty,
	 * replies have no receiver to go to.
	 */
	static String _cbGameObject = "";
	/**
	 * Handle table shared by every call. Entries are added on each callback and nothing shown ever
	 * removes them, so the map grows with every query result received.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

	//+=====================+
	//| HSP.Ranking |
	//+=====================+
	// rankingNum(int) / scope(int) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresByScope(int rankingNum, int scope, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScope");
		// Copied into a final local so the anonymous callback can capture it, and echoed back so
		// Unity can route the reply to the handler that asked.
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		// An unknown handle or one that points to a non-ranking object is ignored silently. No
		// callback is sent, so any Unity handler waiting on handlerNum never fires.
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryScoresByScope(getRankingScope(scope), getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					// The reply is a flat sequence of encoded values in fixed order: handler, my
					// score handle, list count, one handle per list item, result handle. The Unity
					// side reads by position, so the order must not change.
					res += addIntValue(fHandlerNum);
					
					// -1 marks "no own score", so a real handle must never be -1.
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					// A null list is sent as count 0 with no handles, the same as an empty list;
					// the receiver cannot tell them apart.
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					// The result is registered even when the query failed, because Unity needs its
					// handle to read the code and detail.
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScope_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresByScope_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / scope(int) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresByScope(int rankingNum, int scope, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScope");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresByScope(getRankingScope(scope), getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScope_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresByScope_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNo(long) / period(int) / upCount(int) / downCount(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresAroundMemberNo(int rankingNum, long memberNo, int period, int upCount, int downCount, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresAroundMemberNo");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryScoresAroundMemberNo(memberNo, getRankingPeriod(period), upCount, downCount, new HSPRanking.HSPQueryScoresAroundMemberNoCB() {
				@Override
				public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
					// Unlike the by-scope replies, this one has no own-score slot. It reads
					// handler, count, score handles, then result handle.
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresAroundMemberNo_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresAroundMemberNo_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNo(long) / period(int) / upCount(int) / downCount(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresAroundMemberNo(int rankingNum, long memberNo, int period, int upCount, int downCount, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresAroundMemberNo");
		final int fHandlerNum = handlerNum;
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresAroundMemberNo(memberNo, getRankingPeriod(period), upCount, downCount, new HSPRanking.HSPQueryScoresAroundMemberNoCB() {
				@Override
				public void onScoresReceive(List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresAroundMemberNo_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresAroundMemberNo_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNos(long[]) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryScoresByScopeInMembers(int rankingNum, long[] memberNos, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScopeInMembers");
		final int fHandlerNum = handlerNum;
		// The SDK call takes a List, so the primitive array is boxed element by element. A null
		// memberNos throws here, before the handle is looked up.
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryScoresByScopeInMembers(memberNoArray, getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryScoresByScopeInMembers_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryScoresByScopeInMembers_onScoresReceive", res);
				}
			});
		}
	}
	
	// rankingNum(int) / memberNos(long[]) / period(int) / index(int) / count(int) / handlerNum(int)
	public static void hsp_ranking_queryPreviousScoresByScopeInMembers(int rankingNum, long[] memberNos, int period, int index, int count, int handlerNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScopeInMembers");
		final int fHandlerNum = handlerNum;
		List<Long> memberNoArray = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			memberNoArray.add(memberNo);
		}
		Object obj = objectMap.get(rankingNum);
		if( obj != null && obj instanceof HSPRanking) {
			HSPRanking ranking = (HSPRanking)obj;
			ranking.queryPreviousScoresByScopeInMembers(memberNoArray, getRankingPeriod(period), index, count, new HSPRanking.HSPQueryScoresByScopeCB() {
				@Override
				public void onScoresReceive(HSPScore myScore, List<HSPScore> scoreList, HSPResult result) {
					String res = "";
					res += addIntValue(fHandlerNum);
					
					if( myScore != null ) {
						int myScoreNum = getObjectNum();
						objectMap.put(myScoreNum, myScore);
						res += addIntValue(myScoreNum);
					}else {
						res += addIntValue(-1);
					}
					
					if( scoreList != null ) {
						res += addIntValue( scoreList.size() );
						for( HSPScore score : scoreList) {
							int scoreNum = getObjectNum();
							objectMap.put(scoreNum, score);
							res += addIntValue( scoreNum);
						}
					} else {
						res += addIntValue( 0 );
					}
					
					int resultNum = getObjectNum();
					objectMap.put(resultNum, result);
					res += addIntValue(resultNum);
					
					unity_android_log("HSP UnityPlugin Android", "hsp_ranking_queryPreviousScoresByScopeInMembers_onScoresReceive : " + res);	
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_ranking_queryPreviousScoresByScopeInMembers_onScoresReceive", res);
				}
			});
		}
	}
	
	//+=====================+
	//| HSP.HSPScore |
	//+=====================+
	public static String hsp_score_toString(int scoreNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_score_toString");
		String res = null;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.toString();
		}
		return res;
	}

	public static double hsp_score_getScore(int scoreNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getScore");
		// 0 doubles as the value for an unknown handle, the same as a real score of 0.
		double res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getScore();
		}
		return res;
	}
	
	public static int hsp_score_getGrade(int scoreNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getGrade");
		// An unknown handle yields grade 0.
		int res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getGrade();
		}
		return res;
	}

	public static int hsp_score_getChangeGrade(int scoreNum)
	{
		unity_android_log("HSP UnityPlugin Android", "hsp_score_getChangeGrade");
		// An unknown handle yields a change of 0, which reads the same as "no change".
		int res = 0;
		Object obj = objectMap.get(scoreNum);
		if( obj != null && obj instanceof HSPScore) {
			HSPScore score = (HSPScore)obj;
			res = score.getChangeGrade();
		}
		return res;
	}
}
