package com.quavebex.dominos.ui.main.deals

import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.ui.base.MvpView

/** The deal screen as its view-model sees it. */
interface DealsView : MvpView {
    /** The stand-in priced the deal being put together. */
    fun onBasketCalculated(response: CalculatedResponse)
}
