package errors

import android.content.Context
import java.io.IOException

/**
 * A connection failure is handled by retryActionBlock (the screen offers to try again) and
 * returns true; any other error is left to the caller.
 */
fun handleWithRetry(error: Throwable, retryActionBlock: () -> Unit = {}): Boolean {
    if (error !is IOException) return false
    retryActionBlock()
    return true
}

/**
 * The text to show for a failed request: the server's visible text that the repository threw, or
 * null when the failure carries none.
 */
fun getMessage(error: Throwable, context: Context): String? =
    (error as? IllegalArgumentException)?.message

fun Throwable.tryHandle(retryActionBlock: () -> Unit = {}): Boolean = handleWithRetry(this, retryActionBlock)

fun Throwable.toErrorMessage(context: Context): String? = getMessage(this, context)

fun Throwable.getErrorMessage(context: Context): String? = getMessage(this, context)

fun Throwable.onConnectionError(retryActionBlock: () -> Unit = {}): Boolean = handleWithRetry(this, retryActionBlock)

fun Throwable.authValidationError(onRetry: () -> Unit = {}): Boolean = ErrorUtils.handleWithAuthRetry(this, onRetry)
