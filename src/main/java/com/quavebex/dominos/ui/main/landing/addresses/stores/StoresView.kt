/*
 * Store-list callback for views. The empty default makes overriding optional.
 */
package com.quavebex.dominos.ui.main.landing.addresses.stores

import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.ui.base.MvpView

interface StoresView : MvpView {
    fun showStores(stores: List<Store?>) { }
}
