package com.linecorp.billing.google

import java.net.URLEncoder

/**
 * URL-encodes a string as UTF-8.
 */
internal fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

@JvmName("encodeText")
internal fun String.encode(): String = encode(this)
