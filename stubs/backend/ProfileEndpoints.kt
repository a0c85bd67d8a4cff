// Backend stand-in: the signed-in user's profile (details and account deletion).
package backend

import com.quavebex.dominos.io.models.profile.ProfileDeleteResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse

object ProfileEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET profile" to ::detail,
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
}
