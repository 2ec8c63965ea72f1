package com.linecorp.billing.google.api

import com.android.billingclient.api.BillingResult

/**
 * The Play connection result that setup reports.
 */
data class LineBillingSetupResult(
    val billingResult: BillingResult
)
