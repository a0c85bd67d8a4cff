package com.quavebex.dominos.ui.main.checkoutUserInfo

import com.quavebex.dominos.ui.base.MvpView

/** The user-details form before checkout. */
interface CheckoutUserInfoView : MvpView {
    fun onProfileUpdated()

    fun showProfileError(message: String)
}
