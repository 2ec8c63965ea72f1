package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.ArrayList;
import java.util.List;

/** An app-link message in LINE from the member to LINE ids (mids). */
public class ReqSendLineAppLinkMessageByMid {
    public MashupHeader header = new MashupHeader();
    public long senderMemberNo;
    public List<String> receiverMidList = new ArrayList<String>();
    public String text;
    public String previewUrl;
    public String subText;
    public String altText;
    public String linkText;
    public String iLinkUri;
    public String aLinkUri;
}
