// Backend stand-in: the profile's saved addresses (list, delete). The addresses are the
// landing's saved addresses (LandingState.addresses), so both screens see the same ones.
package backend

import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteAddressResponse

object AddressesEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET profile/addresses" to ::list,
        "DELETE profile/addresses" to ::delete
    )

    private fun list(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val saved = state.landing.addresses[user.email].orEmpty().map { it.details ?: ProfileAddress(it.id, street = it.fullAddressName) }
        Reply(ProfileAddressesListResponse(saved).succeeded())
    }

    private fun delete(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val id = request.bodyAs(ProfileAddress::class.java)?.id
        val removed = state.landing.addresses[user.email]?.removeAll { it.id == id } == true
        Reply(if (removed) ProfileDeleteAddressResponse().succeeded() else ProfileDeleteAddressResponse().failed("This address cannot be found."))
    }
}
