package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

/** The server's status for a ReqApproveLineMissionStickerDownload request. */
public class AnsApproveLineMissionStickerDownload {
    public MashupHeader header = new MashupHeader();
}
