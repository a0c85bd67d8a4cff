package livedata

import android.content.Context
import resource.Resource
import resource.ResourceStatus

/**
 * Base of the repositories: execute runs a request, and its outcome is published on the
 * repository's [LiveDataPair] (the reply on first, the request's [Resource] on second).
 */
abstract class RepoLiveData<T> {

    private val pair = LiveDataPair()

    abstract fun execute(context: Context, args: Any?)

    open fun onCleared() {}

    open fun onLoading(args: Any?) {
        pair.postState(Resource(ResourceStatus.LOADING, args, data = args))
    }

    open fun onSuccess(result: T, args: Any?) {
        pair.postResult(result)
        pair.postState(Resource(ResourceStatus.SUCCESS, args, data = result))
    }

    open fun onError(context: Context, error: Throwable, args: Any?) {
        pair.postState(Resource(ResourceStatus.FAILED, args, data = args, error = error))
    }

    fun liveDataPair(): LiveDataPair = pair

    fun liveData(): LiveDataPair = pair

    fun status(): LiveDataPair = pair

    fun state(): LiveDataPair = pair

    fun getStateFlow(): LiveDataPair = pair

    val liveData: LiveDataPair get() = pair

    val status: LiveDataPair get() = pair

    val state: LiveDataPair get() = pair
}
