package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.ArrayList;
import java.util.List;

/** The LINE ids (mids) of the given members. */
public class ReqGetOAuthIdListByMemberNoList {
    public MashupHeader header = new MashupHeader();
    public List<Long> memberNoList = new ArrayList<Long>();
}
