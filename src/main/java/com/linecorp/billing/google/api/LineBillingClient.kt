/*
 * Declares the billing API an app calls. It calls setup with a user hash and two listeners, then
 * uses the purchase, confirm, refresh, query, cancel, validate and restore calls. Several
 * operations come in pairs: an Async form that hands its result to a listener, and a suspend form
 * that returns the same result type.
 */
package com.linecorp.billing.google.api

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import com.linecorp.billing.google.data.PurchaseInfo
import com.linecorp.billing.google.data.SubscriptionInfo

/**
 * The billing client that LineBillingClientBuilder builds; purchase results go to the listener
 * given to setup.
 */
interface LineBillingClient {

    /**
     * The underlying Play Billing client, exposed for calls this interface does not wrap.
     */
    val googleBillingClient: BillingClient

    /**
     * The user hash given here is the one that changeUserHash later replaces.
     */
    fun setup(userHash: String,
              setupResultListener: (LineBillingSetupResult) -> Unit,
              purchaseResultListener: (LineBillingPurchaseResult) -> Unit)

    fun changeUserHash(userHash: String)

    fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo)

    fun refreshPurchases()

    fun confirmPurchase(purchaseInfo: PurchaseInfo)

    fun querySkuDetailsAsync(skuType: String, skusList: List<String>, responseListener: SkuDetailsResponseListener)

    /**
     * Suspend counterpart of querySkuDetailsAsync. It returns the Play result instead of calling a
     * listener, so it must run inside a coroutine.
     */
    suspend fun querySkuDetails(skuType: String, skusList: List<String>): SkuDetailsResult

    /**
     * Returns the Play purchases of one SKU type directly, with no listener or suspension.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult

    fun cancelSubscriptionAsync(subscriptionInfo: SubscriptionInfo, cancelResultListener: (LineBillingSubsResult) -> Unit)

    suspend fun cancelSubscription(subscriptionInfo: SubscriptionInfo): LineBillingSubsResult

    fun validateSubscriptionAsync(sku: String, validateResultListener: (LineBillingSubsResult) -> Unit)

    suspend fun validateSubscription(sku: String): LineBillingSubsResult

    fun restorePurchasesAsync(purchaseInfo: PurchaseInfo, restoreResultListener: (LineBillingRestoreResult) -> Unit)

    suspend fun restorePurchases(purchaseInfo: PurchaseInfo): LineBillingRestoreResult
}
