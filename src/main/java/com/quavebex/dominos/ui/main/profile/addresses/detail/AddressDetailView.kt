package com.quavebex.dominos.ui.main.profile.addresses.detail

import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.ui.base.MvpView

/**
 * The address form as its presenter sees it. Every callback defaults to a no-op, except that a
 * position no store delivers to shows the server's warning through [onStoreError]. [onCancel]
 * is called once the address is saved.
 */
interface AddressDetailView : MvpView {
    fun onGeocodeResult(googleResponse: GoogleResponse) {}

    fun onGeocodeError(error: String) {}

    fun onCoordsError(error: String) {}

    fun onStoreError(error: String) {}

    fun onStoreFound(storeByCoords: StoreByCoords) {
        if (!storeByCoords.hasStore) storeByCoords.warning?.visible?.let { onStoreError(it) }
    }

    /** A save failed. */
    fun onSaveError(error: String) {}

    fun onCancel() {}

    fun onBackPressed() {}
}
