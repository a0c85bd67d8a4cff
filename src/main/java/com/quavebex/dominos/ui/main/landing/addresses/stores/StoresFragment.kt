/*
 * Bottom sheet that lists stores for delivery, or for carryout when the constructor flag is set.
 * onViewReady attaches the view model's store observers and starts the load. showStores keeps the
 * list, shows it without distances, and starts a LocationProvider. Each location fix writes a
 * kilometre distance into every Store and redraws the list sorted with distances shown. Tapping a
 * store hides the list, records the store and mode in MenuController, and adds or refreshes a
 * child StoreMapFragment. That fragment's selectionSubject either pops the map or returns the
 * store as a fragment result, and the sheet is dismissed in both cases.
 */
package com.quavebex.dominos.ui.main.landing.addresses.stores

import adapters.StoresAdapter
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.gms.maps.model.LatLng
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.ui.main.profile.maps.StoreMapFragment
import databinding.StoreListBinding
import app.ui.dialog.BaseBottomSheetDialogFragment
import location.LocationProvider
import controllers.MenuController
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.onClick
import kotlin.math.round

/**
 * carryoutMode picks the title, is passed to the map fragment, and is sent to MenuController when
 * a store is chosen.
 */
class StoresFragment(private val carryoutMode: Boolean = false) : BaseBottomSheetDialogFragment<StoreListBinding, StoresView, StoreListViewModel>(), StoresView {

    private val storesViewModel: StoreListViewModel by viewModel()
    private val selectionViewModel: MenuController by inject()

    /**
     * Last list received. Distances are written into these Store objects in place.
     */
    private var stores: List<Store?>? = null
    private val storesAdapter: StoresAdapter by lazy { StoresAdapter() }

    /**
     * One map fragment per sheet, reused across taps.
     */
    private val mapFragment = StoreMapFragment(carryoutMode)

    private var locationProvider: LocationProvider? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): StoreListBinding {
        return StoreListBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): StoreListViewModel {
        return storesViewModel
    }

    /**
     * The list reloads whether or not permission was granted.
     */
    override fun onLocationPermissionResult(granted: Boolean) {
        createPresenter().reload()
    }

    /**
     * Stops location updates together with the view.
     */
    override fun onDestroyView() {
        locationProvider?.stop()
        super.onDestroyView()
    }

    override fun onViewReady() {
        super.onViewReady()
        binding?.title?.text = getString(if(carryoutMode) R.string.cart_carryout_title else R.string.delivery_store_list_title)
        setupButtons()
        observeViewModel()
        setupRecyclerView()
    }

    /**
     * The list is first drawn without distances because no location fix exists yet.
     */
    override fun showStores(stores: List<Store?>) {
        super.showStores(stores)
        binding?.loadingLayout?.root?.visibility = View.GONE
        this.stores = stores
        refreshStores(false)

        observeLocation()
    }

    private fun observeLocation() {
        // The stores shown again stop the last wait for a fix, so one provider waits at a time.
        this.locationProvider?.stop()
        val locationProvider = LocationProvider().also { this.locationProvider = it }
        locationProvider.locations
            .doOnNext { updateDistances(it!!) }
            .subscribe()

        locationProvider.messages
            .doOnNext {
                // A provider message redraws the list without distances and shows the
                // locations_turned_off text.
                refreshStores(false)
                errorReporter?.showMessage( resources.getString(R.string.
                locations_turned_off))
            }
            .subscribe()

        locationProvider.start(requireActivity())
    }

    private fun updateDistances(location : LatLng) {
        stores?.forEach { store ->
            store?.distance = computeDistance(store, location)
        }
        refreshStores(true)
    }

    /**
     * Returns 0 if any coordinate is missing. Otherwise distanceBetween puts metres in slot 0,
     * which is divided by 1000 and rounded with ties to even. For example, 2600 m gives 3 km, 2500
     * m gives 2 km, and 400 m gives 0 km.
     */
    private fun computeDistance(store: Store?, currentLatLng : LatLng?): Float {
        var distance = 0f
        var computeResults = FloatArray(3)
        if(store?.latitude != null && store?.longitude != null && currentLatLng != null) {
            Location.distanceBetween(store.latitude!!, store.longitude!!, currentLatLng.latitude, currentLatLng.longitude, computeResults)
            // meters converted into kilometres
            distance = round(computeResults.elementAt(0) / 1000)
        }

        return distance
    }

    /**
     * The observers use this fragment as lifecycle owner and are attached before loadStores starts
     * the request.
     */
    private fun observeViewModel() {
        val viewModel = createPresenter()
        val viewModelDisposable = viewModel.storesLiveData()
        viewModelDisposable.data().observe(this, viewModel.storesObserver())
        viewModelDisposable.state().observe(this, viewModel.statusObserver())
        viewModel.loadStores(requireActivity())
    }

    private fun setupButtons() {
        binding?.backButton?.let {
            it.onClick { onBackClicked() }
        }

        binding?.cancelButton?.let {
            it.onClick { onCancelClicked() }
        }
    }

    private fun setupRecyclerView() {
        binding?.storesList?.adapter = storesAdapter
        storesAdapter.itemClicks().doOnNext { onStoreClicked(it) }.subscribe()
    }

    private fun onStoreClicked(store: Store?) {
        setRefreshing(true)
        updateVisibility(true)
        showSelectedStore(store!!)
    }

    private fun closeSheet() = dismiss()

    private fun onBackClicked() {
        closeSheet()
    }

    private fun onCancelClicked() {
        updateVisibility(false)
    }

    /**
     * Sorts a copy in ascending order of distance, and compareValues puts null distances first.
     * Null stores are dropped after sorting. A null or empty list leaves the adapter's current
     * items unchanged. The display flag is set on DistanceDisplay before the items are handed
     * over.
     */
    private fun refreshStores(showDistance: Boolean) {
        stores?.takeIf{ it.isNotEmpty() }?.let { list ->
            list.sortedWith { a, b ->
                compareValues(a?.distance, b?.distance)
            }.filterNotNull().toMutableList().run {
                StoresAdapter.DistanceDisplay.setShowDistance(showDistance)
                storesAdapter.setItems(this)
            }
        }
    }

    private fun setListVisible(visible : Boolean) {
        binding?.storesList?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * The selected-store container, cancel button and header are shown together, and the list is
     * shown only when they are hidden. The cancel button is re-enabled on every call.
     */
    private fun updateVisibility(visible : Boolean) {
        binding?.selectedStoreContainer?.visibility = if(visible) View.VISIBLE else View.GONE
        binding?.cancelButton?.visibility = if(visible) View.VISIBLE else View.GONE
        binding?.cancelButton?.isEnabled = true
        binding?.selectedStoreHeader?.visibility = if(visible) View.VISIBLE else View.GONE
        setListVisible(!visible)
    }

    private fun showSelectedStore(store: Store) {

        selectionViewModel.setStore(store)
        selectionViewModel.setCarryout(carryoutMode)

        // On the first tap, the map is added to map_container and its subjects are observed. Later
        // taps while it is visible only rebind the store info and recentre the map.
        if (!mapFragment.isVisible) {
            screenNavigator?.addFragment(childFragmentManager, mapFragment, R.id.map_container)
            observeMapState()
        } else {
            mapFragment.bindStoreInfo()
            mapFragment.centerOnStore()
        }
    }

    private fun observeMapState() {
        mapFragment.selectionSubject.doOnNext {
            handleMapToggle(mapFragment, it)
        }.subscribe()

        mapFragment.mapReadySubject.doOnNext {
            onMapClosed(it)
        }.subscribe()
    }

    /**
     * The carryout order type code is set in both branches. A true value pops the map. A false
     * value sends the store held by MenuController back to the parent. The sheet closes in either
     * case.
     */
    private fun handleMapToggle(map: StoreMapFragment, dismissMap: Boolean) {
        selectionViewModel.setOrderType(MenuController.OrderType.CARRYOUT.code())
        if (dismissMap) {
            map.screenNavigator?.popFragment()
        } else {
            selectionViewModel.selectedStore()?.let { selectStore(it) }
        }
        closeSheet()
    }

    /**
     * Only clears the refreshing state. The flag is not read.
     */
    private fun onMapClosed(showStoreList : Boolean) {
        setRefreshing(false)
    }

    private fun selectStore(store: Store) {
        dialogManager?.onStoreSelected(store)

        // Hand the chosen store back to the parent
        val bundle = bundleOf(
            "Store Selection" to store
        )
        // The parent must listen under the request key "6" and read the store from the "Store
        // Selection" entry.
        setFragmentResult("6", bundle)
    }
}
