/*
 * Turns Play Billing results and gateway responses into error-log records and posts them to the
 * billing gateway. Each public method picks a log code and message for one billing step, skips
 * outcomes that count as success, and hands a NeloInfo to send. send posts the record on a
 * background coroutine without waiting for it. The flags in LineBillingTestConfig.Nelo turn the
 * success filters off: while a flag is set, its step is logged even on success and the message
 * gets the TEST_TAG prefix, so test logs can be told apart.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Constants.NeloErrorCode
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingTestConfig
import com.linecorp.billing.google.data.internal.NeloInfo
import com.linecorp.billing.google.network.BillingGateway
import com.linecorp.billing.google.network.BillingGatewayBase
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import com.linecorp.billing.google.network.dto.ConfirmResDto
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends billing error logs to the billing gateway
 */
internal class NeloDispatcher(
    private val billingGateway: BillingGateway,
    private val isLineApp: Boolean
) {
    companion object {
        /**
         * Added to a message only while the matching test flag is on; otherwise the message has no
         * prefix.
         */
        private const val TEST_TAG = "[NeloTest]:"
    }

    fun purchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // not send logs of these 3 responseCode on purchasesUpdated unless store update logging is under test
        when(billingResult.responseCode) {
            // These three codes end the method early unless storeUpdated is on; every other code
            // is logged. For example, USER_CANCELED with the flag on falls through to the else
            // branch below and is sent as STORE_ETC_ERROR with the message "[NeloTest]:purchase
            // failed".
            BillingClient.BillingResponseCode.OK,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                -> if(LineBillingTestConfig.Nelo.storeUpdated.not()) return
        }

        // Sorts Play Billing codes into four log codes. Any code not listed, including the three
        // above when they are logged under test, becomes STORE_ETC_ERROR.
        val logCode =
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> NeloErrorCode.STORE_PURCHASE_RESPONSE_ERROR
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> NeloErrorCode.STORE_PURCHASE_REQUEST_ERROR
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                BillingClient.BillingResponseCode.ERROR -> NeloErrorCode.STORE_PURCHASE_ERROR
                else -> NeloErrorCode.STORE_ETC_ERROR
            }

        val testTag = if (LineBillingTestConfig.Nelo.storeUpdated) TEST_TAG else ""
        val msg = "${testTag}purchase failed"

        // Sends one log per purchase, so three purchases send three records. A null list sends one
        // record without purchase data, while an empty list sends nothing.
        if (purchases != null) {
            for (purchase in purchases) {
                send(
                    NeloInfo(
                        logCode = logCode,
                        message = msg,
                        purchase = purchase
                    )
                )
            }
        } else {
            send(
                NeloInfo(
                    logCode = logCode,
                    message = msg
                )
            )
        }
    }

    /**
     * querySkuDetails and queryPurchases differ only in log code and message; both use the
     * storeQuery test flag through queryCommon.
     */
    fun querySkuDetails(billingResult: BillingResult) {
        queryCommon(billingResult, NeloErrorCode.STORE_ETC_ERROR, "querySkuDetailsAsync() failed")
    }

    fun queryPurchases(billingResult: BillingResult) {
        queryCommon(billingResult, NeloErrorCode.STORE_QUERY_REQUEST_ERROR, "queryPurchases() failed")
    }

    private fun queryCommon(billingResult: BillingResult, logCode: String, message: String) {
        // A non-OK code is always logged; OK is logged only while storeQuery is on.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && LineBillingTestConfig.Nelo.storeQuery.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.storeQuery) TEST_TAG else ""
        val msg = "$testTag${message}"
        send(
            NeloInfo(
                logCode = logCode,
                message = msg
            )
        )
    }


    /**
     * The three handlePurchased methods log every time with the same BGW_CONFIRM_REQUEST_ERROR
     * code and differ only in message. The invalid case also marks the order id as "Unknown".
     */
    fun handlePurchasedLegacy(purchase: Purchase) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
                message = "Developer payload parsing failed!",
                purchase = purchase
            )
        )
    }

    fun handlePurchasedInvalid(purchase: Purchase) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
                message = "Invalid purchase, both payload and orderId are empty",
                purchase = purchase,
                lineBillingOrderId = "Unknown"
            )
        )
    }

    fun handlePurchasedNormal(purchase: Purchase) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
                message = "OrderId is empty!",
                purchase = purchase
            )
        )
    }

    /**
     * When the confirm response is not a success, the log carries the gateway's own msg text.
     * purchase may be null here and is passed through as given.
     */
    fun confirmPurchaseSuccess(
        resDto: ConfirmResDto,
        purchase: Purchase?,
        lineBillingOrderId: String
    ) {
        if (resDto.isSuccess() && LineBillingTestConfig.Nelo.confirmPurchase.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.confirmPurchase) TEST_TAG else ""
        val msg = "$testTag${resDto.msg}"
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_CONFIRM_ERROR,
                message = msg,
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * Logged every time, unlike confirmPurchaseSuccess, and under a separate code,
     * BGW_CONFIRM_RESPONSE_ERROR, so a failed request can be told apart from a non-success
     * response.
     */
    fun confirmPurchaseFailure(
        purchase: Purchase?,
        lineBillingOrderId: String
    ) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_CONFIRM_RESPONSE_ERROR,
                message = "Purchase confirm request failed",
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * consumeConsumable and ackNonConsumable share the storeConsumeOrAck flag and the
     * ACKNOWLEDGE_ERROR code, so only the message tells the two apart. The order id may be null.
     */
    fun consumeConsumable(
        billingResult: BillingResult,
        purchase: Purchase,
        lineBillingOrderId: String?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && LineBillingTestConfig.Nelo.storeConsumeOrAck.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.storeConsumeOrAck) TEST_TAG else ""
        val msg = "${testTag}consumeAsync() failed"
        send(
            NeloInfo(
                logCode = NeloErrorCode.ACKNOWLEDGE_ERROR,
                message = msg,
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    fun ackNonConsumable(
        billingResult: BillingResult,
        purchase: Purchase,
        lineBillingOrderId: String?
    ) {
        // Same check as in consumeConsumable with the operands swapped; the result is identical.
        if (LineBillingTestConfig.Nelo.storeConsumeOrAck.not() && billingResult.responseCode == BillingClient.BillingResponseCode.OK) return

        val testTag = if(LineBillingTestConfig.Nelo.storeConsumeOrAck) TEST_TAG else ""
        val msg = "${testTag}acknowledgePurchase() failed"
        send(
            NeloInfo(
                logCode = NeloErrorCode.ACKNOWLEDGE_ERROR,
                message = msg,
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * Logged every time; the record carries only the purchase, with no order id.
     */
    fun cancelSubsPrepare(purchase: Purchase) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_SUBS_CANCEL_REQUEST_ERROR,
                message = "Invalid orderId",
                purchase = purchase
            )
        )
    }

    fun cancelSubsSuccess(
        resDto: CancelSubsResDto,
        purchase: Purchase,
        lineBillingOrderId: String
    ) {
        // Unlike confirmPurchaseSuccess, the message is fixed and does not include the gateway's
        // reply text; resDto is used only for the success check.
        if (resDto.isSuccess() && LineBillingTestConfig.Nelo.cancelSubscription.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.cancelSubscription) TEST_TAG else ""
        val msg = "${testTag}Cancel subscription failed"
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_SUBS_CANCEL_ERROR,
                message = msg,
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    fun cancelSubsFailure(purchase: Purchase, lineBillingOrderId: String) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_SUBS_CANCEL_RESPONSE_ERROR,
                message = "Cancel subscription request failed",
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * Restore logs carry no purchase, only the order id. This method and the three after it all
     * use BGW_ETC_ERROR, so only the message tells restore from subscription validation.
     */
    fun confirmForRestoreSuccess(resDto: ConfirmRestoreResDto, lineBillingOrderId: String) {
        if (resDto.isSuccess() && LineBillingTestConfig.Nelo.confirmForRestore.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.confirmForRestore) TEST_TAG else ""
        val msg = "${testTag}Restore confirm failed"
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_ETC_ERROR,
                message = msg,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    fun confirmForRestoreFailure(lineBillingOrderId: String) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_ETC_ERROR,
                message = "Restore confirm request failed",
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * Logged on a non-success response, or every time while confirmForValidate is on; the message
     * is fixed.
     */
    fun confirmForValidateSuccess(
        resDto: ConfirmResDto,
        purchase: Purchase,
        lineBillingOrderId: String
    ) {
        if (resDto.isSuccess() && LineBillingTestConfig.Nelo.confirmForValidate.not()) return

        val testTag = if(LineBillingTestConfig.Nelo.confirmForValidate) TEST_TAG else ""
        val msg = "${testTag}Subs validation confirm failed"
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_ETC_ERROR,
                message = msg,
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    fun confirmForValidateFailure(purchase: Purchase, lineBillingOrderId: String) {
        send(
            NeloInfo(
                logCode = NeloErrorCode.BGW_ETC_ERROR,
                message = "Subs validation confirm request failed",
                purchase = purchase,
                lineBillingOrderId = lineBillingOrderId
            )
        )
    }

    /**
     * Each call creates a new IO-dispatcher scope and returns without waiting. Logs may therefore
     * be posted in any order and are not cancelled along with any caller. The log endpoint is
     * chosen on each call from isLineApp.
     */
    private fun send(info: NeloInfo) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.e(this.toString())
            billingGateway.errorLog(
                BillingGatewayBase.getForLog(isLineApp),
                HttpRequestBodyComposer.errorLogData(info)
            )
        }
    }

}
