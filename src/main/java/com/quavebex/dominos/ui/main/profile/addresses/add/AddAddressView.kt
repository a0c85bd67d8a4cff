package com.quavebex.dominos.ui.main.profile.addresses.add

import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.ui.base.MvpView

/**
 * The add-address screen as its presenter sees it. Every callback defaults to a no-op, except that
 * a position no store delivers to shows the server's warning through [onError].
 */
interface AddAddressView : MvpView {
    fun onNetworkError(netError: String) {}

    fun onError(error: String) {}

    fun onGoogleResponse(result: GoogleResponse) {}

    fun onStoreByCoords(result: StoreByCoords) {
        if (!result.hasStore) result.warning?.visible?.let { onError(it) }
    }
}
