package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

/** A page of the member's LINE friends who play this game. */
public class ReqGetLineFriendList {
    public MashupHeader header = new MashupHeader();
    public long memberNo;
    public int offset;
    public int count;
}
