package com.ixrorio.hsp;

/** The identity providers a member can sign in with; the bridge numbers them in this order. */
public enum HSPOAuthProvider {
    TWITTER, MIXI, FACEBOOK, YAHOO, GOOGLE, IXRORIO, NAVER, LINE, KAKAO, GREE, IXRORIO_EX, GSQUARE, POKETROKET, NEID, GUEST, EMAIL, HANGAMEJP, HANGAMEJP_EMAIL, PAYCO
}
