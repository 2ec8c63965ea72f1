/*
 * Holds the result of a login (the mid, access token, expiry and refresh token) and moves it
 * between Android components as a Parcelable. Parcel reads are positional, so writeToParcel and
 * readFromParcel must keep the same field order: mid, accessToken, expire, refreshToken. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package jp.quatenex.line.android.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.line.android.sdk.commons.StringUtils;

public final class LineAuth implements Parcelable {

    public static final Parcelable.Creator<LineAuth> CREATOR = new LineAuthCreator();

    private String mid;

    private String accessToken;

    /**
     * Zero until set; the class neither checks nor interprets its unit.
     */
    private long expire;

    private String refreshToken;

    public LineAuth() {
    }

    public LineAuth(final Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Copy constructor; the fields are Strings and a long, so copying the references gives an
     * independent value.
     */
    public LineAuth(final LineAuth lineAuth) {
        mid = lineAuth.mid;
        accessToken = lineAuth.accessToken;
        expire = lineAuth.expire;
        refreshToken = lineAuth.refreshToken;
    }

    private void readFromParcel(final Parcel parcel) {
        mid = parcel.readString();
        accessToken = parcel.readString();
        expire = parcel.readLong();
        refreshToken = parcel.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpire() {
        return expire;
    }

    public String getMid() {
        return mid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * expire is not checked. An instance whose expire is 0 but whose three strings are all
     * non-empty counts as valid.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(mid) && StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(refreshToken);
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpire(final long expire) {
        this.expire = expire;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        // The capacity of 256 is only the builder's starting size; it grows as needed.
        return new StringBuilder(256).append(getClass().getSimpleName()).append("{\n mid=").append(mid)
                .append(",\n accessToken=").append(accessToken).append(",\n expire=").append(expire)
                .append(",\n refreshToken=").append(refreshToken).append("\n}").toString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // This order must match readFromParcel exactly.
        out.writeString(mid);
        out.writeString(accessToken);
        out.writeLong(expire);
        out.writeString(refreshToken);
    }

    /**
     * Builds instances only from a Parcel; newArray returns an array of nulls of the given size.
     */
    private static final class LineAuthCreator implements Parcelable.Creator<LineAuth> {
        @Override
        public LineAuth createFromParcel(final Parcel in) {
            return new LineAuth(in);
        }

        @Override
        public LineAuth[] newArray(final int size) {
            return new LineAuth[size];
        }
    }

}
