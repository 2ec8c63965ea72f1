/*
 * The signed-in member's profile adds its own properties and write operations to
 * HSPDetailedProfile. Each report and confirm method sends one key and value through the private
 * update method. On success, update writes the value into the fields map, then fires one event to
 * every change listener, and only then runs the caller's callback. The phone-number, image and
 * certification calls build their own requests but follow the same order: store, fire, callback.
 * loadMyProfile loads the detailed profile of the member number that HSPCore reports. It uses the
 * static sLoadedMemberNo to detect a switch to a different member and announces that as
 * onMyProfileAllPropertiesChange.
 */
package com.ixrorio.hsp;

import android.graphics.Bitmap;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The signed-in member's own profile: besides the detailed profile, the account id, address-book consent and phone number. */
public class HSPMyProfile extends HSPDetailedProfile {
    public interface HSPLoadMyProfileCB { void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result); }
    public interface HSPReportNicknameCB { void onReport(HSPResult result); }
    public interface HSPReportTodayWordsCB { void onReport(HSPResult result); }
    public interface HSPRequestCertificationNoCB { void onReport(HSPResult result); }
    public interface HSPReportPhoneNoCB { void onReport(HSPResult result); }
    public interface HSPReportBirthDateCB { void onReport(HSPResult result); }
    public interface HSPReportGenderCB { void onReport(HSPResult result); }
    public interface HSPReportIdpIDCB { void onReport(HSPResult result); }
    public interface HSPReportGameUserDataCB { void onReport(HSPResult result); }
    public interface HSPConfirmToExposeOnlineCB { void onConfirm(HSPResult result); }
    public interface HSPConfirmToExposeAgeCB { void onConfirm(HSPResult result); }
    public interface HSPConfirmToExposeGenderCB { void onConfirm(HSPResult result); }
    public interface HSPConfirmToExposeIdpIDCB { void onConfirm(HSPResult result); }
    public interface HSPConfirmToUseAddressbookCB { void onConfirm(HSPResult result); }
    public interface HSPUploadImageCB { void onUpload(HSPResult result); }
    public interface HSPDeleteProfileImageCB { void onDelete(HSPResult result); }
    /**
     * Each method matches one write operation of this class. The two IdpID events carry no value,
     * so a listener has to read the profile to see what changed.
     */
    public interface HSPChangeMyProfileListener {
        void onMyProfileAllPropertiesChange();
        void onMyProfileBirthDateChange(int date);
        void onMyProfileExposeAgeChange(boolean exposeAge);
        void onMyProfileExposeGenderChange(boolean exposeGender);
        void onMyProfileExposeIdpIDChange();
        void onMyProfileExposeOnlineChange(boolean exposeOnline);
        void onMyProfileGameUserDataChange(String gameUserData);
        void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender);
        void onMyProfileIdpIDChange();
        void onMyProfileImageChange(Bitmap image);
        void onMyProfileNicknameChange(String nickname);
        void onMyProfilePhoneNoChange(String phoneNo);
        void onMyProfileTodayWordsChange(String todayWords);
        void onMyProfileUseAddressBookChange(boolean useAddressBook);
    }

    /** Told when the member's own data changes. */
    static final List<HSPChangeMyProfileListener> sChangeListeners = new CopyOnWriteArrayList<HSPChangeMyProfileListener>();

    /**
     * The same listener added twice is called twice for each event; remove takes out one
     * occurrence.
     */
    public static void addMyProfileChangeListener(HSPChangeMyProfileListener listener) {
        sChangeListeners.add(listener);
    }

    public static void removeMyProfileChangeListener(HSPChangeMyProfileListener listener) {
        sChangeListeners.remove(listener);
    }

    /** The member whose profile was loaded last; another member means all properties changed. */
    private static long sLoadedMemberNo;

    HSPMyProfile(Map<String, Object> fields) {
        super(fields);
    }

    @SuppressWarnings("unchecked")
    public static void loadMyProfile(final HSPLoadMyProfileCB cb) {
        // The member number comes from HSPCore, so this always loads whoever is signed in right
        // now.
        MashupMessageUtil.call("loadDetailedProfile", request("memberNo", HSPCore.getInstance().getMemberNo()), (ans, result) -> {
            HSPMyProfile myProfile = ans == null ? null : new HSPMyProfile((Map<String, Object>) ans.get("profile"));
            if (myProfile != null && sLoadedMemberNo != myProfile.getMemberNo()) {
                // Example: the first load returns member 42, so changed is false, 42 is stored and
                // no event fires. A later load returns 57, so changed is true, 57 is stored and
                // onMyProfileAllPropertiesChange fires. Loading 42 again after that fires again.
                // The event always fires before the caller's callback.
                boolean changed = sLoadedMemberNo != 0;
                sLoadedMemberNo = myProfile.getMemberNo();
                if (changed) {
                    fire(HSPChangeMyProfileListener::onMyProfileAllPropertiesChange);
                }
            }
            cb.onMyProfileLoad(myProfile, result);
        });
    }

    public String getIxrorioID() { return (String) fields.get("ixrorioID"); }
    /**
     * Only a stored Boolean.TRUE counts; a missing key reads as false.
     */
    public boolean useAddressBook() { return flag("useAddressBook"); }
    public String getPhoneNo() { return (String) fields.get("phoneNo"); }

    public void reportNickname(String nickname, HSPReportNicknameCB cb) {
        // cb::onReport adapts the typed callback to the Consumer that update expects, so every
        // setter shares one code path.
        update("nickname", nickname, cb::onReport, l -> l.onMyProfileNicknameChange(nickname));
    }

    public void reportTodayWords(String todayWords, HSPReportTodayWordsCB cb) {
        update("todayWords", todayWords, cb::onReport, l -> l.onMyProfileTodayWordsChange(todayWords));
    }

    public void reportBirthDate(int year, int month, int day, HSPReportBirthDateCB cb) {
        // The date is packed as yyyymmdd, so 1990, 7, 4 becomes 19900704. The parts are not
        // range-checked, and the same packed number goes to the server, into the fields map and to
        // listeners.
        int date = year * 10000 + month * 100 + day;
        update("birthDate", date, cb::onReport, l -> l.onMyProfileBirthDateChange(date));
    }

    public void reportGender(HSPGender gender, HSPReportGenderCB cb) {
        // update stores the gender enum by its name, not as the enum object.
        update("gender", gender, cb::onReport, l -> l.onMyProfileGenderChange(gender));
    }

    public void reportIdpID(HSPIDPCode code, String idpID, HSPReportIdpIDCB cb) {
        // Each provider gets its own key, "idpId." followed by the code's name, so IDs for
        // different providers are stored side by side.
        update("idpId." + code.name(), idpID, cb::onReport, HSPChangeMyProfileListener::onMyProfileIdpIDChange);
    }

    public void reportGameUserData(String gameUserData, HSPReportGameUserDataCB cb) {
        update("gameUserData", gameUserData, cb::onReport, l -> l.onMyProfileGameUserDataChange(gameUserData));
    }

    public void confirmToExposeOnline(boolean expose, HSPConfirmToExposeOnlineCB cb) {
        update("onlineExposed", expose, cb::onConfirm, l -> l.onMyProfileExposeOnlineChange(expose));
    }

    public void confirmToExposeAge(boolean expose, HSPConfirmToExposeAgeCB cb) {
        update("ageExposed", expose, cb::onConfirm, l -> l.onMyProfileExposeAgeChange(expose));
    }

    public void confirmToExposeGender(boolean expose, HSPConfirmToExposeGenderCB cb) {
        update("genderExposed", expose, cb::onConfirm, l -> l.onMyProfileExposeGenderChange(expose));
    }

    public void confirmToExposeIdpID(HSPIDPCode code, boolean expose, HSPConfirmToExposeIdpIDCB cb) {
        // Uses the same per-provider key scheme as reportIdpID, under the "idpExposed." prefix.
        update("idpExposed." + code.name(), expose, cb::onConfirm, HSPChangeMyProfileListener::onMyProfileExposeIdpIDChange);
    }

    public void confirmToUseAddressbook(boolean use, HSPConfirmToUseAddressbookCB cb) {
        update("useAddressBook", use, cb::onConfirm, l -> l.onMyProfileUseAddressBookChange(use));
    }

    /** Asks the server to send a certification number to the phone by SMS. */
    public void requestCertificationNo(String phoneNo, final HSPRequestCertificationNoCB cb) {
        // Nothing is stored locally here. The number only becomes the member's once reportPhoneNo
        // succeeds with the certification number.
        MashupMessageUtil.call("requestCertificationNo", request("phoneNo", phoneNo), (ans, result) -> cb.onReport(result));
    }

    /** Reports the number the SMS brought; the phone number it was sent to becomes the member's. */
    public void reportPhoneNo(int certificationNo, final HSPReportPhoneNoCB cb) {
        // Only the certification number is sent. The phone number to store is read from the
        // answer, and only on success.
        MashupMessageUtil.call("reportPhoneNo", request("certificationNo", certificationNo), (ans, result) -> {
            if (result.isSuccess()) {
                String phoneNo = (String) ans.get("phoneNo");
                fields.put("phoneNo", phoneNo);
                fire(l -> l.onMyProfilePhoneNoChange(phoneNo));
            }
            cb.onReport(result);
        });
    }

    /** Uploads the image as PNG. */
    public void uploadProfileImage(final Bitmap image, final HSPUploadImageCB cb) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is compressed on the calling thread before the request goes out. PNG is
        // lossless, so Android ignores the quality argument for it.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        MashupMessageUtil.call("uploadProfileImage", request("image", png.toByteArray()), (ans, result) -> {
            if (result.isSuccess()) {
                // Setting hasImage makes getProfileImageURL build a URL from now on. Listeners get
                // the caller's own bitmap, not a copy fetched back from the server.
                fields.put("hasImage", true);
                fire(l -> l.onMyProfileImageChange(image));
            }
            cb.onUpload(result);
        });
    }

    public void deleteProfileImage(final HSPDeleteProfileImageCB cb) {
        MashupMessageUtil.call("deleteProfileImage", request(), (ans, result) -> {
            if (result.isSuccess()) {
                // Removing the key makes flag("hasImage") false, so getProfileImageURL returns
                // null. Listeners get a null image.
                fields.remove("hasImage");
                fire(l -> l.onMyProfileImageChange(null));
            }
            cb.onDelete(result);
        });
    }

    /** Changes one property on the server; on success here too, then tells the change listeners. */
    private void update(final String key, final Object value, final Consumer<HSPResult> cb, final Consumer<HSPChangeMyProfileListener> event) {
        // Every property change uses the same "updateMyProfile" request, which carries the key and
        // the value.
        MashupMessageUtil.call("updateMyProfile", request("key", key, "value", value), (ans, result) -> {
            if (result.isSuccess()) {
                // Enum values are kept as their name string; any other value is stored exactly as
                // given.
                fields.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
                // On failure, neither the map nor the listeners are touched, but the caller's
                // callback still runs with the result.
                fire(event);
            }
            cb.accept(result);
        });
    }

    private static void fire(Consumer<HSPChangeMyProfileListener> event) {
        // Listeners run on whatever thread the MashupMessageUtil callback runs on, one after
        // another in the order they were added.
        for (HSPChangeMyProfileListener l : sChangeListeners) {
            event.accept(l);
        }
    }
}
