/* Stand-in for Google Play Billing's Kotlin extensions: querySkuDetails as a suspend call. */
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult = suspendCoroutine { continuation ->
    querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
        continuation.resume(SkuDetailsResult(billingResult, skuDetailsList))
    }
}
