/*
 * Implements the library's billing client on top of Google Play Billing: it forwards calls to
 * Play, reports each Play outcome to neloDispatcher, and confirms purchases with a backend through
 * billingGateway. Purchase results follow one path. launchPurchase starts a Play flow, Play
 * answers through purchasesUpdatedListener, processPurchases sorts purchases by state,
 * handlePurchased picks a confirmation route, and after the backend confirms, consumeOrAck
 * consumes or acknowledges the purchase on Play. setup must run first, because it stores the user
 * hash, registers the listener that toss delivers to, and reprocesses the in-app and subscription
 * purchases Play already reports. Subscription cancel and validate calls and restore calls return
 * their results directly instead of through that listener.
 */
package com.linecorp.billing.google.api.internal

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.querySkuDetails
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.encode
import com.linecorp.billing.google.api.LineBillingClient
import com.linecorp.billing.google.api.LineBillingPurchaseResult
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.api.LineBillingSetupResult
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.api.LineBillingTestConfig
import com.linecorp.billing.google.data.DeveloperPayload
import com.linecorp.billing.google.data.ProfileId
import com.linecorp.billing.google.data.PurchaseInfo
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.data.internal.ClientInfo
import com.linecorp.billing.google.network.BillingGateway
import com.linecorp.billing.google.network.BillingGatewayBase
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class LineBillingClientImpl(
        private val application: Application,
        isLineApp: Boolean,
        useTestServer: Boolean,
        showDebugLog: Boolean,
        debugLogTag: String
) : LineBillingClient {

    /**
     * Runs before any property below is initialized, so Logger and ClientInfo are configured
     * before the Play client and gateway are built. An empty debugLogTag leaves Logger's current
     * tag unchanged.
     */
    init {
        Logger.show = showDebugLog
        if (debugLogTag.isNotEmpty()) {
            Logger.tag = debugLogTag
        }

        ClientInfo.init(application)
    }

    /**
     * Stays null until setup is called. While it is null, toss drops every result.
     */
    private var purchaseResultListener: ((LineBillingPurchaseResult) -> Unit)? = null

    /**
     * Receives Play's answer to every billing flow launched with this client. The lambda reads
     * neloDispatcher only when it is invoked, so referring to a property declared further down is
     * fine as long as no update arrives during construction.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        Logger.v("PurchasesUpdatedListener: ${billingResult.responseCode}")

        // Every update is reported before it is handled, whatever its response code.
        neloDispatcher.purchasesUpdated(billingResult, purchases)

        when (billingResult.responseCode) {
            // A null purchase list reaches processPurchases as null, and processPurchases then
            // does nothing.
            BillingResponseCode.OK -> processPurchases(purchases?.toSet())
            BillingResponseCode.USER_CANCELED -> toss(
                    LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_RESPONSE,
                            LineBillingResponseStatus.USER_CANCELED,
                            idToString(R.string.line_billing_google_purchase_cancel),
                            "PurchasesUpdatedListener returns USER_CANCELED",
                            billingResult = billingResult,
                            purchases = purchases))

            // The caller is told the item is already owned, and the owned purchases are still run
            // through processPurchases. A purchase that was never confirmed or consumed can then
            // finish now.
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_RESPONSE,
                        LineBillingResponseStatus.ALREADY_OWNED,
                        idToString(R.string.line_billing_google_purchase_fail),
                        "PurchasesUpdatedListener returns ITEM_ALREADY_OWNED",
                        billingResult = billingResult,
                        purchases = purchases))
                processPurchases(purchases?.toSet())
            }

            else -> toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_RESPONSE,
                    LineBillingResponseStatus.FAILURE,
                    idToString(R.string.line_billing_google_purchase_fail),
                    "PurchasesUpdatedListener returns an error",
                    billingResult = billingResult, purchases = purchases))
        }
    }

    /**
     * The proxy owns the Play BillingClient and is handed the updates listener.
     * googleBillingClient exposes that same client to callers.
     */
    private val billingClientProxy = BillingClientProxy(application, purchasesUpdatedListener)
    override val googleBillingClient = billingClientProxy.billingClient

    /**
     * The gateway's base endpoint depends on whether this runs inside the LINE app and whether the
     * test server is selected. The dispatcher shares the same gateway.
     */
    internal val billingGateway = BillingGateway(BillingGatewayBase.get(isLineApp, useTestServer))
    internal val neloDispatcher = NeloDispatcher(billingGateway, isLineApp)

    /**
     * Sets up Play Billing Client for the future use.
     */
    override fun setup(
            userHash: String,
            setupResultListener: (LineBillingSetupResult) -> Unit,
            purchaseResultListener: (LineBillingPurchaseResult) -> Unit) {

        // Both the user hash and the listener are stored before connecting, because
        // onBillingSetupFinished may call processPurchases, and processPurchases may toss results
        // right away.
        ClientInfo.userHash = userHash
        this.purchaseResultListener = purchaseResultListener
        billingClientProxy.setup(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.i("onBillingSetupFinished: ${billingResult.responseCode}")

                // The setup listener hears about every setup outcome. Only an OK result goes on to
                // process the purchases Play already holds.
                setupResultListener(LineBillingSetupResult(billingResult = billingResult))
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    processPurchases(queryAllPurchases())
                }
            }

            // A disconnect is not handled here. Each public call instead checks the connection
            // through connectToPlayBillingServiceIfNeeded before it uses Play.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun changeUserHash(userHash: String) {
        ClientInfo.userHash = userHash
    }

    /**
     * Start a purchase flow
     */
    override fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo) {
        Logger.v("launchPurchase purchaseInfo: $purchaseInfo")
        // A true return is treated as the service being disconnected. A reconnect has been
        // attempted, but this purchase is abandoned, and the caller is asked to try again.
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
            toss(LineBillingPurchaseResult(LineBillingResponseStep.PREPARE,
                    LineBillingResponseStatus.SERVICE_NOT_CONNECTED,
                    idToString(R.string.line_billing_google_try_again),
                    "Google billing library is not connected. try again.",
                    sku = purchaseInfo.sku, userData = purchaseInfo.userData))
            return
        }

        // The order ID is embedded in the profile ID below, and confirmation needs it later, so a
        // purchase cannot start without one.
        if (purchaseInfo.lineBillingOrderId.isEmpty()) {
            Logger.w("orderId is empty.")
            toss(LineBillingPurchaseResult(LineBillingResponseStep.PREPARE,
                    LineBillingResponseStatus.NO_ORDER_ID,
                    idToString(R.string.line_billing_google_purchase_fail),
                    "orderId must not be empty",
                    sku = purchaseInfo.sku, userData = purchaseInfo.userData))
            return
        }

        // Query the product details async
        CoroutineScope(Dispatchers.Main).launch {
            // Asks Play for just this one SKU, using the suspending extension on the main
            // dispatcher. The matching entry is needed as the SkuDetails for the flow.
            val result = googleBillingClient.querySkuDetails(SkuDetailsParams.newBuilder()
                    .setSkusList(listOf(purchaseInfo.sku))
                    .setType(purchaseInfo.productType)
                    .build()
            )
            val skuDetails = result.skuDetailsList?.firstOrNull { it.sku == purchaseInfo.sku }

            // Fails both when Play returns an error and when Play returns OK but no entry matches
            // the requested SKU.
            if (result.billingResult.responseCode != BillingResponseCode.OK || skuDetails == null) {
                return@launch toss(LineBillingPurchaseResult(LineBillingResponseStep.PREPARE,
                        LineBillingResponseStatus.NO_PRODUCT,
                        idToString(R.string.line_billing_google_purchase_fail),
                        "Not found a product by the given productId",
                        sku = purchaseInfo.sku,
                        userData = purchaseInfo.userData,
                        billingResult = result.billingResult))
            }

            // Packs the order ID, consumable flag, product type and user data into one string.
            // Play stores that string with the purchase, and processPurchases parses it back with
            // ProfileId.from.
            val profileId = ProfileId.newBuilder(purchaseInfo.lineBillingOrderId)
                    .setConsumable(purchaseInfo.consumable)
                    .setProductType(purchaseInfo.productType)
                    .setUserData(purchaseInfo.userData)
                    .build()

            // This test mode skips the Play flow entirely. It round-trips the profile ID through
            // ProfileId.from and confirms with the backend without any Purchase, so nothing is
            // consumed or acknowledged afterwards.
            if (LineBillingTestConfig.virtualPurchase) {
                val profile = ProfileId.from(profileId)
                confirmPurchase(profile.productType, purchaseInfo.lineBillingOrderId, userData = profile.userData)
                return@launch
            }

            val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(ClientInfo.userHash)
                    .setObfuscatedProfileId(profileId)
                    .also {
                        // Setting the old SKU and its purchase token makes this flow replace an
                        // existing subscription instead of starting a separate one.
                        if (purchaseInfo.oldSku != null) {
                            it.setOldSku(purchaseInfo.oldSku, purchaseInfo.oldPurchaseToken)
                        }
                    }
                    .build()
            // The outcome does not come back here. It arrives later through
            // purchasesUpdatedListener.
            googleBillingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    override fun refreshPurchases() {
        Logger.v("refreshPurchases")
        // Unlike confirmPurchase, this returns early when disconnected instead of querying a
        // client that is not connected.
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
            toss(LineBillingPurchaseResult(LineBillingResponseStep.PREPARE,
                    LineBillingResponseStatus.SERVICE_NOT_CONNECTED,
                    idToString(R.string.line_billing_google_try_again),
                    "Google billing library is not connected. try again."))
            return
        }
        // Reprocesses every in-app and subscription purchase Play reports. Any purchase that is
        // still unconfirmed gets confirmed again.
        processPurchases(queryAllPurchases())
    }

    override fun confirmPurchase(purchaseInfo: PurchaseInfo) {
        Logger.v("confirmPurchase")
        // A disconnect is only logged here. The backend confirmation below goes ahead anyway.
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
        }
        // The consume or acknowledge step runs only after the backend confirms, and only when the
        // caller supplied the Play purchase to settle.
        confirmPurchase(purchaseInfo.productType, purchaseInfo.lineBillingOrderId, purchaseInfo.purchaseToConfirm,
                purchaseInfo.userData) {
            purchaseInfo.purchaseToConfirm?.let {
                consumeOrAck(purchaseInfo.lineBillingOrderId, purchaseInfo.consumable, it)
            }
        }
    }

    override fun querySkuDetailsAsync(skuType: String, skusList: List<String>,
                                      responseListener: SkuDetailsResponseListener) {
        Logger.v("querySkuDetailsAsync skuType: $skuType, list: $skusList")
        // A disconnect is only logged, and the query is still sent to Play.
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
        }
        googleBillingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skusList).setType(skuType).build()
        ) { billingResult, skuDetailsList ->
            neloDispatcher.querySkuDetails(billingResult)
            // The dispatcher sees the result before the caller's listener does.
            responseListener.onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    override suspend fun querySkuDetails(skuType: String, skusList: List<String>): SkuDetailsResult {
        Logger.v("querySkuDetails skuType: $skuType, list: $skusList")
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
        }

        // Same query as querySkuDetailsAsync, but suspending. The result is reported to the
        // dispatcher and then returned unchanged.
        return googleBillingClient.querySkuDetails(
                SkuDetailsParams.newBuilder().setSkusList(skusList).setType(skuType).build()
        ).also { result ->
            neloDispatcher.querySkuDetails(result.billingResult)
        }
    }

    override fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        // A synchronous, cached query on the Play client. It does no connection check, and every
        // result is reported.
        val result = googleBillingClient.queryPurchases(skuType)
        neloDispatcher.queryPurchases(result.billingResult)
        return result
    }

    /**
     * Merges in-app and subscription purchases into one set. Any duplicates are collapsed by
     * Purchase equality.
     */
    private fun queryAllPurchases(): HashSet<Purchase> {
        val purchases = hashSetOf<Purchase>()
        purchases.addAll(queryPurchasesInternal(BillingClient.SkuType.INAPP))
        purchases.addAll(queryPurchasesInternal(BillingClient.SkuType.SUBS))
        return purchases
    }

    private fun queryPurchasesInternal(skuType: String): HashSet<Purchase> {
        val purchases = hashSetOf<Purchase>()
        // A null purchase list from Play leaves the set empty, and the logged size is then printed
        // as null.
        queryPurchases(skuType).also { result ->
            result.purchasesList?.let { purchases.addAll(it) }
            Logger.d("$skuType purchases: ${result.purchasesList?.size}")
        }
        return purchases
    }

    /**
     * Runs on a GlobalScope IO coroutine, so it is not tied to any caller's lifecycle. It returns
     * the Job, which the callers here ignore.
     */
    private fun processPurchases(purchases: Set<Purchase>?) = GlobalScope.launch(Dispatchers.IO) {
        purchases?.forEach { purchase ->
            Logger.v("Process purchase: $purchase")
            // A purchase made outside launchPurchase may carry no profile ID. Whatever
            // ProfileId.from returns then decides the route taken in handlePurchased.
            val profileId = ProfileId.from(purchase.accountIdentifiers?.obfuscatedProfileId)
            when (purchase.purchaseState) {
                // Unspecified and pending purchases are only reported, never confirmed. Each
                // report carries the whole batch, so a batch with two pending purchases produces
                // two results, each listing both.
                PurchaseState.UNSPECIFIED_STATE -> toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                        LineBillingResponseStatus.UNSPECIFIED,
                        idToString(R.string.line_billing_google_check_order_list),
                        "state of this purchase(${purchase.sku} is unspecified",
                        orderId = purchase.orderId,
                        sku = purchase.sku, userData = profileId.userData,
                        purchases = purchases.toList()))
                PurchaseState.PURCHASED -> handlePurchased(purchase, profileId)
                PurchaseState.PENDING -> toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                        LineBillingResponseStatus.PENDING,
                        idToString(R.string.line_billing_google_check_order_list),
                        "this purchase(${purchase.sku}) has been pending",
                        orderId = purchase.orderId,
                        sku = purchase.sku, userData = profileId.userData,
                        purchases = purchases.toList()))
            }
        }
    }

    private fun handlePurchased(purchase: Purchase, profileId: ProfileId) {
        // A non-empty developer payload marks a purchase created with the older payload format,
        // which carries its own order ID, type and iabVersion.
        if (purchase.developerPayload.isNotEmpty()) {
            // An unparseable payload is reported as legacy and then left alone. It is neither
            // confirmed nor consumed.
            val dp = DeveloperPayload.from(purchase.developerPayload) ?: run {
                Logger.e("Developer payload parsing failed! ${purchase.developerPayload}")
                neloDispatcher.handlePurchasedLegacy(purchase)
                return
            }
            // A legacy purchase is confirmed again if it is consumable or not yet acknowledged. A
            // non-consumable legacy purchase that is already acknowledged needs no action.
            if (dp.consumable || !isActuallyAcknowledged(purchase)) {
                Logger.v("Migrate developerPayload: ${purchase.developerPayload}")
                // The iabVersion from the payload is passed on, replacing the default of 4.
                confirmPurchase(dp.productType, dp.nhnOrderId, purchase, iabVersion = dp.iabVersion) {
                    consumeOrAck(dp.nhnOrderId, dp.consumable, purchase)
                }
            }
            return
        }
        // The acknowledged flag is read from the purchase JSON. An acknowledged purchase was
        // already settled, so only a leftover consume remains. For example, a consumable
        // acknowledged earlier is consumed here without confirming it again.
        if (isActuallyAcknowledged(purchase)) {
            if (profileId.isConsumable) {
                consumeOrAck(profileId.lineBillingOrderId, true, purchase)
            }
            return
        }

        if (purchase.developerPayload.isEmpty() && !profileId.lineBillingOrderId.isNullOrEmpty()) {
            // A test hook that reports a confirmation failure without contacting the backend, and
            // leaves the purchase unconfirmed.
            if (LineBillingTestConfig.confirmFail) {
                Logger.d("confirmFail")
                toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                        LineBillingResponseStatus.FAILURE,
                        orderId = purchase.orderId,
                        sku = purchase.sku,
                        userData = profileId.userData))
                return
            }

            val lineBillingOrderId = profileId.lineBillingOrderId
            if (lineBillingOrderId != null) {
                // Confirms with the order ID carried in the profile ID. Consuming or acknowledging
                // happens only once the backend has confirmed.
                confirmPurchase(profileId.productType, lineBillingOrderId, purchase, profileId.userData) {
                    consumeOrAck(lineBillingOrderId, profileId.isConsumable, purchase)
                }
            } else {
                Logger.e("OrderID is empty!")
                neloDispatcher.handlePurchasedNormal(purchase)
            }
            return
        }

        // Reached for an unacknowledged purchase that has neither a payload nor an order ID. It is
        // reported and passed to the listener, but never confirmed, consumed or acknowledged.
        neloDispatcher.handlePurchasedInvalid(purchase)
        toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                LineBillingResponseStatus.NO_ORDER_ID,
                lineBillingDebugMessage = "A purchase is invalid or made outside the app",
                purchases = listOf(purchase)))
    }

    /**
     * Callers pass userData before iabVersion, but confirmPurchaseWork takes them in the opposite
     * order, so check the positions when changing either signature. The work runs on an IO
     * coroutine and does not block the caller.
     */
    private fun confirmPurchase(productType: String, lineBillingOrderId: String,
                                purchase: Purchase? = null, userData: String = "",
                                iabVersion: String = "4",
                                onConfirmSuccess: () -> Unit = {}) {
        CoroutineScope(Dispatchers.IO).launch {
            confirmPurchaseWork(productType, lineBillingOrderId, purchase, iabVersion, userData, onConfirmSuccess)
        }
    }

    internal fun consumeOrAck(lineBillingOrderId: String?, isConsumable: Boolean, purchase: Purchase) {
        // A test hook that leaves the purchase neither consumed nor acknowledged, so the next
        // processPurchases run sees it again.
        if (LineBillingTestConfig.consumeFail) {
            Logger.d("consumeFail")
            return
        }

        // Consuming lets a consumable be bought again. Acknowledging only marks a non-consumable
        // or a subscription as received. Either result goes only to the dispatcher, not to the
        // purchase listener.
        if (isConsumable) {
            googleBillingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()) { billingResult, _ ->
                Logger.v("consume result: ${billingResult.responseCode}")
                neloDispatcher.consumeConsumable(billingResult, purchase, lineBillingOrderId)
            }
        } else {
            googleBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()) { billingResult ->
                Logger.v("ack result: ${billingResult.responseCode}")
                neloDispatcher.ackNonConsumable(billingResult, purchase, lineBillingOrderId)
            }
        }
    }

    override fun cancelSubscriptionAsync(subscriptionInfo: SubscriptionInfo,
                                         cancelResultListener: (LineBillingSubsResult) -> Unit) {
        Logger.v("cancelSubscriptionAsync: $subscriptionInfo")
        // The listener is called on the IO dispatcher, not on the main thread as toss does.
        CoroutineScope(Dispatchers.IO).launch {
            cancelResultListener(cancelSubscription(subscriptionInfo))
        }
    }

    override suspend fun cancelSubscription(subscriptionInfo: SubscriptionInfo): LineBillingSubsResult {
        Logger.v("cancelSubscription: $subscriptionInfo")

        // The order ID comes from the legacy payload when that parses, and otherwise from the
        // profile ID.
        val devPayload = DeveloperPayload.from(subscriptionInfo.purchase.developerPayload)?.nhnOrderId
                ?: ProfileId.from(subscriptionInfo.purchase.accountIdentifiers?.obfuscatedProfileId).lineBillingOrderId

        // When neither source yields an order ID, the cancel is reported as a failure without any
        // backend call.
        val billingId = devPayload ?: run {
            neloDispatcher.cancelSubsPrepare(subscriptionInfo.purchase)
            return LineBillingSubsResult(LineBillingResponseStep.CANCEL_SUBS,
                    LineBillingResponseStatus.FAILURE,
                    message = idToString(R.string.line_billing_google_try_again),
                    additionalMessage = "Billing order ID is not recognized!")
        }

        // The gateway response is mapped through returnResult, using the success and failure
        // builders for this subscription and order ID.
        return billingGateway.cancelSubscription(billingId, HttpRequestBodyComposer.cancelSubscriptionData(subscriptionInfo))
                .returnResult(
                        success = cancelSubscriptionSuccess(subscriptionInfo, billingId),
                        failure = cancelSubscriptionFailure(subscriptionInfo, billingId)
                )
    }

    override fun validateSubscriptionAsync(sku: String, validateResultListener: (LineBillingSubsResult) -> Unit) {
        Logger.v("validateSubscriptionAsync: $sku")
        // As with cancel, the listener is invoked on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            validateResultListener(validateSubscription(sku))
        }
    }

    override suspend fun validateSubscription(sku: String): LineBillingSubsResult {
        Logger.v("validateSubscription: $sku")

        // Looks only at subscriptions Play currently reports, and takes the first whose SKU
        // matches.
        val target = queryPurchasesInternal(BillingClient.SkuType.SUBS).firstOrNull { it.sku == sku }
        if (target == null) {
            Logger.w("no target purchase exists")
            return LineBillingSubsResult(LineBillingResponseStep.VALIDATE_SUBS,
                    LineBillingResponseStatus.NO_SUBS,
                    idToString(R.string.line_billing_google_subs_no_exist),
                    "Not found target subscription or accountId")
        }

        val developerPayload = DeveloperPayload.from(target.developerPayload)
        val billingId = ProfileId.from(target.accountIdentifiers?.obfuscatedProfileId).lineBillingOrderId

        // A legacy payload is tried first, with its own order ID and iabVersion. When that
        // confirmation returns a result, that result is final.
        if (developerPayload != null) {
            confirmForValidate(developerPayload.nhnOrderId, target, developerPayload.iabVersion)?.let {
                return it
            }
        }

        // Falls back to the profile ID's order ID with the default iabVersion. The run block is
        // reached when that ID is null or its confirmation returns null, and its return exits the
        // whole function with NO_SUBS.
        return if (billingId == null) {
            null
        } else {
            confirmForValidate(billingId, target)
        } ?: run {
            Logger.w("no target purchase exists")
            return LineBillingSubsResult(LineBillingResponseStep.VALIDATE_SUBS,
                    LineBillingResponseStatus.NO_SUBS,
                    idToString(R.string.line_billing_google_subs_no_exist),
                    "Not found target subscription or accountId")
        }
    }

    override fun restorePurchasesAsync(purchaseInfo: PurchaseInfo,
                                       restoreResultListener: (LineBillingRestoreResult) -> Unit) {
        Logger.v("restorePurchasesAsync purchaseInfo: $purchaseInfo")
        // A disconnect is only logged here, because restorePurchases checks the connection again
        // and returns SERVICE_NOT_CONNECTED itself.
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The listener receives the restore result on the IO dispatcher.
            restoreResultListener(restorePurchases(purchaseInfo))
        }
    }

    override suspend fun restorePurchases(purchaseInfo: PurchaseInfo): LineBillingRestoreResult {
        Logger.v("restorePurchases purchaseInfo: $purchaseInfo")
        if (billingClientProxy.connectToPlayBillingServiceIfNeeded()) {
            Logger.w("Billing client disconnected! Tried to connect.")
            return LineBillingRestoreResult(LineBillingResponseStep.PREPARE,
                    LineBillingResponseStatus.SERVICE_NOT_CONNECTED,
                    idToString(R.string.line_billing_google_try_again),
                    "Google billing library is not connected. try again.")
        }

        if (purchaseInfo.lineBillingOrderId.isEmpty()) {
            Logger.w("orderId is empty.")
            return LineBillingRestoreResult(LineBillingResponseStep.PREPARE,
                    LineBillingResponseStatus.NO_ORDER_ID,
                    idToString(R.string.line_billing_google_purchase_fail),
                    "orderId must not be empty")
        }

        return confirmRestore(purchaseInfo.lineBillingOrderId)
    }

    internal suspend fun confirmRestore(lineBillingOrderId: String): LineBillingRestoreResult {
        // Orders and signatures are filled in the same loop, so index i of one list matches index
        // i of the other.
        val orders = arrayListOf<String>()
        val signatures = arrayListOf<String>()
        // Only in-app purchases are restored. Subscriptions are not included.
        val inAppPurchases = queryPurchasesInternal(BillingClient.SkuType.INAPP)

        // Having nothing to restore is not an error. The caller gets the restore success message,
        // with NO_PURCHASE status and an empty list.
        if (inAppPurchases.isEmpty()) {
            Logger.i("in-app query purchase empty")
            return LineBillingRestoreResult(LineBillingResponseStep.RESTORE_CONFIRM,
                    LineBillingResponseStatus.NO_PURCHASE,
                    idToString(R.string.line_billing_google_restore_success),
                    "No purchase to restore", emptyList()
            )
        }

        inAppPurchases.forEach {
            // Each purchase's original JSON is encoded before it is sent, while the signature is
            // sent as Play returned it.
            orders.add(it.originalJson.encode())
            signatures.add(it.signature)
        }

        return billingGateway.confirmRestore(lineBillingOrderId, HttpRequestBodyComposer.confirmRestoreData(orders, signatures))
                .returnResult(
                        success = confirmRestoreSuccess(lineBillingOrderId),
                        failure = confirmRestoreFailure(lineBillingOrderId)
                )
    }

    internal suspend fun confirmForValidate(lineBillingOrderId: String, purchase: Purchase,
                                            iabVersion: String = "4"):
            LineBillingSubsResult? {
        // Confirms a subscription with the backend. The nullable result lets validateSubscription
        // move on to its next order ID source.
        return billingGateway.confirm(BillingClient.SkuType.SUBS, lineBillingOrderId,
                HttpRequestBodyComposer.validateSubscriptionData(purchase, iabVersion))
                .returnResult(
                        success = confirmForValidateSuccess(purchase, lineBillingOrderId),
                        failure = confirmForValidateFailure(purchase, lineBillingOrderId))
    }

    private fun isActuallyAcknowledged(purchase: Purchase): Boolean {
        // A purchase whose JSON has no acknowledged field counts as not acknowledged.
        val json = JSONObject(purchase.originalJson)
        return json.optBoolean("acknowledged", false)
    }

    /**
     * Resolves user-facing messages from the application's resources, so they follow the app's
     * locale.
     */
    internal fun idToString(resId: Int): String = application.getString(resId)

    // Delivers the result to the registered listener on the main thread
    internal fun toss(purchaseResult: LineBillingPurchaseResult) {
        // The listener captured here is the one registered when toss runs. The delivery happens on
        // the main thread even when toss is called from an IO coroutine.
        purchaseResultListener?.let {
            CoroutineScope(Dispatchers.Main).launch { it(purchaseResult) }
        }
    }
}
