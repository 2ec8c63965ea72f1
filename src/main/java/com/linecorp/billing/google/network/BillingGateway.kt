/*
 * Sends billing requests to the gateway over BillingHttpClient. confirm, cancelSubscription and
 * confirmRestore each fill the order ID into a path template with String.format, append it to
 * baseUrl, and POST the form data. Each parses the answer with the parser for that call's response
 * type and returns it as a Result. errorLog instead posts plain text to a base the caller
 * supplies.
 */
package com.linecorp.billing.google.network

import com.android.billingclient.api.BillingClient
import com.linecorp.billing.google.Constants.Network
import com.linecorp.billing.google.Constants.ServerPath
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import com.linecorp.billing.google.network.dto.ConfirmResDto
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import com.linecorp.billing.google.network.dto.LogResDto
import com.linecorp.billing.google.network.request.HttpRequest
import com.linecorp.billing.google.network.request.HttpRequestBody
import com.linecorp.billing.google.network.request.HttpRequestHeader
import com.linecorp.billing.google.network.response.CancelSubsParser
import com.linecorp.billing.google.network.response.ConfirmParser
import com.linecorp.billing.google.network.response.ConfirmRestoreParser
import com.linecorp.billing.google.network.response.HttpResponseParser
import com.linecorp.billing.google.network.response.LogParser
import com.linecorp.billing.google.network.response.Result

/**
 * The billing gateway calls; each one is a form POST to a path under baseUrl.
 */
internal class BillingGateway(
    private val baseUrl: String,
    private val httpClient: BillingHttpClient = BillingHttpClient()
) {

    /**
     * Only a productType equal to BillingClient.SkuType.SUBS ("subs") picks the subscription path;
     * any other value, including "inapp", gets the in-app path. The order ID replaces the
     * template's format specifier, so orderId "A1" appears in the path as A1.
     */
    suspend fun confirm(productType: String, orderId: String, data: Map<String, String>): Result<ConfirmResDto> {
        val path = if (productType == BillingClient.SkuType.SUBS) ServerPath.CONFIRM_SUBS else ServerPath.CONFIRM_INAPP
        return post(String.format(path, orderId), data, ConfirmParser())
    }

    suspend fun cancelSubscription(orderId: String, data: Map<String, String>): Result<CancelSubsResDto> =
        post(String.format(ServerPath.CANCEL_SUBS, orderId), data, CancelSubsParser())

    suspend fun confirmRestore(orderId: String, data: Map<String, String>): Result<ConfirmRestoreResDto> =
        post(String.format(ServerPath.CONFIRM_RESTORE_INAPP, orderId), data, ConfirmRestoreParser())

    /**
     * Ignores baseUrl: the log goes to logBase plus ServerPath.LOG as text, with the text content
     * type header instead of a form body.
     */
    suspend fun errorLog(logBase: String, text: String): Result<LogResDto> =
        httpClient.executeApi(HttpRequest(logBase + ServerPath.LOG, Network.HTTP_METHOD_POST,
            HttpRequestHeader(Network.CONTENT_TYPE_TEXT), HttpRequestBody(text)), LogParser())

    /**
     * Shared by the three order calls. Only the body is passed by name, so the request leaves its
     * header parameter at the default.
     */
    private suspend fun <T> post(path: String, data: Map<String, String>, parser: HttpResponseParser<T>): Result<T> =
        httpClient.executeApi(HttpRequest(baseUrl + path, Network.HTTP_METHOD_POST, body = HttpRequestBody(data)), parser)
}
