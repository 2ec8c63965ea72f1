package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.core.MashupHeader;

/** Asks the payment gateway how far a transaction got (status "G": its item was given). */
public class ReqPaymentCheckTxByMashup {
    public MashupHeader header = new MashupHeader();
    public long txId;
}
