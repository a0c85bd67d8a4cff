/*
 * Holds a geocoding reply and turns its nested first result into flat address fields that
 * ProfileAddress's GoogleResponse constructor reads. Call setFromAddressComponents before building
 * that address, because until then every derived field is null. A null or empty results list also
 * leaves them null.
 */
package com.quavebex.dominos.io.models.google

import com.quavebex.dominos.io.models._base.BaseResponse

/**
 * Reply in the Geocoding format: status is "OK" when results were found.
 */
class GoogleResponse(val status: String? = null, val results: List<Result>? = null) : BaseResponse() {
    class Result(val address_components: List<Component>? = null, val geometry: Geometry? = null)
    class Component(val long_name: String? = null, val short_name: String? = null, val types: List<String>? = null)
    class Geometry(val location: Location? = null)
    class Location(val lat: Double? = null, val lng: Double? = null)

    /** The first result's parts, set by [setFromAddressComponents]. */
    @Transient var street: String? = null
    @Transient var number: String? = null
    @Transient var postalCode: String? = null
    @Transient var area: String? = null
    @Transient var city: String? = null
    @Transient var countryCode: String? = null
    @Transient var latitude: Double? = null
    @Transient var longitude: Double? = null

    /** Reads the first result's address components (by their Geocoding types) and position. */
    fun setFromAddressComponents() {
        val result = results?.firstOrNull() ?: return
        // Takes the first component whose types list includes the type; a component can list
        // several types. A missing component, or a null types list, gives null.
        fun part(type: String) = result.address_components?.firstOrNull { it.types?.contains(type) == true }
        street = part("route")?.long_name
        number = part("street_number")?.long_name
        postalCode = part("postal_code")?.long_name
        area = part("sublocality")?.long_name
        city = part("locality")?.long_name
        // Only the country takes short_name; every other part takes long_name.
        countryCode = part("country")?.short_name
        // The coordinates stay null when geometry or location is missing, even if address parts
        // were found.
        latitude = result.geometry?.location?.lat
        longitude = result.geometry?.location?.lng
    }
}
