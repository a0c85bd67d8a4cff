/*
 * Sends a new verification code or checks the typed one, both through AuthPresenter with the
 * address taken from the sheet. A resend reply always reports onCodeSent. A validate reply either
 * sends the user to sign in anew or runs the response's validateFunction and reports onVerified.
 */
package com.quavebex.dominos.ui.main.auth.signUp.verification

import android.content.Context
import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.ValidateAuthRequest
import com.quavebex.dominos.io.models.auth.VerifyRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.io.repositories.main.ValidateAuthArgs
import com.quavebex.dominos.io.repositories.main.VerifyArgs
import com.quavebex.dominos.ui.main.auth.AuthPresenter

/** Presenter of the verification sheet: it sends the code again and validates the typed code. */
class VerificationViewModel(
    context: Context,
    authRepository: AuthRepository,
    private val prefs: AppPreferences,
) : AuthPresenter<VerificationView>(context, authRepository) {

    /**
     * The address may be null and is sent as it is.
     */
    fun sendAgain(email: String?) = send(VerifyArgs(VerifyRequest(email)))

    /** A valid code signs the account in. */
    fun validate(email: String?, code: String) =
        send(ValidateAuthArgs(ValidateAuthRequest(email, code)) { prefs.setLogin("1") })

    override fun onReply(request: MainRequest, reply: Any?) {
        val view = mvpView ?: return
        // A reply that is not an AuthResponse makes this cast throw.
        val response = reply as AuthResponse
        // The resend case is checked first, so its reply never reaches needsManualLogin.
        when {
            request is VerifyArgs -> view.onCodeSent()
            response.needsManualLogin -> view.onTermsAccepted()
            else -> {
                // Runs before onVerified, so its effect is in place when the sheet dismisses and
                // navigates.
                response.validateFunction()
                view.onVerified()
            }
        }
    }

    /**
     * Both request kinds report failures through showError.
     */
    override fun onFailed(request: MainRequest, message: String) {
        mvpView?.showError(message)
    }
}
