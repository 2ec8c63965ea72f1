/*
 * Describes a failed billing call: a status, a string resource ID for user-facing text, and debug
 * text.
 */
package com.linecorp.billing.google.network.response

import androidx.annotation.StringRes
import com.linecorp.billing.google.api.LineBillingResponseStatus

data class Failure(val lineBillingResponseStatus: LineBillingResponseStatus,
        @StringRes val lineBillingMessageId: Int,
        val lineBillingDebugMessage: String)
