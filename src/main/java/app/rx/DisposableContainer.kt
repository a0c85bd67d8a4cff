package app.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The subscriptions of one screen, disposed together.
 */
class DisposableContainer {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun isEmpty(): Boolean = disposables.size() == 0

    val isDisposed: Boolean
        get() = disposables.isDisposed

    /** Disposes what it holds and refuses what is added later. */
    fun dispose() {
        disposables.dispose()
    }

    /** Disposes what it holds; it can be used again afterwards. */
    fun clear() {
        disposables.clear()
    }
}
