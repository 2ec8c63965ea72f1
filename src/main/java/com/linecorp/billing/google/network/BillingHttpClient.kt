/*
 * Runs one billing API call over HttpURLConnection on the IO dispatcher and turns the outcome into
 * a Result. executeApi first applies an optional test delay, then opens and configures a
 * connection, sets and logs headers, writes the body, and reads and parses the response when the
 * status is below 400. Connection failures, I/O errors, error statuses and JSON errors become
 * Result.Error values carrying a status, a string resource and a message. Once a connection is
 * opened, it is disconnected in a finally block.
 */
package com.linecorp.billing.google.network

import com.linecorp.billing.google.Constants.Network
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.network.request.HttpRequest
import com.linecorp.billing.google.network.request.HttpRequestHeader
import com.linecorp.billing.google.network.response.Failure
import com.linecorp.billing.google.network.response.HttpResponseParser
import com.linecorp.billing.google.network.response.Result

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.net.URLStreamHandler

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONException

/**
 * A null urlStreamHandler makes URL use the default handler for the URL's protocol.
 */
internal class BillingHttpClient(private val urlStreamHandler: URLStreamHandler? = null) {

    suspend fun <T> executeApi(request: HttpRequest, responseParser: HttpResponseParser<T>): Result<T> {
        return withContext(Dispatchers.IO) {
            // The test delay runs before any connection is opened, inside the IO context.
            checkApiDelayRequest(request)

            openConnection(request)?.let { conn ->
                try {
                    // Headers must be set and logged before connect(), because setting or reading
                    // request properties on a connected HttpURLConnection throws
                    // IllegalStateException.
                    conn.setRequestHeaders(request.header)
                    conn.showRequestLog(request)

                    // Starts the query
                    conn.connect()

                    // Send request body
                    BufferedOutputStream(conn.outputStream).use {
                        // With a null body nothing is written, but the output stream is still
                        // opened and flushed.
                        request.body?.byteData?.let { byteData -> it.write(byteData) }
                        it.flush()
                    }

                    // Any code below 400, including redirects, goes to the parser; a 404, for
                    // example, yields SERVER_ERROR with the message ending in 404.
                    if (conn.responseCode < 400) {
                        val result = BufferedInputStream(conn.inputStream).use {
                            HttpResponseParser.getResponseString(it)
                        }
                        conn.showResponseLog(result)
                        // The parser may throw JSONException, which is mapped to INTERNAL_ERROR
                        // below.
                        Result.Success(responseParser.parse(result))

                    } else {
                        Logger.e("server error: ${conn.responseCode}")
                        Result.Error(Failure(LineBillingResponseStatus.SERVER_ERROR,
                            R.string.line_billing_google_try_again,
                            "server error with http response code: ${conn.responseCode}"))
                    }

                } catch (e: IOException) {
                    // This also covers failures while reading the response stream, not only
                    // connect() or write().
                    Logger.e("IOException: ${e.message}")
                    Result.Error(Failure(LineBillingResponseStatus.NETWORK_ERROR,
                        R.string.line_billing_google_connection_error,
                        "network error, connect() or write() failed"))
                } catch (e: JSONException) {
                    Logger.e("JSONException: ${e.message}")
                    Result.Error(Failure(LineBillingResponseStatus.INTERNAL_ERROR,
                        R.string.line_billing_google_try_again,
                        "JSON parsing failed"))
                } finally {
                    conn.disconnect()
                }
            } ?: run {
                // Reached when openConnection returned null: a malformed URL, an I/O failure, or a
                // connection that is not HTTP.
                Logger.e("connection error occurred")
                Result.Error(Failure(LineBillingResponseStatus.NETWORK_ERROR,
                    R.string.line_billing_google_connection_error,
                    "network error, openConnection() failed"))
            }
        }
    }

    private fun openConnection(request: HttpRequest): HttpURLConnection? {
        return try {
            // The null context URL means request.url must be a complete absolute URL.
            URL(null, request.url, urlStreamHandler).openConnection()
                ?.let {
                    (it as? HttpURLConnection)?.apply {
                        doOutput = true
                        // Timeouts are in milliseconds: CONNECTION_TIME_OUT and 15 * 1_000 are both
                        // 15000, i.e. 15 seconds each for connect and read.
                        connectTimeout = Network.CONNECTION_TIME_OUT
                        readTimeout = 15 * 1_000
                        requestMethod = request.method
                    }
                }
        } catch (e: MalformedURLException) {
            Logger.e("openConnection is failed by MalformedURLException: ${e.message}")
            null
        } catch (e: IOException) {
            Logger.e("openConnection is failed by IOException: ${e.message}")
            null
        }
    }

    /**
     * setRequestProperty replaces any earlier value for the same key, so each header key ends up
     * with one value.
     */
    private fun HttpURLConnection.setRequestHeaders(header: HttpRequestHeader) {
        header.headers.forEach { (key, value) ->
            setRequestProperty(key, value)
        }
    }

    private fun HttpURLConnection.showRequestLog(request: HttpRequest) {
        Logger.d("== Request Header ==")
        Logger.d("| $requestMethod : $url")
        requestProperties.forEach { (key, value) ->
            Logger.d("| $key : $value")
        }
        request.body?.run {
            Logger.d("== Request Body ==")
            val body = try {
                // The body bytes are read as UTF-8 and then URL-decoded; malformed percent escapes
                // throw, and the raw text is logged instead.
                URLDecoder.decode(String(byteData), Charsets.UTF_8.name())
            } catch (ignore: Exception) {
                String(byteData)
            }
            Logger.d(body)
        }
        Logger.d("== Request End ==")
    }

    private fun HttpURLConnection.showResponseLog(bodyString: String) {
        Logger.d("== Response Header ==")
        Logger.d("| $responseCode : $responseMessage")
        // headerFields can include a null key for the status line, which is logged as "null".
        headerFields.forEach { (key, value) ->
            Logger.d("| $key : $value")
        }
        // An empty response body skips the body section but still logs the end marker.
        if (bodyString.isNotEmpty()) {
            Logger.d("== Response Body ==")
            Logger.d(bodyString)
        }
        Logger.d("== Response End ==")
    }

    internal suspend fun checkApiDelayRequest(request: HttpRequest) {
        // Only requests with testApiDelay set are suspended, for testApiDelayTime milliseconds.
        if (request.testApiDelay) {
            Logger.d("api delay test - start: ${request.testApiDelayTime}")
            delay(request.testApiDelayTime)
            Logger.d("api delay test - done")
        }
    }

}
