/*
 * Drives the social bridge calls of the plugin activity and checks the '$'-separated replies they
 * post: the request number first, then a count and the members or ids. The first test follows,
 * blocks, lists, unblocks and unfollows members in one account, then switches device to gain a
 * follower. The second links an IdP id to one member and maps it both ways. The third checks
 * recommendation messages and their rejection. Each call's last argument is a request number that
 * comes back at the start of its reply, which ties each assertion to the call before it.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.server.ProfileHandlers;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class SocialBridgeTest extends HSPBridgeTestBase {
	/** The reply without its result handle. */
	private String members(String method) throws Exception {
		String reply = lastReply(method);
		// Searching from length - 2 skips the closing '$' and finds the one before the handle, so
		// "1$2$7$9$42$" keeps "1$2$7$9$"; the reply is taken to end with '$'.
		return reply.substring(0, reply.lastIndexOf('$', reply.length() - 2) + 1);
	}

	@Test
	public void followsBlocksAndListsMembers() throws Exception {
		// Suffixing the caller's own number keeps this nickname apart from other accounts', so the
		// nickname search below can expect exactly one hit.
		String nickname = "Mia" + me;
		long a = otherMember(nickname), b = otherMember(null);
		// The caller's own number and 5 are passed too, but the count of 2 and the listed members
		// show only a and b were followed.
		hsp_social_followMembers(new long[] {a, b, me, 5}, 1);
		assertEquals("1$2$" + a + "$" + b + "$", members("hsp_social_followMembers_onMembersFollow"));
		hsp_social_queryFollowingMemberCount(2);
		assertEquals("2$2$", members("hsp_social_queryFollowingMemberCount_onMemberCountReceive"));
		// Offset 1 with limit 10 skips the first followed member and leaves only b, so the list
		// keeps follow order, a then b.
		hsp_social_queryFollowingMembers(1, 10, 3);
		assertEquals("3$1$" + b + "$", members("hsp_social_queryFollowingMembers_onMembersReceive"));
		hsp_social_queryMembersWithNickname(nickname, 0, 10, 4);
		assertEquals("4$1$" + a + "$", members("hsp_social_queryMembersWithNickname_onMembersReceive"));
		// Limit 1 returns only the first entry, a.
		hsp_social_queryFollowingMembersPlayedGame(123, 0, 1, 5);
		assertEquals("5$1$" + a + "$", members("hsp_social_queryFollowingMembersPlayedGame_onMembersReceive"));
		// Limit 1000 makes room for the caller's own number; only containment is checked because
		// other accounts may also be in the page.
		hsp_social_queryMembersPlayedGame(123, 0, 1000, 6);
		assertTrue(members("hsp_social_queryMembersPlayedGame_onMembersReceive").contains("$" + me + "$"));

		hsp_social_blockMembers(new long[] {b}, 7);
		assertEquals("7$1$" + b + "$", members("hsp_social_blockMembers_onMembersBlock"));
		hsp_social_queryBlockingMemberCount(8);
		assertEquals("8$1$", members("hsp_social_queryBlockingMemberCount_onMemberCountReceive"));
		hsp_social_queryBlockingMembers(0, 10, 9);
		assertEquals("9$1$" + b + "$", members("hsp_social_queryBlockingMembers_onMembersReceive"));
		// Blocking b took it out of the following list, so the page from offset 0 now holds a
		// alone.
		hsp_social_queryFollowingMembers(0, 10, 10);
		assertEquals("10$1$" + a + "$", members("hsp_social_queryFollowingMembers_onMembersReceive"));
		hsp_social_queryMembersRecommended(123, 0, 1000, 11);
		String recommended = members("hsp_social_queryMembersRecommended_onMembersReceive");
		// Followed, blocked and own numbers are all absent from the recommendations.
		assertFalse(recommended.contains("$" + a + "$") || recommended.contains("$" + b + "$") || recommended.contains("$" + me + "$"));
		hsp_social_unblockMembers(new long[] {b}, 12);
		assertTrue(succeeded(numbers("hsp_social_unblockMembers_onMembersUnblock")));
		hsp_social_unfollowMembers(new long[] {a}, 13);
		assertTrue(succeeded(numbers("hsp_social_unfollowMembers_onMembersUnfollow")));
		hsp_social_queryFollowingMemberCount(14);
		// Unblocking did not restore b as followed, and a was unfollowed, so the count is 0.
		assertEquals("14$0$", members("hsp_social_queryFollowingMemberCount_onMemberCountReceive"));

		// A random device id logs in as a fresh member who follows the first account; logging back
		// in with myDevice makes the first account current again for the followers query.
		loginOnDevice(UUID.randomUUID().toString());
		hsp_social_followMembers(new long[] {me}, 15);
		// The follow reply is read here, before the account switch.
		members("hsp_social_followMembers_onMembersFollow");
		long follower = hsp_core_getMemberNo();
		loginOnDevice(myDevice);
		hsp_social_queryFollowers(0, 10, 16);
		assertEquals("16$1$" + follower + "$", members("hsp_social_queryFollowers_onMembersReceive"));
	}

	@Test
	public void mapsIdpIdsAndMemberNumbers() throws Exception {
		// id is '@' plus a 36-character UUID, so every length-prefixed field below writes 37
		// before it.
		String device = UUID.randomUUID().toString(), id = "@" + device;
		long other = loginOnDevice(device);
		// Reports id for the new member with 1 as the second argument; its reply is read before
		// switching back.
		hsp_myProfile_reportIdpID(loadMyProfile(), 1, id, 0);
		lastReply("hsp_myProfile_reportIdpID_onReport");
		loginOnDevice(myDevice);
		// This member reports no id.
		long quiet = otherMember(null);
		hsp_social_followMembers(new long[] {other, quiet}, 1);
		lastReply("hsp_social_followMembers_onMembersFollow");

		hsp_social_queryFollowingMemberIDs(1, 0, 10, 2);
		// Only other has an id for argument 1, so the count is 1; the id is written as its length
		// and then its text, "37$" followed by id.
		assertEquals("2$1$" + other + "$1$" + id.length() + "$" + id + "$", members("hsp_social_queryFollowingMemberIDs_onMemberIDsReceive"));
		hsp_social_queryFollowingMemberIDs(0, 0, 10, 3);
		// Passing 0 instead of 1 finds no ids.
		assertEquals("3$0$0$", members("hsp_social_queryFollowingMemberIDs_onMemberIDsReceive"));
		hsp_social_queryHSPMemberNos(new String[] {id, "@nobody"}, 4);
		// "@nobody" matches no member and is left out, so the count is 1 and the pair is written
		// id first, then member number.
		assertEquals("4$1$" + id.length() + "$" + id + "$" + other + "$", members("hsp_social_queryHSPMemberNos_onHSPMemberNosReceive"));
		hsp_social_queryIdpIds(new long[] {other, quiet}, 5);
		// quiet has no id and is left out, so only other is listed.
		assertEquals("5$1$" + other + "$" + id.length() + "$" + id + "$", members("hsp_social_queryIdpIds_onOauthIDsReceive"));
	}

	@Test
	public void recommendsTheGameBySmsAndEmail() throws Exception {
		hsp_social_sendRecommendingSMS("09012345678", "09087654321", "Ken", 1);
		assertTrue(succeeded(numbers("hsp_social_sendRecommendingSMS_onSMSSend")));
		// Each send is recorded in ProfileHandlers.sent as a map, so the newest entry shows the
		// kind and receiver.
		Map<String, Object> sms = ProfileHandlers.sent.get(ProfileHandlers.sent.size() - 1);
		assertEquals("recommendingSMS", sms.get("kind"));
		assertEquals("Ken", sms.get("receiverName"));
		hsp_social_sendRecommendingEmail("me@example.com", "ken@example.com", 2);
		assertTrue(succeeded(numbers("hsp_social_sendRecommendingEmail_onEmailSend")));
		assertEquals("ken@example.com", ProfileHandlers.sent.get(ProfileHandlers.sent.size() - 1).get("receiverEmail"));

		// An empty receiver number or address answers 400 and records nothing, which the unchanged
		// size confirms.
		int sent = ProfileHandlers.sent.size();
		hsp_social_sendRecommendingSMS("09012345678", "", "Ken", 3);
		assertEquals(400, resultCode(numbers("hsp_social_sendRecommendingSMS_onSMSSend")));
		hsp_social_sendRecommendingEmail("me@example.com", "", 4);
		assertEquals(400, resultCode(numbers("hsp_social_sendRecommendingEmail_onEmailSend")));
		assertEquals(sent, ProfileHandlers.sent.size());
	}
}
