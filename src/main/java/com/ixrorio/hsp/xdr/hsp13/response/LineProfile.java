package com.ixrorio.hsp.xdr.hsp13.response;

/** A LINE friend: name, LINE id, photo URLs as JSON text {"pho":..,"thm":..} and member number. */
public class LineProfile {
    public String displayName;
    public String mid;
    public String photoUrl;
    public long memberNo;
}
