/*
 * Turns a JSON response body into a ConfirmResDto; only "status" is required, and any absent
 * string field becomes an empty string.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.network.dto.ConfirmResDto
import org.json.JSONException
import org.json.JSONObject

internal class ConfirmParser : HttpResponseParser<ConfirmResDto>() {

    @Throws(JSONException::class)
    override fun parse(rawString: String): ConfirmResDto {
        val jsonObject = JSONObject(rawString)

        val status = jsonObject.getString("status")
        val errorCode = jsonObject.optString("errorCode", "")
        val msg = jsonObject.optString("msg", "")
        val returnParam = jsonObject.optString("returnParam", "")
        val level = jsonObject.optString("level", "")
        // A missing "retriable" reads as false, so callers treat such a response as not retriable.
        val retriable = jsonObject.optBoolean("retriable", false)

        return ConfirmResDto(
            status,
            errorCode,
            msg,
            returnParam,
            level,
            retriable
        )
    }
}
