/*
 * Wraps android.util.Log for the whole process. Each level method writes under the shared tag only
 * while show is true, and it can add the calling thread's name.
 */
package com.linecorp.billing.google

import android.util.Log

object Logger {

    /**
     * Both tag and show are public mutable state on a singleton, so setting either one changes
     * logging for every caller.
     */
    var tag = "LineBilling"
    var show = true

    fun v(msg: String, showThreadName: Boolean = false) {
        if (show) Log.v(tag, msg + getThreadInfo(showThreadName))
    }

    fun d(msg: String, showThreadName: Boolean = false) {
        if (show) Log.d(tag, msg + getThreadInfo(showThreadName))
    }

    fun i(msg: String, showThreadName: Boolean = false) {
        if (show) Log.i(tag, msg + getThreadInfo(showThreadName))
    }

    fun w(msg: String, showThreadName: Boolean = false) {
        if (show) Log.w(tag, msg + getThreadInfo(showThreadName))
    }

    fun e(msg: String, showThreadName: Boolean = false) {
        if (show) Log.e(tag, msg + getThreadInfo(showThreadName))
    }

    private fun getThreadInfo(showThreadName: Boolean): String {
        // The result always starts with a space, so every message gets a trailing space. When
        // showThreadName is true, the output is two spaces followed by "[Thread : name]".
        return " ${if (showThreadName) " [Thread : ${Thread.currentThread().name}]" else ""}"
    }
}
