/*
 * Wraps a Play Billing client so that purchase updates reach the caller's listener first, and a
 * SERVICE_DISCONNECTED update or a dropped connection starts a new connection attempt. setup is
 * the entry point and passes a listener for the first connection result. Later reconnects pass no
 * listener, so that listener hears only about the connection started through it.
 */
package com.linecorp.billing.google.api.internal

import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.linecorp.billing.google.Logger

internal class BillingClientProxy(
    application: Application,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
) {

    /**
     * Forwards the update before checking the code, so the outer listener also sees the
     * SERVICE_DISCONNECTED result that triggers the reconnect.
     */
    private val internalPurchasesUpdatedListener = object: PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases)

            // reconnect when the service got disconnected, otherwise just log the result
            if (billingResult.responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                Logger.i("Purchase updated: ${billingResult.responseCode}")
            } else {
                connectToPlayBillingServiceIfNeeded()
            }
        }
    }

    /**
     * Property initializers run in declaration order, so the internal listener must stay declared
     * above this property.
     */
    val billingClient: BillingClient =
        BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(internalPurchasesUpdatedListener)
            .build()


    fun setup(setupResultListener: BillingClientStateListener) {
        connectToPlayBillingServiceIfNeeded(setupResultListener)
    }

    fun connectToPlayBillingServiceIfNeeded(
        setupResultListener: BillingClientStateListener? = null
    ): Boolean {
        // Returns true when a connection attempt was started. Returns false when the client was
        // already ready; in that case the listener is told OK at once, on the calling thread.
        if (billingClient.isReady().not()) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    setupResultListener?.onBillingSetupFinished(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    connectToPlayBillingServiceIfNeeded()
                }
            })
            return true
        }
        // BillingResponseCode.OK reports success for a client that is already ready.
        setupResultListener?.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
        return false
    }

}
