package extensions

import io.reactivex.functions.Consumer
import logging.LogUtil

/** Logs a stream's error (as the error consumer of a subscription). */
object ErrorLogging : Consumer<Throwable> {
    override fun accept(error: Throwable) = LogUtil.log(error)
}
