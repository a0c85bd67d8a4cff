// Backend stand-in: the profile's saved addresses (list, delete, add, update), the stores that
// deliver to a position, and the Geocoding service the address screens call. The addresses are the
// landing's saved addresses (LandingState.addresses), so both screens see the same ones; a store
// delivers within DELIVERY_KM of its position (landing-stores.tsv); positions and address texts
// are geocoded from the AddressBook.
package backend

import com.quavebex.dominos.io.models._base.ResponseMessage
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteAddressResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords
import java.util.UUID

object AddressesEndpoints : Endpoints {

    /** How far from a store it delivers. */
    const val DELIVERY_KM = 3.0

    override val routes: Map<String, Handler> = mapOf(
        "GET profile/addresses" to ::list,
        "DELETE profile/addresses" to ::delete,
        "POST profile/addresses" to ::add,
        "PUT profile/addresses" to ::update,
        "POST stores/by-coordinates" to ::storesByCoordinates,
        "GET geocode/json" to ::geocode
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

    /** Saves a new address of a delivered-to position, under the store that delivers there. */
    private fun add(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val address = request.bodyAs(ProfileAddress::class.java) ?: ProfileAddress()
        val store = deliveringStore(state, address.latitude, address.longitude)
            ?: return@withSession Reply(ProfileResponse().failed(NOT_DELIVERED))
        address.id = UUID.randomUUID().toString().take(8)
        state.landing.addresses.getOrPut(user.email) { mutableListOf() }
            .add(LandingState.SavedAddress(address.id!!, store.id, fullName(address), address))
        Reply(ProfileResponse().succeeded())
    }

    /** Replaces the saved address of the same id. */
    private fun update(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val address = request.bodyAs(ProfileAddress::class.java) ?: ProfileAddress()
        val saved = state.landing.addresses[user.email].orEmpty()
        val index = saved.indexOfFirst { it.id == address.id }
        if (index < 0) return@withSession Reply(ProfileResponse().failed("This address cannot be found."))
        val store = deliveringStore(state, address.latitude, address.longitude)?.id ?: saved[index].storeId
        state.landing.addresses[user.email]!![index] = LandingState.SavedAddress(address.id!!, store, fullName(address), address)
        Reply(ProfileResponse().succeeded())
    }

    /** hasStore when a store delivers there; otherwise a warning saying it is not delivered to. */
    private fun storesByCoordinates(request: Request, state: BackendState): Reply {
        val coords = request.bodyAs(ProfileStoreCoordRequest::class.java)
        val position = coords?.latlng?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }
        val found = deliveringStore(state, coords?.lat ?: position?.getOrNull(0), coords?.lng ?: position?.getOrNull(1)) != null
        return Reply(StoreByCoords(found).apply {
            if (found) isSuccess = true else { showWarning = true; warning = ResponseMessage(NOT_DELIVERED) }
        })
    }

    /** Reverse geocoding (latlng "lat,lng") to the nearest known address, or an address text to its position. */
    private fun geocode(request: Request, state: BackendState): Reply {
        val latlng = request.query["latlng"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }
        val entry = if (latlng != null && latlng.size == 2) AddressBook.nearest(latlng[0], latlng[1])
        else AddressBook.byText(request.query["address"].orEmpty())
        entry ?: return Reply(GoogleResponse("ZERO_RESULTS", listOf()).apply { error = ResponseMessage("This address could not be found.") })
        val parts = listOf("route" to entry.street, "street_number" to entry.number, "postal_code" to entry.postcode,
            "sublocality" to entry.area, "locality" to entry.city).map { GoogleResponse.Component(it.second, it.second, listOf(it.first)) } +
            GoogleResponse.Component("Greece", "GR", listOf("country"))
        val result = GoogleResponse.Result(parts, GoogleResponse.Geometry(GoogleResponse.Location(entry.latitude, entry.longitude)))
        return Reply(GoogleResponse("OK", listOf(result)))
    }

    private fun deliveringStore(state: BackendState, latitude: Double?, longitude: Double?): LandingState.StoreEntry? {
        if (latitude == null || longitude == null) return null
        return state.landing.stores.map { it to AddressBook.km(latitude, longitude, it.latitude, it.longitude) }
            .filter { it.second <= DELIVERY_KM }.minByOrNull { it.second }?.first
    }

    private fun fullName(address: ProfileAddress) = listOfNotNull(address.street, address.number).joinToString(" ")

    private const val NOT_DELIVERED = "Sorry, no store delivers to this address yet."
}
