package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Key/value data the server keeps per member; a member writes their own and reads anyone's. */
public class HSPMemberDataStorage {
    public interface HSPLoadMemberDataCB { void onMemberDataLoad(Map<String, String> data, HSPResult result); }
    public interface HSPSaveMemberDataCB { void onMemberDataSave(HSPResult result); }
    public interface HSPRemoveMemberDataCB { void onMemberDataRemove(HSPResult result); }

    private HSPMemberDataStorage() {}

    /** My values of the given keys (keys without a value are left out). */
    public static void loadMemberData(List<String> keys, HSPLoadMemberDataCB cb) {
        loadMemberDataFromMemberNo(0, keys, cb);
    }

    public static void saveMemberData(Map<String, String> data, final HSPSaveMemberDataCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("data", data);
        MashupMessageUtil.call("saveMemberData", req, (ans, result) -> cb.onMemberDataSave(result));
    }

    public static void removeMemberData(List<String> keys, final HSPRemoveMemberDataCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("keys", keys);
        MashupMessageUtil.call("removeMemberData", req, (ans, result) -> cb.onMemberDataRemove(result));
    }

    /** A member's values of the given keys (0 is me); the map is empty when nothing came back. */
    @SuppressWarnings("unchecked")
    public static void loadMemberDataFromMemberNo(long memberNo, List<String> keys, final HSPLoadMemberDataCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("memberNo", memberNo);
        req.put("keys", keys);
        MashupMessageUtil.call("loadMemberData", req, (ans, result) -> cb.onMemberDataLoad(
                ans == null ? new HashMap<String, String>() : (Map<String, String>) ans.get("data"), result));
    }
}
