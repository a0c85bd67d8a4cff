// Backend stand-in: the auth endpoints (sign in and up, social sign-in and sign-up, password reset,
// verification, auto sign-in, consent texts).
package backend

import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.io.models.auth.SocialSignResponse
import com.quavebex.dominos.io.models.auth.SocialSignUpRequest
import com.quavebex.dominos.io.models.auth.ValidateAuthRequest
import com.quavebex.dominos.io.models.auth.VerifyRequest
import social.SocialSignInStandIn

object AuthEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "POST auth/sign-in" to ::signIn,
        "POST auth/sign-up" to ::signUp,
        "POST auth/forgot-password" to ::forgotPassword,
        "POST auth/resend-verification" to ::resendVerification,
        "POST auth/validate" to ::validate,
        "POST auth/auto-sign-in" to ::autoSignIn,
        "GET auth/consent" to ::consent
    ) + listOf("facebook", "googleplus", "windowslive", "apple").flatMap { provider ->
        listOf<Pair<String, Handler>>(
            "POST auth/social/$provider/sign-in" to { request, state -> socialSignIn(provider, request, state) },
            "POST auth/social/$provider/sign-up" to { request, state -> socialSignUp(provider, request, state) }
        )
    }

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
        val error = when {
            !EMAIL.matches(email) -> "Please enter a valid e-mail address."
            body.password.isNullOrEmpty() -> "Please enter a password."
            body.password != body.confirmPassword -> "The passwords do not match."
            state.user(email) != null -> "An account with this e-mail address already exists."
            else -> consentError(state, body.gdpr, body.referralCode)
        }
        if (error != null) return Reply(AuthResponse().failed(error))
        state.users.add(
            BackendState.User(
                email, body.password!!, body.firstName, body.lastName,
                body.contactPhone ?: body.mobile, body.countryCode, body.birthDate
            ).apply { consents = body.gdpr.orEmpty(); referralCode = body.referralCode?.ifEmpty { null } }
        )
        // The account stays unverified until its code is validated.
        return Reply(AuthResponse().succeeded().apply { isNotVerified = true })
    }

    /**
     * Every required sign-up consent must be ticked; a referral code has 12 characters and needs
     * the loyalty consent ("info_loyalty").
     */
    private fun consentError(state: BackendState, gdpr: Map<String, Boolean>?, referralCode: String?): String? {
        val missingConsent = state.consents[""].orEmpty().firstOrNull { it.required && gdpr?.get(it.checkbox) != true }
        return when {
            missingConsent != null -> missingConsent.error ?: "Please accept the required terms."
            referralCode.isNullOrEmpty() -> null
            referralCode.length != 12 -> "A referral code has 12 characters."
            gdpr?.get("info_loyalty") != true -> "A referral code needs the consent to news and offers."
            else -> null
        }
    }

    /** The account a social token was issued for by the provider, or null for a token it did not issue. */
    private fun socialAccount(provider: String, token: String?): String? =
        SocialSignInStandIn.readToken(token)?.takeIf { it.first == provider }?.second

    /** A known account signs in; an unknown one answers action "sign_up", so the app asks for the consents. */
    private fun socialSignIn(provider: String, request: Request, state: BackendState): Reply {
        val body = request.bodyAs(SocialSignInRequest::class.java)
        val email = socialAccount(provider, if (provider == "facebook") body?.tokenForFacebook else body?.token)
            ?: return Reply(AuthResponse().failed("The sign-in with $provider was not accepted."))
        val user = state.user(email) ?: return Reply(AuthResponse().succeeded().apply { action = "sign_up" })
        return Reply(AuthResponse().succeeded(), state.signIn(user))
    }

    /** Creates the account of a social token with its consents; the provider has checked the e-mail. */
    private fun socialSignUp(provider: String, request: Request, state: BackendState): Reply {
        val body = request.bodyAs(SocialSignUpRequest::class.java) ?: SocialSignUpRequest()
        val email = socialAccount(provider, if (provider == "facebook") body.tokenForFacebook else body.accessToken)
        val error = when {
            email == null -> "The sign-in with $provider was not accepted."
            state.user(email) != null -> "An account with this e-mail address already exists."
            else -> consentError(state, body.gdpr, body.referralCode)
        }
        if (error != null) return Reply(SocialSignResponse().failed(error))
        val user = BackendState.User(email!!, BackendState.newToken(), verified = true).apply {
            consents = body.gdpr.orEmpty()
            referralCode = body.referralCode?.ifEmpty { null }
        }
        state.users.add(user)
        return Reply(SocialSignResponse().succeeded(), state.signIn(user))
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
        return Reply(ConsentResponse(title = "Terms", options = options.map { it.copy(ticked = state.sessionUser(request)?.consents?.get(it.checkbox) ?: it.ticked) }.toMutableList()).succeeded())
    }

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
}
