/*
 * Holds the server's reply to a restore confirmation, including the restored products; every field
 * except status defaults to an empty string, false or an empty list.
 */
package com.linecorp.billing.google.network.dto

import com.linecorp.billing.google.data.Product

/**
 * 복원 확인 응답
 */
internal data class ConfirmRestoreResDto(
    val status: String,
    val errorCode: String = "",
    val msg: String = "",
    val redirectUrl: String = "",
    val returnParam: String = "",
    val level: String = "",
    val retriable: Boolean = false,
    val products: List<Product> = listOf()
) {
    // 결과 코드
    // 0 - 성공
    fun isSuccess(): Boolean {
        // Only the exact string "0" counts as success, and products can still be the empty default
        // on success.
        return status == "0"
    }
}
