/*
 * Turns a JSON response body into a CancelSubsResDto; only "status" is required, and errorCode,
 * msg and orderId become empty strings when absent.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.network.dto.CancelSubsResDto
import org.json.JSONException
import org.json.JSONObject

internal class CancelSubsParser : HttpResponseParser<CancelSubsResDto>() {

    @Throws(JSONException::class)
    override fun parse(rawString: String): CancelSubsResDto {
        val jsonObject = JSONObject(rawString)

        // A missing "status" makes getString throw JSONException, which fails the whole parse.
        val status = jsonObject.getString("status")
        val errorCode = jsonObject.optString("errorCode", "")
        val msg = jsonObject.optString("msg", "")
        val orderId = jsonObject.optString("orderId", "")

        return CancelSubsResDto(status, errorCode, msg, orderId)
    }
}
