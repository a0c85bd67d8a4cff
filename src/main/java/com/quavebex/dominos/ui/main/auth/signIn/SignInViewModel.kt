/*
 * Turns the sheet's three actions into repository requests through send and maps each accepted
 * reply to a SignInView callback, chosen by the type of the request AuthPresenter holds as
 * pending. Only e-mail and social sign-in write the sign-in state to preferences. Failures of a
 * consent request go to onConsentError, and all others to onSignInError.
 */
package com.quavebex.dominos.ui.main.auth.signIn

import android.content.Context
import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.ConsentRequest
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.ui.main.auth.AuthPresenter
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignInArgs
import com.quavebex.dominos.io.repositories.main.SocialSignInRequest as SocialSignInArgs

/**
 * Presenter of the sign-in sheet: e-mail and social sign-in, and the consent texts a new social
 * account signs up with.
 */
class SignInViewModel(
    context: Context,
    authRepository: AuthRepository,
    private val prefs: AppPreferences,
) : AuthPresenter<SignInView>(context, authRepository) {

    /**
     * The screen observes first with replyObserver and second with stateObserver; without them no
     * callback of this class fires.
     */
    fun stateHolder() = requestState

    fun signIn(request: SignInRequest) = send(SignInArgs(request))

    fun socialSignIn(type: String, request: SocialSignInRequest) = send(SocialSignInArgs(type, request))

    fun fetchConsent(case: String) = send(ConsentRequest(case))

    /**
     * Reached only through replyObserver while a request is pending. With no attached view the
     * reply is dropped, and request types not listed below are ignored.
     */
    override fun onReply(request: MainRequest, reply: Any?) {
        val view = mvpView ?: return
        when (request) {
            is SignInArgs -> {
                // A reply of another type, or null, makes this cast throw.
                val response = reply as SignInResponse
                view.onSignInResponse(response)
                // The repository passes a success, or an account that is not verified yet.
                if (response.isSuccess) {
                    // Preferences are written before the view is told, so its success handler
                    // already sees the signed-in state.
                    prefs.setLogin("1")
                    view.onSignInSuccess(response)
                } else view.onUserNotRegistered()
            }
            is SocialSignInArgs -> {
                val response = reply as AuthResponse
                // A new social account goes on with its token, or an empty string when none came
                // back, and the auth array for the consent step.
                if (response.action == SOCIAL_SIGN_UP) {
                    view.onSocialAccountNotFound(request.provider, response.token ?: "", response.authArray)
                } else {
                    prefs.setLogin("1")
                    // The provider is stored here, unlike in SignUpViewModel's social branch.
                    prefs.socialLoginType = request.provider
                    view.onSocialSignInSuccess(request.provider)
                }
            }
            is ConsentRequest -> view.onConsentReceived(reply as? ConsentResponse)
        }
    }

    override fun onFailed(request: MainRequest, message: String) {
        if (request is ConsentRequest) mvpView?.onConsentError(message) else mvpView?.onSignInError(message)
    }

    companion object {
        /** The action of a social sign-in whose account does not exist yet. */
        const val SOCIAL_SIGN_UP = "sign_up"
    }
}
