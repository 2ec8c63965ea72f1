/*
 * Lists the stages of the billing flow that a result can come from.
 */
package com.linecorp.billing.google.api

enum class LineBillingResponseStep {
    PREPARE,
    PURCHASE_RESPONSE,
    PURCHASE_CONFIRM,
    VALIDATE_SUBS,
    CANCEL_SUBS,
    RESTORE_CONFIRM
}
