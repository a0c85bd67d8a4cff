package com.quavebex.dominos.io.models.autoComplete

import com.google.android.gms.maps.model.LatLng
import com.quavebex.dominos.io.models.google.GoogleResponse

/** An address found on the add-address screen: by a place search, a map position or the device's location. */
class Address(
    var street: String? = null,
    var number: String? = null,
    var postcode: String? = null,
    var area: String? = null,
    var city: String? = null,
    var countryCode: String? = null,
    var lat: Double? = null,
    var lng: Double? = null
) {
    /** The text shown in the search field. */
    var fulladdress: String? = text()

    /**
     * The geocoded address at the map's position. While a picked place is shown, the place's own
     * parts stay and the geocoding fills only those it lacks.
     */
    constructor(result: GoogleResponse, previous: Address, placeSelected: Boolean) : this() {
        street = result.street
        number = result.number
        postcode = result.postalCode
        area = result.area
        city = result.city
        countryCode = result.countryCode
        lat = result.latitude
        lng = result.longitude
        if (placeSelected) {
            street = previous.street ?: street
            number = previous.number ?: number
            postcode = previous.postcode ?: postcode
            area = previous.area ?: area
            city = previous.city ?: city
            lat = previous.lat ?: lat
            lng = previous.lng ?: lng
        }
        fulladdress = text()
    }

    val latlng: LatLng?
        get() = if (lat != null && lng != null) LatLng(lat!!, lng!!) else null

    /** A street at a known position. */
    fun hasAddress(): Boolean = !street.isNullOrEmpty() && latlng != null

    private fun text(): String =
        listOfNotNull(listOfNotNull(street, number).joinToString(" "), listOfNotNull(postcode, area ?: city).joinToString(" "))
            .filter { it.isNotEmpty() }.joinToString(", ")
}
