package com.quavebex.dominos.ui.main.menu

import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.ui.base.MvpView

interface MenuView : MvpView {
    /** The loaded menu; reload is set when it replaces one already shown. */
    fun showMenu(menu: Menu, reload: Boolean)

    fun onBasketCalculated(calculatedResponse: CalculatedResponse)

    /** The store's message for the menu screen. */
    fun showMessage(message: String?)
}
