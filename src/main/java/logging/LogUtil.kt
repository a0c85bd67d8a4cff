/*
 * Logs errors with their stack trace at error level and messages at debug level, under one tag.
 */
package logging

import android.util.Log

object LogUtil {
    private const val TAG = "App"

    fun log(error: Throwable) {
        Log.e(TAG, error.message, error)
    }

    fun logError(error: Throwable) = log(error)

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
