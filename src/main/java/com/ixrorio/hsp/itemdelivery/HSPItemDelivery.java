package com.ixrorio.hsp.itemdelivery;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.itemdelivery.model.ItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Items the server holds for the signed-in member (bought, sent or given): the game receives a
 * pending delivery with its items and receipt, gives the items, then finishes them.
 */
public class HSPItemDelivery {
    public interface RequestItemDeliveryCallback {
        void onRequestItemDelivery(HSPResult result, long transactionId, List<ItemInfo> itemInfoList, String receipt);
    }

    /** The oldest pending delivery; transaction 0 and an empty list when nothing is pending. */
    @SuppressWarnings("unchecked")
    public static void requestItemDelivery(final RequestItemDeliveryCallback cb) {
        MashupMessageUtil.call("requestItemDelivery", new HashMap<String, Object>(), (ans, result) -> {
            List<ItemInfo> items = new ArrayList<ItemInfo>();
            long transactionId = 0;
            String receipt = null;
            if (ans != null) {
                transactionId = ((Number) ans.get("transactionId")).longValue();
                receipt = (String) ans.get("receipt");
                for (Object o : (List<Object>) ans.get("items")) {
                    Map<String, Object> item = (Map<String, Object>) o;
                    items.add(new ItemInfo((String) item.get("itemId"), ((Number) item.get("itemSequence")).longValue(),
                            ((Number) item.get("quantity")).intValue(), (String) item.get("storeId"), ((Number) item.get("sentMemberNo")).longValue()));
                }
            }
            cb.onRequestItemDelivery(result, transactionId, items, receipt);
        });
    }

    /** Tells the server these items of the delivery were given to the member; waits for its answer. */
    public static boolean finishItemDelivery(long transactionId, List<Long> itemSeqs) {
        final Map<String, Object> req = new HashMap<String, Object>();
        req.put("transactionId", transactionId);
        req.put("itemSequences", itemSeqs);
        FutureTask<Boolean> task = new FutureTask<Boolean>(
                () -> MashupMessageUtil.send(HSPServerName.HSP_SERVERNAME_GAMESVR, "ITEMDELIVERY", "finishItemDelivery", req, new HashMap<String, Object>()).isSuccess());
        HSPThreadPoolManager.execute(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }
}
