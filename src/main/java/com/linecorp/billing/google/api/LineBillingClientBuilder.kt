/*
 * Collects client options through chainable setters and passes them, with the Application, to
 * LineBillingClientImpl when build() runs.
 */
package com.linecorp.billing.google.api

import android.app.Application
import android.content.pm.PackageManager

import com.linecorp.billing.google.api.internal.LineBillingClientImpl

class LineBillingClientBuilder(private val application: Application) {

    /**
     * All flags default to false and the tag defaults to empty unless a setter runs. Setters can
     * be called in any order, and if one is repeated, the last value wins.
     */
    private var isLineApp = false
    private var useTestServer = false
    private var showDebugLog = false
    private var debugLogTag = ""

    fun setLineApp(isLineApp: Boolean): LineBillingClientBuilder {
        this.isLineApp = isLineApp
        return this
    }

    fun setUseTestServer(useTestServer: Boolean): LineBillingClientBuilder {
        this.useTestServer = useTestServer
        return this
    }

    fun setShowDebugLog(showDebugLog: Boolean): LineBillingClientBuilder {
        this.showDebugLog = showDebugLog
        return this
    }

    fun setDebugLogTag(debugLogTag: String): LineBillingClientBuilder {
        this.debugLogTag = debugLogTag
        return this
    }

    /**
     * build() can throw NameNotFoundException. Each call creates a new client from the current
     * settings.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun build(): LineBillingClient {
        return LineBillingClientImpl(
            application,
            isLineApp,
            useTestServer,
            showDebugLog,
            debugLogTag
        )
    }
}
