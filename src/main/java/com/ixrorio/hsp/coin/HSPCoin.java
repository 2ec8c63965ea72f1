package com.ixrorio.hsp.coin;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A coin action of the signed-in member, kept by the server per coin type as free and paid
 * balances: add coins (log type 2968), remove (spend) them for an item, or send them to another
 * member. The balances the server last gave are cached per member and coin type.
 */
public class HSPCoin {
    public static final int LOG_TYPE_ADD = 2968, LOG_TYPE_REMOVE = 2969, LOG_TYPE_SEND = 2970;

    public interface HSPCoinActionCB {
        void onCoinAction(long balance, HSPResult result);
    }

    public interface HSPMigrateCoinCB {
        void onCoinMigration(long freeCoinBalance, long paidCoinBalance, long totalCoinBalance, HSPResult result);
    }

    public interface HSPQueryCoinBalanceCB {
        void onQueryCoinBalance(long freeCoinBalance, long paidCoinBalance, long totalCoinBalance, HSPResult result);
    }

    public interface HSPQueryCoinHistoryCB {
        void onQueryCoinHistory(List<HSPCoinHistory> coinHistoryList, long freeCoinBalance, long paidCoinBalance, long totalCoinBalance, HSPResult result);
    }

    /** One entry of a member's coin history. */
    public static class HSPCoinHistory {
        private final Map<String, Object> fields;

        HSPCoinHistory(Map<String, Object> fields) {
            this.fields = fields;
        }

        public long getSequence() { return number(fields, "sequence"); }
        public String getCheckSum() { return (String) fields.get("checkSum"); }
        public int getGameNo() { return (int) number(fields, "gameNo"); }
        public long getMemberNo() { return number(fields, "memberNo"); }
        public String getCoinTypeCode() { return (String) fields.get("coinTypeCode"); }
        public String getItemTypeCode() { return (String) fields.get("itemTypeCode"); }
        public long getAmount() { return number(fields, "amount"); }
        public long getTotalCoinBalance() { return number(fields, "totalCoinBalance"); }
        public long getSenderMemberNo() { return number(fields, "senderMemberNo"); }
        public String getCountryCode() { return (String) fields.get("countryCode"); }
        public int getReasonTypeCode() { return (int) number(fields, "reasonTypeCode"); }
        public String getMemo() { return (String) fields.get("memo"); }
        public long getRefundSequence() { return number(fields, "refundSequence"); }
        public long getRegisterTime() { return number(fields, "registerTime"); }
        public String getReserved() { return (String) fields.get("reserved"); }

        @Override
        public String toString() {
            return "HSPCoinHistory " + fields;
        }
    }

    /** Free, paid and total balance by member and coin type ("memberNo/coinType"), as the server last gave them. */
    private static final Map<String, long[]> cachedBalances = new HashMap<String, long[]>();

    private final Map<String, Object> coinData;

    private HSPCoin(Map<String, Object> coinData) {
        this.coinData = coinData;
    }

    /** A coin action from its data (logTypeCode, coinTypeCode, amount, orderID, itemTypeCode, receiverMemberNo); null without a known log type and a coin type. */
    public static HSPCoin createCoinInstance(Map<String, Object> coinData) {
        Object logType = coinData.get("logTypeCode");
        if (!(logType instanceof Number) || coinData.get("coinTypeCode") == null) {
            return null;
        }
        int code = ((Number) logType).intValue();
        return code == LOG_TYPE_ADD || code == LOG_TYPE_REMOVE || code == LOG_TYPE_SEND ? new HSPCoin(new HashMap<String, Object>(coinData)) : null;
    }

    public static HSPCoin createAddCoin(String coinType, long amount, String orderID) {
        return createCoinInstance(data(LOG_TYPE_ADD, coinType, amount, orderID, null, null));
    }

    public static HSPCoin createRemoveCoin(String coinType, String itemType, long balance, String orderID) {
        return createCoinInstance(data(LOG_TYPE_REMOVE, coinType, balance, orderID, "itemTypeCode", itemType));
    }

    public static HSPCoin createSendCoin(long receiverMemberNo, String coinType, long amount, String orderID) {
        return createCoinInstance(data(LOG_TYPE_SEND, coinType, amount, orderID, "receiverMemberNo", receiverMemberNo));
    }

    private static Map<String, Object> data(int logTypeCode, String coinType, long amount, String orderID, String key, Object value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("logTypeCode", logTypeCode);
        data.put("coinTypeCode", coinType);
        data.put("amount", amount);
        data.put("orderID", orderID);
        if (key != null) {
            data.put(key, value);
        }
        return data;
    }

    public Map<String, Object> getCoinDataMap() {
        return coinData;
    }

    /** Runs this action on the server; the callback gets the coin type's new total balance. */
    public void requestCoinAction(final HSPCoinActionCB cb) {
        Map<String, Object> req = new HashMap<String, Object>(coinData);
        req.put("countryCode", Locale.getDefault().getCountry());
        MashupMessageUtil.call("coinAction", req, (ans, result) -> cb.onCoinAction(balances(coinData.get("coinTypeCode"), ans)[2], result));
    }

    /** Sets the member's coins of a market's coin type back to zero. */
    public static void resetCoin(String marketCode, final HSPCoinActionCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("coinTypeCode", marketCode);
        MashupMessageUtil.call("resetCoin", req, (ans, result) -> cb.onCoinAction(balances(marketCode, ans)[2], result));
    }

    /** Moves the paid coins the game kept for a market to the server (once per member and market). */
    public static void migrateCoin(String marketCode, long paidCoinBalance, final HSPMigrateCoinCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("coinTypeCode", marketCode);
        req.put("paid", paidCoinBalance);
        MashupMessageUtil.call("migrateCoin", req, (ans, result) -> {
            long[] b = balances(marketCode, ans);
            cb.onCoinMigration(b[0], b[1], b[2], result);
        });
    }

    public static void queryCoinBalance(String coinType, final HSPQueryCoinBalanceCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("coinTypeCode", coinType);
        MashupMessageUtil.call("queryCoinBalance", req, (ans, result) -> {
            long[] b = balances(coinType, ans);
            cb.onQueryCoinBalance(b[0], b[1], b[2], result);
        });
    }

    /** The balance the server last gave the signed-in member for the coin type; asks the server when there is none yet. */
    public static void queryCachedCoinBalance(String coinType, HSPQueryCoinBalanceCB cb) {
        long[] b;
        synchronized (cachedBalances) {
            b = cachedBalances.get(HSPCore.getInstance().getMemberNo() + "/" + coinType);
        }
        if (b == null) {
            queryCoinBalance(coinType, cb);
        } else {
            cb.onQueryCoinBalance(b[0], b[1], b[2], HSPResult.getSuccessResult("COIN"));
        }
    }

    /** Up to count history entries of the coin type after seqOffset; historyType 0 gives all, another value the entries of that reason type. */
    public static void queryCoinHistory(String coinType, int historyType, long seqOffset, int count, final HSPQueryCoinHistoryCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("coinTypeCode", coinType);
        req.put("historyType", historyType);
        req.put("seqOffset", seqOffset);
        req.put("count", count);
        MashupMessageUtil.call("queryCoinHistory", req, (ans, result) -> {
            List<HSPCoinHistory> list = MashupMessageUtil.list(ans, "histories", HSPCoinHistory::new);
            long[] b = balances(coinType, ans);
            cb.onQueryCoinHistory(list, b[0], b[1], b[2], result);
        });
    }

    /** The free, paid and total balance of an answer, cached for the signed-in member and the coin type; zeros without an answer. */
    private static long[] balances(Object coinType, Map<String, Object> ans) {
        if (ans == null) {
            return new long[3];
        }
        long[] b = { number(ans, "free"), number(ans, "paid"), number(ans, "free") + number(ans, "paid") };
        synchronized (cachedBalances) {
            cachedBalances.put(HSPCore.getInstance().getMemberNo() + "/" + coinType, b);
        }
        return b;
    }

    private static long number(Map<String, Object> map, String key) {
        return MashupMessageUtil.number(map, key).longValue();
    }

    @Override
    public String toString() {
        return "HSPCoin " + coinData;
    }
}
