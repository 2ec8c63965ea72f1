package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.coin.HSPCoin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity {
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
     * It must be set before any query's callback fires.
     */
    static String _cbGameObject = "";
    // Objects handed to Unity are referenced there by the number they are stored under
    static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();

    public static void hsp_coin_queryCoinBalance(String coinTypeCode, int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinBalance");
        // The handler number is copied into a final local so the anonymous callback can capture
        // it. It is echoed back first in the message so Unity can match the reply to its request.
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCoinBalance(coinTypeCode, new HSPCoin.HSPQueryCoinBalanceCB() {
            public void onQueryCoinBalance(long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                String res = "";
                res += addIntValue(fHandlerNum);

                // Field order is the contract with the Unity receiver: handler number, free
                // balance, paid balance, total balance, then the result handle. Reordering these
                // appends changes what Unity parses.
                res += addLongValue(freeCoinBalance);
                res += addLongValue(paidCoinBalance);
                res += addLongValue(totalCoinBalance);

                // The HSPResult is not serialized. It is kept in objectMap, and only its number
                // crosses to Unity, which can use that number to reach the stored object.
                int resultNum = getObjectNum();
                objectMap.put(resultNum, result);
                res += addIntValue(resultNum);

                unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinBalance_onQueryCoinBalance : " + res);
                // The method name passed here must match a method on the receiving Unity
                // GameObject. The reply goes to whatever _cbGameObject holds when the callback
                // runs, not when the query was made.
                UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCoinBalance_onQueryCoinBalance", res);
            }
        });
    }

    /**
     * Same message layout as hsp_coin_queryCoinBalance, but it calls queryCachedCoinBalance and
     * sends the reply under its own Unity method name.
     */
    public static void hsp_coin_queryCachedCoinBalance(String coinTypeCode,
        int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCachedCoinBalance");
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCachedCoinBalance(coinTypeCode,
            new HSPCoin.HSPQueryCoinBalanceCB() {
                public void onQueryCoinBalance(long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                    String res = "";
                    res += addIntValue(fHandlerNum);

                    // Same field order as hsp_coin_queryCoinBalance, so one parser on the Unity
                    // side can read both messages.
                    res += addLongValue(freeCoinBalance);
                    res += addLongValue(paidCoinBalance);
                    res += addLongValue(totalCoinBalance);

                    int resultNum = getObjectNum();
                    objectMap.put(resultNum, result);
                    res += addIntValue(resultNum);

                    unity_android_log("HSP UnityPlugin Android",
                        "hsp_coin_queryCachedCoinBalance_onQueryCoinBalance : " +
                        res);
                    UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCachedCoinBalance_onQueryCoinBalance",
                        res);
                }
            });
    }

    /**
     * sequenceOffset and count are passed through unchanged. This method does not check their
     * range.
     */
    public static void hsp_coin_queryCoinHistory(String coinTypeCode,
        int historyTypeCode, long sequenceOffset, int count, int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coin_queryCoinHistory");
        final int fHandlerNum = handlerNum;

        HSPCoin.queryCoinHistory(coinTypeCode, historyTypeCode,
            sequenceOffset, count,
            new HSPCoin.HSPQueryCoinHistoryCB() {
                public void onQueryCoinHistory(
                    List<HSPCoin.HSPCoinHistory> coinHistoryList,
                    long freeCoinBalance,
                    long paidCoinBalance, long totalCoinBalance,
                    HSPResult result) {
                    String res = "";
                    res += addIntValue(fHandlerNum);

                    // A null list still writes a count of 0, so the Unity side always finds a
                    // count field before the balances and can read the same layout either way.
                    if (coinHistoryList != null) {
                        res += addIntValue(coinHistoryList.size());

                        // Each history entry is stored separately, so Unity gets one handle per
                        // entry, in list order, right after the count. For example, three entries
                        // give the count 3 followed by three handles.
                        for (HSPCoin.HSPCoinHistory coinHistory : coinHistoryList) {
                            int coinHistoryNum = getObjectNum();
                            objectMap.put(coinHistoryNum, coinHistory);
                            res += addIntValue(coinHistoryNum);
                        }
                    } else {
                        res += addIntValue(0);
                    }

                    // The balances come after the variable-length handle list. The reader has to
                    // use the count to skip the handles before it reaches the balances.
                    res += addLongValue(freeCoinBalance);
                    res += addLongValue(paidCoinBalance);
                    res += addLongValue(totalCoinBalance);

                    int resultNum = getObjectNum();
                    objectMap.put(resultNum, result);
                    res += addIntValue(resultNum);

                    unity_android_log("HSP UnityPlugin Android",
                        "hsp_coin_queryCoinHistory_onQueryCoinHistory : " +
                        res);
                    UnityPlayer.UnitySendMessage(_cbGameObject,
                        "hsp_coin_queryCoinHistory_onQueryCoinHistory", res);
                }
            });
    }

    /**
     * Looks up a stored history entry by the number sent in hsp_coin_queryCoinHistory. Returns
     * null if the number is unknown or belongs to a different kind of object, such as an
     * HSPResult.
     */
    public static String hsp_coinHistory_toString(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_toString");

        String coinHistoryString = null;
        Object obj = objectMap.get(coinHistoryNum);

        // The instanceof check guards the cast. objectMap also holds HSPResult objects, and
        // passing their numbers here must not throw.
        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            coinHistoryString = coinHistory.toString();
        }

        return coinHistoryString;
    }

    /**
     * Returns 0 when the number does not map to a stored HSPCoinHistory, so a real sequence of 0
     * cannot be told apart from a bad handle.
     */
    public static long hsp_coinHistory_getSequence(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getSequence");

        long sequence = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            sequence = coinHistory.getSequence();
        }

        return sequence;
    }

    public static String hsp_coinHistory_getCheckSum(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCheckSum");

        String checkSum = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            checkSum = coinHistory.getCheckSum();
        }

        return checkSum;
    }

    /**
     * Like the other numeric getters, this returns 0 for an unknown handle or one that refers to a
     * non-history object.
     */
    public static int hsp_coinHistory_getGameNo(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getGameNo");

        int gameNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            gameNo = coinHistory.getGameNo();
        }

        return gameNo;
    }

    public static long hsp_coinHistory_getMemberNo(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getMemberNo");

        long memberNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            memberNo = coinHistory.getMemberNo();
        }

        return memberNo;
    }

    /**
     * String getters return null both for a bad handle and when the entry's own field is null.
     */
    public static String hsp_coinHistory_getCoinTypeCode(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCoinTypeCode");

        String coinTypeCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            coinTypeCode = coinHistory.getCoinTypeCode();
        }

        return coinTypeCode;
    }

    public static String hsp_coinHistory_getItemTypeCode(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getItemTypeCode");

        String itemTypeCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            itemTypeCode = coinHistory.getItemTypeCode();
        }

        return itemTypeCode;
    }

    public static long hsp_coinHistory_getAmount(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getAmount");

        long amount = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            amount = coinHistory.getAmount();
        }

        return amount;
    }

    public static long hsp_coinHistory_getTotalCoinBalance(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getTotalCoinBalance");

        long totalCoinBalance = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            totalCoinBalance = coinHistory.getTotalCoinBalance();
        }

        return totalCoinBalance;
    }

    public static long hsp_coinHistory_getSenderMemberNo(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getSenderMemberNo");

        long senderMemberNo = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            senderMemberNo = coinHistory.getSenderMemberNo();
        }

        return senderMemberNo;
    }

    public static String hsp_coinHistory_getCountryCode(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getCountryCode");

        String countryCode = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            countryCode = coinHistory.getCountryCode();
        }

        return countryCode;
    }

    public static int hsp_coinHistory_getReasonTypeCode(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getReasonTypeCode");

        int reasonTypeCode = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            reasonTypeCode = coinHistory.getReasonTypeCode();
        }

        return reasonTypeCode;
    }

    public static String hsp_coinHistory_getMemo(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getMemo");

        String memo = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            memo = coinHistory.getMemo();
        }

        return memo;
    }

    public static long hsp_coinHistory_getRefundSequence(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getRefundSequence");

        long refundSequence = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            refundSequence = coinHistory.getRefundSequence();
        }

        return refundSequence;
    }

    public static long hsp_coinHistory_getRegisterTime(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getRegisterTime");

        long registerTime = 0;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            registerTime = coinHistory.getRegisterTime();
        }

        return registerTime;
    }

    public static String hsp_coinHistory_getReserved(int coinHistoryNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_coinHistory_getReserved");

        String reserved = null;
        Object obj = objectMap.get(coinHistoryNum);

        if ((obj != null) && obj instanceof HSPCoin.HSPCoinHistory) {
            HSPCoin.HSPCoinHistory coinHistory = (HSPCoin.HSPCoinHistory) obj;
            reserved = coinHistory.getReserved();
        }

        return reserved;
    }

}
