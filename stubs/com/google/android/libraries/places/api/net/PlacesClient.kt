// Stand-in for the Places SDK's client (not served): autocomplete matches the typed text against
// the stand-in's address data (backend.AddressBook), and a place is fetched from it by id.
package com.google.android.libraries.places.api.net

import backend.AddressBook
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

class FindAutocompletePredictionsRequest private constructor(val query: String, val countries: List<String>) {
    class Builder {
        private var query = ""
        private var countries = listOf<String>()

        fun setQuery(query: String) = apply { this.query = query }

        fun setCountries(vararg countries: String) = apply { this.countries = countries.toList() }

        fun build() = FindAutocompletePredictionsRequest(query, countries)
    }

    companion object {
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse(val place: Place)

class PlacesClient internal constructor() {
    /** The known addresses (all in Greece) holding every word typed. */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> = Task.of {
        val found = if (request.countries.isNotEmpty() && "GR" !in request.countries) listOf() else AddressBook.search(request.query)
        FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, "${it.street} ${it.number}", "${it.postcode} ${it.area}, ${it.city}") })
    }

    /**
     * placeFields is ignored: every field is filled, unlike the Places SDK, which fills only the
     * fields requested.
     */
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> = Task.of {
        // An unknown id throws from fetchPlace itself, as Task.of runs the work at once, unlike
        // the SDK, which fails the task instead.
        val entry = AddressBook.byId(request.placeId) ?: throw IllegalArgumentException("NOT_FOUND: ${request.placeId}")
        val components = listOf("route" to entry.street, "street_number" to entry.number, "postal_code" to entry.postcode,
            "sublocality" to entry.area, "locality" to entry.city).map { AddressComponent(it.second, it.second, listOf(it.first)) } +
            AddressComponent("Greece", "GR", listOf("country"))
        FetchPlaceResponse(Place(entry.id, entry.text, LatLng(entry.latitude, entry.longitude), AddressComponents(components)))
    }
}
