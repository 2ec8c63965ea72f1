/*
 * Holds the server's reply to a purchase confirmation; every field except status falls back to an
 * empty string or false when it is not given.
 */
package com.linecorp.billing.google.network.dto

/**
 * 구매 확인 응답
 */
internal data class ConfirmResDto(
    val status: String,
    val errorCode: String = "",
    val msg: String = "",
    val returnParam: String = "",
    val level: String = "",
    val retriable: Boolean = false
) {
    // 결과 코드
    // 0 - 성공
    fun isSuccess(): Boolean {
        // The comparison is an exact string match, so values such as "00" or an empty status count
        // as failure.
        return status == "0"
    }
}
