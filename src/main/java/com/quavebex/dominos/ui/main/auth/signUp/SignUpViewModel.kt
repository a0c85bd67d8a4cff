/*
 * Sends the sign-up form's consent and social requests through AuthPresenter and routes each
 * accepted reply to an MvpView callback by request type. A known social account is signed in at
 * once. A new one is handed to onSocialSignUp so the screen can continue to the consents. Failures
 * split into onConsentFailed and onSignUpError.
 */
package com.quavebex.dominos.ui.main.auth.signUp

import android.content.Context
import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.ConsentRequest
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.auth.AuthPresenter
import com.quavebex.dominos.ui.main.auth.signIn.SignInViewModel
import com.quavebex.dominos.io.repositories.main.SocialSignInRequest as SocialSignInArgs

/**
 * Presenter of the sign-up form: it loads the sign-up consent texts and signs in with a social
 * account, which goes on to the consents when the account is new.
 */
class SignUpViewModel(
    context: Context,
    authRepository: AuthRepository,
    private val prefs: AppPreferences,
) : AuthPresenter<MvpView>(context, authRepository) {

    /**
     * These three getters expose AuthPresenter's stream pair and its observers under this screen's
     * names: pair first goes with successObserver, second with errorObserver.
     */
    fun getLiveDataPair() = requestState

    fun successObserver() = replyObserver

    fun errorObserver() = stateObserver

    /** Loads the consent texts of the given case ("" is sign-up). */
    fun fetchConsent(case: String) = send(ConsentRequest(case))

    fun signInWithSocial(type: String, request: SocialSignInRequest) = send(SocialSignInArgs(type, request))

    override fun onReply(request: MainRequest, reply: Any?) {
        val view = mvpView ?: return
        // A consent reply of another type reaches the view as null; request kinds not listed are
        // ignored.
        when (request) {
            is ConsentRequest -> view.onConsentLoaded(reply as? ConsentResponse)
            is SocialSignInArgs -> {
                // A reply of another type, or null, makes this cast throw.
                val response = reply as AuthResponse
                // Uses the sign-in sheet's action constant, so both screens split new and known
                // social accounts alike.
                if (response.action == SignInViewModel.SOCIAL_SIGN_UP) {
                    view.onSocialSignUp(request.provider, response.token ?: "", response.authArray)
                } else {
                    // Unlike SignInViewModel, the provider is not stored in preferences here.
                    prefs.setLogin("1")
                    view.onSocialSignInSuccess(request.provider)
                }
            }
        }
    }

    override fun onFailed(request: MainRequest, message: String) {
        if (request is ConsentRequest) mvpView?.onConsentFailed(message) else mvpView?.onSignUpError(message)
    }
}
