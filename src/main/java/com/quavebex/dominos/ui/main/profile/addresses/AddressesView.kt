/*
 * Declares the calls the addresses view model makes into its screen, each with an empty default;
 * showRequestError forwards to showError.
 */
package com.quavebex.dominos.ui.main.profile.addresses

import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.ui.base.MvpView

interface AddressesView : MvpView {
    override fun showError(error: String) { }
    fun showMessage(error: String) { }
    fun showAddresses(profileAddresses: ProfileAddressesListResponse) { }
    fun onAddressDeleted() { }
    fun showRequestError(error: String) = showError(error)
}
