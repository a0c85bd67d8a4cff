/*
 * Runs the landing screen, where the user picks delivery or carry-out, an address or a store, and
 * sees banners, past orders, coupons and an active order. initScreen first registers the
 * view-model's observers on its live-data pairs, then starts the loads; results come back through
 * the LandingView callbacks overridden here. Fragment results keyed "6", "7", "48" and "49" from
 * the pickers change the shared MenuController, which holds the order's type, address, store and
 * orderId. The motion transition flips the carryout flag, and applyOrderType writes it to the
 * MenuController and swaps the two modes' views.
 */
package com.quavebex.dominos.ui.main.landing

import databinding.FragmentLandingBinding
import utils.ConnectivityChecker
import utils.onClick as setDebouncedClickListener
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.google.android.gms.maps.model.LatLng
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.models.banners.Banner
import com.quavebex.dominos.io.models.banners.BannerLink
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderRequest
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.main.dialog.DeliveryMethodDialog
import banner.BannerPagerController
import history.HistoryAdapter
import location.LocationProvider
import controllers.MenuController
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.round

class LandingFragment: BaseFragment<FragmentLandingBinding, LandingView, LandingViewModel>(), LandingView {

    /**
     * True in carry-out mode, false in delivery mode. The motion transition sets it;
     * applyOrderType and updateButtonsEnabled read it. It starts false, which matches the
     * delivery-only views set by applyInitialVisibility.
     */
    private var carryout = false

    /**
     * Set only by showSelectedAddress and cleared by clearSelectedAddress. An address that arrives
     * through result "7" does not set it. It is passed to showLandingAddresses.
     */
    private var addressSelected = false

    /**
     * Either the store picked through result "6" or the nearest store found from a location fix.
     */
    private var selectedStore: Store? = null
    private var selectedAddress: MyAddress? = null
    /**
     * Read from the "active_order" argument in initScreen. It is one of the conditions for
     * fetchActiveOrder in resetScreenState.
     */
    private var hasActiveOrder = false
    private var bannerController: BannerPagerController? = null
    private var historyAdapter: HistoryAdapter? = null

    /**
     * createPresenter reads value, so every call returns this one view-model instance.
     */
    private val landingViewModelLazy = viewModel<LandingViewModel>()
    /**
     * Shared order state: type, address, store, orderId, customer and locale.
     */
    private val orderCartLazy = inject<MenuController>()

    /**
     * Kept so that updateBannerList can hand the latest banners to the pager controller.
     */
    private var banners: List<Banner> = ArrayList()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentLandingBinding {
        return FragmentLandingBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): LandingViewModel {
        return landingViewModelLazy.value
    }

    /**
     * Each key registers one listener. The results are delivered while the fragment is at least
     * started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A store was picked: it goes into the order manager and the carry-out card, then its id
        // goes to the view-model through updateOrderStore.
        setFragmentResultListener("6") { _, bundle ->
            selectedStore = getParcelableCompat(bundle, "Store Selection", Store()) as Store
            getOrderManager().setStore(selectedStore)
            updateStoreInfo()
            updateOrderStore()
        }
        // An address was picked: the order becomes a delivery to it, with a matching store, and
        // then selectAddress is sent.
        setFragmentResultListener("7") { _, bundle ->
            val selectedAddress = getParcelableCompat(bundle, "My addresses Selection", MyAddress()) as MyAddress
            showDeliveryAddress(selectedAddress)
            buildOrderSelection()
            updateOrderStore()
        }
        // A past order was picked: its id is kept on the order manager, and the user chooses a
        // delivery method for it.
        setFragmentResultListener("48") { _, bundle ->
            val orderId = getParcelableCompat(bundle, "Order Selection", 0) as Int?
            getOrderManager().orderId = orderId
            showSelectionDialog()
        }
        // With an orderId kept from result "48" or a history tap, the order is placed again;
        // without one, the menu opens instead.
        setFragmentResultListener("49") { _, bundle ->
            getParcelableCompat(bundle, "reorder", 0)
            val orderCart = getOrderManager()
            if (orderCart.orderId != null) {
                // The request takes the customer, locale, order id and coupon source from the
                // order manager; showReorderResult or showReorderError receives the reply.
                createPresenter().reorder(
                    ReorderRequest(
                        orderCart.customerId,
                        orderCart.locale,
                        orderCart.orderId.toString(),
                        orderCart.couponSource
                    )
                )
            } else {
                getScreenNavigator()?.showMenu()
            }
        }
    }

    /**
     * The landing shows no title text, only its logo and its overflow icon.
     */
    public override fun initViews() {
        super.initViews()
        setTitle("")
        setSubtitle("")
        setToolbarMenu(R.drawable.ic_landing_overflow)
        setActionBarLogoRes(R.drawable.ic_landing_logo)
    }

    /**
     * The observers are registered before loadInitialData and the fetches in resetScreenState, so
     * that those replies reach the screen. hasActiveOrder is read before resetScreenState, which
     * depends on it.
     */
    public override fun initScreen() {
        super.initScreen()
        observeViewModel()
        hasActiveOrder = arguments?.getBoolean("active_order") ?: false
        setHeaderTexts()
        applyInitialVisibility()
        setupListeners()
        setupBanners()
        resetToolbar()
        createPresenter().loadInitialData()
        resetScreenState()
        disableRefresh()
        stopRefreshing()
    }

    private fun setupListeners() {
        binding?.motionLayout?.setTransitionListener(object : TransitionAdapter() {
            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                stateId: Int,
                endState: Int,
                progress: Float
            ) {
                super.onTransitionChange(motionLayout, stateId, endState, progress)
                // A positive velocity counts as moving down. For example, a swipe toward
                // R.id.carryout with velocity 0.4 gives descent true, so carryout is true.
                val descent = (motionLayout?.velocity ?: 0f) > 0f
                // Only frames strictly between the two ends change the mode. At a progress of
                // exactly 0 or 1, nothing happens.
                when {
                    (progress > 0f) && (progress < 1.0f) -> {
                        when (endState) {
                            R.id.carryout -> carryout = (descent || progress == 0.99f)
                            R.id.delivery -> carryout = (!descent || progress == 0.99f)
                        }
                        // Switching modes drops an order chosen for a reorder, and every
                        // in-between frame applies the mode again.
                        getOrderManager().orderId = null
                        applyOrderType()
                    }
                }
            }
        })

        // Both cards clear open dialogs first, then open their picker.
        binding?.carryoutCard?.cardLayout?.setDebouncedClickListener() {
            reloadData()
            getScreenNavigator()?.showCarryoutStores()
        }
        binding?.deliveryCard?.cardLayout?.setDebouncedClickListener() {
            reloadData()
            getScreenNavigator()?.showLandingAddresses(addressSelected)
        }
        // With no address yet, this opens the address list. Otherwise it sets the delivery order
        // and store, then sends the address to the view-model.
        binding?.addressConfirmButton?.setDebouncedClickListener() {
            reloadData()
            getOrderManager().orderId = null
            if (selectedAddress == null) {
                getScreenNavigator()?.showLandingAddresses(addressSelected)
            } else {
                buildOrderSelection()
                getOrderManager().address = selectedAddress
                updateOrderStore()
            }
        }
        // With no nearest or picked store, the landing is shown again instead.
        binding?.storeConfirmButton?.setDebouncedClickListener() {
            reloadData()
            getOrderManager().orderId = null
            if (selectedStore != null) {
                getOrderManager().setStore(selectedStore)
                updateOrderStore()
            } else {
                getScreenNavigator()?.showLanding()
            }
        }
    }

    private fun getOrderManager(): MenuController = orderCartLazy.value

    private fun setHeaderTexts() {
        binding?.deliveryCard?.addressText?.text = resources.getString(R.string.done)
        binding?.carryoutCard?.addressText?.text = resources.getString(R.string.select_store)
        binding?.carryoutCard?.titleText?.text = resources.getString(R.string.select_payment)
        binding?.deliveryCard?.titleText?.text = resources.getString(R.string.select_address)
    }

    /**
     * The screen opens in delivery mode: carry-out views are hidden, while the delivery card and
     * its layout are shown.
     */
    private fun applyInitialVisibility() {
        binding?.carryoutLayout?.visibility = View.GONE
        binding?.deliveryCard?.cardContainer?.visibility = View.VISIBLE
        binding?.deliveryLayout?.visibility = View.VISIBLE
        binding?.carryoutCard?.cardContainer?.visibility = View.INVISIBLE
        binding?.storeConfirmButton?.visibility = View.INVISIBLE
    }

    /**
     * Every banner tap goes to onBannerClicked.
     */
    private fun setupBanners() {
        val controller = binding?.bannerPager?.let { BannerPagerController(it, null) }
        controller?.bannerClicks?.doOnNext { banner ->
            onBannerClicked(banner!!)
        }?.subscribe()
        bannerController = controller
    }

    /**
     * In each pair, first carries the data and second carries the failures. The observers come
     * from the view-model itself.
     */
    private fun observeViewModel() {
        createPresenter().apply {
            storesPair().let {
                it.first.observe(this@LandingFragment, onStoresChanged())
                it.second.observe(this@LandingFragment, onStoresError())
            }
            storeTimesLiveData().first.observe(this@LandingFragment, onStoreTimesChanged())
            addressesLiveData().first.observe(this@LandingFragment, onAddressesChanged())
            customerLiveData().first.observe(this@LandingFragment, onCustomerChanged())
            couponPair().let {
                it.first.observe(this@LandingFragment, onCouponResult())
                it.second.observe(this@LandingFragment, onCouponError())
            }
            historyPair().let {
                it.first.observe(this@LandingFragment, onHistoryChanged())
                it.second.observe(this@LandingFragment, onHistoryError())
            }

            bannersPair().let {
                it.first.observe(this@LandingFragment, onBannersChanged())
                it.second.observe(this@LandingFragment, onBannersError())
            }
            activeOrderPair().let {
                it.first.observe(this@LandingFragment, onActiveOrderChanged())
                it.second.observe(this@LandingFragment, onActiveOrderError())
            }
            profileLiveData().first.observe(this@LandingFragment, onProfileChanged())
        }
    }

    /**
     * This is the only path that marks an address as chosen for the address list.
     */
    override fun showSelectedAddress(myAddress: MyAddress) {
        addressSelected = true
        showDeliveryAddress(myAddress)
    }

    /**
     * Keeps the address for the confirm button, ends the loading state, slides the address text in
     * and tints the card icon.
     */
    private fun showDeliveryAddress(address: MyAddress) {
        selectedAddress = address
        onDataLoaded()
        binding?.deliveryCard?.addressText?.text = address.fullAddressName
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in)
        binding?.deliveryCard?.addressText?.startAnimation(animation)
        binding?.deliveryCard?.icon?.setColorFilter(
            resources.getColor(
                R.color.success_blue,
                null
            )
        )
    }

    /**
     * Always sets delivery as the order type, whatever the carryout flag holds.
     */
    private fun buildOrderSelection() {
        getOrderManager().apply {
            address = selectedAddress
            setOrderType(MenuController.OrderType.DELIVERY.code())

            // Matches the address's storeId against the stores from showStores. With no match, a
            // bare Store holding only the id and the address text is set.
            val nearestStore = storeList.firstOrNull { it?.id == selectedAddress?.storeId }
            if (nearestStore != null) {
                this.setStore(nearestStore.copy(fullAddress = selectedAddress?.fullAddressName))
            } else this.setStore(Store(id = selectedAddress?.storeId, fullAddress = selectedAddress?.fullAddressName))
        }
    }

    /**
     * Puts back the placeholder text; the icon tint set by showDeliveryAddress is left as it is.
     */
    override fun clearSelectedAddress() {
        addressSelected = false
        selectedAddress = null
        binding?.deliveryCard?.addressText?.text = resources.getString(R.string.done)
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in)
        binding?.deliveryCard?.addressText?.startAnimation(animation)
    }

    /**
     * Empty until showStores runs, so any earlier buildOrderSelection sets the bare Store.
     */
    private var storeList: List<Store> = ArrayList()

    /**
     * The same list goes to dialogManager, which updateNearestStore orders by distance. A location
     * fix and the store times are then requested.
     */
    override fun showStores(stores: List<Store>) {
        storeList = stores
        dialogManager?.stores = stores
        requestLocation()
        createPresenter().loadStoreTimes()
    }

    /**
     * A closed store leads to the time picker's second step; an open one leads to its first step.
     */
    override fun showStoreTimes(response: StoresTimeResponse) {
        if (!getOrderManager().isStoreOpen) {
            getScreenNavigator()?.showTimePickerStepTwo()
        } else {
            getScreenNavigator()?.showTimePickerStepOne()
        }
    }

    /**
     * Hides the loading overlay that resetScreenState showed, as showBanners does on success.
     */
    override fun onBannersFailed() {
        binding?.statusBinding?.loadingView?.visibility = View.GONE
    }

    override fun showOrderError(error: String) {
        messageHelper?.showError(error)
    }

    /**
     * Offline, this does nothing. Online, it clears the account-validation flag and opens the
     * tracker.
     */
    override fun showActiveOrder() {
        if (ConnectivityChecker.isConnected()) {
            appPreferences?.setHasAccountValidateSetting(false)
            getScreenNavigator()?.showTracker()
        }
    }

    override fun hideHistory() {
        binding?.historyLayout?.visibility = View.GONE
    }

    override fun showMessage(error: String) {
        if (ConnectivityChecker.isConnected()) {
            appPreferences?.setHasAccountValidateSetting(false)
            messageHelper?.showError(error)
        }
    }

    /**
     * After an error, the whole screen is loaded again through resetScreenState.
     */
    override fun showError(errorMessage: String) {
        super<BaseFragment>.showError(errorMessage)
        resetScreenState()
    }

    /**
     * The view-model retries first, then every landing load starts again.
     */
    override fun showRetry() {
        super.showRetry()
        createPresenter().retry()
        resetScreenState()
    }

    /**
     * Shows the overlay, starts the address, banner, history and profile loads, and resets the
     * order manager. The active order is fetched only when the device is online, the preferences
     * report an active order, and the "active_order" argument was true.
     */
    private fun resetScreenState() {
        binding?.statusBinding?.loadingView?.visibility = View.VISIBLE
        createPresenter().fetchAddresses()
        createPresenter().fetchBanners()
        createPresenter().fetchOrderHistory()
        createPresenter().fetchProfile()
        getOrderManager().reset()
        if (ConnectivityChecker.isConnected() && appPreferences?.hasActiveOrder() == true) if (hasActiveOrder) createPresenter().fetchActiveOrder()
    }

    /** What the landing shows of the signed-in user (saved address, last orders, profile and coupons), loaded again. */
    fun reloadUserData() {
        // Unlike resetScreenState, this leaves the banners, the loading overlay and the order
        // manager untouched.
        createPresenter().fetchAddresses()
        createPresenter().fetchOrderHistory()
        createPresenter().fetchProfile()
    }

    /**
     * Uses the profile held by userController rather than the argument. Coupons are refreshed only
     * for a signed-in user.
     */
    override fun showProfile(profileDetail: ProfileDetail) {
        val profile = getProfileRepository().profileDetail
        profile?.id?.let { analyticsTracker?.setUserId(it) }
        if (appPreferences?.isLoggedIn() == true) createPresenter().refreshCoupons()
    }

    /**
     * Only the toggle of the current mode is enabled. For example, carryout true enables
     * carryoutToggle and disables deliveryToggle.
     */
    private fun updateButtonsEnabled() {
        binding?.carryoutToggle?.isEnabled = carryout
        binding?.deliveryToggle?.isEnabled = !carryout
    }

    /**
     * Writes the order type, then shows one mode's card, layout and confirm button while hiding
     * the other's. Delivery's card is made INVISIBLE, so it keeps its space.
     */
    private fun applyOrderType() {
        getOrderManager().setOrderType(if (carryout) MenuController.OrderType.CARRYOUT.code() else MenuController.OrderType.DELIVERY.code())
        binding?.carryoutLayout?.visibility = if (carryout) View.VISIBLE else View.GONE
        binding?.deliveryCard?.cardContainer?.visibility = if (carryout) View.INVISIBLE else View.VISIBLE
        binding?.addressConfirmButton?.visibility = if (carryout) View.INVISIBLE else View.VISIBLE
        binding?.deliveryLayout?.visibility = if (carryout) View.GONE else View.VISIBLE
        binding?.carryoutCard?.cardContainer?.visibility = if (carryout) View.VISIBLE else View.INVISIBLE
        binding?.storeConfirmButton?.visibility = if (carryout) View.VISIBLE else View.INVISIBLE
        updateButtonsEnabled()

        // Create an animation object with the loaded XML file
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in)

        // Start the animation on the view
        if (carryout) binding?.carryoutCard?.cardContainer?.startAnimation(animation) else binding?.deliveryCard?.cardContainer?.startAnimation(animation)
    }

    /**
     * Returns early if a dialog with this tag is already added, so taps, banners and results do
     * not stack dialogs. Without an activity, nothing is shown.
     */
    private fun showSelectionDialog() {
        if (parentFragmentManager.findFragmentByTag(DeliveryMethodDialog.TAG)?.isAdded == true) return
        val dialog = DeliveryMethodDialog()
        activity?.supportFragmentManager?.let {
            // Subscriptions are made per dialog instance. Delivery opens the address list,
            // carry-out opens the store list, and cancel only clears dialogs.
            dialog.deliverySubject.doOnNext { getScreenNavigator()?.showLandingAddresses(addressSelected) }.subscribe()
            dialog.carryOutSubject.doOnNext { getScreenNavigator()?.showCarryoutStores() }.subscribe()
            dialog.cancelSubject.doOnNext {
                reloadData()
            }.subscribe()
            dialog.show(it, DeliveryMethodDialog.TAG)
        }
    }

    /**
     * A delivery needs both the address's storeId and its id; a carry-out needs the store's id.
     * Otherwise nothing is sent.
     */
    private fun updateOrderStore() {
        val orderCart = getOrderManager()
        if (orderCart.isDelivery()) {
            val address = orderCart.address
            val storeId = address?.storeId
            val id = address?.id
            if (storeId != null && id != null) {
                createPresenter().selectAddress(storeId, id)
            }
        } else {
            val store = orderCart.getStore()
            store?.id?.let {
                // The order goes on with this store, so a pick from the store list waits no longer.
                dialogManager?.selectedStore = null
                createPresenter().selectStore(it)
            }
        }
    }

    /**
     * The reorder text and the server's error are joined with a line break. Only the positive
     * answer goes on to the menu.
     */
    override fun showReorderError(response: ReorderResponse, error: String) {
        val message = resources.getString(R.string.reorder_confirmation) + "\n" + error
        messageHelper?.showConfirm(message, true, object : ConfirmDialog.ConfirmListener {
            override fun onPositive() = navigateToMenu(response)
            override fun onNegative() {}
        })
    }

    /**
     * The result "51" carries the reply under "Open Menu" and is set before the menu is shown.
     */
    private fun navigateToMenu(response: ReorderResponse) {
        setFragmentResult("51", bundleOf("Open Menu" to response))
        getScreenNavigator()?.showMenu()
    }

    override fun showReorderResult(response: ReorderResponse) {
        navigateToMenu(response)
    }

    /**
     * A null or empty coupon list shows no count. For example, 3 coupons show a count of 3.
     */
    override fun showCouponResult(profileCouponResponse: ProfileCouponResponse) {
        super.showCouponResult(profileCouponResponse)
        if (profileCouponResponse.coupons != null && profileCouponResponse.coupons!!.isNotEmpty()) showCouponCount(profileCouponResponse.coupons!!.size)
    }

    /**
     * Every call builds a new adapter. A tap on an order does what result "48" does: it keeps the
     * order's id and offers the delivery method.
     */
    override fun showHistory(response: HistoryResponse) {
        historyAdapter = HistoryAdapter(false)
        binding?.historyList?.let {
            historyAdapter?.itemClicks?.doOnNext { order ->
                getOrderManager().orderId = order.id
                showSelectionDialog()
            }?.subscribe()
            it.adapter = historyAdapter
        }
        binding?.historyLayout?.visibility = View.VISIBLE
        historyAdapter?.setItems(response.getOrdersHistory(requireContext()))
        val animationList = AnimationUtils.loadAnimation(context, R.anim.slide_in_list)
        binding?.historyLayout?.startAnimation(animationList)
        val animationItem = AnimationUtils.loadAnimation(context, R.anim.slide_in_item)
        binding?.motionLayout?.startAnimation(animationItem)
    }

    override fun showCouponError(error: String?) {
        // Shown only when the account-validation flag is set and the error is non-empty.
        // showMessage and showActiveOrder clear that flag when online, which silences later
        // coupon errors.
        if (appPreferences?.hasAccountValidateSetting() == true && error != null && error != "") {
            // Set sliding animation for the error layout
            binding?.errorLayout?.visibility = View.VISIBLE
            binding?.errorText?.text = error
            val errorAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_button)
            binding?.errorLayout?.startAnimation(errorAnimation)
            binding?.dismissErrorButton?.setDebouncedClickListener {
                val dismissAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_button_down)
                binding?.errorLayout?.startAnimation(dismissAnimation)
                binding?.errorLayout?.visibility = View.GONE
            }
            // The in-app message flag is cleared only when the error is shown.
            appPreferences?.setInAppMessage(false)
        }
    }

    override fun showBanners(banners: List<Banner>) {
        this.banners = banners
        updateBannerList()
        // The overlay shown by resetScreenState ends here once banners arrive.
        binding?.statusBinding?.loadingView?.visibility = View.GONE
        // Offers the delivery-method choice once banners arrive, if a store is already selected in
        // the dialog manager; the pick is taken from it, so the choice is offered once.
        if (dialogManager?.selectedStore != null) {
            dialogManager?.selectedStore = null
            showSelectionDialog()
        }
    }

    /**
     * Does nothing while the fragment is not visible. The distance is shown in whole km as
     * computed below, for example "3.0 km".
     */
    private fun updateStoreInfo() {
        if (!this.isVisible) return
        val store = selectedStore
        binding?.carryoutCard?.addressText?.text = store?.fullAddress
        store?.let { binding?.carryoutCard?.distanceText?.text = it.distance.toString() + " km" }
    }

    private var locationProvider: LocationProvider? = null

    private fun requestLocation() {
        // Stores received again stop the last wait for a fix, so one provider waits at a time.
        this.locationProvider?.stop()
        val locationProvider = LocationProvider().also { this.locationProvider = it }
        // Each fix sets the nearest store; each provider message shows the same location error
        // text.
        locationProvider.locations.doOnNext { location ->
            updateNearestStore(location!!)
        }.subscribe()
        locationProvider.messages.doOnNext { error ->
            messageHelper?.showMessage(resources.getString(R.string.error_location))
        }.subscribe()
        locationProvider.start(requireActivity())
    }

    /**
     * Every store's distance is recomputed from this fix, and the closest store becomes
     * selectedStore.
     */
    private fun updateNearestStore(location: LatLng?) {
        // Distance of every store to the current location
        dialogManager?.stores?.forEach {
            it?.distance = calculateDistance(it, location)
        }

        // Sorting descending and then reversing gives ascending order. For example, 5, 2 and 8 km
        // become 8, 5, 2, then 2, 5, 8, so the 2 km store is chosen. A store without coordinates
        // gets 0 and so comes first.
        val sortedStores = dialogManager?.stores?.takeIf { it.isNotEmpty() }
            ?.sortedWith(compareByDescending { it?.distance })
            ?.filterNotNull()
            ?.reversed()

        // Update the nearest store
        if (sortedStores != null) {
            selectedStore = sortedStores[0]
            updateStoreInfo()
        }
    }

    /**
     * Returns 0 when the store's coordinates or the location's latitude are missing.
     */
    private fun calculateDistance(store: Store?, location: LatLng?): Float {
        // Distance in km between the given location and the store
        val results = FloatArray(3)
        Location.distanceBetween(
            store?.latitude ?: return 0f,
            store.longitude ?: return 0f,
            location?.latitude ?: return 0f,
            location.longitude,
            results
        )
        // Metres are turned into km and rounded half to even. For example, 2600 m gives 3.0, and
        // 2500 m gives 2.0.
        return round(results[0] / 1000)
    }

    private fun updateBannerList() {
        // An empty list leaves the pager showing what it had.
        if (banners.isNotEmpty())  bannerController?.setItems(banners)
    }

    private fun onBannerClicked(banner: Banner) {
        // The kept orderId is cleared on every tap, even for a banner without an action.
        getOrderManager().orderId = null
        if (banner.action != null) {
            openBannerLink(banner.bannerLink)
        }
    }

    private fun openBannerLink(link: BannerLink) {
        dialogManager?.openLink(link)
        // A set link also clears the pending callbacks and offers the delivery-method choice.
        if (link.isSet) {
            clearPendingCallbacks()
            showSelectionDialog()
        }
    }

    /**
     * Only clears the dialog manager's dialogs; no data is loaded here.
     */
    private fun reloadData() {
        dialogManager?.clearDialogs()
    }

    override fun onDestroyView() {
        // Stops waiting for location fixes once the view is gone.
        locationProvider?.stop()
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The status item is always hidden on this screen.
        menu.findItem(R.id.status_item).isVisible = false
    }

    private fun getScreenNavigator() = navigator

    private fun getProfileRepository() = userController

}
