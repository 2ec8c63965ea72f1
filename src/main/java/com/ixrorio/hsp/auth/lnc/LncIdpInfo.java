package com.ixrorio.hsp.auth.lnc;

/** An identity provider's entry in the launching info: its id (e.g. a channel id) for this game. */
public class LncIdpInfo {
    private final String id;

    public LncIdpInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
