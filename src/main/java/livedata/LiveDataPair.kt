package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import resource.Resource

/**
 * A repository's two streams: first carries each accepted reply, second the [Resource] state of
 * every request (loading, success, failed). One pair is shared by every screen that reads the
 * repository, so a screen receives only what is published after it starts watching, never an
 * earlier screen's reply.
 */
class LiveDataPair {
    private val data = Stream()
    private val resource = Stream()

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
    fun error(): LiveData<Nothing> = second

    fun postResult(value: Any?) {
        data.value = value
    }

    fun postState(value: Resource<*>) {
        resource.value = value
    }

    /**
     * Called by a screen that stops using the pair. Nothing is kept for later observers, so there
     * is nothing to drop; the other screens' observers keep receiving.
     */
    fun cleanup() {}

    fun cancel() = cleanup()

    fun clear(): () -> Unit = ::cleanup

    fun onClear(): () -> Unit = ::cleanup

    fun reset(): () -> Unit = ::cleanup

    val destroyResources: () -> Unit get() = ::cleanup

    /** A LiveData that gives each observer only the values set after it was added. */
    private class Stream : MutableLiveData<Any?>() {
        private var version = 0
        private val wrappers = mutableMapOf<Observer<in Any?>, Observer<Any?>>()

        override fun setValue(value: Any?) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in Any?>) = super.observe(owner, wrap(observer))

        override fun observeForever(observer: Observer<in Any?>) = super.observeForever(wrap(observer))

        override fun removeObserver(observer: Observer<in Any?>) {
            val wrapper = wrappers.remove(observer) ?: observer
            wrappers.values.remove(wrapper)
            super.removeObserver(wrapper)
        }

        private fun wrap(observer: Observer<in Any?>): Observer<Any?> {
            // An observer added again keeps its wrapper, so (as with LiveData) it is called once.
            wrappers[observer]?.let { return it }
            val since = version
            return Observer<Any?> { if (version > since) observer.onChanged(it) }.also { wrappers[observer] = it }
        }
    }
}
