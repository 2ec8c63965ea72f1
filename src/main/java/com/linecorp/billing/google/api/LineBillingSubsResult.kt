package com.linecorp.billing.google.api

/**
 * Result of validating or cancelling a subscription.
 */
data class LineBillingSubsResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val message: String = "",
    val additionalMessage: String = ""
)
