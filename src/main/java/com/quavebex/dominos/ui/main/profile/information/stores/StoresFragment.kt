/*
 * Shows a bottom sheet with a Google map of stores. onCreate adds a SupportMapFragment, and its
 * async callback keeps the GoogleMap, sets up the info window and starts drawing markers. Store
 * results come from StoresViewModel, whose observers are attached in onViewReady, and arrive
 * through showStores or showStoresError. Loaded stores are kept in dialogManager, and each store
 * marker is mapped back to its Store so that a tapped info window can show that store's hours.
 */
package com.quavebex.dominos.ui.main.profile.information.stores

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import databinding.ProfileStoresBinding
import app.ui.dialog.BaseBottomSheetDialogFragment
import location.LocationProvider
import org.koin.androidx.viewmodel.ext.android.viewModel
import text.TextFormatter
import utils.ClickUtils
import utils.StringUtils

class StoresFragment : BaseBottomSheetDialogFragment<ProfileStoresBinding, StoresView, StoresViewModel>(), StoresView,
    OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and every map call here uses a safe call, so map work attempted
     * before then is skipped without error.
     */
    private var googleMap: GoogleMap? = null

    private val viewModel: StoresViewModel by viewModel()

    /**
     * Lets the info window listener find the Store behind a tapped marker; only store markers go
     * in here, never the device location markers.
     */
    private val storesByMarker = hashMapOf<Marker, Store>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProfileStoresBinding {
        return ProfileStoresBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): StoresViewModel {
        return viewModel
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        setupMap()
        observeLocationSelection()
    }

    override fun shouldExpandOnDrag(): Boolean {
        return true
    }

    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        bindButtons()
    }

    override fun showStores(stores: StoresResponse) {
        super.showStores(stores)
        stopRefreshing()
        dialogManager?.stores = stores.stores
        addStoreMarkers()
    }

    override fun showStoresError(error: String) {
        super.showStoresError(error)
        stopRefreshing()
        errorReporter?.showError(error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getMapAsync hands the GoogleMap back later through onMapReady on the main thread.
        initChildMapFragment()
    }

    private fun reloadStores() =
        createPresenter().fetchStores()

    private fun observeViewModel() =
        with(createPresenter()) {
            // Attaches the view model's Observer objects to the repository's data and state
            // LiveData with this fragment as lifecycle owner, so they are removed when the
            // fragment is destroyed.
            storeSource.data().observe(this@StoresFragment, storesLiveData)
            storeSource.state().observe(this@StoresFragment, stateLiveData)
        }

    private fun initChildMapFragment() {
        val supportMapFragment = SupportMapFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.childFragment, supportMapFragment)
            .commit()

        supportMapFragment.getMapAsync(this)
    }


    private fun bindButtons() {
        binding?.closeButton?.let { ClickUtils.bindClick(it) { dismiss() } }
        binding?.locationButton?.let { ClickUtils.bindClick(it) { observeLocationSelection() } }
    }

    private fun setupMap() {
        // The dialog text is a grey delivery heading and the delivery lines, then a blank line,
        // then a grey carry-out heading and the carry-out lines.
        googleMap?.setOnInfoWindowClickListener {
            val store = storesByMarker[it]

            errorReporter?.showInfoDialog(
                SpannableStringBuilder()
                    .append(TextFormatter.styledText(resources.getString(R.string.delivery), resources.getDimension(R.dimen.default_size), Color.GRAY))
                    .append("\n")
                    .append(store?.schedule?.delivery?.let { delivery -> StringUtils.join("\n", delivery) })
                    .append("\n\n")
                    .append(TextFormatter.styledText(resources.getString(R.string.carryout), resources.getDimension(R.dimen.default_size), Color.GRAY))
                    .append("\n")
                    .append(store?.schedule?.carryOut?.let { carryOut -> StringUtils.join("\n", carryOut) })
            )
        }
        googleMap?.uiSettings?.setZoomControlsEnabled(true)
        googleMap?.uiSettings?.setMyLocationButtonEnabled(true)
        // Second chance to draw markers: if stores arrived while googleMap was still null, the
        // earlier addMarker calls were skipped, so this call draws them from dialogManager once
        // the map exists.
        addStoreMarkers()
    }

    private fun addStoreMarkers() {
        // Stores cached in dialogManager are drawn directly; otherwise a fetch is started, and
        // showStores saves the result into dialogManager before calling back here.
        if (dialogManager?.hasStores() == true) {
            // Null entries in the store list are skipped.
            dialogManager?.stores?.forEach { store ->
                store?.let { addStoreMarker(it) }
            }
        } else {
            reloadStores()
        }
    }

    private fun addStoreMarker(store: Store) {
        // Only stores with both a latitude and a longitude get a marker; a store missing either is
        // left off the map.
        val markerLocation = store.latitude?.let { lat -> store.longitude?.let { lng -> store.getLatLng(lat, lng) } }

        markerLocation?.let {
            // The marker is recorded only when addMarker returns one, which needs the map to be
            // ready.
            googleMap?.addMarker(
                MarkerOptions()
                    .position(it)
                    .title(store.storeName + " " + store.fullAddress)
                    .icon(createMarkerIcon(requireActivity(), R.drawable.ic_dominos_location))
            )?.let { marker -> storesByMarker[marker] = store }
        }
    }

    private fun observeLocationSelection() {
        // Each call creates a new LocationProvider and subscribes to it. Every location it emits
        // animates the camera there and adds a plain marker, and every message shows the same
        // location string whatever its content.
        LocationProvider().run {
            locations
                .doOnNext {
                    moveCamera(it)
                    addMyLocationMarker(it)
                }.subscribe()

            messages
                .doOnNext {
                    errorReporter?.showMessage(resources.getString(R.string.location))
                }.subscribe()

            start(requireActivity())
        }
    }

    private fun moveCamera(location: LatLng) {
        // Moves the camera and sets zoom level 12 in one animation.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 12f))
    }

    private fun addMyLocationMarker(location: LatLng?) {
        location?.let {
            googleMap?.addMarker(
                MarkerOptions()
                    .position(it)
            )
        }
    }

    /**
     * Draws the drawable into a bitmap at its intrinsic size, because BitmapDescriptorFactory is
     * given a Bitmap here. For example, a 48 by 48 drawable gives a 48 by 48 ARGB_8888 bitmap.
     * Returns null when the resource cannot be loaded.
     */
    private fun createMarkerIcon(context: Context, @DrawableRes id: Int): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(context, id) ?: return null

        // Bounds must be set before draw, or the drawable paints into its default empty rectangle.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
