package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.ArrayList;
import java.util.List;

/** An app-link message in LINE from the member to other members. */
public class ReqSendLineAppLinkMessageByMemberNo {
    public MashupHeader header = new MashupHeader();
    public long senderMemberNo;
    public List<Long> receiverMemberNoList = new ArrayList<Long>();
    public String text;
    public String previewUrl;
    public String subText;
    public String altText;
    public String linkText;
    public String iLinkUri;
    public String aLinkUri;
}
