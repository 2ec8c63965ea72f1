package com.linecorp.billing.google.api

import com.linecorp.billing.google.data.Product

/**
 * Result of a restore; products are the gateway's list of restored purchases.
 */
data class LineBillingRestoreResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val message: String = "",
    val additionalMessage: String = "",
    val products: List<Product> = emptyList()
)
