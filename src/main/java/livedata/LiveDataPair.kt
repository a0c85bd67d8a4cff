package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import resource.Resource

/**
 * A repository's two streams: first carries each accepted reply, second the [Resource] state of
 * every request (loading, success, failed). Shared by every screen that reads the repository.
 */
class LiveDataPair {
    private var data = MutableLiveData<Any?>()
    private var resource = MutableLiveData<Resource<*>>()

    /*
     * The streams are typed Nothing so that an observer of any reply or Resource type can watch
     * them; each screen observes the type its repository publishes.
     */
    @Suppress("UNCHECKED_CAST")
    val first: LiveData<Nothing> get() = data as LiveData<Nothing>
    @Suppress("UNCHECKED_CAST")
    val second: LiveData<Nothing> get() = resource as LiveData<Nothing>
    val result: LiveData<Nothing> get() = first
    val status: LiveData<Nothing> get() = second

    fun data(): LiveData<Nothing> = first
    fun state(): LiveData<Nothing> = second

    fun postResult(value: Any?) {
        data.value = value
    }

    fun postState(value: Resource<*>) {
        resource.value = value
    }

    /**
     * Starts both streams afresh, so the next screen does not receive the last screen's reply.
     * Observers of the old streams receive nothing more.
     */
    fun cleanup() {
        data = MutableLiveData()
        resource = MutableLiveData()
    }

    fun cancel() = cleanup()

    fun clear(): () -> Unit = ::cleanup

    fun onClear(): () -> Unit = ::cleanup

    val destroyResources: () -> Unit get() = ::cleanup
}
