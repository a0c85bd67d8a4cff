package com.quavebex.dominos.ui.main.tracker

import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.tracker.Order
import com.quavebex.dominos.ui.base.MvpView

/** The tracker screen as its view-model sees it. */
interface TrackerView : MvpView {
    /** The current order; null when there is none. */
    fun onOrderChanged(order: Order?) {}

    /** The order or the profile could not be loaded, or the server sent a message with the order. */
    fun showTrackerError(error: String) {}

    fun onProfileLoaded(profileDetail: ProfileDetail) {}
}
