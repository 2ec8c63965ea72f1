/*
 * A single shared instance holds the subscribed services in a LinkedHashMap keyed by service id,
 * so batches are sent in subscribe order. The synchronized methods lock the instance, and
 * NNIRequestApi takes the same lock while it walks the map to stamp each entry with a batch
 * transaction id. getSubscribeMap returns the live map, not a copy; the controller copies its
 * values before broadcasting. The lookup flag is set when a connect starts and cleared on shutdown
 * or by disconnectLookupServer.
 */
package com.nhn.nni.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the NNI client holds for the current connection: the services subscribed through it (by
 * service id) and whether the NPush server has been looked up.
 */
public class NNIConnectedData {
    private static final NNIConnectedData instance = new NNIConnectedData();

    private final Map<String, SubscribeInfo> subscribeMap = new LinkedHashMap<String, SubscribeInfo>();
    /**
     * volatile because shutdown writes it from the service's main thread, while connectNPushServer
     * writes it on the NNI thread.
     */
    private volatile boolean lookup;

    public static NNIConnectedData getInstance() {
        return instance;
    }

    public Map<String, SubscribeInfo> getSubscribeMap() {
        return subscribeMap;
    }

    public synchronized void addSubscribeInfo(SubscribeInfo info) {
        // put replaces any entry with the same service id; the controller adds only when none
        // exists, so a repeated subscribe keeps the first package and target id.
        subscribeMap.put(info.getServiceId(), info);
    }

    public synchronized SubscribeInfo getSubscribeInfo(String serviceId) {
        return subscribeMap.get(serviceId);
    }

    public synchronized void removeSubscribeInfo(String serviceId) {
        subscribeMap.remove(serviceId);
    }

    /**
     * Every service sent in one batch shares its transaction id, so a reply for transId N matches
     * the whole batch; an unmatched id gives an empty list.
     */
    public synchronized List<SubscribeInfo> getSubscribeInfoListByTransId(int transId) {
        List<SubscribeInfo> list = new ArrayList<SubscribeInfo>();
        for (SubscribeInfo info : subscribeMap.values()) {
            if (info.getTransId() == transId) {
                list.add(info);
            }
        }
        return list;
    }

    public synchronized String getServiceTargetId(String serviceId) {
        SubscribeInfo info = subscribeMap.get(serviceId);
        // Returns null both for an unknown service id and for an entry created without a target
        // id.
        return info == null ? null : info.getTargetId();
    }

    public boolean isLookup() {
        return lookup;
    }

    void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public static class SubscribeInfo {
        private final String serviceId;
        private final String packageName;
        private final String targetId;
        /**
         * Stays 0 until the service is first sent; each later subscribe or unsubscribe batch
         * overwrites it with that batch's id.
         */
        private volatile int transId;
        /**
         * Stays false until set; requestSubscribeBroadcast sends the target id only to entries
         * where this is true.
         */
        private volatile boolean success;

        public SubscribeInfo(String serviceId, String packageName, String targetId) {
            this.serviceId = serviceId;
            this.packageName = packageName;
            this.targetId = targetId;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getTransId() {
            return transId;
        }

        /**
         * Package-private, so only network-package code such as NNIRequestApi's batch send assigns
         * transaction ids.
         */
        void setTransId(int transId) {
            this.transId = transId;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
