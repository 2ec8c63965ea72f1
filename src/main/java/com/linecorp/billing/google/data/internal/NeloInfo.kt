/*
 * Carries an optional log code, message, purchase and lineBillingOrderId, each defaulting to null.
 */
package com.linecorp.billing.google.data.internal

import com.android.billingclient.api.Purchase

data class NeloInfo(
    val logCode: String? = null,
    val message: String? = null,
    val purchase: Purchase? = null,
    val lineBillingOrderId: String? = null,
)
