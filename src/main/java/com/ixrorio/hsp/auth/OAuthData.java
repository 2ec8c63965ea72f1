/*
 * Immutable holder for the access token, refresh token and expiry that an identity provider
 * issued. It can only be created through createOAuth2Data.
 */
package com.ixrorio.hsp.auth;

/** Tokens an identity provider gave the member, handed to the sign-in server. */
public class OAuthData {
    private final String accessToken;
    private final String refreshToken;
    private final long expire;

    /**
     * Private, so callers must go through the createOAuth2Data factory.
     */
    private OAuthData(String accessToken, String refreshToken, long expire) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    /**
     * Stores the three values exactly as given, with no checks.
     */
    public static OAuthData createOAuth2Data(String accessToken, String refreshToken, long expire) {
        return new OAuthData(accessToken, refreshToken, expire);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpire() {
        return expire;
    }
}
