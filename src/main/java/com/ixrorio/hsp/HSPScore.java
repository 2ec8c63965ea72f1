package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.Map;

/** A member's score in a ranking, with the grade it holds there and how the grade changed since the previous period. */
public class HSPScore {
    private final Map<String, Object> fields;

    HSPScore(Map<String, Object> fields) {
        this.fields = fields;
    }

    public double getScore() { return MashupMessageUtil.number(fields, "score").doubleValue(); }
    public int getGrade() { return MashupMessageUtil.number(fields, "grade").intValue(); }
    public int getChangeGrade() { return MashupMessageUtil.number(fields, "changeGrade").intValue(); }
    public long getMemberNo() { return MashupMessageUtil.number(fields, "memberNo").longValue(); }
    public String getExtraData() { return (String) fields.get("extraData"); }

    @Override
    public String toString() {
        return "HSPScore " + fields;
    }
}
