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
}
