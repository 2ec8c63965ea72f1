/*
 * Static methods send text messages, packets and push notifications and load or count messages,
 * each through MashupMessageUtil.call, which hands the answer map to a lambda that turns it into
 * HSPMessage objects or a count for the caller's callback. Incoming traffic flows the other way.
 * receive unpacks messages and packets from a server answer and, on the UI thread, gives each one
 * to every registered listener. notifyPushNotificationReceive does the same for push data, but on
 * the caller's thread. The three listener lists are static, so every caller shares them. An
 * HSPMessage wraps a field map and reads each property from it on demand.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messages between members, game packets and push notifications. */
public class HSPMessage {
    public enum HSPMessageContentType { HSP_MESSAGECONTENTTYPE_TEXT, HSP_MESSAGECONTENTTYPE_IMAGE }

    public interface HSPReceiveMessageListener { void onMessageReceive(HSPMessage message); }
    public interface HSPReceivePacketListener { void onPacketReceive(int gameNo, int type, long senderMemberNo, byte[] data); }
    public interface HSPReceivePushNotificationListener { void onPushNotificationReceive(Map<String, Object> pushData); }
    public interface HSPLoadMessagesCB { void onMessagesLoad(List<HSPMessage> messages, HSPResult result); }
    public interface HSPQueryNewMessageCountCB { void onNewMessageCountReceive(int count, HSPResult result); }
    public interface HSPQueryNewNoticeCountCB { void onNewNoticeCountReceive(int count, HSPResult result); }
    public interface HSPSendTextMessageCB { void onMessageSend(HSPMessage message, HSPResult result); }
    public interface HSPSendPacketCB { void onPacketSend(HSPResult result); }
    public interface HSPSendPushNotificationCB { void onPushNotificationSend(HSPResult result); }

    /** Told of each message, packet and push notification that reaches this member. */
    static final List<HSPReceiveMessageListener> sMessageListeners = new CopyOnWriteArrayList<HSPReceiveMessageListener>();
    /**
     * Copy-on-write lists let a listener add or remove listeners while a delivery loop runs. The
     * loop keeps iterating the snapshot it started with, so the change applies from the next
     * delivery.
     */
    static final List<HSPReceivePacketListener> sPacketListeners = new CopyOnWriteArrayList<HSPReceivePacketListener>();
    static final List<HSPReceivePushNotificationListener> sPushListeners = new CopyOnWriteArrayList<HSPReceivePushNotificationListener>();

    /**
     * The map given to the constructor is kept as it is, and each getter reads from it on every
     * call.
     */
    private final Map<String, Object> fields;

    private HSPMessage(Map<String, Object> fields) {
        this.fields = fields;
    }

    /**
     * Adding the same listener twice puts it in the list twice, so it gets every event twice. Each
     * remove call takes out only one occurrence.
     */
    public static void addMessageReceiveListener(HSPReceiveMessageListener listener) { sMessageListeners.add(listener); }
    public static void addPacketReceiveListener(HSPReceivePacketListener listener) { sPacketListeners.add(listener); }
    public static void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener) { sPushListeners.add(listener); }
    public static void removeMessageReceiveListener(HSPReceiveMessageListener listener) { sMessageListeners.remove(listener); }
    public static void removePacketReceiveListener(HSPReceivePacketListener listener) { sPacketListeners.remove(listener); }
    public static void removePushNotificationReceiveListener(HSPReceivePushNotificationListener listener) { sPushListeners.remove(listener); }

    /** Hands a push notification that reached this device in the foreground to the push listeners. */
    public static void notifyPushNotificationReceive(Map<String, Object> pushData) {
        // Runs on the calling thread, unlike receive, which posts to the UI thread. Every listener
        // gets the same map instance.
        for (HSPReceivePushNotificationListener listener : sPushListeners) {
            listener.onPushNotificationReceive(pushData);
        }
    }

    /** Hands the messages and packets that the server delivered to this member (in a heartbeat's answer) to the receive listeners. */
    public static void receive(Map<String, Object> answer) {
        // Both lists are built before posting, so the answer is parsed on the caller's thread and
        // the posted runnable only loops over finished objects.
        final List<HSPMessage> messages = MashupMessageUtil.list(answer, "messages", HSPMessage::new);
        final List<Map<String, Object>> packets = MashupMessageUtil.list(answer, "packets", packet -> packet);
        // All messages are delivered before any packet. Each message goes to every message
        // listener before the next message is handled.
        UiThreadUtil.runOnUiThread(() -> {
            for (HSPMessage message : messages) {
                for (HSPReceiveMessageListener l : sMessageListeners) {
                    l.onMessageReceive(message);
                }
            }
            for (Map<String, Object> p : packets) {
                // Packet data arrives as a Base64 string and is decoded once per packet. Every
                // packet listener therefore gets the same byte array, and a listener that changes
                // it changes what later listeners see.
                byte[] data = Base64.getDecoder().decode((String) p.get("data"));
                for (HSPReceivePacketListener l : sPacketListeners) {
                    // The game number, type and sender are read from the packet map anew for each
                    // listener.
                    l.onPacketReceive(MashupMessageUtil.number(p, "gameNo").intValue(), MashupMessageUtil.number(p, "type").intValue(),
                            MashupMessageUtil.number(p, "senderMemberNo").longValue(), data);
                }
            }
        });
    }

    /** My messages (sent and received, notices among them) from a message number on, oldest first; the received ones count as read. */
    public static void loadMessagesFromMessageNo(long messageNo, int count, final HSPLoadMessagesCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("messageNo", messageNo);
        req.put("count", count);
        // The answer's "messages" list becomes HSPMessage objects in the order the answer gives
        // them.
        MashupMessageUtil.call("loadMessages", req, (ans, result) -> cb.onMessagesLoad(MashupMessageUtil.list(ans, "messages", HSPMessage::new), result));
    }

    /** Unread messages from members. */
    public static void queryNewMessageCount(final HSPQueryNewMessageCountCB cb) {
        // The request carries no parameters; the count is read from the answer's "count" entry.
        MashupMessageUtil.call("queryNewMessageCount", new HashMap<String, Object>(),
                (ans, result) -> cb.onNewMessageCountReceive(MashupMessageUtil.number(ans, "count").intValue(), result));
    }

    /** Unread notices (messages from the operator). */
    public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB cb) {
        MashupMessageUtil.call("queryNewNoticeCount", new HashMap<String, Object>(),
                (ans, result) -> cb.onNewNoticeCountReceive(MashupMessageUtil.number(ans, "count").intValue(), result));
    }

    @SuppressWarnings("unchecked")
    public static void sendTextMessage(long receiverMemberNo, String text, final HSPSendTextMessageCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("receiverMemberNo", receiverMemberNo);
        // The text travels under "content", the same key that getContent reads back.
        req.put("content", text);
        MashupMessageUtil.call("sendTextMessage", req,
                (ans, result) -> cb.onMessageSend(ans == null ? null : new HSPMessage((Map<String, Object>) ans.get("message")), result));
    }

    /** Sends game data to another member's device; it is not kept as a message. */
    public static void sendPacket(long receiverMemberNo, int type, byte[] data, final HSPSendPacketCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("receiverMemberNo", receiverMemberNo);
        req.put("type", type);
        // The raw byte array goes into the request as is, while received packets come back as
        // Base64 strings that receive decodes.
        req.put("data", data);
        MashupMessageUtil.call("sendPacket", req, (ans, result) -> cb.onPacketSend(result));
    }

    public static void sendPushNotification(long receiverMemberNo, String message, Map<String, String> data, final HSPSendPushNotificationCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("receiverMemberNo", receiverMemberNo);
        req.put("message", message);
        req.put("data", data);
        MashupMessageUtil.call("sendPushNotification", req, (ans, result) -> cb.onPushNotificationSend(result));
    }

    /** Keeps whether this device shows pushes and registers or unregisters it for push; false when the push library refuses. */
    public static boolean setPushNotification(boolean enable) {
        // Delegates to the HSPPushManager singleton; this class keeps no push state of its own.
        return HSPPushManager.getInstance().setPushNotification(enable);
    }

    public static boolean isEnablePushNotification() {
        return HSPPushManager.getInstance().isEnablePushNotification();
    }

    public long getMessageNo() { return MashupMessageUtil.number(fields, "messageNo").longValue(); }
    public long getSenderMemberNo() { return MashupMessageUtil.number(fields, "senderMemberNo").longValue(); }
    public long getReceiverMemberNo() { return MashupMessageUtil.number(fields, "receiverMemberNo").longValue(); }
    /**
     * The content type is stored as the enum constant's name. valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException when the entry is
     * missing.
     */
    public HSPMessageContentType getContentType() { return HSPMessageContentType.valueOf((String) fields.get("contentType")); }
    public String getContent() { return (String) fields.get("content"); }
    public Date getSendedDate() { return MashupMessageUtil.date(fields, "sendedDate"); }
    public boolean isSenderAdmin() { return Boolean.TRUE.equals(fields.get("senderAdmin")); }
    public boolean isReceiverAdmin() { return Boolean.TRUE.equals(fields.get("receiverAdmin")); }

    @Override
    public String toString() {
        // Prints the whole field map, which is useful for seeing every property the server sent.
        return "HSPMessage " + fields;
    }
}
