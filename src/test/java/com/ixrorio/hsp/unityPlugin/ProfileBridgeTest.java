/*
 * Checks the profile and my-profile areas of the bridge against the test server's ProfileHandlers.
 * Tests load profiles by member number and read them through the hsp_profile and
 * hsp_detailedProfile getters, using handles taken from numbers replies. They change the logged-in
 * member's profile with the hsp_myProfile report and confirm calls. Each accepted change must also
 * send a listener message named CHANGE plus the kind of change; refused changes must send none.
 * Image tests go through a gallery pick that host.pick answers with bytes, or with null when the
 * user backs out.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixrorio.hsp.server.ProfileHandlers;
import com.unity3d.player.host.UnityHost;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class ProfileBridgeTest extends HSPBridgeTestBase {
	/**
	 * The listener message name without its suffix; "NicknameChange" after it gives "4$Hana$", a
	 * field code and then the new value.
	 */
	private static final String CHANGE = "hsp_myProfile_addMyProfileChangeListener_onMyProfile";

	@Test
	public void loadsProfilesWithImageUrlsAndCurrentGames() throws Exception {
		long other = otherMember("Ken");
		// Member 5 has no profile: its handle comes back as invalid.
		hsp_profile_loadProfiles(new long[] {me, other, 5}, 1);
		long[] loaded = numbers("hsp_profile_loadProfiles_onProfilesLoad");
		assertEquals(3, loaded[1]);
		int mine = (int) loaded[2], his = (int) loaded[3], nobody = (int) loaded[4];
		assertEquals(other, hsp_profile_getMemberNo(his));
		assertEquals("Ken", hsp_profile_getNickname(his));
		assertTrue(hsp_profile_isValid(his));
		assertFalse(hsp_profile_isValid(nobody));
		// My profile shows game 123 as last played and a 14-character login timestamp.
		assertEquals(123, hsp_profile_getRecentPlayedGameNo(mine));
		assertEquals(14, hsp_profile_getLastLoginDate(mine).length());
		// The loaded profile has no image URL, while getProfileImageURL2 builds the thumbnail URL
		// from the member number alone.
		assertNull(hsp_profile_getProfileImageURL(his, false));
		assertTrue(hsp_profile_getProfileImageURL2(other, true).endsWith("/profileImage/" + other + "?thumbnail=true"));

		hsp_profile_requestProfileImageUrls(new long[] {other}, false, 2);
		assertTrue(lastReply("hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive").startsWith("2$1$0$$"));
		hsp_profile_queryCurrentGameNos(new long[] {me, 5}, 3);
		long[] games = numbers("hsp_profile_queryCurrentGameNos_onCurrentGameNosReceive");
		assertArrayEquals(new long[] {3, 1, me, 123}, Arrays.copyOf(games, 4));
	}

	@Test
	public void loadsADetailedProfileAsItsOwnerExposesIt() throws Exception {
		String device = UUID.randomUUID().toString();
		long other = loginOnDevice(device);
		int his = loadMyProfile();
		hsp_myProfile_reportBirthDate(his, 2001, 3, 4, 0);
		hsp_myProfile_reportGender(his, 1, 0);
		hsp_myProfile_reportTodayWords(his, "Hi all", 0);
		hsp_myProfile_reportIdpID(his, 1, "@ken", 0);
		hsp_myProfile_reportGameUserData(his, "level=9", 0);
		hsp_myProfile_confirmToExposeAge(his, true, 0);
		hsp_myProfile_confirmToExposeIdpID(his, 1, true, 0);
		lastReply("hsp_myProfile_confirmToExposeIdpID_onConfirm");
		ProfileHandlers.punish(other, "HSP_PUNISHTYPE_TODAYWORDS", 3);
		loginOnDevice(myDevice);
		hsp_social_followMembers(new long[] {other}, 0);
		lastReply("hsp_social_followMembers_onMembersFollow");

		hsp_profile_loadProfiles(new long[] {other, 5}, 1);
		long[] loaded = numbers("hsp_profile_loadProfiles_onProfilesLoad");
		hsp_profile_loadDetailedProfile((int) loaded[2], 2);
		int detailed = (int) numbers("hsp_profile_loadDetailedProfile_onDetailedProfileLoad")[1];
		// The age is worked out from the reported birth date.
		assertEquals(Period.between(LocalDate.of(2001, 3, 4), LocalDate.now()).getYears(), hsp_detailedProfile_getAge(detailed));
		assertTrue(hsp_detailedProfile_isAgeExposed(detailed));
		// Gender was reported as 1 but is not exposed, so it reads 0.
		assertFalse(hsp_detailedProfile_isGenderExposed(detailed));
		assertEquals(0, hsp_detailedProfile_getGender(detailed));
		assertEquals("Hi all", hsp_detailedProfile_getTodayWords(detailed));
		assertEquals(1, hsp_detailedProfile_getRelationTypeFromMe(detailed));
		assertEquals(0, hsp_detailedProfile_getRelationTypeToMe(detailed));
		assertTrue(hsp_detailedProfile_isIdpIDExposed(detailed, 1));
		assertEquals("@ken", hsp_detailedProfile_getIdpID(detailed, 1));
		assertNull(hsp_detailedProfile_getIdpID(detailed, 0));
		assertEquals(1, hsp_detailedProfile_getPunishmentCount(detailed, 0));
		assertEquals(14, hsp_detailedProfile_getPunishmentEndDate(detailed, 0).length());
		assertEquals("", hsp_detailedProfile_getPunishmentEndDate(detailed, 1));
		// Played games as a count and then the numbers: one game, 123.
		assertEquals("1$123$", hsp_detailedProfile_getPlayedGameNoList(detailed));
		assertEquals("level=9", hsp_detailedProfile_getGameUserData(detailed));
		assertFalse(hsp_detailedProfile_isAdmin(detailed));

		// Member 5 gives handle -1 and code 404.
		hsp_profile_loadDetailedProfile((int) loaded[3], 3);
		long[] unknown = numbers("hsp_profile_loadDetailedProfile_onDetailedProfileLoad");
		assertEquals(-1, unknown[1]);
		assertEquals(404, resultCode(unknown));
	}

	@Test
	public void changesMyProfileAndTellsUnity() throws Exception {
		int mine = loadMyProfile();
		hsp_myProfile_reportNickname(mine, "Hana", 1);
		assertEquals("4$Hana$", lastReply(CHANGE + "NicknameChange"));
		assertTrue(succeeded(numbers("hsp_myProfile_reportNickname_onReport")));
		hsp_myProfile_reportTodayWords(mine, "Hello", 2);
		assertEquals("5$Hello$", lastReply(CHANGE + "TodayWordsChange"));
		hsp_myProfile_reportBirthDate(mine, 1990, 1, 2, 3);
		assertEquals("19900102$", lastReply(CHANGE + "BirthDateChange"));
		hsp_myProfile_reportGender(mine, 1, 4);
		assertEquals("1$", lastReply(CHANGE + "GenderChange"));
		hsp_myProfile_reportGameUserData(mine, "stage=3", 5);
		assertEquals("7$stage=3$", lastReply(CHANGE + "GameUserDataChange"));
		hsp_myProfile_reportIdpID(mine, 0, "me2", 6);
		// For IdP type 0 the change message carries an empty payload.
		assertEquals("", lastReply(CHANGE + "IdpIDChange"));
		hsp_myProfile_confirmToExposeOnline(mine, true, 7);
		assertEquals("true$", lastReply(CHANGE + "ExposeOnlineChange"));
		hsp_myProfile_confirmToExposeAge(mine, true, 8);
		assertEquals("true$", lastReply(CHANGE + "ExposeAgeChange"));
		hsp_myProfile_confirmToExposeGender(mine, true, 9);
		assertEquals("true$", lastReply(CHANGE + "ExposeGenderChange"));
		hsp_myProfile_confirmToExposeIdpID(mine, 0, true, 10);
		assertEquals("", lastReply(CHANGE + "ExposeIdpIDChange"));
		hsp_myProfile_confirmToUseAddressbook(mine, true, 11);
		assertEquals("true$", lastReply(CHANGE + "UseAddressBookChange"));
		assertTrue(succeeded(numbers("hsp_myProfile_confirmToUseAddressbook_onConfirm")));

		int again = loadMyProfile();
		assertEquals("Hana", hsp_profile_getNickname(again));
		assertTrue(hsp_detailedProfile_isNicknameChanged(again));
		assertEquals("Hello", hsp_detailedProfile_getTodayWords(again));
		assertEquals(Period.between(LocalDate.of(1990, 1, 2), LocalDate.now()).getYears(), hsp_detailedProfile_getAge(again));
		assertEquals(1, hsp_detailedProfile_getGender(again));
		assertEquals("stage=3", hsp_detailedProfile_getGameUserData(again));
		assertEquals("me2", hsp_detailedProfile_getIdpID(again, 0));
		assertTrue(hsp_profile_isOnlineExposed(again) && hsp_detailedProfile_isGenderExposed(again) && hsp_detailedProfile_isIdpIDExposed(again, 0));
		assertTrue(hsp_myProfile_useAddressBook(again));

		// A new member loading their profile gets a single message for all properties.
		loginOnDevice(UUID.randomUUID().toString());
		loadMyProfile();
		assertEquals("", lastReply(CHANGE + "AllPropertiesChange"));
	}

	@Test
	public void refusesInvalidChangesWithoutTellingOfThem() throws Exception {
		int mine = loadMyProfile();
		// A blank nickname is refused with 400, and so is 29 February 2001, since 2001 is not a
		// leap year.
		hsp_myProfile_reportNickname(mine, " ", 1);
		assertEquals(400, resultCode(numbers("hsp_myProfile_reportNickname_onReport")));
		hsp_myProfile_reportBirthDate(mine, 2001, 2, 29, 2);
		assertEquals(400, resultCode(numbers("hsp_myProfile_reportBirthDate_onReport")));
		// A today-words punishment makes the server refuse that change with 403.
		ProfileHandlers.punish(me, "HSP_PUNISHTYPE_TODAYWORDS", 1);
		hsp_myProfile_reportTodayWords(mine, "spam", 3);
		assertEquals(403, resultCode(numbers("hsp_myProfile_reportTodayWords_onReport")));
		assertTrue(host.newMessages().stream().noneMatch(m -> m.contains(CHANGE)));
		// Nothing was stored: the nickname stays null and the age 0.
		int again = loadMyProfile();
		assertNull(hsp_profile_getNickname(again));
		assertEquals(0, hsp_detailedProfile_getAge(again));
	}

	@Test
	public void certifiesThePhoneNumberTheSmsWentTo() throws Exception {
		int mine = loadMyProfile();
		// An empty phone number is refused.
		hsp_myProfile_requestCertificationNo(mine, "", 1);
		assertFalse(succeeded(numbers("hsp_myProfile_requestCertificationNo_onReport")));
		hsp_myProfile_requestCertificationNo(mine, "09012345678", "ignored@example.com", 2);
		assertTrue(succeeded(numbers("hsp_myProfile_requestCertificationNo_onReport")));
		// The server records each SMS it sends; the last entry holds the number and the
		// certification number to echo back.
		Map<String, Object> sms = ProfileHandlers.sent.get(ProfileHandlers.sent.size() - 1);
		assertEquals("09012345678", sms.get("phoneNo"));
		int certificationNo = (Integer) sms.get("certificationNo");

		// Any other number than the one sent gets 400.
		hsp_myProfile_reportPhoneNo(mine, certificationNo + 1, 3);
		assertEquals(400, resultCode(numbers("hsp_myProfile_reportPhoneNo_onReport")));
		hsp_myProfile_reportPhoneNo(mine, certificationNo, 4);
		assertEquals("11$09012345678$", lastReply(CHANGE + "PhoneNoChange"));
		assertTrue(succeeded(numbers("hsp_myProfile_reportPhoneNo_onReport")));
		assertEquals("09012345678", hsp_myProfile_getPhoneNo(loadMyProfile()));
	}

	@Test
	public void uploadsAPictureFromTheGalleryAndDeletesIt() throws Exception {
		int mine = loadMyProfile();
		// Backing out of the picker gives "1$-1$"; the upload below gives "2$-1$" too, so these
		// tests tell the two apart by the ImageChange message.
		assertEquals("1$-1$", pickAndUpload(mine, 1, null));
		byte[] picture = picture();
		assertEquals("2$-1$", pickAndUpload(mine, 2, picture));
		assertEquals("", lastReply(CHANGE + "ImageChange"));
		// The stored image is served as PNG with exactly the uploaded bytes.
		URLConnection image = new URL(hsp_profile_getProfileImageURL(loadMyProfile(), false)).openConnection();
		assertEquals("image/png", image.getContentType());
		assertArrayEquals(picture, image.getInputStream().readAllBytes());
		hsp_profile_requestProfileImageUrls(new long[] {me}, true, 3);
		String url = "/profileImage/" + me + "?thumbnail=true";
		assertTrue(lastReply("hsp_profile_requestProfileImageUrls_onProfileImageUrlsReceive").contains(url));

		hsp_myProfile_deleteProfileImage(mine, 5);
		assertTrue(succeeded(numbers("hsp_myProfile_deleteProfileImage_onDelete")));
		assertNull(hsp_profile_getProfileImageURL(loadMyProfile(), false));
		// With a profile-image punishment the upload gives "6$-3$".
		ProfileHandlers.punish(me, "HSP_PUNISHTYPE_PROFILEIMAGE", 7);
		assertEquals("6$-3$", pickAndUpload(mine, 6, picture()));
	}

	/** Uploads what the user picks in the gallery (null: the user backs out); the bridge's reply. */
	private String pickAndUpload(int myProfile, int handler, byte[] picture) throws Exception {
		// The host is idled after the upload call and before host.pick answers the pick.
		hsp_myProfile_uploadProfileImage(myProfile, handler);
		UnityHost.idle();
		host.pick(picture);
		return lastReply("hsp_myProfile_uploadProfileImage_onUpload");
	}

	/**
	 * Builds an 8 by 8 ARGB image and encodes it as PNG; PNG is lossless, so the quality of 100
	 * has no effect.
	 */
	private static byte[] picture() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
}
