package com.quavebex.dominos.ui.main.auth.signUp.consent

import com.quavebex.dominos.io.models.auth.SocialSignResponse
import com.quavebex.dominos.ui.base.MvpView

interface ConsentView : MvpView {
    /** The account was created and waits for its verification. */
    fun onBackClicked() {}

    /** The account was created and is signed in. */
    fun onContinueClicked() {}

    fun onSocialSignUpSucceeded(response: SocialSignResponse) {}
}
