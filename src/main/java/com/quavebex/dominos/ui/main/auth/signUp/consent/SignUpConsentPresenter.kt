/*
 * Creates the account from the consent sheet, by e-mail or with a social token. Both requests go
 * through AuthPresenter, and every reply is read as an AuthResponse. The order of checks in
 * onReply decides whether preferences are written and which view callback fires. Failures of
 * either kind show the same error message.
 */
package com.quavebex.dominos.ui.main.auth.signUp.consent

import android.content.Context
import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignResponse
import com.quavebex.dominos.io.models.auth.SocialSignUpRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.ui.main.auth.AuthPresenter
import com.quavebex.dominos.io.repositories.main.SignUpRequest as SignUpArgs
import com.quavebex.dominos.io.repositories.main.SocialSignUpRequest as SocialSignUpArgs

/** Presenter of the consent sheet: it creates the account, by e-mail or with a social token. */
class SignUpConsentPresenter(
    context: Context,
    authRepository: AuthRepository,
    private val prefs: AppPreferences,
) : AuthPresenter<ConsentView>(context, authRepository) {

    val signUpLiveData get() = requestState

    fun signUp(request: SignUpRequest) = send(SignUpArgs(request))

    /**
     * A null provider is sent as an empty string.
     */
    fun socialLogin(provider: String?, request: SocialSignUpRequest) = send(SocialSignUpArgs(provider ?: "", request))

    override fun onReply(request: MainRequest, reply: Any?) {
        val view = mvpView ?: return
        // Every reply, for either request, must be an AuthResponse or this cast throws.
        val response = reply as AuthResponse
        // An error reply is caught first, so preferences stay untouched. Social sign-ups are
        // signed in before isNotVerified is read, so only an e-mail sign-up can end waiting for
        // verification.
        when {
            // A reply that names an error is passed on by the repository as it is.
            response.containsError -> view.showErrorMessage(response.error?.visible ?: "")
            request is SocialSignUpArgs -> {
                prefs.setLogin("1")
                // A social reply that is not a SocialSignResponse makes this cast throw.
                view.onSocialSignUpSucceeded(response as SocialSignResponse)
            }
            response.isNotVerified -> view.onBackClicked()
            else -> {
                prefs.setLogin("1")
                view.onContinueClicked()
            }
        }
    }

    override fun onFailed(request: MainRequest, message: String) {
        mvpView?.showErrorMessage(message)
    }
}
