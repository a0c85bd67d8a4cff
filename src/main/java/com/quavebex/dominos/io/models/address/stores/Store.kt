package com.quavebex.dominos.io.models.address.stores

import com.google.android.gms.maps.model.LatLng
import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * A store; schedule holds its opening hours per service (a line each), storesTimes and attentionMessage are filled from the store-times reply, distance (km)
 * from the device's location.
 */
data class Store(
    var id: String? = null,
    var storeName: String? = null,
    var fullAddress: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var distance: Float = 0f,
    var schedule: Schedule? = null,
    var storesTimes: List<StoreTime> = arrayListOf(),
    var attentionMessage: String = ""
) : JsonParcelable() {
    /** The distance as shown, e.g. "3.0 km". */
    val distanceText: String
        get() = "$distance km"

    fun getLatLng(lat: Double, lng: Double): LatLng? = LatLng(lat, lng)

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Store::class.java)
    }
}
