/*
 * Tests game mail through the bridge with two members who switch the signed-in account by calling
 * loginOnDevice. The helper send() posts a mail as the current member and returns the mail's
 * handle, and the bridge's getters read fields off that handle. A mail loaded from the incoming
 * box with the flag set to true gains a received date and drops out of the new-mail count. One
 * loaded with the flag set to false keeps an empty received date.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HSPGameMailBridgeTest extends HSPBridgeTestBase {
	public HSPGameMailBridgeTest() {
		// Start.CORE means the core is already created, so the test only logs in.
		super(Start.CORE);
	}

	/**
	 * Mailbox selectors for hsp_gameMail_loadGameMails and hsp_gameMail_removeGameMail.
	 */
	private static final int OUTGOING = 0, INCOMING = 1;
	/**
	 * A lower bound for the mail search in the yyyyMMddHHmmss form, early enough to include every
	 * mail sent in the test.
	 */
	private static final String SINCE = "20000101000000";

	@Test
	public void sendLoadCountModifyAndRemoveMail() throws Exception {
		long receiver = loginOnDevice("mail-receiver");
		// The sender logs in last, so the sends below come from that account.
		long sender = loginOnDevice("mail-sender");
		int first = send(receiver, 1, "first");
		assertEquals(receiver, hsp_gameMail_getReceiverMemberNo(first));
		send(receiver, 1, "second");
		send(receiver, 2, "another content type");
		// The first mail is edited while its sender is still the one signed in.
		hsp_gameMail_modifyGameMail(first, 1, "first, edited", 1);
		assertTrue(success(nextReply("hsp_gameMail_modifyGameMail_onGameMailModify")[1]));

		loginOnDevice("mail-receiver");
		// Of the three mails, only the two with content type 1 count, because the query asks for
		// type 1.
		assertEquals("2", newMailCount());
		// The arguments are content type 1, the incoming box, SINCE, page 2, one mail per page,
		// the flag true and request id 2. Field 1 of the reply is the number of mails on the page,
		// field 2 the mail handle and field 3 the total.
		hsp_gameMail_loadGameMails(1, INCOMING, SINCE, 2, 1, true, 2);
		String[] r = nextReply("hsp_gameMail_loadGameMails_onGameMailsLoad");
		assertEquals("1", r[1]); // page 2 of one mail each: the older one
		assertEquals("2", r[3]);
		int mail = handle(r[2]);
		assertEquals("first, edited", hsp_gameMail_getContent(mail));
		assertEquals(sender, hsp_gameMail_getSenderMemberNo(mail));
		assertFalse(hsp_gameMail_getReceivedDate(mail).isEmpty());
		// Loading the mail with the flag set to true marked it received, so the new-mail count
		// falls from 2 to 1.
		assertEquals("1", newMailCount());
		// The receiver may not edit a mail that the sender wrote.
		hsp_gameMail_modifyGameMail(mail, 1, "not mine to change", 3);
		assertFalse(success(nextReply("hsp_gameMail_modifyGameMail_onGameMailModify")[1]));
		// The mail is removed from the incoming box only, so the sender's outgoing box keeps it.
		hsp_gameMail_removeGameMail(mail, INCOMING, 4);
		assertTrue(success(nextReply("hsp_gameMail_removeGameMail_onGameMailRemove")[1]));
		hsp_gameMail_loadGameMails(1, INCOMING, SINCE, 1, 10, false, 5);
		r = nextReply("hsp_gameMail_loadGameMails_onGameMailsLoad");
		assertEquals("1", r[3]);
		assertEquals("second", hsp_gameMail_getContent(handle(r[2])));
		// This mail was loaded with the flag set to false, so it has no received date yet.
		assertEquals("", hsp_gameMail_getReceivedDate(handle(r[2])));

		loginOnDevice("mail-sender");
		hsp_gameMail_loadGameMails(1, OUTGOING, SINCE, 1, 10, false, 6);
		// The sender's outgoing box still holds both type-1 mails, including the one the receiver
		// removed.
		assertEquals("2", nextReply("hsp_gameMail_loadGameMails_onGameMailsLoad")[1]);
		// A start date far in the future leaves no mail to match.
		hsp_gameMail_loadGameMails(1, OUTGOING, "29991231000000", 1, 10, false, 7);
		assertEquals("0", nextReply("hsp_gameMail_loadGameMails_onGameMailsLoad")[1]);
	}

	/**
	 * Sends with request id 0. In the reply, the result is at field 2 and the new mail's handle at
	 * field 1.
	 */
	private int send(long receiver, int contentType, String content) throws Exception {
		hsp_gameMail_sendGameMail(receiver, contentType, content, 0);
		String[] r = nextReply("hsp_gameMail_sendGameMail_onGameMailSend");
		assertTrue(success(r[2]));
		return handle(r[1]);
	}

	/**
	 * Counts new incoming mails of content type 1, with request id 0; the count comes back in
	 * field 1.
	 */
	private String newMailCount() throws Exception {
		hsp_gameMail_queryNewGameMailCount(1, 0);
		return nextReply("hsp_gameMail_queryNewGameMailCount_onGameMailCountReceive")[1];
	}
}
