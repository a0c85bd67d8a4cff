/*
 * Callbacks for store results; both default to no-ops, so implementers override only what they
 * need.
 */
package com.quavebex.dominos.ui.main.profile.information.stores

import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.ui.base.MvpView

interface StoresView : MvpView {

    fun showStores(stores: StoresResponse) { /*NO-OP*/
    }

    fun showStoresError(error: String) { /*NO-OP*/
    }
}
