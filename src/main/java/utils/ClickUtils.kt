package utils

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore a second tap made within [MIN_INTERVAL_MS] of the last one.
 */
object ClickUtils {
    private const val MIN_INTERVAL_MS = 500L

    fun bindClick(view: View, action: () -> Unit) = bindClick(view, MIN_INTERVAL_MS, action)

    /** As [bindClick], with its own interval. */
    fun bindClick(view: View, intervalMs: Long, action: () -> Unit) {
        var lastClick: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == null || now - lastClick!! >= intervalMs) {
                lastClick = now
                action()
            }
        }
    }

    /** As [bindClick], with the action run [delayMs] after the tap. */
    fun bindClickWithDelay(view: View, delayMs: Long, action: () -> Unit) {
        bindClick(view) { view.postDelayed({ action() }, delayMs) }
    }
}

/** The app's click helper: [ClickUtils.bindClick] on this view, the action run [delay] ms after the tap. */
fun View.onClick(delay: Long = 0, action: () -> Unit) =
    if (delay > 0) ClickUtils.bindClickWithDelay(this, delay, action) else ClickUtils.bindClick(this, action)

fun View.setOnSafeClickListener(action: () -> Unit) = ClickUtils.bindClick(this, action)

/** As [onClick], a second tap counting again after [intervalMs]. */
fun View.setOnDebouncedClickListener(intervalMs: Long, action: () -> Unit) = ClickUtils.bindClick(this, intervalMs, action)
