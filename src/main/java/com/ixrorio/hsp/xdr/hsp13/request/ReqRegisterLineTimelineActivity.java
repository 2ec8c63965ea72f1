/*
 * Request body for a post to a member's LINE timeline built from a template. Every field is public
 * and set directly by the caller before sending.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/** A post to the member's LINE timeline, built from a template. */
public class ReqRegisterLineTimelineActivity {
    public MashupHeader header = new MashupHeader();
    public long targetMemberNo;
    public long templateId;
    /**
     * Starts as an empty Vector, so a caller only adds ids and never needs to create the list.
     */
    public Vector<Long> objId = new Vector<Long>();
    /**
     * LinkedHashMap keeps the dynamic entries in the order they were put.
     */
    public Map<String, String> dynamicObj = new LinkedHashMap<String, String>();
    public String title;
    public String text1;
    public String text2;
    public String aTargetUrl;
    public String iTargetUrl;
    public String aMarketUrl;
    public String iMarketUrl;
    public String thumbnailUrl;
    /**
     * Width and height stay 0 unless a thumbnail size is set.
     */
    public int thumbnailWidth;
    public int thumbnailHeight;
    public long appSn;
    public String fromDevice;
    public String region;
    public String reserved;
}
