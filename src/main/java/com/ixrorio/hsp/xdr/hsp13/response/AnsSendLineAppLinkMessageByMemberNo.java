package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

/** The server's status for a ReqSendLineAppLinkMessageByMemberNo request. */
public class AnsSendLineAppLinkMessageByMemberNo {
    public MashupHeader header = new MashupHeader();
}
