package tracking

import kotlinx.coroutines.Job

/**
 * The requests in flight, so that they can all be cancelled at once (e.g. when the session ends).
 */
class RequestTracker {
    private val requests = mutableSetOf<Job>()

    @Synchronized
    fun add(request: Job) {
        requests += request
        request.invokeOnCompletion { remove(request) }
    }

    @Synchronized
    private fun remove(request: Job) {
        requests -= request
    }

    /** Cancels every request in flight. */
    @Synchronized
    fun clear() {
        val running = requests.toList()
        requests.clear()
        running.forEach { it.cancel() }
    }
}
