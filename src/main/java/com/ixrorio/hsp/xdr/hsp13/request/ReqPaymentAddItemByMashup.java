package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

/** Asks the payment gateway to give the item of a paid transaction: the store's add-item data and the store's receipt. */
public class ReqPaymentAddItemByMashup {
    public MashupHeader header = new MashupHeader();
    public long txId;
    public long receiverMemberNo;
    public String productId;
    public String storeId;
    public String storeAddInfo;
    public String receipt;
}
