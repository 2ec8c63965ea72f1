/*
 * Sets UTF-8 charset, content type and User-Agent headers once, at construction.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.data.internal.ClientInfo

internal open class HttpRequestHeader(contentType: String) {
    val headers: HashMap<String, String> = hashMapOf()

    init {
        headers["Charset"] = Charsets.UTF_8.name()
        headers["Accept-Charset"] = Charsets.UTF_8.name()
        headers["Content-Type"] = contentType
        // Read from ClientInfo each time a header is built.
        headers["User-Agent"] = ClientInfo.info
    }
}
