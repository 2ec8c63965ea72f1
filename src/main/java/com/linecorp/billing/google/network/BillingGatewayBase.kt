package com.linecorp.billing.google.network

import com.linecorp.billing.google.Constants.ServerBase

/**
 * Picks the gateway base URL. The system property "linebilling.gateway", when set, replaces it.
 */
internal object BillingGatewayBase {

    private const val BASE_PROPERTY = "linebilling.gateway"

    fun get(isLineApp: Boolean, useTestServer: Boolean): String = System.getProperty(BASE_PROPERTY) ?: when {
        isLineApp && useTestServer -> ServerBase.GATEWAY_LINE_BETA
        isLineApp -> ServerBase.GATEWAY_LINE_REAL
        useTestServer -> ServerBase.GATEWAY_3RD_PARTY_BETA
        else -> ServerBase.GATEWAY_3RD_PARTY_REAL
    }

    /**
     * Logs always go to the real server of the app's family.
     */
    fun getForLog(isLineApp: Boolean): String = get(isLineApp, false)
}
