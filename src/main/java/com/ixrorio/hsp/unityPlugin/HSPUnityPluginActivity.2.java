package com.ixrorio.hsp.unityPlugin;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.coin.HSPCoin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HSPUnityPluginActivity extends UnityPlayerActivity {
	
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
	 */
	static String _cbGameObject = "";
	/**
	 * Handle table shared with C#: Java objects such as HSPCoin and HSPResult are stored under int
	 * keys from getObjectNum, and only those keys cross the plugin boundary.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();
	
	//
	// HSPCoin
	public static String hsp_coin_toString(int coinObjNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_toString");
		String coinString = null;
		
		Object coinObj = objectMap.get(coinObjNum);
		if(coinObj != null && coinObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinObj;
			coinString = coin.toString();
		}
		
		return coinString;
	}
	
	/**
	 * Builds an HSPCoin from three parallel key/value array pairs passed from C#; each key array
	 * must be no longer than its value array, or indexing throws. Returns the objectMap handle, or
	 * -1 when HSPCoin.createCoinInstance returns null.
	 */
	public static int hsp_coin_createCoinInstance(
				String[] keyString, String[] objString
			,	String[] keyInt, int[] objInt
			, 	String[] keyLong, long[] objLong) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createCoinInstance");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		// C# 에서 넘어온 코인 데이터를 HashMap 형태로 변환
		Map<String, Object> coinData = new HashMap<String, Object>();
		// All three groups go into one map, so a key repeated across or within groups keeps only
		// the value put last; Long entries win over Int, which win over String.
		for(int i = 0; i<keyString.length; i++) {
			coinData.put(keyString[i], objString[i]);
		}
		for(int i = 0; i<keyInt.length; i++) {
			coinData.put(keyInt[i], objInt[i]);
		}
		for(int i = 0; i<keyLong.length; i++) {
			coinData.put(keyLong[i], objLong[i]);
		}
		
		coinPtr = HSPCoin.createCoinInstance(coinData);
		if(coinPtr != null) {
			// A handle is taken only after creation succeeds, so a failed create uses no slot in
			// objectMap.
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * Flattens the coin's data map into one string: String count, then key/value pairs; Int count,
	 * then pairs; Long count, then pairs. A map with one String and two Long entries gives count
	 * 1, its pair, count 0, count 2, then both pairs. Returns null when the handle is unknown or
	 * not an HSPCoin.
	 */
	public static String hsp_coin_getCoinDataMap(int coinObjNum) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_getCoinDataMap");
		Map<String, Object> coinData = null;
		Object coinDataObj = objectMap.get(coinObjNum);
		if(coinDataObj != null && coinDataObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinDataObj;
			String retString = "";
			
			int coinDatSizeStr = 0;
			int coinDataSizeInt = 0;
			int coinDataSizeLong = 0;
			
			String coinDataListStr = "";
			String coinDataListInt = "";
			String coinDataListLong = "";
			coinData = coin.getCoinDataMap();
			// Entries are read in HashMap iteration order, so pair order within each group is not
			// fixed and the reader must match by key.
			Iterator iterator = coinData.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry item = (Entry)iterator.next();
				String key = (String)item.getKey();
				Object value = (Object)item.getValue();
				
				// value 의 object 형에 맞게 분류
				if(value != null && value instanceof String) {
					coinDatSizeStr++;
					coinDataListStr += addStringValue(key);
					coinDataListStr += addStringValue((String)value);
				} else if (value != null && value instanceof Integer) {
					coinDataSizeInt++;
					coinDataListInt += addStringValue(key);
					coinDataListInt += addIntValue(((Integer)value).intValue());
				} else if (value != null && value instanceof Long) {
					coinDataSizeLong++;
					coinDataListLong += addStringValue(key);
					coinDataListLong += addLongValue(((Long)value).longValue());
				} else {
					// object 형이 정해져있지 않은 data 에 대한 처리는 일단 하지 않는다.
				}
			}
			
			retString += addIntValue(coinDatSizeStr);
			retString += coinDataListStr;
			retString += addIntValue(coinDataSizeInt);
			retString += coinDataListInt;
			retString += addIntValue(coinDataSizeLong);
			retString += coinDataListLong;
			
			return retString;
		} else {
			return null;
		}
	}

	/**
	 * Only logTypeCode 2968 creates a coin; any other code returns -1 without calling HSPCoin.
	 */
	public static int hsp_coin_cac(int logTypeCode, String coinTypeCode, long amount, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createAddCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		switch(logTypeCode) {
		case 2968 :
			
			// coin.add
			coinPtr= HSPCoin.createAddCoin(coinTypeCode, amount, orderID);
			if(coinPtr != null) {
				coinObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
			}
			
			break;
		
		default :
		}
		
		return coinObjNum;
	}
	
	/**
	 * Returns the new coin's handle, or -1 when HSPCoin returns null.
	 */
	public static int hsp_coin_createRemoveCoin(String coinTypeCode, String itemTypeCode, long balance, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createRemoveCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		coinPtr = HSPCoin.createRemoveCoin(coinTypeCode, itemTypeCode, balance, orderID);
		if(coinPtr != null) {
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * Returns the new coin's handle, or -1 when HSPCoin returns null.
	 */
	public static int hsp_coin_createSendCoin(long receiveMemberNo, String coinTypeCode, long amount, String orderID) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_createSendCoin");
		HSPCoin coinPtr = null;
		int coinObjNum = -1;
		
		coinPtr = HSPCoin.createSendCoin(receiveMemberNo, coinTypeCode, amount, orderID);
		if(coinPtr != null) {
			coinObjNum = getObjectNum();
			HSPUnityPluginActivity.objectMap.put(coinObjNum, coinPtr);
		}
		
		return coinObjNum;
	}
	
	/**
	 * success is a handler number chosen by the caller and sent back unchanged as the first field
	 * of the callback message, so the C# side can find the matching handler. Nothing is sent when
	 * the handle is unknown or not an HSPCoin.
	 */
	public static void hsp_coin_requestCoinAction(int coinObjNum, int success) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_requestCoinAction");
		
		final int fHandlerNum = success;
		
		Object coinDataObj = objectMap.get(coinObjNum);
		if(coinDataObj != null && coinDataObj instanceof HSPCoin) {
			HSPCoin coin = (HSPCoin) coinDataObj;
			coin.requestCoinAction(new HSPCoin.HSPCoinActionCB() {
				@Override
				public void onCoinAction(long balance, HSPResult result) {
					String retString = "";
					
					retString += addIntValue(fHandlerNum);
					retString += addLongValue(balance);
					// The HSPResult gets its own handle so C# can query it later; these entries
					// are never removed here, so objectMap grows with every callback.
					int ResultObjNum = getObjectNum();
					HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
					retString += addIntValue(ResultObjNum);
					unity_android_log("HSP UnityPlugin Android", "hsp_coin_requestCoinAction_onCoinAction : " + retString);
					// Message layout is handler number, balance, result handle; the C# receiver
					// must decode the fields in this order. _cbGameObject must name the receiving
					// Unity object before any callback fires, or the message has no target.
					UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_requestCoinAction_onCoinAction", retString);
				}
			});
		}
	}
	
	/**
	 * Same message layout as hsp_coin_requestCoinAction: handler number, balance, result handle.
	 */
	public static void hsp_coin_resetCoin(String marketCode, final int success) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_resetCoin");
		
		final int fHandlerNum = success;
		
		HSPCoin.resetCoin(marketCode, new HSPCoin.HSPCoinActionCB() {
			@Override
			public void onCoinAction(long balance, HSPResult result) {
				String retString = "";
				retString += addIntValue(fHandlerNum);
				retString += addLongValue(balance);
				int ResultObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
				retString += addIntValue(ResultObjNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_coin_resetCoin_onCoinAction : " + retString);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_resetCoin_onCoinAction", retString);
			}
		});
	}
	
	/**
	 * Message layout is handler number, free balance, paid balance, total balance, result handle,
	 * in that order.
	 */
	public static void hsp_coin_migrateCoin(String marketCode, long paidCoinBalance, final int success) {
		unity_android_log("HSP UnityPlugin Android", "hsp_coin_migrateCoin");
		final int fHandlerNum = success;
		
		HSPCoin.migrateCoin(marketCode, paidCoinBalance, new HSPCoin.HSPMigrateCoinCB() {
			
			@Override
			public void onCoinMigration(long freeCoinBalance, long paidCoinBalance,
					long totalCoinBalance, HSPResult result) {
				String retString = "";
				retString += addIntValue(fHandlerNum);
				retString += addLongValue(freeCoinBalance);
				retString += addLongValue(paidCoinBalance);
				retString += addLongValue(totalCoinBalance);
				int ResultObjNum = getObjectNum();
				HSPUnityPluginActivity.objectMap.put(ResultObjNum, result);
				retString += addIntValue(ResultObjNum);
				unity_android_log("HSP UnityPlugin Android", "hsp_coin_migrateCoin_onCoinMigration : " + retString);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_coin_migrateCoin_onCoinMigration", retString);
				
			}
		});
	}
}
