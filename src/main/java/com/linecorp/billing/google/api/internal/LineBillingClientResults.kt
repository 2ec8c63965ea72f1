/*
 * Turns billing gateway answers into the client's result objects. confirmPurchaseWork calls the
 * gateway itself and passes one PURCHASE_CONFIRM result to toss. The restore, validate and cancel
 * steps are instead factories that bind the order or billing ID and return a success handler, for
 * a parsed response that may be null, and a failure handler, for a Failure. Each handler first
 * logs through neloDispatcher and then builds its result. A failure keeps the Failure's status,
 * the text of its message id and its debug message.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Constants.ServerErrorCode
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingPurchaseResult
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import com.linecorp.billing.google.network.dto.ConfirmResDto
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer
import com.linecorp.billing.google.network.response.Failure

/**
 * Confirms an order with the gateway and reports the result; onConfirmSuccess runs only when the
 * gateway accepted the order now or earlier.
 */
internal suspend fun LineBillingClientImpl.confirmPurchaseWork(
    productType: String, lineBillingOrderId: String, purchase: Purchase?,
    iabVersion: String, userData: String, onConfirmSuccess: () -> Unit
) {
    // BillingGateway.confirm picks the subscription or in-app path from productType. The body is
    // built from the purchase, which may be null, and from iabVersion.
    billingGateway.confirm(productType, lineBillingOrderId, HttpRequestBodyComposer.confirmPurchaseData(purchase, iabVersion))
        .returnResult(
            success = { resDto ->
                resDto?.let { neloDispatcher.confirmPurchaseSuccess(it, purchase, lineBillingOrderId) }
                if (resDto != null && (resDto.isSuccess() || resDto.errorCode == ServerErrorCode.ALREADY_PROCESSED_ORDER_INAPP
                            || resDto.errorCode == ServerErrorCode.ALREADY_PROCESSED_ORDER_SUBS)) {
                    // An ALREADY_PROCESSED error code, for in-app or subscription orders, also
                    // counts as success, so confirming an order the gateway accepted earlier still
                    // completes. onConfirmSuccess runs before the success result is tossed.
                    onConfirmSuccess()
                    // purchases holds the one purchase, or is empty when purchase is null; sku is
                    // then null as well.
                    toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                        LineBillingResponseStatus.SUCCESS,
                        orderId = lineBillingOrderId, sku = purchase?.sku, userData = userData,
                        purchases = listOfNotNull(purchase)))
                } else {
                    // A refusal and a null response both land here. For example, errorCode 1001
                    // gives additionalMessage "confirm refused: 1001", while a null response gives
                    // message "" and "confirm refused: null".
                    toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                        LineBillingResponseStatus.SERVER_ERROR,
                        resDto?.msg ?: "", "confirm refused: ${resDto?.errorCode}",
                        orderId = lineBillingOrderId, sku = purchase?.sku, userData = userData,
                        purchases = listOfNotNull(purchase)))
                }
            },
            failure = { failure ->
                neloDispatcher.confirmPurchaseFailure(purchase, lineBillingOrderId)
                toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM,
                    failure.lineBillingResponseStatus,
                    idToString(failure.lineBillingMessageId), failure.lineBillingDebugMessage,
                    orderId = lineBillingOrderId, sku = purchase?.sku, userData = userData,
                    purchases = listOfNotNull(purchase)))
            })
}

/**
 * Returns a handler rather than a result, binding the order ID so the caller can pass it as the
 * success half of a success/failure pair. The log call runs each time the handler runs.
 */
internal fun LineBillingClientImpl.confirmRestoreSuccess(lineBillingOrderId: String):
        suspend (ConfirmRestoreResDto?) -> LineBillingRestoreResult = { resDto ->
    resDto?.let { neloDispatcher.confirmForRestoreSuccess(it, lineBillingOrderId) }
    if (resDto != null && resDto.isSuccess()) {
        // Restored products come only from a successful response. The message is the text that
        // idToString gives for R.string.line_billing_google_restore_success.
        LineBillingRestoreResult(LineBillingResponseStep.RESTORE_CONFIRM, LineBillingResponseStatus.SUCCESS,
            idToString(R.string.line_billing_google_restore_success), "", resDto.products)
    } else {
        // Unlike confirm, no ALREADY_PROCESSED code is accepted here. products falls back to the
        // data class default, an empty list.
        LineBillingRestoreResult(LineBillingResponseStep.RESTORE_CONFIRM, LineBillingResponseStatus.SERVER_ERROR,
            resDto?.msg ?: "", "restore refused: ${resDto?.errorCode}")
    }
}

/**
 * Logs the failure against the order ID, then carries over the Failure's status and both messages.
 */
internal fun LineBillingClientImpl.confirmRestoreFailure(lineBillingOrderId: String):
        suspend (Failure) -> LineBillingRestoreResult = { failure ->
    neloDispatcher.confirmForRestoreFailure(lineBillingOrderId)
    LineBillingRestoreResult(LineBillingResponseStep.RESTORE_CONFIRM, failure.lineBillingResponseStatus,
        idToString(failure.lineBillingMessageId), failure.lineBillingDebugMessage)
}

/**
 * Null when the gateway does not accept the subscription, so the caller can try the next order ID.
 * A subscription that the gateway has already confirmed is valid.
 */
internal fun LineBillingClientImpl.confirmForValidateSuccess(purchase: Purchase, lineBillingOrderId: String):
        suspend (ConfirmResDto?) -> LineBillingSubsResult? = { resDto ->
    resDto?.let { neloDispatcher.confirmForValidateSuccess(it, purchase, lineBillingOrderId) }
    if (resDto != null && (resDto.isSuccess() || resDto.errorCode == ServerErrorCode.ALREADY_PROCESSED_ORDER_SUBS)) {
        // Only the subscription ALREADY_PROCESSED code is accepted here, not the in-app one. The
        // result's messages stay empty by the data class defaults.
        LineBillingSubsResult(LineBillingResponseStep.VALIDATE_SUBS, LineBillingResponseStatus.SUCCESS)
    } else {
        // The response's msg and errorCode are dropped at this point; only the log call above
        // received the response.
        null
    }
}

/**
 * Unlike a refused response, a Failure yields a non-null result carrying the failure's status and
 * messages.
 */
internal fun LineBillingClientImpl.confirmForValidateFailure(purchase: Purchase, lineBillingOrderId: String):
        suspend (Failure) -> LineBillingSubsResult? = { failure ->
    neloDispatcher.confirmForValidateFailure(purchase, lineBillingOrderId)
    LineBillingSubsResult(LineBillingResponseStep.VALIDATE_SUBS, failure.lineBillingResponseStatus,
        idToString(failure.lineBillingMessageId), failure.lineBillingDebugMessage)
}

/**
 * Handler for the gateway's answer to a cancel. It logs against the subscription's purchase and
 * the billingId.
 */
internal fun LineBillingClientImpl.cancelSubscriptionSuccess(subscriptionInfo: SubscriptionInfo, billingId: String):
        suspend (CancelSubsResDto?) -> LineBillingSubsResult = { resDto ->
    resDto?.let { neloDispatcher.cancelSubsSuccess(it, subscriptionInfo.purchase, billingId) }
    if (resDto != null && resDto.isSuccess()) {
        // A successful cancel carries empty message and additionalMessage by the data class
        // defaults.
        LineBillingSubsResult(LineBillingResponseStep.CANCEL_SUBS, LineBillingResponseStatus.SUCCESS)
    } else {
        // For example, errorCode 2003 gives additionalMessage "cancel refused: 2003"; a null
        // response gives "" and "cancel refused: null".
        LineBillingSubsResult(LineBillingResponseStep.CANCEL_SUBS, LineBillingResponseStatus.SERVER_ERROR,
            resDto?.msg ?: "", "cancel refused: ${resDto?.errorCode}")
    }
}

/**
 * Logs the failed cancel against the subscription's purchase and billingId, then carries over the
 * Failure's status and messages.
 */
internal fun LineBillingClientImpl.cancelSubscriptionFailure(subscriptionInfo: SubscriptionInfo, billingId: String):
        suspend (Failure) -> LineBillingSubsResult = { failure ->
    neloDispatcher.cancelSubsFailure(subscriptionInfo.purchase, billingId)
    LineBillingSubsResult(LineBillingResponseStep.CANCEL_SUBS, failure.lineBillingResponseStatus,
        idToString(failure.lineBillingMessageId), failure.lineBillingDebugMessage)
}
