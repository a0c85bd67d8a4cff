package errors

import android.content.Context
import retrofit2.HttpException

/** The error helpers of [Errors.kt], called through one object. */
object ErrorUtils {
    fun handleWithRetry(error: Throwable, onRetry: () -> Unit = {}): Boolean = handleWithRetry(error, retryActionBlock = onRetry)

    /**
     * A request the server refused for want of a session (HTTP 401) is handled by onRetry (the
     * screen signs in again) and returns true; any other error is left to the caller.
     */
    fun handleWithAuthRetry(error: Throwable, onRetry: () -> Unit = {}): Boolean {
        if ((error as? HttpException)?.code() != 401) return false
        onRetry()
        return true
    }

    fun getErrorMessage(error: Throwable, context: Context): String? = getMessage(error, context)

    fun messageFor(error: Throwable, context: Context): String? = getMessage(error, context)
}
