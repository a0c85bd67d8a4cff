// Backend stand-in: the signed-in user's profile (details, their update and account deletion).
package backend

import com.quavebex.dominos.io.models.profile.ProfileDeleteResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object ProfileEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET profile" to ::detail,
        "PUT profile" to ::update,
        "DELETE profile" to ::delete
    )

    private fun detail(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(ProfileDetailResponse().apply {
            id = user.id
            email = user.email
            firstName = user.firstName
            lastName = user.lastName
            contactPhone = user.contactPhone
            countryCode = user.countryCode
            birthday = user.birthday
        }.succeeded())
    }

    private fun delete(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        state.users.remove(user)
        state.sessions.values.removeAll { it == user.email }
        state.rememberTokens.values.removeAll { it == user.email }
        Reply(ProfileDeleteResponse().succeeded())
    }

    /**
     * Saves names, phone, country code, consents, a first birthday and a new password. A refused
     * update changes nothing and says why (flagged showError, so the app shows the message).
     * Joining the loyalty programme (info_loyalty) needs a birthday and brings the welcome points.
     */
    private fun update(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val body = request.bodyAs(ProfileDetailUpdateRequest::class.java) ?: ProfileDetailUpdateRequest()
        val phone = body.contactPhone?.trim()
        val newPassword = body.password.orEmpty()
        val birthday = body.birthday?.takeIf { it.isNotBlank() && it != user.birthday }
        val joins = body.gdpr?.get("info_loyalty") == true && user.consents["info_loyalty"] != true
        val error = when {
            body.firstName?.isBlank() == true || body.lastName?.isBlank() == true -> "Please enter your name."
            phone != null && !PHONE.matches(phone) -> "Please enter a valid mobile number."
            birthday != null && user.birthday != null -> "Your birthday can be set only once."
            birthday != null && !isDate(birthday) -> "Please enter your birthday as dd/mm/yyyy."
            newPassword.isNotEmpty() && body.currentPassword != user.password -> "Your current password is wrong."
            newPassword.isNotEmpty() && newPassword != body.confirmPassword -> "The passwords do not match."
            joins && (birthday ?: user.birthday).isNullOrBlank() -> "A birthday is required to join the loyalty programme."
            else -> null
        }
        if (error != null) return@withSession Reply(ProfileDetailUpdateResponse().failed(error).apply { showError = true })
        body.firstName?.let { user.firstName = it.trim() }
        body.lastName?.let { user.lastName = it.trim() }
        phone?.let { user.contactPhone = it }
        body.countryCode?.let { user.countryCode = it }
        birthday?.let { user.birthday = it }
        body.gdpr?.let { user.consents = user.consents + it }
        if (joins) LoyaltyEndpoints.award(user, "Welcome to the club", LoyaltyEndpoints.WELCOME_POINTS)
        if (newPassword.isNotEmpty()) user.password = newPassword
        Reply(ProfileDetailUpdateResponse().succeeded())
    }

    private fun isDate(text: String): Boolean = try {
        SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).apply { isLenient = false }.parse(text) != null
    } catch (e: ParseException) {
        false
    }

    private val PHONE = Regex("\\+?[0-9]{7,15}")
}
