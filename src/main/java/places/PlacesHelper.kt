/*
 * Wraps the Places SDK client, so initialize must run first: search and fetchPlace do nothing
 * while the client is null. Results arrive asynchronously on the two subjects, which emit only
 * successful replies, so a failed request produces no emission at all. Subscribers must be
 * attached before search or fetchPlace is called, since a PublishSubject does not replay.
 */
package places

import android.app.Activity
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.autoComplete.Address
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The address search through the Places SDK: [search] publishes the suggestions for a text on
 * [predictions], [fetchPlace] the picked suggestion as an [Address] on [addresses].
 */
class PlacesHelper {
    private var client: PlacesClient? = null
    private val predictions = PublishSubject.create<List<AutocompletePrediction>>()
    private val addresses = PublishSubject.create<Address>()

    fun initialize(activity: Activity) {
        // The SDK is set up once per process with the app context; later calls only create a new
        // client.
        if (!Places.isInitialized()) Places.initialize(activity.applicationContext, activity.getString(R.string.google_maps_key))
        client = Places.createClient(activity)
    }

    fun predictions(): Observable<List<AutocompletePrediction>> = predictions

    fun addresses(): Observable<Address> = addresses

    fun search(text: String, country: String) {
        // setCountries limits the suggestions to the given country code, such as GR.
        val request = FindAutocompletePredictionsRequest.builder().setQuery(text).setCountries(country).build()
        client?.findAutocompletePredictions(request)?.addOnSuccessListener { predictions.onNext(it.autocompletePredictions) }
    }

    /** Fetches the suggestion's place; [text] is the suggestion as listed. */
    fun fetchPlace(placeId: String, text: String) {
        val request = FetchPlaceRequest.newInstance(placeId, listOf(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS))
        client?.fetchPlace(request)?.addOnSuccessListener { addresses.onNext(toAddress(it.place)) }
    }

    /** The countries addresses are searched in, with the rectangle each covers. */
    fun countryBounds(): Map<String, LatLngBounds> = mapOf("GR" to LatLngBounds(LatLng(34.8, 19.3), LatLng(41.8, 29.7)))

    private fun toAddress(place: Place): Address {
        val parts = place.addressComponents?.asList().orEmpty()
        // part takes the first component listing the type, and a type the place lacks gives null
        // for that field.
        fun part(type: String) = parts.firstOrNull { type in it.types }
        // Country takes the component's short name and the other parts their full name; the
        // coordinates come from the place's LatLng.
        return Address(
            part("route")?.name, part("street_number")?.name, part("postal_code")?.name, part("sublocality")?.name,
            part("locality")?.name, part("country")?.shortName, place.latLng?.latitude, place.latLng?.longitude
        )
    }
}
