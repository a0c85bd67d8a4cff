package com.quavebex.dominos.ui.main.tracker

import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.tracker.Order

/** The tracker screen as its view-model sees it. */
interface MvpView : com.quavebex.dominos.ui.base.MvpView {
    /** The current order; null when there is none. */
    fun onOrderChanged(order: Order?) {}

    fun showError10(error: String) {}

    fun onProfileLoaded(profileDetail: ProfileDetail) {}
}
