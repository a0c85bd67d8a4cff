package com.quavebex.dominos.ui.main.auth.signIn

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.ui.base.MvpView

interface SignInView : MvpView {
    fun onSignInCancelled() {}

    /** The social account has no account here yet: sign-up continues with its token. */
    fun onSocialAccountNotFound(socialType: String, token: String, nonce: ByteArray?) {}

    /** The account exists but is not verified yet. */
    fun onUserNotRegistered() {}

    fun onSignInSuccess(signInResponse: SignInResponse) {}

    fun onConsentReceived(response: ConsentResponse?) {}

    fun onSignInError(errorMessage: String) {}

    fun onConsentError(message: String?) {}

    fun onSignInResponse(response: SignInResponse?) {}
}
