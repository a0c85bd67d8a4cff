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

    val first: LiveData<*> get() = data
    val second: LiveData<Resource<*>> get() = resource
    val result: LiveData<*> get() = data
    val status: LiveData<Resource<*>> get() = resource

    fun data(): LiveData<*> = data
    fun state(): LiveData<Resource<*>> = resource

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
