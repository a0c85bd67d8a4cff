// Stand-in for the Maps SDK (play-services-maps is not served): the map members the app calls. It
// draws nothing; it records the markers added and the camera moves made, so a screen and its
// tests can read where the map stands, and passes taps on a marker's info window to the listener.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)
}

class UiSettings {
    var isZoomControlsEnabled = false
        private set
    var isMyLocationButtonEnabled = true
        private set

    fun setZoomControlsEnabled(enabled: Boolean) {
        isZoomControlsEnabled = enabled
    }

    fun setMyLocationButtonEnabled(enabled: Boolean) {
        isMyLocationButtonEnabled = enabled
    }
}

class GoogleMap internal constructor() {
    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    val uiSettings = UiSettings()

    private var infoWindowClickListener: OnInfoWindowClickListener? = null

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    /** The user taps the info window of one of the map's markers. */
    fun clickInfoWindow(marker: Marker) {
        infoWindowClickListener?.onInfoWindowClick(marker)
    }

    /** Every marker added, oldest first. */
    val markers: MutableList<Marker> = mutableListOf()

    /** Every camera update applied, oldest first; the last one is where the camera stands. */
    val cameraMoves: MutableList<CameraUpdate> = mutableListOf()

    fun addMarker(options: MarkerOptions): Marker? =
        options.position?.let { Marker(it, options.title, options.icon) }?.also { markers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraMoves.add(update)
    }

    fun animateCamera(update: CameraUpdate) {
        cameraMoves.add(update)
    }
}

/**
 * The map's place in a layout: an empty view. getMapAsync answers once the view exists, on the main
 * thread, always with the same map.
 */
class SupportMapFragment : Fragment() {
    val map = GoogleMap()
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.toList().forEach { deliver(it) }
        pending.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) deliver(callback) else pending.add(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SupportMapFragment = SupportMapFragment()
    }
}
