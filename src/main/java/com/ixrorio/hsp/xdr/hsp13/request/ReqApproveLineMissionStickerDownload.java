package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

/** Approves the member's download of a mission sticker package. */
public class ReqApproveLineMissionStickerDownload {
    public MashupHeader header = new MashupHeader();
    public long memberNo;
    public String packageId;
}
