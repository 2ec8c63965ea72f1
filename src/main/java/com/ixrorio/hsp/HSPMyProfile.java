package com.ixrorio.hsp;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The signed-in member's own profile. */
public class HSPMyProfile extends HSPDetailedProfile {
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

    public static void addMyProfileChangeListener(HSPChangeMyProfileListener listener) {
        sChangeListeners.add(listener);
    }
}
