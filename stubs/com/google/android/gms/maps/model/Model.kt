// Stand-in for the Maps SDK's model classes (play-services-maps is not served): positions, marker
// options and icons, camera positions and bounds, held as plain values.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) {
    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}

class Marker internal constructor(val position: LatLng, val title: String?, val icon: BitmapDescriptor?)

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** A rectangle of positions, from its south-west to its north-east corner. */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude && point.longitude in southwest.longitude..northeast.longitude
}
