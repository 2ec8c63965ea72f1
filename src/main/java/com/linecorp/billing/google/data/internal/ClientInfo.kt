/*
 * Holds app package, app version, SDK version, device model and OS release for the whole process;
 * until init runs, every field, including the combined info string, stays empty.
 */
package com.linecorp.billing.google.data.internal

import android.content.Context
import android.os.Build

internal object ClientInfo {
    var info = ""

    var userHash = ""

    var appPackage = ""
    var appVersion = ""
    var sdkVersion = ""
    var device = ""
    var osVersion = ""

    fun init(context: Context) {
        appPackage = context.packageName
        // versionName can be null, so an empty string is stored instead.
        appVersion = context.packageManager.getPackageInfo(appPackage, 0).versionName ?: ""
        sdkVersion = "1.0.0"
        device = Build.MODEL
        osVersion = Build.VERSION.RELEASE

        info = "Billing:release/${context.packageName}:$appVersion/sdk:$sdkVersion/android:$osVersion/$device"
    }
}
