package com.quavebex.dominos.ui.base

import androidx.lifecycle.Lifecycle

/**
 * The presenter side of a screen: it holds its view between [attachView] and [detachView].
 */
interface BasePresenter<V : MvpView> {
    fun attachView(view: V, lifecycle: Lifecycle)

    fun detachView()
}
