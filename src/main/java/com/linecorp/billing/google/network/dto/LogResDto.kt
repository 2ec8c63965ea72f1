package com.linecorp.billing.google.network.dto

/**
 * 로그 응답
 */
internal data class LogResDto(
    val status: String
)
