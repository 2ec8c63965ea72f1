package com.linecorp.billing.google.data

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/**
 * 상품 정보.
 */
data class PurchaseInfo @JvmOverloads constructor(
    val sku: String = "",
    val consumable: Boolean = true,
    val lineBillingOrderId: String = "",
    val userData: String = "",
    val productType: String = BillingClient.SkuType.INAPP,
    val oldSku: String? = null,
    val oldPurchaseToken: String = "",
    val purchaseToConfirm: Purchase? = null,
)
