/*
 * Builds the field maps and JSON text sent to the billing server for purchase confirmation,
 * subscription cancel and validation, restore, and error logging. Map results fit
 * HttpRequestBody's form constructor, and errorLogData's string fits its text constructor.
 * Purchase data comes from the Play Billing Purchase, and client details come from ClientInfo.
 */
package com.linecorp.billing.google.network.request

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingTestConfig
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.data.internal.ClientInfo
import com.linecorp.billing.google.data.internal.NeloInfo
import org.json.JSONException
import org.json.JSONObject

internal object HttpRequestBodyComposer {
    fun confirmPurchaseData(purchase: Purchase?, iabVersion: String = "4"): Map<String, String> {
        // A null purchase still yields a full map, with the literal placeholders "receipt" and
        // "signature".
        val receipt = purchase?.originalJson ?: "receipt"
        val signature = purchase?.signature ?: "signature"

        return mutableMapOf(
                "appStoreCode" to "GOOGLE",
                "receipt" to receipt,
                "signature" to signature,
                "iabVersion" to iabVersion
        ).apply {
            // Virtual-purchase test mode adds ignoreReceipt=true; the map is mutable so that this
            // entry can be added.
            if (LineBillingTestConfig.virtualPurchase) {
                put("ignoreReceipt", "true")
            }
        }
    }

    /**
     * A null reason is sent as an empty value rather than leaving out the key.
     */
    fun cancelSubscriptionData(subsInfo: SubscriptionInfo): Map<String, String> = mapOf(
            "userHash" to ClientInfo.userHash,
            "appStoreCode" to "GOOGLE",
            "receipt" to subsInfo.purchase.originalJson,
            "reason" to (subsInfo.reason ?: ""),
    )

    fun validateSubscriptionData(purchase: Purchase, iabVersion: String = "4"): Map<String, String> = mapOf(
        "appStoreCode" to "GOOGLE",
        "receipt" to purchase.originalJson,
        "signature" to purchase.signature,
        "iabVersion" to iabVersion,
    )

    /**
     * Lists are flattened to comma-joined strings, e.g. ["a","b"] becomes "a,b"; iabVersion is
     * fixed at "3" here, not the default "4" used above.
     */
    fun confirmRestoreData(receiptList: List<String>, signatureList: List<String>): Map<String, String> = mapOf(
        "appStoreCode" to "GOOGLE",
        "receipts" to receiptList.joinToString(separator = ","),
        "signatures" to signatureList.joinToString(separator = ","),
        "iabVersion" to "3"
    )

    fun errorLogData(neloInfo: NeloInfo): String {
        val json = JSONObject()
        try {
            json.put("appId", ClientInfo.appPackage)
            json.put("storeCode", "GOOGLE")
            json.put("orderId", neloInfo.lineBillingOrderId ?: "")
            json.put("userHash", ClientInfo.userHash)
            json.put("productId", neloInfo.purchase?.sku ?: "")
            json.put("receipt", neloInfo.purchase?.originalJson ?: "")
            json.put("errorCode", neloInfo.logCode ?: "")
            json.put("errorMsg", neloInfo.message ?: "")
            // Epoch milliseconds at the moment this log body is built.
            json.put("issueTime", System.currentTimeMillis())

            val userAgent = JSONObject().apply {
                put("appVersion", ClientInfo.appVersion)
                put("sdkVersion", ClientInfo.sdkVersion)
                put("device", ClientInfo.device)
                put("osVersion", ClientInfo.osVersion)
            }
            json.put("userAgent", userAgent)

        } catch (e: JSONException) {
            // The partly filled object is still returned, holding only the fields put before the
            // exception.
            Logger.e("JSON exception: $e")
        }
        return json.toString()
    }

}
