package com.ixrorio.hsp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messages between members, game packets and push notifications. */
public class HSPMessage {
    public interface HSPReceiveMessageListener { void onMessageReceive(HSPMessage message); }
    public interface HSPReceivePacketListener { void onPacketReceive(int gameNo, int type, long senderMemberNo, byte[] data); }
    public interface HSPReceivePushNotificationListener { void onPushNotificationReceive(Map<String, Object> pushData); }

    /** Told of each message, packet and push notification that reaches this member. */
    static final List<HSPReceiveMessageListener> sMessageListeners = new CopyOnWriteArrayList<HSPReceiveMessageListener>();
    static final List<HSPReceivePacketListener> sPacketListeners = new CopyOnWriteArrayList<HSPReceivePacketListener>();
    static final List<HSPReceivePushNotificationListener> sPushListeners = new CopyOnWriteArrayList<HSPReceivePushNotificationListener>();

    public static void addMessageReceiveListener(HSPReceiveMessageListener listener) { sMessageListeners.add(listener); }
    public static void addPacketReceiveListener(HSPReceivePacketListener listener) { sPacketListeners.add(listener); }
    public static void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener) { sPushListeners.add(listener); }
}
