/*
 * Holds the fixed strings and one number shared across the billing module: gateway base addresses,
 * request path templates, form field names, server error codes and log error codes. Each group
 * sits in its own nested object, and every object is internal, so none of these values is visible
 * outside the module.
 */
package com.linecorp.billing.google

internal object Constants {

    internal object ServerBase {
        /**
         * Base addresses come in pairs, a real one and a beta one for each of the two gateways.
         */
        const val GATEWAY_LINE_REAL = "https://gw-main.example"
        const val GATEWAY_3RD_PARTY_REAL = "https://gw-partner.example"
        const val GATEWAY_LINE_BETA = "https://gw-main-beta.example"
        const val GATEWAY_3RD_PARTY_BETA = "https://gw-partner-beta.example"
    }

    internal object ServerPath {
        /**
         * FORMATTER is a String.format placeholder, so each template below that contains it has
         * one slot to fill. For example, CONFIRM_INAPP formatted with "abc" gives
         * "/purchase/abc/confirm". LOG has no slot.
         */
        const val FORMATTER = "%s"
        const val CONFIRM_INAPP = "/purchase/$FORMATTER/confirm"
        const val CONFIRM_SUBS = "/subscription/$FORMATTER/confirm"
        const val CANCEL_SUBS = "/subscription/$FORMATTER/cancel"
        const val CONFIRM_RESTORE_INAPP = "/restore/$FORMATTER/confirm"
        const val LOG = "/register/log"
    }

    internal object Network {
        const val CONNECTION_TIME_OUT = 15000
        const val CONTENT_TYPE_FORM = "application/x-www-form-urlencoded"
        const val CONTENT_TYPE_TEXT = "text/plain"
        const val FIELD_ERROR_CODE = "errorCode"
        const val FIELD_LEVEL = "level"
        const val FIELD_MSG = "msg"
        const val FIELD_ORDER_ID = "orderId"
        const val FIELD_ORIGINAL_ORDER_NO = "originalStoreOrderNo"
        const val FIELD_PRODUCTS = "products"
        const val FIELD_PRODUCT_ID = "productId"
        const val FIELD_PURCHASE_STATE = "purchaseState"
        const val FIELD_REDIRECT_URL = "redirectUrl"
        const val FIELD_RETRIABLE = "retriable"
        const val FIELD_RETURN_PARAM = "returnParam"
        const val FIELD_STATUS = "status"
        /**
         * This is the success value of the status field. It is kept as a String, so it matches
         * text and not a number.
         */
        const val FIELD_STATUS_SUCCESS = "0"
        const val HTTP_METHOD_POST = "POST"
    }

    internal object ServerErrorCode {
        /**
         * These two codes are strings, so they match exactly as text.
         */
        const val ALREADY_PROCESSED_ORDER_INAPP = "12204007"
        const val ALREADY_PROCESSED_ORDER_SUBS = "12302005"
    }

    /**
     * Within each prefix, codes count up from 001, and the ETC code takes 999 in the L1 and L2
     * groups.
     */
    internal object NeloErrorCode {

        // purchase response - L1_XXX
        const val STORE_PURCHASE_REQUEST_ERROR = "L1_001"
        const val STORE_PURCHASE_RESPONSE_ERROR = "L1_002"
        const val STORE_PURCHASE_ERROR = "L1_003"
        const val STORE_QUERY_REQUEST_ERROR = "L1_004"
        const val STORE_ETC_ERROR = "L1_999"

        // purchase confirm - L2_XXX
        const val BGW_CONFIRM_REQUEST_ERROR = "L2_001"
        const val BGW_CONFIRM_RESPONSE_ERROR = "L2_002"
        const val BGW_CONFIRM_ERROR = "L2_003"

        /**
         * The cancel codes continue the L2 numbering right after the confirm codes.
         */
        const val BGW_SUBS_CANCEL_REQUEST_ERROR = "L2_004"
        const val BGW_SUBS_CANCEL_RESPONSE_ERROR = "L2_005"
        const val BGW_SUBS_CANCEL_ERROR = "L2_006"

        const val BGW_ETC_ERROR = "L2_999"

        // acknowledge - L3_XXX
        const val ACKNOWLEDGE_ERROR = "L3_001"

    }

}
