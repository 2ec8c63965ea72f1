package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

/** Asks the payment gateway to open a transaction for a product (prepare); the answer carries its txId. */
public class ReqPaymentPrepareByMashup {
    public MashupHeader header = new MashupHeader();
    public long receiverMemberNo;
    public String productId;
    public String storeId;
    public String prepareInfo;
}
