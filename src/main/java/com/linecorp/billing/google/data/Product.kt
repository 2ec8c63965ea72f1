/*
 * An immutable purchase result; @JvmOverloads lets Java callers omit msg.
 */
package com.linecorp.billing.google.data

data class Product @JvmOverloads constructor(
    val status: String,
    val googleOrderId: String,
    val purchaseState: String,
    val sku: String,
    val msg: String = ""
)
