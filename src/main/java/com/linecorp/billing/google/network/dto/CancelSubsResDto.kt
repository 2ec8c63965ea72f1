package com.linecorp.billing.google.network.dto

/**
 * 구독 해지 응답
 */
internal data class CancelSubsResDto(
    val status: String,
    val errorCode: String = "",
    val msg: String = "",
    val orderId: String = ""
) {
    // 결과 코드
    // 0 - 정상처리
    fun isSuccess(): Boolean {
        // Success only when status is exactly the string "0"; any other value, including empty,
        // counts as failure and errorCode or msg carry details.
        return status == "0"
    }
}
