// Backend stand-in: the auth endpoints (sign in and up, password reset, verification, auto
// sign-in, consent texts).
package backend

import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.ValidateAuthRequest
import com.quavebex.dominos.io.models.auth.VerifyRequest

object AuthEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "POST auth/sign-in" to ::signIn,
        "POST auth/sign-up" to ::signUp,
        "POST auth/forgot-password" to ::forgotPassword,
        "POST auth/resend-verification" to ::resendVerification,
        "POST auth/validate" to ::validate,
        "POST auth/auto-sign-in" to ::autoSignIn,
        "GET auth/consent" to ::consent
    )

    private fun signIn(request: Request, state: BackendState): Reply {
        val body = request.bodyAs(SignInRequest::class.java)
        val user = state.user(body?.email)
        return when {
            user == null || user.password != body?.password ->
                Reply(SignInResponse().failed("The e-mail or the password is wrong."))
            !user.verified ->
                Reply(SignInResponse().failed("Your account is not verified yet.").apply { isNotVerified = true })
            else -> Reply(SignInResponse().succeeded(), state.signIn(user))
        }
    }

    private fun signUp(request: Request, state: BackendState): Reply {
        val body = request.bodyAs(SignUpRequest::class.java) ?: SignUpRequest()
        val email = body.email?.trim().orEmpty()
        val missingConsent = state.consents[""].orEmpty().firstOrNull { it.required && body.gdpr?.get(it.checkbox) != true }
        val error = when {
            !EMAIL.matches(email) -> "Please enter a valid e-mail address."
            body.password.isNullOrEmpty() -> "Please enter a password."
            body.password != body.confirmPassword -> "The passwords do not match."
            state.user(email) != null -> "An account with this e-mail address already exists."
            missingConsent != null -> missingConsent.error ?: "Please accept the required terms."
            else -> null
        }
        if (error != null) return Reply(AuthResponse().failed(error))
        state.users.add(
            BackendState.User(
                email, body.password!!, body.firstName, body.lastName,
                body.contactPhone ?: body.mobile, body.countryCode, body.birthDate
            )
        )
        return Reply(AuthResponse().succeeded())
    }

    private fun forgotPassword(request: Request, state: BackendState): Reply {
        val email = request.bodyAs(ForgotPasswordRequest::class.java)?.email?.trim().orEmpty()
        val user = state.user(email)
        return when {
            email.isEmpty() -> Reply(AuthResponse().failed("Please enter your e-mail address."))
            user == null -> Reply(AuthResponse().failed("There is no account with this e-mail address."))
            else -> {
                state.passwordResets.add(user.email)
                Reply(AuthResponse().succeeded())
            }
        }
    }

    private fun resendVerification(request: Request, state: BackendState): Reply {
        val user = state.user(request.bodyAs(VerifyRequest::class.java)?.email)
        return when {
            user == null -> Reply(AuthResponse().failed("There is no account with this e-mail address."))
            user.verified -> Reply(AuthResponse().failed("This account is already verified."))
            else -> {
                user.verificationCode = BackendState.newToken().take(6)
                Reply(AuthResponse().succeeded())
            }
        }
    }

    private fun validate(request: Request, state: BackendState): Reply {
        val body = request.bodyAs(ValidateAuthRequest::class.java)
        val user = state.user(body?.email)
        return if (user != null && !user.verified && user.verificationCode == body?.code) {
            user.verified = true
            Reply(AuthResponse().succeeded(), state.signIn(user))
        } else Reply(AuthResponse().failed("The verification code is not valid."))
    }

    private fun autoSignIn(request: Request, state: BackendState): Reply {
        val user = state.rememberedUser(request)
            ?: return Reply(AutoSignInResponse().apply { needsManualLogin = true })
        return Reply(AutoSignInResponse().succeeded(), state.signIn(user))
    }

    private fun consent(request: Request, state: BackendState): Reply {
        val case = request.query["case"].orEmpty()
        val options = state.consents[case]
            ?: return Reply(ConsentResponse().failed("There are no terms for this case."))
        // A signed-in user's own choices tick the options.
        val choices = state.sessionUser(request)?.gdpr.orEmpty()
        return Reply(ConsentResponse(title = "Terms", options = options.map { it.copy(ticked = choices[it.checkbox] ?: it.ticked) }.toMutableList()).succeeded())
    }

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
}
