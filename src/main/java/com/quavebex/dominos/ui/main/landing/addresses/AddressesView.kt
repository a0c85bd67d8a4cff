package com.quavebex.dominos.ui.main.landing.addresses

import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.ui.base.MvpView

/** The landing's saved-address sheet as its view-model sees it. */
interface AddressesView : MvpView {
    /** The user's saved addresses, the selected one first. */
    fun showAddresses(addresses: List<MyAddress?>)
}
