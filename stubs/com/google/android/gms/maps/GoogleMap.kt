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
import com.google.android.gms.maps.model.CameraPosition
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

    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnMapLongClickListener { fun onMapLongClick(latLng: LatLng) }

    private var idleListener: OnCameraIdleListener? = null
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var clickListener: OnMapClickListener? = null
    private var longClickListener: OnMapLongClickListener? = null

    /** Where the camera stands: the last update's target, or (0, 0) before any. */
    val cameraPosition: CameraPosition
        get() = cameraMoves.lastOrNull()?.let { CameraPosition(it.target, it.zoom) } ?: CameraPosition(LatLng(0.0, 0.0), 0f)

    fun addMarker(options: MarkerOptions): Marker? =
        options.position?.let { Marker(it, options.title, options.icon) }?.also { markers.add(it) }

    fun clear() = markers.clear()

    /** The camera moves at once; as on a device, the move-started and idle listeners hear of it afterwards, on the main thread. */
    fun moveCamera(update: CameraUpdate) {
        cameraMoves.add(update)
        Handler(Looper.getMainLooper()).post {
            moveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
            idleListener?.onCameraIdle()
        }
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }
    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) { moveStartedListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { clickListener = listener }
    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) { longClickListener = listener }

    /** The user's taps on the map at a position (what a device's touch on the map would give). */
    fun performClick(latLng: LatLng) = clickListener?.onMapClick(latLng)
    fun performLongClick(latLng: LatLng) = longClickListener?.onMapLongClick(latLng)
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
