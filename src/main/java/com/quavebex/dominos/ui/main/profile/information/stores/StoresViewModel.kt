/*
 * Fetches the store list through StoreRepository and turns the repository's data and state updates
 * into calls on the attached StoresView. Results reach the view only after the fragment observes
 * storeSource with storesLiveData and stateLiveData. Responses pass through handleResponse, and
 * loading or failure states pass through handleState. onCleared clears the repository source when
 * the view model is discarded.
 */
package com.quavebex.dominos.ui.main.profile.information.stores

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.BaseStoresResponse
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.addresses.stores.StoresRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorUtils
import resource.Resource
import resource.ResourceStatus

class StoresViewModel(private val context: Context, private val storeRepo: StoreRepository) :
        BaseViewModel<StoresView>() {

    /**
     * These are Observers, not LiveData: the fragment registers them on storeSource, which is read
     * from the repository on each access.
     */
    val storesLiveData = Observer<BaseStoresResponse> { handleResponse(it) }
    val stateLiveData = Observer<Resource<*>> { handleState(it) }
    val storeSource get() = storeRepo.liveData

    fun fetchStores() {
        // handleState only shows an error dialog when the failed state's request is a
        // StoresRequest.
        storeRepo.execute(context, StoresRequest("3"))
    }

    override fun onCleared() {
        // clear() returns a function, and that function is invoked here.
        storeSource.clear().invoke()
        super.onCleared()
    }

    private fun handleState(state: Resource<*>) {
        when (state.status) {
            ResourceStatus.LOADING -> {
                mvpView?.run {
                    onLoadingFinished()
                    onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.run {
                    onDataLoaded()
                    onSessionExpired()
                    state.error?.let {
                        // The retry action given to handleWithRetry calls onLoadingStarted. When
                        // handleWithRetry returns false, the message from ErrorUtils is shown, or
                        // the store_validation string if that message is null.
                        if (!ErrorUtils.handleWithRetry(it) { onLoadingStarted() }) {
                            if (state.request is StoresRequest) {
                                mvpView?.showError(ErrorUtils.getErrorMessage(it, context) ?: context.resources.getString(R.string.store_validation))
                            }
                        }
                    }
                }
            }
            else -> {
                mvpView?.run {
                    onDataLoaded()
                    onSessionExpired()
                }
            }
        }
    }

    private fun handleResponse(response: BaseStoresResponse) {
        when (response) {
            is StoresResponse -> {
                // An error response with no error or no visible text reaches neither showStores
                // nor showStoresError; other BaseStoresResponse subtypes are ignored as well.
                if (response.containsError) {
                    response.error?.visible?.let {
                        mvpView?.run {
                            showStoresError(it)
                        }
                    }
                } else {
                    mvpView?.run { showStores(response) }
                }
            }
        }
    }
}
