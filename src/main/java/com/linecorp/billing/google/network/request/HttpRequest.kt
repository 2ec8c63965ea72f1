/*
 * Holds one HTTP call as data: URL, method, headers, optional body and test delay settings.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.api.LineBillingTestConfig

/**
 * Defaults: form-urlencoded header, no body, and delay values read from LineBillingTestConfig at
 * construction.
 */
internal data class HttpRequest(val url: String,
                                val method: String,
                                val header: HttpRequestHeader = HttpRequestHeader("application/x-www-form-urlencoded"),
                                val body: HttpRequestBody? = null,
                                // test code
                                val testApiDelay: Boolean = LineBillingTestConfig.useApiDelay,
                                val testApiDelayTime: Long = LineBillingTestConfig.apiDelayTime)
