/*
 * Holds one friend profile built by HSPLine from server data; it never changes after construction.
 * Each getter returns its field only in a LINE-game service domain; otherwise it logs an error and
 * returns null, or -1 for the member number. The photo URL field holds JSON text, which
 * getPhotoUrl parses on every call to pick either the full-size or the thumbnail URL.
 */
package com.ixrorio.hsp.line;

import android.text.TextUtils;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.util.Log;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class HSPLineProfile {
	
	private static final String TAG = "HSPLineProfile";
	/**
	 * Key of the full-size image URL inside the stored JSON object.
	 */
	private static final String PHOTO_URL_KEY = "pho";
	/**
	 * Key of the thumbnail URL inside the stored JSON object.
	 */
	private static final String THUMBNAIL_PHOTO_URL_KEY = "thm";
	
	private final String mDisplayName;
	private final String mMid;
	/**
	 * Raw JSON text as received from the server, not a URL; only getPhotoUrl interprets it.
	 */
	private final String mPhotoUrl;
	private final long mMemberNo;
	
	/**
	 * Package-private, so only classes in this package can create profiles.
	 */
	HSPLineProfile(final String displayName, final String mid, final String photoUrl, final long memberNo) {
		mDisplayName = displayName;
		mMid = mid;
		mPhotoUrl = photoUrl;
		mMemberNo = memberNo;
	}

	public String getDisplayName() {
		if (!HSPServiceDomain.isLineGame()) {
			Log.e(TAG, "Unsupported service domain : " + HSPServiceDomain.getServiceDomain());
			return null;
		}
		return mDisplayName;
	}

	public long getMemberNo() {
		if (!HSPServiceDomain.isLineGame()) {
			Log.e(TAG, "Unsupported service domain : " + HSPServiceDomain.getServiceDomain());
			// -1 stands in for "no member number" outside a LINE-game domain.
			return -1;
		}
		return mMemberNo;
	}

	public String getMid() {
		if (!HSPServiceDomain.isLineGame()) {
			Log.e(TAG, "Unsupported service domain : " + HSPServiceDomain.getServiceDomain());
			return null;
		}
		return mMid;
	}

	/**
	 * URL information of user profile image
	 * 
	 * @param thumbnail
	 *            If true, return thumbnail URL information, if not, return
	 *            original URL information.
	 * @return URL information of user profile image
	 * @see #getDisplayName()
	 * @see #getMemberNo()
	 * @see #getMid()
	 */
	public String getPhotoUrl(boolean thumbnail) {
		if (!HSPServiceDomain.isLineGame()) {
			Log.e(TAG, "Unsupported service domain : " + HSPServiceDomain.getServiceDomain());
			return null;
		}
		
		// Both null and empty text return null, before any parsing happens.
		if (TextUtils.isEmpty(mPhotoUrl)) {
			Log.i(TAG, "getPhotoUrl(" + thumbnail + ") returns null(null data)");
			return null;
		}
		
		// Text that cannot be parsed, as well as valid JSON that is not an object (an array or a
		// number), fails the instanceof check and returns null.
		Object jsonObject = JSONValue.parse(mPhotoUrl);
		if (!(jsonObject instanceof JSONObject)) {
			Log.i(TAG, "getPhotoUrl(" + thumbnail + ") returns null(invaid data)");
			return null;
		}
		
		String photoUrlStr;
		if (thumbnail) {
			// For example, {"pho":"a","thm":"b"} gives "b" here and "a" in the other branch. A
			// missing key yields null, and a value that is not a string throws ClassCastException
			// at the cast.
			photoUrlStr = (String) ((JSONObject) jsonObject).get(THUMBNAIL_PHOTO_URL_KEY);
		} else {
			photoUrlStr = (String) ((JSONObject) jsonObject).get(PHOTO_URL_KEY);
		}
		Log.v(TAG, "getPhotoUrl(" + thumbnail + ") returns " + photoUrlStr);
		
		return photoUrlStr;
	}
	
	/**
	 * Parses the JSON twice, once per URL. Outside a LINE-game domain the URL parts print null and
	 * errors are logged, while name, mid and member number still come straight from the fields.
	 */
	@Override
	public String toString() {
		return "HSPLineProfile [displayName=" + mDisplayName + ", MID=" + mMid
				+ ", PhotoUrl=" + getPhotoUrl(false)	
				+ ", ThumbnailPhotoUrl=" + getPhotoUrl(true) 
				+ ", MemberNo=" + mMemberNo + "]";
	}
}
