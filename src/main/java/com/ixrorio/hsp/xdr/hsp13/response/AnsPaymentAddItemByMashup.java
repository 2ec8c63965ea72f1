package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.core.MashupHeader;

/** The payment gateway's answer to an add-item request: the status in the header, the transaction's outcome. */
public class AnsPaymentAddItemByMashup {
    public MashupHeader header = new MashupHeader();
    public PaymentResult paymentResult = new PaymentResult();

    public static class PaymentResult {
        public String paymentStatus;
        public long txId;
        public String productId;
        public String message;
        public String jsonInfos;
        public String returnUrl;
    }
}
