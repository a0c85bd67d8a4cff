package com.quavebex.dominos.ui.main.halfandhalf

import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.ui.base.MvpView

/** A screen that has a basket priced: the stand-in's answer comes back here. */
interface CalculatedResponseListener : MvpView {
    fun onCalculatedResponse(response: CalculatedResponse)
}
