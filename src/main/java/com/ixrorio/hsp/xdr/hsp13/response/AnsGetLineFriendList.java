package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.ArrayList;
import java.util.List;

/** A page of LINE friends and how many there are in all. */
public class AnsGetLineFriendList {
    public MashupHeader header = new MashupHeader();
    public List<LineProfile> friendList = new ArrayList<LineProfile>();
    public int totalFriendCount;
}
