package com.linecorp.billing.google.api

/**
 * Test switches. All are off by default; only tests turn them on.
 */
object LineBillingTestConfig {
    var virtualPurchase = false
    var confirmFail = false
    var consumeFail = false
    var useApiDelay = false
    var apiDelayTime = 0L

    /**
     * Each switch also logs the successful case of its step, tagged as a test.
     */
    object Nelo {
        var storeUpdated = false
        var storeQuery = false
        var confirmPurchase = false
        var storeConsumeOrAck = false
        var cancelSubscription = false
        var confirmForRestore = false
        var confirmForValidate = false
    }
}
