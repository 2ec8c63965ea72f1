/*
 * Wraps a member's public profile as a field map whose getters read entries on demand. Static
 * queries for image URLs, profiles and current games go through MashupMessageUtil.call, and each
 * answer is converted into lists or maps. loadDetailedProfile fetches the fuller profile and
 * caches it on the instance. The package-level helpers request and flag are also used by
 * HSPMyProfile, which writes into the same fields map after its updates succeed.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.MashupMessageUtil.date;
import static com.ixrorio.hsp.core.MashupMessageUtil.list;
import static com.ixrorio.hsp.core.MashupMessageUtil.number;

import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A member's public profile: member number, nickname, online exposure, last login and recent game. */
public class HSPProfile {
    public interface HSPRequestProileImageUrlsCB { void onProfileImageUrlsReceive(List<String> imageUrls, HSPResult result); }
    public interface HSPLoadProfilesCB { void onProfilesLoad(List<HSPProfile> profiles, HSPResult result); }
    public interface HSPQueryCurrentGameNosCB { void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result); }
    public interface HSPLoadDetailedProfileCB { void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result); }

    /**
     * Package-private and mutable, so HSPMyProfile can write accepted changes into it.
     */
    final Map<String, Object> fields;
    /**
     * Stays null until a load returns an answer. A later load with no answer keeps the cached
     * value.
     */
    private HSPDetailedProfile detailedProfile;

    HSPProfile(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Where the member's profile image is served, from the image server of the service properties. */
    public static String getProfileImageURL(long memberNo, boolean thumbnail) {
        HSPCore core = HSPCore.getInstance();
        // Returns null when HSPCore has no instance yet or the image server has no address. With
        // base B, member 7 and thumbnail true, the URL is B/profileImage/7?thumbnail=true.
        String base = core == null ? null : core.getServiceProperties().getServerAddress(HSPServerName.HSP_SERVERNAME_IMAGE);
        return base == null ? null : base + "/profileImage/" + memberNo + (thumbnail ? "?thumbnail=true" : "");
    }

    /** The image URL of each member in order; null for a member without an image. */
    @SuppressWarnings("unchecked")
    public static void requestProfileImageUrls(List<Long> memberNos, boolean thumbnail, final HSPRequestProileImageUrlsCB cb) {
        MashupMessageUtil.call("requestProfileImageUrls", request("memberNos", memberNos, "thumbnail", thumbnail),
                (ans, result) -> cb.onProfileImageUrlsReceive(ans == null ? null : (List<String>) ans.get("urls"), result));
    }

    public static void loadProfiles(List<Long> memberNos, final HSPLoadProfilesCB cb) {
        MashupMessageUtil.call("loadProfiles", request("memberNos", memberNos),
                (ans, result) -> cb.onProfilesLoad(list(ans, "profiles", HSPProfile::new), result));
    }

    /** The game each of the members plays now; members not playing are left out. */
    @SuppressWarnings("unchecked")
    public static void queryCurrentGameNos(List<Long> memberNos, final HSPQueryCurrentGameNosCB cb) {
        MashupMessageUtil.call("queryCurrentGameNos", request("memberNos", memberNos), (ans, result) -> {
            Map<Long, Integer> map = new LinkedHashMap<Long, Integer>();
            if (ans != null) {
                // The answer's keys are member numbers written as strings, so each is parsed with
                // Long.valueOf; a non-numeric key throws NumberFormatException. LinkedHashMap
                // keeps the order the answer gives.
                for (Map.Entry<String, Object> e : ((Map<String, Object>) ans.get("gameNos")).entrySet()) {
                    map.put(Long.valueOf(e.getKey()), ((Number) e.getValue()).intValue());
                }
            }
            cb.onCurrentGameNosReceive(map, result);
        });
    }

    public long getMemberNo() { return number(fields, "memberNo").longValue(); }
    public String getNickname() { return (String) fields.get("nickname"); }
    public boolean isValid() { return flag("valid"); }
    public boolean isOnlineExposed() { return flag("onlineExposed"); }
    public Date getLastLoginDate() { return date(fields, "lastLoginDate"); }
    public int getRecentPlayedGameNo() { return number(fields, "recentPlayedGameNo").intValue(); }

    /** The detailed profile once loadDetailedProfile brought it; null before. */
    public HSPDetailedProfile getDetailedProfile() { return detailedProfile; }

    /** The URL of this member's image; null when the member has none. */
    public String getProfileImageURL(boolean thumbnail) {
        // hasImage must be Boolean.TRUE; otherwise this returns null without asking the server.
        return !flag("hasImage") ? null : getProfileImageURL(getMemberNo(), thumbnail);
    }

    @SuppressWarnings("unchecked")
    public void loadDetailedProfile(final HSPLoadDetailedProfileCB cb) {
        MashupMessageUtil.call("loadDetailedProfile", request("memberNo", getMemberNo()), (ans, result) -> {
            if (ans != null) {
                detailedProfile = new HSPDetailedProfile((Map<String, Object>) ans.get("profile"));
            }
            // With no answer, the callback gets null even if an earlier load cached a profile.
            cb.onDetailedProfileLoad(ans == null ? null : detailedProfile, result);
        });
    }

    boolean flag(String key) {
        return Boolean.TRUE.equals(fields.get(key));
    }

    /** A request from key, value pairs. */
    static Map<String, Object> request(Object... keyValues) {
        Map<String, Object> req = new HashMap<String, Object>();
        // Arguments come in key, value pairs. For example, request("memberNos", list, "thumbnail",
        // true) gives two entries, and no arguments give an empty map. An odd count makes
        // keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            req.put((String) keyValues[i], keyValues[i + 1]);
        }
        return req;
    }

    /** A JSON list of numbers as member numbers; null stays null. */
    static List<Long> longs(Object json) {
        if (json == null) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        // Every element must be a Number. A null input gives null, not an empty list.
        for (Object o : (List<?>) json) {
            list.add(((Number) o).longValue());
        }
        return list;
    }

    @Override
    public String toString() {
        // getClass() lets subclasses such as HSPMyProfile print their own class name.
        return getClass().getSimpleName() + " " + fields;
    }
}
