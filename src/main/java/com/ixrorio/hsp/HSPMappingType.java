package com.ixrorio.hsp;

/** The kinds of account a member can be mapped to. */
public enum HSPMappingType {
    IXRORIO, EMAIL, FACEBOOK, TWITTER, ID
}
