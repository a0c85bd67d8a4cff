package com.quavebex.dominos.ui.main.auth.signUp.verification

import com.quavebex.dominos.ui.base.MvpView

interface VerificationView : MvpView {
    /** A new code was sent to the account's e-mail address. */
    fun onCodeSent() {}

    /** The code was accepted: the account is verified and signed in. */
    fun onVerified() {}
}
