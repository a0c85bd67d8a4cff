/*
 * Loads every store through StoreRepository for the carry-out list. storesObserver shows the
 * stores or the reply's visible error. statusObserver handles only failed StoresRequest states.
 */
package com.quavebex.dominos.ui.main.landing.addresses.stores

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.addresses.stores.StoresRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/** The carry-out store list: every store, from the store repository. */
class StoreListViewModel(
    private val context: Context,
    private val storeRepository: StoreRepository
) : BaseViewModel<StoresView>() {

    fun storesLiveData(): LiveDataPair = storeRepository.liveData()

    fun storesObserver() = Observer<Any?> { reply ->
        val response = reply as? StoresResponse ?: return@Observer
        // A reply carrying visible error text is shown as an error instead of stores, and null
        // stores show as an empty list.
        val error = response.error?.visible
        if (error != null) mvpView?.showError(error) else mvpView?.showStores(response.stores ?: listOf())
    }

    fun statusObserver() = Observer<Resource<*>> { state ->
        if (state.status != ResourceStatus.FAILED || state.request !is StoresRequest) return@Observer
        val error = state.error ?: return@Observer
        // Errors that handleWithRetry takes are not shown; an unknown error falls back to
        // service_unavailable.
        if (!handleWithRetry(error) { mvpView?.onLoadingStarted() })
            mvpView?.showError(getMessage(error, context) ?: context.getString(R.string.service_unavailable))
    }

    fun loadStores(activity: Activity) {
        // This request is sent with the given activity, while reload uses the stored context.
        storeRepository.execute(activity, StoresRequest(null))
    }

    fun reload() {
        storeRepository.execute(context, StoresRequest(null))
    }
}
