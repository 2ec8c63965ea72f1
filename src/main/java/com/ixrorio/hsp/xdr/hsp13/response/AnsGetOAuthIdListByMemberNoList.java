package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.LinkedHashMap;
import java.util.Map;

/** Member number to LINE id (mid). */
public class AnsGetOAuthIdListByMemberNoList {
    public MashupHeader header = new MashupHeader();
    /**
     * LinkedHashMap keeps entries in the order they were filled. The map starts empty, not null.
     */
    public Map<Long, String> oauthIdMap = new LinkedHashMap<Long, String>();
}
