/*
 * Keeps the injected Context and adds no state or logic; the fragment returns it from
 * createPresenter.
 */
package com.quavebex.dominos.ui.main.profile.maps

import android.content.Context
import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

class StoreMapViewModel(
    private val context: Context
) : BaseViewModel<MvpView>() {
}
