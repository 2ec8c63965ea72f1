package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

/** The server's status for a ReqSendLineAppLinkMessageByMid request. */
public class AnsSendLineAppLinkMessageByMid {
    public MashupHeader header = new MashupHeader();
}
