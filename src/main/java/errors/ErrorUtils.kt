package errors

import android.content.Context

/** The error helpers of Errors.kt, under the name the view-models call them by. */
object ErrorUtils {
    fun handleWithRetry(error: Throwable, retryActionBlock: () -> Unit = {}): Boolean = errors.handleWithRetry(error, retryActionBlock)

    fun messageFor(error: Throwable, context: Context): String? = getMessage(error, context)
}
