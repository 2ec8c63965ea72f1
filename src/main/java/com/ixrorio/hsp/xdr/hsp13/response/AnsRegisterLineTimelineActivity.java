package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

/** The server's status for a ReqRegisterLineTimelineActivity request. */
public class AnsRegisterLineTimelineActivity {
    public MashupHeader header = new MashupHeader();
}
