/*
 * Body of the stores-by-coordinates call; the LatLng overload turns a position into
 * "latitude,longitude" text, keeps null as null, and, like the String overload, builds a new
 * request rather than changing this one.
 */
package com.quavebex.dominos.io.models.profile

import com.google.android.gms.maps.model.LatLng

class ProfileStoreCoordRequest(var lat: Double? = null, var lng: Double? = null, var latlng: String? = null) {
    /** The request for the stores that deliver to this position. */
    fun getStoreCoordRequest(lat: Double?, lng: Double?, latlng: String?) = ProfileStoreCoordRequest(lat, lng, latlng)

    fun getStoreCoordRequest(lat: Double?, lng: Double?, latlng: LatLng?) =
        getStoreCoordRequest(lat, lng, latlng?.let { "${it.latitude},${it.longitude}" })
}
