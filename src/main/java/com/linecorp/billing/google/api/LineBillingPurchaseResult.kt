/*
 * Holds the outcome of one billing step as an immutable value. It pairs the step and status with
 * optional messages, order details, and the Play Billing result and purchases.
 */
package com.linecorp.billing.google.api

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class LineBillingPurchaseResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val lineBillingMessage: String = "",
    val lineBillingDebugMessage: String = "",
    val orderId: String? = null,
    val sku: String? = null,
    val userData: String = "",
    val billingResult: BillingResult? = null,
    val purchases: List<Purchase>? = null
) {
    /**
     * This value is recomputed from the status on every read. Because it is declared in the class
     * body, it is left out of equals, hashCode and copy.
     */
    val isSuccess: Boolean
        get() {
            return lineBillingResponseStatus == LineBillingResponseStatus.SUCCESS
        }
}
