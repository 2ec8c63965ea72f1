package com.ixrorio.hsp;

/** A member's detailed profile. */
public class HSPDetailedProfile {
    public enum HSPGender { HSP_GENDER_MALE, HSP_GENDER_FEMALE, HSP_GENDER_UNKNOWN }
}
