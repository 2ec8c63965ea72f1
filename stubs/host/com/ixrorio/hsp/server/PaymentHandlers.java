/*
 * The HSP server stand-in's payment part (see HSPServer): the payment gateway (prepare, add item,
 * check transaction, logs and client statuses, redeem), the members' coins and their history, and
 * the items waiting to be delivered to each member. An item is given only for a transaction whose
 * payment the store confirms: the test store when a test sets testStorePays, PlayCo and Toast
 * Store when their SDK's ledger holds the payment for the reservation; nothing else is verified, so
 * every other add-item answers unpaid. All state is in memory.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.server.HSPServer.Fault;
import com.ixrorio.hsp.server.HSPServer.Member;
import com.ixrorio.hsp.server.HSPServer.Request;
import com.ixrorio.hsp.util.SecurityUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.nhnent.playco.sdk.common.util.PlaycoPaymentApiRequestor;
import com.nhnent.toaststore.sdk.common.util.ToastStorePaymentApiRequestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PaymentHandlers {
    public static final int UNPAID = 655361, UNKNOWN_TX = 655362, INVALID_KEY = 655363, NO_PRODUCT = 655364, NOT_ENOUGH_COIN = 655365,
            INVALID = 400;
    static final int REASON_ADD = 1, REASON_REMOVE = 2, REASON_SEND = 3, REASON_RECEIVE = 4, REASON_RESET = 5, REASON_MIGRATE = 6, REASON_REDEEM = 7;

    /** Whether the test store reports its transactions paid: only a test turns it on. */
    public static boolean testStorePays;
    /** Transactions by txId: memberNo, receiverMemberNo, productId, storeId, status ("P" prepared, "G" item given), jsonInfos. */
    public static final Map<Long, Map<String, Object>> transactions = new LinkedHashMap<Long, Map<String, Object>>();
    /** Free and paid coins per member and coin type. */
    private static final Map<Long, Map<String, long[]>> coins = new HashMap<Long, Map<String, long[]>>();
    private static final Map<Long, List<Map<String, Object>>> histories = new HashMap<Long, List<Map<String, Object>>>();
    private static final Set<String> migrated = new HashSet<String>();
    /** Items waiting per member: deliveries of transactionId, items (itemId, itemSequence, quantity, storeId, sentMemberNo) and receipt. */
    private static final Map<Long, List<Map<String, Object>>> deliveries = new HashMap<Long, List<Map<String, Object>>>();
    /** Coupon codes and what each gives once: coin type and amount. */
    private static final Map<String, Object[]> redeemCodes = new HashMap<String, Object[]>();
    private static long nextTxId = 7000001L, nextSequence = 1, nextItemSequence = 1;

    private PaymentHandlers() {}

    /** An operator's coupon code worth an amount of free coins of a type. */
    public static void addRedeemCode(String code, String coinType, long amount) {
        synchronized (HSPServer.class) {
            redeemCodes.put(code, new Object[] { coinType, amount });
        }
    }

    /** An operator's gift: puts an item into a member's pending deliveries. */
    public static long deliverItem(long memberNo, String itemId, int quantity, String storeId, long sentMemberNo, String receipt) {
        synchronized (HSPServer.class) {
            long transactionId = nextTxId++;
            deliver(transactionId, memberNo, itemId, quantity, storeId, sentMemberNo, receipt);
            return transactionId;
        }
    }

    private static void deliver(long transactionId, long memberNo, String itemId, int quantity, String storeId, long sentMemberNo, String receipt) {
        Map<String, Object> item = HSPServer.answer("itemId", itemId, "itemSequence", nextItemSequence++, "quantity", quantity, "storeId", storeId,
                "sentMemberNo", sentMemberNo);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(item);
        deliveries.computeIfAbsent(memberNo, k -> new ArrayList<Map<String, Object>>())
                .add(HSPServer.answer("transactionId", transactionId, "items", items, "receipt", receipt));
    }

    static void register() {
        HSPServer.handle("ReqPaymentPrepareByMashup", PaymentHandlers::prepare);
        HSPServer.handle("ReqPaymentAddItemByMashup", PaymentHandlers::addItem);
        HSPServer.handle("ReqPaymentCheckTxByMashup", r -> paymentResult(transaction(r, r.number("txId")), "transaction"));
        HSPServer.handle("paymentLog", r -> null);
        HSPServer.handle("paymentClientStatus", r -> null);
        HSPServer.handle("redeem", r -> {
            Object[] gift = redeemCodes.remove((String) r.get("code"));
            if (gift == null) {
                throw new Fault(HSPServer.UNKNOWN, "unknown code " + r.get("code"));
            }
            long[] b = balance(r.me().memberNo, (String) gift[0]);
            b[0] += (Long) gift[1];
            history(r, r.me().memberNo, (String) gift[0], null, (Long) gift[1], 0, REASON_REDEEM);
            return null;
        });
        HSPServer.handle("coinAction", PaymentHandlers::coinAction);
        HSPServer.handle("resetCoin", r -> {
            long[] b = balance(r.me().memberNo, (String) r.get("coinTypeCode"));
            long was = b[0] + b[1];
            b[0] = b[1] = 0;
            history(r, r.me().memberNo, (String) r.get("coinTypeCode"), null, was, 0, REASON_RESET);
            return balances(r, r.me().memberNo);
        });
        HSPServer.handle("migrateCoin", r -> {
            String coinType = (String) r.get("coinTypeCode");
            if (!migrated.add(r.me().memberNo + ":" + coinType)) {
                throw new Fault(HSPServer.ALREADY_MAPPED, "coins of " + coinType + " already migrated");
            }
            balance(r.me().memberNo, coinType)[1] += r.number("paid");
            history(r, r.me().memberNo, coinType, null, r.number("paid"), 0, REASON_MIGRATE);
            return balances(r, r.me().memberNo);
        });
        HSPServer.handle("queryCoinBalance", r -> balances(r, r.me().memberNo));
        HSPServer.handle("queryCoinHistory", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int historyType = (int) r.number("historyType");
            for (Map<String, Object> h : histories.getOrDefault(r.me().memberNo, new ArrayList<Map<String, Object>>())) {
                if (list.size() < r.number("count") && h.get("coinTypeCode").equals(r.get("coinTypeCode"))
                        && (historyType == 0 || h.get("reasonTypeCode").equals(historyType)) && (Long) h.get("sequence") > r.number("seqOffset")) {
                    list.add(h);
                }
            }
            Map<String, Object> answer = balances(r, r.me().memberNo);
            answer.put("histories", list);
            return answer;
        });
        HSPServer.handle("requestItemDelivery", r -> {
            List<Map<String, Object>> pending = deliveries.getOrDefault(r.me().memberNo, new ArrayList<Map<String, Object>>());
            return pending.isEmpty() ? HSPServer.answer("transactionId", 0, "items", new ArrayList<Object>(), "receipt", "") : pending.get(0);
        });
        HSPServer.handle("finishItemDelivery", r -> {
            for (Iterator<Map<String, Object>> it = deliveries.getOrDefault(r.me().memberNo, new ArrayList<Map<String, Object>>()).iterator(); it.hasNext();) {
                Map<String, Object> delivery = it.next();
                if (delivery.get("transactionId").equals(r.number("transactionId"))) {
                    List<?> items = (List<?>) delivery.get("items");
                    items.removeIf(item -> ((List<?>) r.get("itemSequences")).contains(((Map<?, ?>) item).get("itemSequence")));
                    if (items.isEmpty()) {
                        it.remove();
                    }
                    return null;
                }
            }
            throw new Fault(UNKNOWN_TX, "no delivery " + r.get("transactionId"));
        });
    }

    private static Map<String, Object> prepare(Request r) {
        Member me = r.me();
        long receiver = r.number("receiverMemberNo");
        if (r.get("productId") == null || ((String) r.get("productId")).isEmpty()) {
            throw new Fault(NO_PRODUCT, "no product");
        }
        if (!HSPServer.members.containsKey(receiver)) {
            throw new Fault(HSPServer.UNKNOWN, "unknown receiver " + receiver);
        }
        long txId = nextTxId++;
        String storeId = (String) r.get("storeId");
        Map<String, Object> tx = HSPServer.answer("txId", txId, "memberNo", me.memberNo, "receiverMemberNo", receiver, "productId", r.get("productId"),
                "storeId", storeId, "status", "P");
        if ("PLAYCO".equals(storeId) || "TOAST".equals(storeId)) {
            tx.put("jsonInfos", "{\"iapKey\":\"IAP-" + r.gameNo() + "\",\"prepareSeq\":\"PRE-" + txId + "\"}");
        }
        transactions.put(txId, tx);
        return paymentResult(tx, "prepared");
    }

    private static Map<String, Object> addItem(Request r) {
        Map<String, Object> tx = transaction(r, r.number("txId"));
        if (!"G".equals(tx.get("status"))) {
            if (!paid(tx, r)) {
                throw new Fault(UNPAID, "payment not confirmed by the store");
            }
            tx.put("status", "G");
            long buyer = (Long) tx.get("memberNo"), receiver = (Long) tx.get("receiverMemberNo");
            deliver((Long) tx.get("txId"), receiver, (String) tx.get("productId"), 1, (String) tx.get("storeId"), receiver == buyer ? 0 : buyer, (String) r.get("receipt"));
        }
        return paymentResult(tx, "item given");
    }

    /** Whether the store confirms the transaction's payment. */
    private static boolean paid(Map<String, Object> tx, Request r) {
        String storeId = (String) tx.get("storeId");
        if ("TEST".equals(storeId)) {
            Object key = SimpleJsonParser.json2Map((String) r.get("storeAddInfo")).get("KEY");
            if (!SecurityUtil.makeMD5(tx.get("memberNo") + "SALT_PLACEHOLDER" + tx.get("txId")).equals(key)) {
                throw new Fault(INVALID_KEY, "invalid key");
            }
            return testStorePays;
        }
        Map<String, String> ledger = "PLAYCO".equals(storeId) ? PlaycoPaymentApiRequestor.payments
                : "TOAST".equals(storeId) ? ToastStorePaymentApiRequestor.payments : null;
        String receipt = (String) r.get("receipt");
        return ledger != null && receipt != null && !receipt.isEmpty()
                && SimpleJsonParser.json2Map(receipt).get("receipt").equals(ledger.get("PRE-" + tx.get("txId")));
    }

    private static Map<String, Object> transaction(Request r, long txId) {
        Map<String, Object> tx = transactions.get(txId);
        if (tx == null || !tx.get("memberNo").equals(r.me().memberNo)) {
            throw new Fault(UNKNOWN_TX, "unknown transaction " + txId);
        }
        return tx;
    }

    private static Map<String, Object> paymentResult(Map<String, Object> tx, String message) {
        return HSPServer.answer("paymentResult", HSPServer.answer("paymentStatus", tx.get("status"), "txId", tx.get("txId"), "productId", tx.get("productId"),
                "message", message, "jsonInfos", tx.get("jsonInfos")));
    }

    private static Map<String, Object> coinAction(Request r) {
        long me = r.me().memberNo, amount = r.number("amount");
        String coinType = (String) r.get("coinTypeCode");
        int logType = (int) r.number("logTypeCode");
        if (amount <= 0) {
            throw new Fault(INVALID, "amount must be positive");
        }
        long[] b = balance(me, coinType);
        if (logType == 2968) {
            b[0] += amount;
            history(r, me, coinType, null, amount, 0, REASON_ADD);
            return balances(r, me);
        }
        long receiver = logType == 2970 ? r.number("receiverMemberNo") : 0;
        if (logType == 2970 && (receiver == me || !HSPServer.members.containsKey(receiver))) {
            throw new Fault(HSPServer.UNKNOWN, "unknown receiver " + receiver);
        }
        if (b[0] + b[1] < amount) {
            throw new Fault(NOT_ENOUGH_COIN, "not enough coins");
        }
        long fromFree = Math.min(b[0], amount);
        b[0] -= fromFree;
        b[1] -= amount - fromFree;
        history(r, me, coinType, (String) r.get("itemTypeCode"), amount, 0, logType == 2970 ? REASON_SEND : REASON_REMOVE);
        if (logType == 2970) {
            balance(receiver, coinType)[0] += amount;
            history(r, receiver, coinType, null, amount, me, REASON_RECEIVE);
        }
        return balances(r, me);
    }

    private static long[] balance(long memberNo, String coinType) {
        return coins.computeIfAbsent(memberNo, k -> new HashMap<String, long[]>()).computeIfAbsent(coinType, k -> new long[2]);
    }

    private static Map<String, Object> balances(Request r, long memberNo) {
        long[] b = balance(memberNo, (String) r.get("coinTypeCode"));
        return HSPServer.answer("free", b[0], "paid", b[1]);
    }

    private static void history(Request r, long memberNo, String coinType, String itemType, long amount, long sender, int reason) {
        long[] b = balance(memberNo, coinType);
        long sequence = nextSequence++;
        histories.computeIfAbsent(memberNo, k -> new ArrayList<Map<String, Object>>()).add(HSPServer.answer("sequence", sequence,
                "checkSum", SecurityUtil.makeMD5(sequence + ":" + memberNo + ":" + amount + ":" + (b[0] + b[1])), "gameNo", r.gameNo(),
                "memberNo", memberNo, "coinTypeCode", coinType, "itemTypeCode", itemType, "amount", amount, "totalCoinBalance", b[0] + b[1],
                "senderMemberNo", sender, "countryCode", r.get("countryCode"), "reasonTypeCode", reason, "memo", r.name, "refundSequence", 0L,
                "registerTime", System.currentTimeMillis(), "reserved", r.get("orderID")));
    }
}
