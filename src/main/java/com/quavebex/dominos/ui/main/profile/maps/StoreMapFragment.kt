/*
 * Shows a bottom sheet with an embedded Google map of stores, plus the details of the selected
 * store. onViewCreated adds a SupportMapFragment, and its getMapAsync callback, onMapReady, stores
 * the GoogleMap. Every map call is guarded by a null check on googleMap, so markers and camera
 * moves take effect only after that point. Store markers come from dialogManager's stores, and the
 * camera centres on the menu controller's selected store at zoom 15. The locate button turns
 * device locations into camera moves and markers. Callers observe mapReadySubject, which fires
 * after each moveCameraTo call and again on map readiness, and selectionSubject, which fires on
 * select-button clicks.
 */
package com.quavebex.dominos.ui.main.profile.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.google.android.gms.maps.model.MarkerOptions
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.ui.base.MvpView
import databinding.FragmentStoreMapBinding
import utils.onClick as clicksThrottled
import app.ui.dialog.BaseBottomSheetDialogFragment
import io.reactivex.subjects.PublishSubject
import location.LocationProvider
import controllers.MenuController
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * storeSelectedFlag is never changed; it is only the value emitted by selectionSubject on each
 * select-button click.
 */
class StoreMapFragment(
    private val storeSelectedFlag: Boolean = false
) : BaseBottomSheetDialogFragment<FragmentStoreMapBinding, MvpView, StoreMapViewModel>(),
    MvpView, OnMapReadyCallback {

    private val mapViewModel: StoreMapViewModel by viewModel()
    private val menuController: MenuController by inject()

    /**
     * Null until onMapReady; every use goes through ?. or ?: return, so calls made before then do
     * nothing.
     */
    private var googleMap: GoogleMap? = null

    /**
     * A PublishSubject replays nothing, so only subscribers present at the click receive the flag.
     */
    val selectionSubject: PublishSubject<Boolean> = PublishSubject.create()

    val mapReadySubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Returns silently when latitude, longitude, the converted LatLng or the map is missing, so
     * stores without coordinates get no marker.
     */
    private fun addStoreMarker(store: Store) {
        val lat = store.latitude ?: return
        val lng = store.longitude ?: return
        val latLng = store.getLatLng(lat, lng) ?: return
        val map = googleMap ?: return

        val icon = loadMarkerIcon(
            requireActivity(),
            R.drawable.ic_store_marker
        )

        map.addMarker(
            MarkerOptions()
                .position(latLng)
                .icon(icon)
        )
    }

    /**
     * Map markers take a BitmapDescriptor, so the drawable is drawn at its intrinsic size into an
     * ARGB_8888 bitmap; returns null when the resource cannot be loaded.
     */
    private fun loadMarkerIcon(context: Context, @DrawableRes resId: Int): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null

        // Bounds must be set before draw, otherwise the drawable paints into an empty rectangle.
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )

        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun addAllStoreMarkers() {
        // Null store entries are skipped, and a null manager or list adds nothing.
        dialogManager?.stores?.forEach { store ->
            store?.let { addStoreMarker(it) }
        }
    }

    private fun subscribeLocationEvents() {
        // Each locate click creates a new provider and new subscriptions.
        val locationProvider = LocationProvider()

        locationProvider.locations
            .doOnNext { latLng ->
                handleLatLngSelected(this,latLng)
            }
            .subscribe()

        locationProvider.messages
            .doOnNext {
                showErrorMessage(this, it)
            }
            .subscribe()

        locationProvider.requestPermissions(requireActivity())
    }

    private fun handleLatLngSelected(fragment: StoreMapFragment, latLng: LatLng) {
        fragment.moveCameraTo(latLng)
        fragment.addLatLngMarker(latLng)
    }

    private fun showErrorMessage(fragment: StoreMapFragment, message: String) {
        // The user sees the generic something_went_wrong text whatever message arrives.
        fragment.errorReporter?.showMessage(fragment.resources.getString(R.string.something_went_wrong))
    }

    private fun setupPlaceholder() {
    }

    private fun addMapFragment() {
        val mapFragment = SupportMapFragment.newInstance()
        // The map fragment is committed into the R.id.mapFragment container, and getMapAsync later
        // calls onMapReady.
        childFragmentManager.beginTransaction()
            .add(R.id.mapFragment, mapFragment)
            .commit()
        mapFragment.getMapAsync(this)
    }

    private fun addLatLngMarker(latLng: LatLng?) {
        latLng ?: return

        val markerOptions = latLng.let { MarkerOptions().position(it) } ?: return

        googleMap?.addMarker(markerOptions)
    }

    private fun setupButtonClicks() {
        binding?.fabLocate?.clicksThrottled {
            subscribeLocationEvents()
        }

        binding?.btnSelectStore?.clicksThrottled {
            selectionSubject.onNext(storeSelectedFlag)
        }
    }

    private fun configureMapUi() {
        // Built-in zoom controls are shown, while the my-location button is hidden because
        // locating goes through fabLocate.
        googleMap?.uiSettings?.setZoomControlsEnabled(true)
        googleMap?.uiSettings?.setMyLocationButtonEnabled(false)
        addAllStoreMarkers()
        centerOnStore()
    }

    private fun moveCameraTo(latLng: LatLng?) {

        latLng?.let {
            // Zoom 15 is applied on every move, including location updates.
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(it, 15f)
            )
        }
        // Emits even when latLng is null, so subscribers hear of every call, not only real camera
        // moves.
        mapReadySubject.onNext(true)
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentStoreMapBinding {
        return FragmentStoreMapBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): StoreMapViewModel {
        return mapViewModel
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map is assigned first so that configureMapUi's marker and camera calls reach it.
        // centerOnStore already emits true, so subscribers receive true twice on readiness.
        this.googleMap = googleMap
        configureMapUi()
        mapReadySubject.onNext(true)
    }

    fun bindStoreInfo() {
        // Each text reads getSelectedStore separately.
        binding?.tvStoreName?.text = menuController.getSelectedStore()?.storeName
        binding?.tvStoreDistance?.text = menuController.getSelectedStore()?.distanceText
        binding?.tvStoreAddress?.text =
            menuController.getSelectedStore()?.fullAddress

    }

    fun centerOnStore() {

        // A LatLng is built only when both coordinates are non-null; otherwise the camera stays
        // put, but mapReadySubject still emits.
        val latLng = menuController.getSelectedStore()?.latitude?.let { lat ->
            menuController.getSelectedStore()?.longitude?.let { lng ->
                LatLng(lat, lng)
            }
        }
        moveCameraTo(latLng)
    }

    override fun onViewReady() {
        super.onViewReady()
        setupPlaceholder()
        bindStoreInfo()
        setupButtonClicks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is added here because its container view exists only once the view is created.
        addMapFragment()
    }
}
