/*
 * Wraps an outcome as either Success carrying data or Error carrying a Failure, and offers two
 * ways to branch on it: optional callbacks, or suspending mappers that return a value.
 */
package com.linecorp.billing.google.network.response

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val failure: Failure) : Result<Nothing>()

    fun handleResult(onSuccess: ((R?) -> Unit)?=null, onFailure: ((Failure) -> Unit)?=null, onComplete: (() -> Unit)?=null) {
        if (this is Result.Success) {
            onSuccess?.invoke(data)
        } else if (this is Result.Error) {
            onFailure?.invoke(failure)
        }
        /**
         * onComplete runs after either branch, even when the matching callback is null.
         */
        onComplete?.invoke()
    }

    suspend fun <E> returnResult(success: suspend (R?) -> E, failure: suspend (Failure) -> E): E = when (this) {
        is Result.Success -> success(data)
        is Result.Error -> failure(this.failure)
    }
}
