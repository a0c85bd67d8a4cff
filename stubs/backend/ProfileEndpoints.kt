// Backend stand-in: the signed-in user's profile (details and account deletion).
package backend

import com.quavebex.dominos.io.models.profile.ProfileDeleteResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse

object ProfileEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET profile" to ::detail,
        "DELETE profile" to ::delete,
        "PUT profile" to ::update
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
     * The profile update: the fields sent replace the stored ones and the consent choices are
     * merged. Joining the loyalty programme (info_loyalty) needs a birthday and brings the welcome
     * points once.
     */
    private fun update(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val body = request.bodyAs(com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest::class.java)
            ?: return@withSession Reply(ProfileDetailUpdateResponse().failed("Nothing to update."))
        val birthday = body.birthday?.takeIf { it.isNotBlank() } ?: user.birthday
        val joins = body.gdpr?.get("info_loyalty") == true && user.consents["info_loyalty"] != true
        if (joins && birthday.isNullOrBlank()) {
            return@withSession Reply(ProfileDetailUpdateResponse().failed("A birthday is required to join the loyalty programme."))
        }
        body.firstName?.let { user.firstName = it }
        body.lastName?.let { user.lastName = it }
        body.contactPhone?.let { user.contactPhone = it }
        body.countryCode?.let { user.countryCode = it }
        user.birthday = birthday
        body.gdpr?.let { user.consents = user.consents + it }
        if (joins) LoyaltyEndpoints.award(user, "Welcome to the club", LoyaltyEndpoints.WELCOME_POINTS)
        Reply(ProfileDetailUpdateResponse().succeeded())
    }
}
