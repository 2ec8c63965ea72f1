package com.linecorp.billing.google.data

import com.android.billingclient.api.Purchase

/**
 * 서브스크립션 상태 정보.
 */
data class SubscriptionInfo @JvmOverloads constructor(
    val purchase: Purchase,
    val reason: String? = null,
)
