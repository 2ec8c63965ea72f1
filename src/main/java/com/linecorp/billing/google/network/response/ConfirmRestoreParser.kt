/*
 * Turns a JSON response body into a ConfirmRestoreResDto, first collecting each entry of the
 * optional "products" array as a Product and then reading the top-level fields. Each product must
 * carry status, originalStoreOrderNo, purchaseState and productId, or getString throws and the
 * whole parse fails; only its msg is optional.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.data.Product
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import org.json.JSONException
import org.json.JSONObject

internal class ConfirmRestoreParser : HttpResponseParser<ConfirmRestoreResDto>() {

    @Throws(JSONException::class)
    override fun parse(rawString: String): ConfirmRestoreResDto {
        val jsonObject = JSONObject(rawString)
        val products = arrayListOf<Product>()
        // With no "products" array, or a value that is not an array, the product list stays empty
        // instead of failing.
        val jsonProducts = jsonObject.optJSONArray("products")
        if (jsonProducts != null) {
            for (i in 0 until jsonProducts.length()) {
                val status = jsonProducts.getJSONObject(i).getString("status")
                val originalStoreOrderNo = jsonProducts.getJSONObject(i).getString("originalStoreOrderNo")
                val purchaseState = jsonProducts.getJSONObject(i).getString("purchaseState")
                val productId = jsonProducts.getJSONObject(i).getString("productId")
                val msg = jsonProducts.getJSONObject(i).optString("msg", "")
                val product = Product(
                    status,
                    originalStoreOrderNo,
                    purchaseState,
                    productId,
                    msg
                )
                products.add(product)
            }
        }
        // Top-level "status" is required here too; for example, a body of {"status":"OK"} parses
        // to empty strings, false and an empty product list.
        val status = jsonObject.getString("status")
        val errorCode = jsonObject.optString("errorCode", "")
        val msg = jsonObject.optString("msg", "")
        val redirectUrl = jsonObject.optString("redirectUrl", "")
        val returnParam = jsonObject.optString("returnParam", "")
        val level = jsonObject.optString("level", "")
        val retriable = jsonObject.optBoolean("retriable", false)

        return ConfirmRestoreResDto(
            status,
            errorCode,
            msg,
            redirectUrl,
            returnParam,
            level,
            retriable,
            products
        )
    }
}
