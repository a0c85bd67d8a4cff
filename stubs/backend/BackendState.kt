// Backend stand-in: the server's in-memory state (accounts, sessions, consent texts).
package backend

import com.quavebex.dominos.io.models.auth.Consent
import java.util.UUID

/**
 * Accounts, sessions and consent texts. A session cookie (SESSION) proves a sign-in; the
 * remember cookie (REMEMBER) lets the app sign in again without the password.
 */
class BackendState {

    class User(
        var email: String,
        var password: String,
        var firstName: String? = null,
        var lastName: String? = null,
        var contactPhone: String? = null,
        var countryCode: String? = null,
        var birthday: String? = null,
        var verified: Boolean = false,
        var verificationCode: String = newToken().take(6)
    ) {
        val id: String = newToken()
        /** The consents (at sign-up, then in the profile): each checkbox and whether it is ticked. */
        var consents: Map<String, Boolean> = mapOf()
        var referralCode: String? = null
        /** Loyalty movements, newest first, and the game codes already played. */
        val loyaltyHistory = mutableListOf<com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse.Entry>()
        val playedCodes = mutableSetOf<Long>()
    }

    val users = mutableListOf<User>()
    /** Stores, banners and each user's addresses, orders and coupons (the landing's endpoints). */
    val landing = LandingState()
    /** Each user's invoice details (the checkout's endpoints). */
    val checkout = CheckoutState()
    /** Session id to the e-mail of its user. */
    val sessions = mutableMapOf<String, String>()
    /** Remember token to the e-mail of its user. */
    val rememberTokens = mutableMapOf<String, String>()
    /** E-mails a password reset link was sent to, oldest first. */
    val passwordResets = mutableListOf<String>()
    /** Consent texts per case ("" is sign-up). */
    val consents = mutableMapOf(
        "" to listOf(
            Consent("t_c", required = true, description = "I accept the terms of use.", error = "Please accept the terms of use.", confirmation = "You need to accept the terms of use to go on."),
            Consent("prv_data", required = true, description = "I agree to the processing of my personal data.", error = "Please agree to the processing of your data."),
            Consent("info_loyalty", description = "Send me news and offers.")
        ),
        "profile" to listOf(
            Consent("prv_data", required = true, description = "I agree to the processing of my personal data."),
            Consent("info_loyalty", description = "Send me news and offers.")
        )
    )

    fun user(email: String?): User? = users.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    fun addUser(email: String, password: String, verified: Boolean = true, firstName: String? = null): User =
        User(email, password, firstName = firstName, verified = verified).also { users.add(it) }

    /** Starts a session for the user: the cookies the reply sets. */
    fun signIn(user: User): Map<String, String> {
        val session = newToken()
        val remember = newToken()
        sessions[session] = user.email
        rememberTokens[remember] = user.email
        return mapOf(SESSION to session, REMEMBER to remember)
    }

    /** Ends every session while keeping the remember tokens, as when sessions time out. */
    fun expireSessions() = sessions.clear()

    fun sessionUser(request: Request): User? = user(sessions[request.cookies[SESSION]])

    fun rememberedUser(request: Request): User? = user(rememberTokens[request.cookies[REMEMBER]])

    companion object {
        const val SESSION = "SESSION"
        const val REMEMBER = "REMEMBER"

        fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
    }
}
