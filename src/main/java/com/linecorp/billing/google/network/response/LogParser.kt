/*
 * Builds a LogResDto from the body's "status" field; malformed JSON or a missing "status" throws
 * JSONException.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.network.dto.LogResDto
import org.json.JSONException
import org.json.JSONObject

internal class LogParser : HttpResponseParser<LogResDto>() {

    @Throws(JSONException::class)
    override fun parse(rawString: String): LogResDto = LogResDto(JSONObject(rawString).getString("status"))
}
