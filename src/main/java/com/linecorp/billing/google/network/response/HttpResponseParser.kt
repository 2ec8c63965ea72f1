/*
 * Base for the response parsers: getResponseString first reads the HTTP stream into one UTF-8
 * string, and each subclass's parse then turns that string into its DTO.
 */
package com.linecorp.billing.google.network.response

import org.json.JSONException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

abstract class HttpResponseParser<T> {

    @Throws(JSONException::class)
    abstract fun parse(rawString: String): T

    companion object {
        @Throws(IOException::class)
        fun getResponseString(inputStream: InputStream): String =
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8.name())).use { reader ->
                val stringBuilder = StringBuilder()
                // readLine drops line breaks, so "a\nb" becomes "ab"; use closes the reader, and
                // with it the stream, even when an IOException is thrown.
                var line = reader.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = reader.readLine()
                }
                stringBuilder.toString()
            }
    }
}
