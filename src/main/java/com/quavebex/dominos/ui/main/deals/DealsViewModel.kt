package com.quavebex.dominos.ui.main.deals

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.repositories.basket.BasketCalculateAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import resource.Resource
import resource.ResourceStatus

/**
 * Prices the deal being put together: a throwaway basket holding only it is calculated, and the
 * outcome of this screen's own request (not the other screens' basket calculations) reaches
 * [DealsView].
 */
class DealsViewModel(
    private val context: Context,
    private val basketRepository: BasketRepository
) : BaseViewModel<DealsView>() {

    private var pending: BasketCalculateAction? = null

    fun calculateBasket(basket: Basket) {
        pending = BasketCalculateAction(basket).also { basketRepository.execute(context, it) }
    }

    /** The states of the basket requests; each observer below picks the ones it handles. */
    class RequestStates(private val states: LiveData<Nothing>) {
        fun success() = states
        fun error() = states
        fun loading() = states
    }

    fun calculationState() = RequestStates(basketRepository.liveData.state())

    fun loadingState() = calculationState()

    private fun own(resource: Resource<*>) = pending != null && resource.request === pending

    fun calculationSuccessObserver() = Observer<Resource<*>> { resource ->
        val response = resource.data as? CalculatedResponse
        if (own(resource) && resource.status == ResourceStatus.SUCCESS && response?.isSuccess == true) {
            view?.onBasketCalculated(response)
        }
    }

    fun calculationErrorObserver() = Observer<Resource<*>> { resource ->
        val error = resource.error
        if (own(resource) && resource.status == ResourceStatus.FAILED && error != null) {
            if (!handleWithRetry(error) { view?.onLoadingStarted() }) {
                view?.showError(getMessage(error, context) ?: context.getString(R.string.common_service_message))
            }
        }
    }

    /** The loading overlay while this screen's request runs. */
    fun loadingObserver() = Observer<Resource<*>> { resource ->
        if (!own(resource)) return@Observer
        if (resource.status == ResourceStatus.LOADING) {
            view?.onLoadingFinished()
            view?.onSignUpSuccess()
        } else {
            view?.onDataLoaded()
            view?.onSessionExpired()
        }
    }
}
