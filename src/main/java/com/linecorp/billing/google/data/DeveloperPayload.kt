/*
 * Parses a JSON developer-payload string into an order id, IAB version, product type and
 * consumable flag, with empty defaults for the fields it does not set. `from` first reads "ver"
 * and "iabVer". It returns null for IAB version 2 payloads, for "ver" values other than 2 or 3,
 * and for any JSON that fails to parse. Only parse failures on non-empty input are logged.
 */
package com.linecorp.billing.google.data

import com.linecorp.billing.google.Logger
import org.json.JSONException
import org.json.JSONObject

data class DeveloperPayload(
    val nhnOrderId : String = "",
    val iabVersion : String = IAB_VER_3,
    val productType : String = "",
    val consumable : Boolean = false,
) {

    companion object {

        private const val PAYLOAD_VERSION2 = 2
        private const val PAYLOAD_VERSION3 = 3

        private const val PAYLOAD_ORDER_ID = "orderId"
        private const val PAYLOAD_CONSUME = "consume"
        private const val PAYLOAD_PRODUCT_TYPE = "productType"
        private const val PAYLOAD_API_VERSION = "ver"
        private const val PAYLOAD_IAB_VERSION = "iabVer"

        // Google IAB developer payload's version constants
        private const val IAB_VER_2 = "2"
        private const val IAB_VER_3 = "3"


        fun from(payload: String) : DeveloperPayload? =
            try {
                val jsonObject = JSONObject(payload)
                // getInt throws JSONException when "ver" is missing or not numeric, so the payload
                // falls to the catch and yields null.
                val apiVersion = jsonObject.getInt(PAYLOAD_API_VERSION)
                // A payload without "iabVer" defaults to "2" and is therefore rejected below.
                val iabVersion = jsonObject.optString(PAYLOAD_IAB_VERSION, IAB_VER_2)

                if ( iabVersion == IAB_VER_2 ) {
                    null
                } else when (apiVersion) {
                    // Version 2 tolerates a missing productType, which becomes "" through
                    // optString.
                    PAYLOAD_VERSION2 -> {
                            DeveloperPayload(
                                nhnOrderId = jsonObject.getString(PAYLOAD_ORDER_ID),
                                iabVersion = iabVersion,
                                productType = jsonObject.optString(PAYLOAD_PRODUCT_TYPE),
                                consumable = jsonObject.optBoolean(PAYLOAD_CONSUME, false)
                            )
                    }
                    // Version 3 requires productType; getString throws if it is absent, which
                    // yields null.
                    PAYLOAD_VERSION3 -> {
                            DeveloperPayload(
                                nhnOrderId = jsonObject.getString(PAYLOAD_ORDER_ID),
                                iabVersion = iabVersion,
                                productType = jsonObject.getString(PAYLOAD_PRODUCT_TYPE),
                                consumable = jsonObject.optBoolean(PAYLOAD_CONSUME, false)
                            )
                    }
                    else -> {
                        null
                    }
                }
            } catch (j: JSONException) {
                // An empty string also fails to parse, but that case is returned as null without
                // logging.
                if (payload.isNotEmpty()) {
                    Logger.e("DeveloperPayload parsing failed. Payload : $payload")
                }
                null
            }
    }

}
