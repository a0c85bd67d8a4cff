package com.quavebex.dominos.ui.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * A ViewModel that is also its screen's presenter. The view is held only while attached, and is
 * dropped when the lifecycle it was attached with is destroyed.
 */
abstract class BasePresenter2<V : MvpView> : ViewModel(), BasePresenter<V> {
    var mvpView: V? = null

    val view: V?
        get() = mvpView

    private var lifecycle: Lifecycle? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            detachView()
        }
    }

    override fun attachView(view: V, lifecycle: Lifecycle) {
        this.lifecycle?.removeObserver(lifecycleObserver)
        mvpView = view
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun detachView() {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        mvpView = null
    }

    override fun onCleared() {
        detachView()
        super.onCleared()
    }
}
