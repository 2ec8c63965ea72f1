/*
 * Tests the message part of the bridge between members who switch the signed-in account with
 * loginOnDevice. Sent messages and packets reach the receiver on a later login, through the
 * receive listeners' replies. The counts and loads work on the signed-in member's box: a notice
 * from the server is loaded as an admin message but is not in the new-message count. Loading
 * messages clears the new-message count. The push notification the test sends is captured by the
 * test server's RankingMessageHandlers.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.RankingMessageHandlers;

import java.util.Base64;
import java.util.Map;

import org.junit.Test;

public class HSPMessageBridgeTest extends HSPBridgeTestBase {
	public HSPMessageBridgeTest() {
		super(Start.CORE);
	}

	@Test
	public void aTextMessageAndAPacketReachTheOtherMembersListeners() throws Exception {
		long receiver = loginOnDevice("message-receiver");
		long sender = loginOnDevice("message-sender");
		hsp_message_sendTextMessage(receiver, "hello", 1);
		String[] r = nextReply("hsp_message_sendTextMessage_onMessageSend");
		// In this reply, field 1 is the sent message's handle and field 2 the result.
		assertTrue(success(r[2]));
		assertEquals(receiver, hsp_message_getReceiverMemberNo(handle(r[1])));
		// Sends packet type 7 with three bytes, under request id 2.
		hsp_message_sendPacket(receiver, 7, new byte[] {1, 2, 3}, 2);
		assertTrue(success(nextReply("hsp_message_sendPacket_onPacketSend")[1]));
		// Member 999 does not exist, so the send must fail.
		hsp_message_sendTextMessage(999L, "nobody", 3);
		assertFalse(success(nextReply("hsp_message_sendTextMessage_onMessageSend")[2]));

		loginOnDevice("message-receiver"); // its heartbeat brings what was sent
		int message = handle(nextReply("hsp_message_addMessageReceiveListener_onMessageReceive")[0]);
		assertEquals(sender, hsp_message_getSenderMemberNo(message));
		assertEquals("hello", hsp_message_getContent(message));
		assertEquals(1, hsp_message_getContentType(message));
		String[] packet = nextReply("hsp_message_addPacketReceiveListener_onPacketReceive");
		// GAME is statically imported from the bridge class and appears as field 0 of the packet
		// reply.
		assertEquals(String.valueOf(GAME), packet[0]);
		assertEquals("7", packet[1]);
		assertEquals(String.valueOf(sender), packet[2]);
		// The bytes come back Base64-encoded in field 4. The MIME decoder also accepts line breaks
		// inside the text.
		assertArrayEquals(new byte[] {1, 2, 3}, Base64.getMimeDecoder().decode(packet[4]));
	}

	@Test
	public void loadAndCountMessagesAndNoticesAndSendAPush() throws Exception {
		long me = loginOnDevice("message-reader");
		long friend = loginOnDevice("message-writer");
		for (String text : new String[] {"one", "two"}) {
			hsp_message_sendTextMessage(me, text, 0);
			assertTrue(success(nextReply("hsp_message_sendTextMessage_onMessageSend")[2]));
		}
		// A notice from the server, which the bridge must count apart from the two messages.
		RankingMessageHandlers.sendNotice(me, "maintenance at noon");
		loginOnDevice("message-reader");
		// Only the two text messages count as new; the notice is counted on its own below.
		assertEquals("2", newMessageCount());
		hsp_message_queryNewNoticeCount(0);
		assertEquals("1", nextReply("hsp_message_queryNewNoticeCount_onNewNoticeCountReceive")[1]);
		hsp_message_loadMessagesFromMessageNo(0, 10, 1);
		String[] r = nextReply("hsp_message_loadMessagesFromMessageNo_onMessagesLoad");
		// Two messages plus the notice make 3. The handles sit at fields 2, 3 and 4, and the last
		// one is the notice.
		assertEquals("3", r[1]);
		assertTrue(hsp_message_isSenderAdmin(handle(r[4])));
		// Starting one past the first message's number returns the other 2.
		hsp_message_loadMessagesFromMessageNo(hsp_message_getMessageNo(handle(r[2])) + 1, 10, 2);
		assertEquals("2", nextReply("hsp_message_loadMessagesFromMessageNo_onMessagesLoad")[1]);
		// The loads above cleared the new-message count.
		assertEquals("0", newMessageCount());

		hsp_message_sendPushNotification(friend, "your turn", new String[] {"stage"}, new String[] {"3"}, 3);
		assertTrue(success(nextReply("hsp_message_sendPushNotification_onPushNotificationSend")[1]));
		Map<String, Object> push = RankingMessageHandlers.pushNotifications.get(RankingMessageHandlers.pushNotifications.size() - 1);
		assertEquals(friend, push.get("receiverMemberNo"));
		// The key and value arrays arrive on the server as a data map.
		assertEquals("3", ((Map<?, ?>) push.get("data")).get("stage"));
		hsp_message_setPushNotification(false, 4);
		assertTrue(success(nextReply("hsp_message_setPushNotification_onPushNotificationSet")[1]));
		// After a successful set to false, the bridge reports push notification as off.
		assertFalse(hsp_message_isEnablePushNotification());
	}

	private String newMessageCount() throws Exception {
		hsp_message_queryNewMessageCount(0);
		return nextReply("hsp_message_queryNewMessageCount_onNewMessageCountReceive")[1];
	}
}
