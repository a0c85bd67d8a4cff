package validation

import io.reactivex.functions.Consumer
import timber.log.Timber

/** The error consumer of the form fields' text streams: an error is logged. */
object StreamErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) = Timber.e(error)
}
