/*
 * Lets the user pick an address either by typing into a search field, whose debounced text drives
 * Places autocomplete, or by moving the map, whose resting camera target is reverse-geocoded
 * through the presenter. Every path writes into the shared address, state, locationConfirmed and
 * placeSelected fields, and setState redraws the screen for the current AddressStep. onCreate
 * attaches the map fragment and initializes Places, onMapReady stores the map and starts locating,
 * and onViewReady wires the observers, search field and list. Results leave through two
 * PublishSubjects: one fires on confirm, the other when a save finds a store for the coordinates.
 */
package com.quavebex.dominos.ui.main.profile.addresses.add

import databinding.AddAddressBinding

import utils.FeatureFlags
import utils.onClick as setSafeOnClickListener

import app.ui.dialog.BaseBottomSheetDialogFragment
import adapter.AddressAdapter
import places.PlacesHelper
import location.LocationProvider
import locale.LocaleHelper
import decoration.ItemDividerDecoration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.autoComplete.Address
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords

import java.util.concurrent.TimeUnit

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the presenter's view and as its own map callback for ready, camera idle, click and
 * long click, so all map events land in the methods below.
 */
class AddAddressFragment :
    BaseBottomSheetDialogFragment<AddAddressBinding, AddAddressView, AddAddressPresenter>(),
    AddAddressView, OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener {

    /**
     * The same Koin-provided instance is handed to the base class by createPresenter, so both
     * sides talk to one presenter.
     */
    private val presenter: AddAddressPresenter by viewModel()

    private var googleMap: GoogleMap? = null
    private var addressAdapter: AddressAdapter? = null
    private val placesHelper = PlacesHelper()
    /**
     * Receives searchActive after each debounced text change; onSearchFocusChanged consumes it.
     */
    private val searchSubject = PublishSubject.create<Boolean>()
    private var searchActive = false
    /**
     * Gates geocoding in onCameraIdle: a location fix, a long press, a list pick or a resolved
     * place set it, while a map tap or a Google response clears it.
     */
    private var locationConfirmed = true
    /**
     * The current candidate, replaced by a resolved list pick or rebuilt from each geocode
     * response merged with the previous value.
     */
    private var address = Address()
    private var state = AddressStep.START
    /**
     * While true, typed text starts no Places search, so text written back by updateAddressText
     * does not reopen the list; any touch on the search field clears it.
     */
    private var placeSelected = false
    private var locationProvider: LocationProvider? = null

    /**
     * Exposed by storeResults and addressConfirmations so the host can subscribe.
     */
    private val storeResultSubject = PublishSubject.create<Address>()
    private val addressConfirmSubject = PublishSubject.create<Address>()

    override fun isFullHeight() = true

    /**
     * Observers are registered before setupViews, which may already show the address card.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        setupViews()
        setupButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The map fragment is added here, but the map only becomes usable once onMapReady runs. Locating
        // starts then.
        attachMapFragment()
        initPlaces()
    }

    /**
     * Stops location updates before the binding goes, since onLocationFound moves the camera and
     * changes the step.
     */
    override fun onDestroyView() {
        locationProvider?.stop()
        super.onDestroyView()
    }

    override fun createBinding(layoutInflater: LayoutInflater, container: ViewGroup?): AddAddressBinding {
        return AddAddressBinding.inflate(layoutInflater, container, false)
    }

    override fun createPresenter(): AddAddressPresenter {
        return presenter
    }

    /**
     * Each presenter stream is observed with this fragment as lifecycle owner, so updates stop
     * with the fragment.
     */
    private fun observeViewModel() = with(presenter) {
        storeResponse().data().observe(this@AddAddressFragment, storeObserver())
        val google = googleResponse()
        google.data().observe(this@AddAddressFragment, googleObserver())
        google.error().observe(this@AddAddressFragment, googleErrorObserver())
        errorResponse().data().observe(this@AddAddressFragment, errorObserver())
    }

    private fun observePlaceResults() {
        placesHelper.predictions()
            .doOnNext(this::onPredictionsReceived)
            .subscribe()

        placesHelper.addresses()
            .doOnNext(this::onAddressSelected)
            .subscribe()
    }

    /**
     * Example: three predictions fill the list and switch to SEARCH; zero clears it and switches
     * to SEARCH_EMPTY_FIND_MANUALLY, which shows the no-results view over the map.
     */
    private fun onPredictionsReceived(predictions: List<AutocompletePrediction>) {
        val items = predictions.map { it }

        addressAdapter?.setItems(items)

        if(items.size > 0) {
            setState(AddressStep.SEARCH)
        } else {
            addressAdapter?.clear()
            setState(AddressStep.SEARCH_EMPTY_FIND_MANUALLY)
        }
    }

    /**
     * SELECT_PLACE hides the list and back button. With locationConfirmed set, the camera idle
     * after the zoom-18 animation geocodes the target, and isPlaceSelected is still true when that
     * response is merged.
     */
    private fun onAddressSelected(result: Address) {
        setState(AddressStep.SELECT_PLACE)

        placeSelected = true
        locationConfirmed = true

        address = result

        addressAdapter?.clear()

        binding?.rootLayout?.let { hideKeyboardFor(it) }

        address.latlng?.let {
            moveCameraTo(it, 18f)
        }
    }

    private fun setupButtons() {

        binding?.backButton?.setSafeOnClickListener {
            exitOnBack()
        }

        binding?.confirmButton?.setSafeOnClickListener {
            onConfirmClicked()
        }

        binding?.saveButton?.setSafeOnClickListener {
            onSaveClicked()
        }
    }

    private fun exitOnBack() {
        // Back leaves the add-address sheet that hosts this search, as its close button does.
        (parentFragment as? DialogFragment ?: this).dismiss()
    }

    /**
     * Emits the current address as it stands; completeness is not checked here.
     */
    private fun onConfirmClicked() {
        clearSearchText()
        addressAdapter?.clear()
        binding?.rootLayout?.let { hideKeyboardFor(it) }

        addressConfirmSubject.onNext(address)
    }

    /**
     * Nothing is sent while the address has no content; otherwise the presenter's answer comes
     * back through onStoreByCoords.
     */
    private fun onSaveClicked() {
        if(address.hasAddress()) {
            presenter.getStoreByCoords(ProfileStoreCoordRequest().getStoreCoordRequest(address.lat, address.lng, address.latlng))
        }
    }
    /**
     * getMapAsync reports back through onMapReady once the committed fragment has its map.
     */
    private fun attachMapFragment() {
        val mapFragment = SupportMapFragment.newInstance()

        childFragmentManager.beginTransaction().add(R.id.mapContainer, mapFragment).commit()
        mapFragment.getMapAsync(this)
    }

    private fun initPlaces() {
        placesHelper.initialize(requireActivity())
    }

    /**
     * Registers this fragment for camera idle, long click and click, which drive geocoding and the
     * locationConfirmed flag.
     */
    private fun setupMap() {
        binding?.mapOverlay?.markerImage?.setImageResource(R.drawable.ic_gps_cursor)

        setState(AddressStep.LOADING)

        googleMap?.uiSettings?.setZoomControlsEnabled(true)
        googleMap?.uiSettings?.setMyLocationButtonEnabled(false)

        googleMap?.let {
            it.setOnCameraIdleListener(this)
            it.setOnMapLongClickListener(this)
            it.setOnMapClickListener(this)
        }
    }

    /**
     * Text changes are debounced by 500 ms and deduplicated, so typing "a", "ab", "abc" quickly
     * yields one search for "abc", and retyping the same text yields none.
     */
    private fun observeSearchInput() {
        searchSubject
            .doOnNext(this::onSearchFocusChanged)
            .doOnError(this::ignoreError)
            .subscribe()

        binding?.searchInput?.let {

            pendingActions.add(
                RxTextView.textChanges(it)
                    .map { text -> text.toString() }
                    .debounce(500L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSearchTextChanged)
            )

            // A press on the trailing drawable puts the current address back into the field
            it.setOnTouchListener { _, event ->
                placeSelected = false

                // Index 2 of compoundDrawables is the right-hand drawable; the press counts when
                // it lands within that drawable's width of the view's right edge.
                if (event.action == MotionEvent.ACTION_DOWN && it.compoundDrawables[2] != null &&
                    event.rawX >= it.right - it.compoundDrawables[2].bounds.width()) {
                    updateAddressText()
                }

                // Returning false lets the field still handle the touch normally, for focus and
                // cursor placement.
                false
            }
        }
    }

    /**
     * A true value clears the list and hides the progress bar; the flag is then reset to false.
     */
    private fun onSearchFocusChanged(active: Boolean) {
        if(active) {
            addressAdapter?.clear()
            setProgressVisible(false)
        }

        searchActive = false
    }

    /**
     * Empty text goes to SEARCH_EMPTY, showing only the map; non-empty text searches with country
     * "GR" unless a place is selected. searchActive is pushed either way.
     */
    private fun onSearchTextChanged(text: String) {
        if (text.isNotEmpty()) {
            if(!placeSelected) {
                setState(AddressStep.SEARCH)
                placesHelper.search(text, "GR")
            }
        } else {
            addressAdapter?.clear()
            setState(AddressStep.SEARCH_EMPTY)
        }

        searchSubject.onNext(searchActive)
    }

    /**
     * Each adapter selection is a pair whose first and second parts go straight to fetchPlace; the
     * resolved Address arrives later through placesHelper.addresses.
     */
    private fun setupAddressList() {
        observePlaceResults()

        val adapter = AddressAdapter()

        adapter.observe()
            .doOnNext(this::onAddressPairSelected)
            .doOnError(this::ignorePairError)
            .subscribe()

        addressAdapter = adapter

        binding?.addressList?.let {
            it.adapter = addressAdapter
            val context = it.context
            val color = ContextCompat.getColor(it.context, R.color.grey_2)
            it.addItemDecoration(ItemDividerDecoration(context, color, 1f))
        }
    }

    private fun ignoreError(error: Throwable) {
        //Ignore Error
    }

    private fun ignorePairError(error: Throwable) {
        //Ignore Error
    }

    /**
     * Set before fetching so that the camera move for the resolved place is geocoded.
     */
    private fun onAddressPairSelected(suggestion: Pair<String, String>) {
        locationConfirmed = true
        placesHelper.fetchPlace(suggestion.first, suggestion.second)
    }

    /**
     * address starts empty, so the card and text are shown only if it already has content at this
     * point.
     */
    private fun setupViews() {
        observeSearchInput()
        setupAddressList()
        if(address.hasAddress()) {
            setAddressCardVisible(true)
            updateAddressText()
        }
    }

    /**
     * Example: setSearchResultsVisible(true) shows the list and still hides the no-results view
     * and progress bar.
     */
    private fun setSearchResultsVisible(visible: Boolean) {
        binding?.addressList?.visibility = if(visible) View.VISIBLE else View.GONE

        // The no-results view and the progress bar are hidden whether the list shows or not.
        setNoResultsVisible(false)
        setProgressVisible(false)
    }

    private fun setProgressVisible(visible: Boolean) {
        binding?.mapOverlay?.progress?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    private fun setNoResultsVisible(visible: Boolean) {
        binding?.noResultsView?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    private fun setAddressCardVisible(visible: Boolean) {
        binding?.addressCard?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the map with the address card, then requests a fresh location.
     */
    private fun startLocating() {
        setState(AddressStep.LOC_ME)
        locateCurrentPosition()
    }

    private fun setBackButtonVisible(visible: Boolean) {
        binding?.backButton?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    // Applies the visibility of the screen parts for the current step once the view is started
    private fun updateForState() {
        // Steps set before the view is started are only stored; their views are applied by the
        // next setState after start.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            when (state) {
                AddressStep.LOADING -> showMapOnly()
                AddressStep.LONG_CLICK -> {
                    setMapVisible(true)
                    setAddressCardVisible(true)
                    setSearchResultsVisible(false)
                }
                AddressStep.SEARCH -> showSearchResults()
                AddressStep.SEARCH_EMPTY -> showMapOnly()
                AddressStep.SEARCH_EMPTY_FIND_MANUALLY -> {
                    setMapVisible(true)
                    setNoResultsVisible(true)
                    setProgressVisible(false)
                }
                AddressStep.SELECT_PLACE -> showSelectedPlace()
                AddressStep.LOC_ME -> {
                    showMapOnly()
                    setAddressCardVisible(true)
                }
                else -> setMapVisible(true)
            }
        }
    }

    /**
     * The back button follows the map, so states that hide the map also hide back;
     * showSelectedPlace hides it afterwards.
     */
    private fun setMapVisible(visible: Boolean) {
        binding?.mapLayout?.visibility = if(visible) View.VISIBLE else View.GONE

        setBackButtonVisible(visible)
        updateMapControls(visible)
    }

    private fun clearMap() {
        googleMap?.clear()
    }

    private fun showMapOnly() {
        setMapVisible(true)
        setSearchResultsVisible(false)
    }

    private fun clearSearchText() {
        binding?.searchInput?.setText("")
    }

    private fun showSelectedPlace() {
        setMapVisible(true)
        setAddressCardVisible(true)
        setSearchResultsVisible(false)
        setBackButtonVisible(false)
    }

    private fun showSearchResults() {
        setMapVisible(false)
        setAddressCardVisible(false)
        setSearchResultsVisible(true)
    }

    private fun updateMapControls(visible: Boolean) {}

    // A street is required; a postcode too, unless one of the feature flags makes it optional
    private fun hasCompleteAddress(): Boolean {
        val street = address.street
        if (!street.isNullOrEmpty() && address.street != "Unnamed Road") {
            val flags = FeatureFlags
            if (!flags.isPostcodeOptional() && !flags.isPostcodeHidden() &&
                !flags.isPostcodeUnsupported() && !flags.isStreetOnlyAddressing()) {
                val postcode = address.postcode
                if (postcode.isNullOrEmpty()) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Builds a new provider on each call, from onMapReady and from startLocating, and keeps it so
     * onDestroyView can stop it.
     */
    private fun locateCurrentPosition() {
        locationProvider = LocationProvider().apply {
            locations
                .doOnNext(this@AddAddressFragment::onLocationFound)
                .subscribe()
            messages
                .doOnNext(this@AddAddressFragment::onLocationError)
                .subscribe()
            start(requireActivity())
        }
    }

    /**
     * Zooms to 16, wider than the 18 used for a list pick or a long press.
     */
    private fun onLocationFound(latLng: LatLng) {
        locationConfirmed = true
        setState(AddressStep.LOC_ME)

        moveCameraTo(latLng, 16f)
    }

    private fun onLocationError(error: String) {
        errorReporter?.showMessage(resources.getString(R.string.location_error))
    }

    /**
     * Geocodes only when the camera target lies inside the "GR" bounds, sending it as "lat,lng",
     * e.g. 37.98,23.72 gives "37.98,23.72", with the locale language or "el" as the fallback.
     */
    override fun onCameraIdle() {
        binding?.rootLayout?.let { hideKeyboardFor(it) }

        // Only moves marked as confirmed are geocoded; a map tap and a Google response clear the flag.
        if(locationConfirmed) {
            googleMap?.let { map ->
                val language = LocaleHelper.getLanguage(requireContext()) ?: "el"
                placesHelper.countryBounds()["GR"]?.let {
                    if(it.contains(map.cameraPosition.target)) {
                        presenter.geocode("${map.cameraPosition.target.latitude},${map.cameraPosition.target.longitude}", getString(R.string.gr), language)
                    }
                }
            }
        }
    }

    /**
     * A null position shows a toast asking the user to locate manually. Otherwise the marker is
     * placed and, once the map exists, the camera animates.
     */
    private fun moveCameraTo(latLng: LatLng?, zoom: Float) {
        if(latLng == null) {
            Toast.makeText(context, R.string.find_location_manually, Toast.LENGTH_LONG).show()
        } else {
            addMarker(latLng)

            // If the map has not arrived through onMapReady yet, the camera move is skipped; an early
            // location fix only changes the step.
            googleMap?.let { map ->
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
                // On the first move start the idle listener is re-registered to this fragment and
                // the start listener removes itself, so this runs once per animated move.
                map.setOnCameraMoveStartedListener {
                    map.setOnCameraIdleListener(null)
                    map.setOnCameraIdleListener(this@AddAddressFragment)
                    map.setOnCameraMoveStartedListener(null)
                }
            }
        }
    }

    private fun emitStoreFound() {
        storeResultSubject.onNext(address)
    }

    /**
     * The map is cleared first, so at most one marker is shown.
     */
    private fun addMarker(latLng: LatLng?) {
        clearMap()
        if(latLng != null) {
            val m = MarkerOptions()
                .position(latLng)

            if (m != null) {
                googleMap?.addMarker(m)
            }
        }
    }

    /**
     * The step is stored before redrawing because updateForState reads the field.
     */
    private fun setState(state: AddressStep) {
        this.state = state

        updateForState()
    }

    /**
     * An incomplete address blanks fulladdress, so the field is emptied rather than showing a
     * partial address.
     */
    private fun updateAddressText() {
        if(!hasCompleteAddress()) {
            address.fulladdress = ""
        }
        binding?.searchInput?.setText(address.fulladdress)
    }

    override fun onNetworkError(netError: String) {
        super<AddAddressView>.onNetworkError(netError)
    }

    override fun onGoogleResponse(result: GoogleResponse) {
        placeSelected = true
        // Cleared so that onCameraIdle does not geocode again until a location fix, a long press or a list
        // pick sets the flag.
        locationConfirmed = false
        // Components are applied to the response before it is merged into the new Address.
        result.setFromAddressComponents()

        // The merge receives the previous address and whether the step is SELECT_PLACE.
        address = Address(result, address, isPlaceSelected())
        updateAddressText()
    }

    override fun onError(error: String) {
        super<AddAddressView>.onError(error)

        errorReporter?.showMessage(error)
    }

    /**
     * The map is stored first because setupMap and moveCameraTo read the field.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        setupMap()
        locateCurrentPosition()
    }

    /**
     * Only a result with a store emits; otherwise nothing leaves this fragment here.
     */
    override fun onStoreByCoords(result: StoreByCoords) {
        super<AddAddressView>.onStoreByCoords(result)

        if(result.hasStore) {
            emitStoreFound()
        }
    }

    /**
     * Long press confirms the spot, so its camera idle is geocoded at zoom 18.
     */
    override fun onMapLongClick(latLng: LatLng) {
        locationConfirmed = true
        setState(AddressStep.LONG_CLICK)

        moveCameraTo(latLng, 18f)
    }

    /**
     * A tap clears the flag, so the next camera idle is not geocoded.
     */
    override fun onMapClick(latLng: LatLng) {
        locationConfirmed = false
    }

    /**
     * Locating starts whether or not permission was granted.
     */
    override fun onLocationPermissionResult(locationGranted: Boolean) {
        startLocating()
    }

    companion object

    fun storeResults(): PublishSubject<Address> {
        return storeResultSubject
    }

    fun addressConfirmations(): PublishSubject<Address> {
        return addressConfirmSubject
    }

    /**
     * Compares the steps' numeric values.
     */
    fun isPlaceSelected() = AddressStep.SELECT_PLACE.value == state.value

    /**
     * Numbered 1 to 10; steps without a case in updateForState only show the map.
     */
    enum class AddressStep(val value: Int) {
        START(1),
        LOADING(2),

        CAMERA_MOVING(3),
        LONG_CLICK(4),

        SEARCH(5),
        SEARCH_EMPTY(6),
        SEARCH_EMPTY_FIND_MANUALLY(7),
        SELECT_PLACE(8),
        FIND_LOC_MANUALLY(9),
        LOC_ME(10)
    }
}
