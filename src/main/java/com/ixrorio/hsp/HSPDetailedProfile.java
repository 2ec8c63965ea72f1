/*
 * Reads a member's detailed profile from the field map kept by HSPProfile, adding relations, age,
 * gender, punishments, IdP ids and played games. Enum values are stored by their constant names
 * and turned back with valueOf. A missing relation reads as NONE and a missing gender as UNKNOWN.
 * Punishments are a nested map keyed by punishment type name, and each IdP value sits under a key
 * built from a prefix and the IdP name.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.MashupMessageUtil.date;
import static com.ixrorio.hsp.core.MashupMessageUtil.number;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A member's detailed profile: relations with me, age, gender, today's words, exposure, punishments, IdP ids and games. */
public class HSPDetailedProfile extends HSPProfile {
    public enum HSPRelationType { HSP_RELATIONTYPE_NONE, HSP_RELATIONTYPE_FOLLOW, HSP_RELATIONTYPE_BLOCK }
    public enum HSPGender { HSP_GENDER_MALE, HSP_GENDER_FEMALE, HSP_GENDER_UNKNOWN }
    public enum HSPPunishmentType { HSP_PUNISHTYPE_TODAYWORDS, HSP_PUNISHTYPE_PROFILEIMAGE }
    public enum HSPIDPCode { HSP_IDP_ME2DAY, HSP_IDP_TWITTER }

    /**
     * Package-private, so only code in this package creates detailed profiles.
     */
    HSPDetailedProfile(Map<String, Object> fields) {
        super(fields);
    }

    public boolean isAdmin() { return flag("admin"); }
    public HSPRelationType getRelationTypeFromMe() { return relation("relationFromMe"); }
    public HSPRelationType getRelationTypeToMe() { return relation("relationToMe"); }
    public boolean isNicknameChanged() { return flag("nicknameChanged"); }
    public int getAge() { return number(fields, "age").intValue(); }
    public String getTodayWords() { return (String) fields.get("todayWords"); }
    public boolean isAgeExposed() { return flag("ageExposed"); }
    public boolean isGenderExposed() { return flag("genderExposed"); }
    public String getGameUserData() { return (String) fields.get("gameUserData"); }

    public HSPGender getGender() {
        Object gender = fields.get("gender");
        // valueOf needs the exact constant name, such as HSP_GENDER_FEMALE; any other string
        // throws IllegalArgumentException.
        return gender == null ? HSPGender.HSP_GENDER_UNKNOWN : HSPGender.valueOf((String) gender);
    }

    public int getPunishmentCount(HSPPunishmentType type) {
        // Reads from the nested map for the type; for example, the count for
        // HSP_PUNISHTYPE_TODAYWORDS comes from punishments → HSP_PUNISHTYPE_TODAYWORDS → count.
        return number(punishment(type), "count").intValue();
    }

    public Date getPunishmentEndDate(HSPPunishmentType type) {
        Map<String, Object> punishment = punishment(type);
        return punishment == null ? null : date(punishment, "endDate");
    }

    /**
     * Keys join a prefix and the enum name; for example, HSP_IDP_TWITTER is read from
     * idpExposed.HSP_IDP_TWITTER here and idpId.HSP_IDP_TWITTER below.
     */
    public boolean isIdpIDExposed(HSPIDPCode code) { return flag("idpExposed." + code.name()); }
    public String getIdpID(HSPIDPCode code) { return (String) fields.get("idpId." + code.name()); }

    public List<Integer> getPlayedGameNoList() {
        List<Integer> list = new ArrayList<Integer>();
        // The field must be present, because iterating a null list throws NullPointerException.
        // Each entry may be any Number and is narrowed to an int.
        for (Object gameNo : (List<?>) fields.get("playedGameNos")) {
            list.add(((Number) gameNo).intValue());
        }
        return list;
    }

    private HSPRelationType relation(String key) {
        Object relation = fields.get(key);
        // Only the exact constant names are accepted; any other string throws
        // IllegalArgumentException, while a missing value means no relation.
        return relation == null ? HSPRelationType.HSP_RELATIONTYPE_NONE : HSPRelationType.valueOf((String) relation);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> punishment(HSPPunishmentType type) {
        Map<String, Object> punishments = (Map<String, Object>) fields.get("punishments");
        return punishments == null ? null : (Map<String, Object>) punishments.get(type.name());
    }
}
