package com.quavebex.dominos.ui.main.halfandhalf

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.repositories.basket.BasketCalculateAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Prices the half-and-half: the saved basket (a copy holding only the half-and-half) goes to the
 * calculate call, and the answer to this screen's own request comes back through
 * [CalculatedResponseListener.onCalculatedResponse]. The shared basket is left as it is.
 */
class HalfAndHalfPresenter(
    private val context: Context,
    private val basketRepository: BasketRepository
) : BaseViewModel<CalculatedResponseListener>() {

    /** Whether this screen's basket is being priced ([Status.data]). */
    class Status {
        val data = MutableLiveData(false)
    }

    private val status = Status()

    private var pending: BasketCalculateAction? = null

    fun saveBasket(basket: Basket) {
        val action = BasketCalculateAction(basket)
        pending = action
        status.data.value = true
        basketRepository.execute(context, action)
    }

    /** The basket repository's replies (first) and request states (second). */
    fun pairs(): LiveDataPair = basketRepository.liveData

    fun status(): Status = status

    /** A reply while this screen's request is pending is its price. */
    fun basketObserver() = Observer<Any?> { response ->
        if (response !is CalculatedResponse || pending == null) return@Observer
        pending = null
        status.data.value = false
        if (response.isSuccess) mvpView?.onCalculatedResponse(response)
    }

    /** A failed pricing of this screen's basket shows its error. */
    fun errorObserver() = Observer<Resource<*>> { resource ->
        if (resource.status != ResourceStatus.FAILED || resource.request !== pending) return@Observer
        pending = null
        status.data.value = false
        mvpView?.showError(resource.error?.let { getMessage(it, context) } ?: context.getString(R.string.common_service_message))
    }

    /** The loading shown while the basket was changed ends once the price is in. */
    fun statusObserver() = Observer<Boolean> { pricing ->
        if (!pricing) mvpView?.onDataLoaded()
    }
}
