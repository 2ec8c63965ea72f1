/*
 * Builds request body bytes from either form fields or raw text.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.encode

internal class HttpRequestBody {
    var byteData = ByteArray(0)

    /**
     * Each pair becomes encode(key)=encode(value), pairs are joined by '&', and the result is
     * stored as UTF-8 bytes.
     */
    constructor(data: Map<String, String>) {
        byteData =
                data.map { "${encode(it.key)}=${encode(it.value)}" }.joinToString("&").toByteArray()
    }

    constructor(textString: String) {
        byteData = textString.toByteArray()
    }
}
