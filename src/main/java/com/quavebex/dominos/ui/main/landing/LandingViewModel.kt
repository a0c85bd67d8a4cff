/*
 * Routes repository replies and request states to the landing screen. Most streams come from the
 * repositories' own LiveDataPair objects. Banners and the active order use pairs owned here, which
 * load fills inside viewModelScope. The screen observes each pair's result with the matching
 * on…Changed observer and its status with the on…Error observer; the fetch methods only start
 * requests. Fetches that need a signed-in user clear or hide the matching part of the view
 * instead. Choosing an address or a store stores the choice and requests time slots, which return
 * through onStoreTimesChanged.
 */
package com.quavebex.dominos.ui.main.landing

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.prefs.AppPreferences
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.address.MyAddressesResponse
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.models.banners.BannersResponse
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderRequest
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.repositories.addresses.AddressesRepository
import com.quavebex.dominos.io.repositories.addresses.MyAddressesRequest
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.addresses.stores.StoresRequest
import com.quavebex.dominos.io.repositories.banners.BannersArgs
import com.quavebex.dominos.io.repositories.banners.BannersRepository
import com.quavebex.dominos.io.repositories.history.HistoryRepository
import com.quavebex.dominos.io.repositories.history.LastOrdersArgs
import com.quavebex.dominos.io.repositories.history.ReorderArgs
import com.quavebex.dominos.io.repositories.main.CarryOutStoreTimesArgs
import com.quavebex.dominos.io.repositories.main.DeliveryStoreTimesArgs
import com.quavebex.dominos.io.repositories.main.StoreTimesRepository
import com.quavebex.dominos.io.repositories.profile.coupon.CouponLoadAction
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.tracker.ActiveOrdersRequest
import com.quavebex.dominos.io.repositories.tracker.TrackerRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import controllers.MenuController
import errors.getMessage
import errors.handleWithRetry
import kotlinx.coroutines.launch
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * The landing screen's view-model: stores, the selected saved address, banners, last orders,
 * coupons, profile and the active order, and the selected store's time slots.
 */
class LandingViewModel(
    private val context: Context,
    private val storeRepository: StoreRepository,
    private val storeTimesRepository: StoreTimesRepository,
    private val addressesRepository: AddressesRepository,
    private val bannersRepository: BannersRepository,
    private val historyRepository: HistoryRepository,
    private val couponRepository: CouponRepository,
    private val profileDetailRepository: ProfileDetailRepository,
    private val trackerRepository: TrackerRepository,
    private val menuController: MenuController,
    private val prefs: AppPreferences
) : BaseViewModel<LandingView>() {

    /**
     * These two pairs belong to this view-model because their fetches are suspend calls run by
     * load, not repository execute calls.
     */
    private val banners = LiveDataPair()
    private val activeOrder = LiveDataPair()

    fun storesPair(): LiveDataPair = storeRepository.liveData()

    fun storeTimesLiveData(): LiveDataPair = storeTimesRepository.liveData()

    fun addressesLiveData(): LiveDataPair = addressesRepository.liveData()

    fun customerLiveData(): LiveDataPair = profileDetailRepository.liveData()

    fun couponPair(): LiveDataPair = couponRepository.liveData()

    fun historyPair(): LiveDataPair = historyRepository.liveData()

    fun bannersPair(): LiveDataPair = banners

    fun activeOrderPair(): LiveDataPair = activeOrder

    fun profileLiveData(): LiveDataPair = profileDetailRepository.liveData()

    /**
     * A reply that is not a StoresResponse, or has null stores, is ignored.
     */
    fun onStoresChanged() = Observer<Any?> { reply ->
        (reply as? StoresResponse)?.stores?.let { mvpView?.showStores(it) }
    }

    /**
     * Store failures go through failures, so an error that handleWithRetry takes is never shown.
     */
    fun onStoresError() = failures { mvpView?.showOrderError(it) }

    fun onStoreTimesChanged() = Observer<Any?> { reply ->
        (reply as? StoresTimeResponse)?.let { mvpView?.showStoreTimes(it) }
    }

    /** Shows the saved address whose id is stored as the selected one, if the user has it. */
    fun onAddressesChanged() = Observer<Any?> { reply ->
        val address = (reply as? MyAddressesResponse)?.addresses?.firstOrNull { it?.id != null && it.id == prefs.selectedAddressId }
        // A null id never matches, even when no id is stored. Example: saved ids "a" and "b" with
        // "b" stored shows "b"; with "c" stored, or with a null reply, the selection is cleared.
        if (address != null) mvpView?.showSelectedAddress(address) else mvpView?.clearSelectedAddress()
    }

    /** The signed-in customer, whom a reorder is made for. */
    fun onCustomerChanged() = Observer<Any?> { reply ->
        (reply as? ProfileDetailResponse)?.id?.let { menuController.customerId = it }
    }

    /**
     * Unsuccessful coupon replies are dropped without telling the view.
     */
    fun onCouponResult() = Observer<Any?> { reply ->
        (reply as? ProfileCouponResponse)?.takeIf { it.isSuccess }?.let { mvpView?.showCouponResult(it) }
    }

    /**
     * The error text can be null when getMessage finds none, and showCouponError accepts that.
     */
    fun onCouponError() = Observer<Resource<*>> { state ->
        if (state.status == ResourceStatus.FAILED) mvpView?.showCouponError(state.error?.let { getMessage(it, context) })
    }

    /**
     * Last orders and reorders both come back through historyRepository, so one observer tells
     * them apart by reply type. An empty history list hides the section.
     */
    fun onHistoryChanged() = Observer<Any?> { reply ->
        when (reply) {
            is HistoryResponse ->
                if (reply.getOrdersHistory(context).isEmpty()) mvpView?.hideHistory() else mvpView?.showHistory(reply)
            // A reorder that could not take every item carries a warning naming what was left out.
            is ReorderResponse -> reply.warning?.visible?.let { mvpView?.showReorderError(reply, it) }
                ?: mvpView?.showReorderResult(reply)
        }
    }

    /**
     * Both history requests share one status stream, so the request type picks the outcome. A
     * failed ReorderArgs shows an error, and any other failure hides the history.
     */
    fun onHistoryError() = Observer<Resource<*>> { state ->
        if (state.status != ResourceStatus.FAILED) return@Observer
        if (state.request is ReorderArgs) message(state)?.let { mvpView?.showOrderError(it) }
        else mvpView?.hideHistory()
    }

    /**
     * Null banners are shown as an empty list rather than skipped.
     */
    fun onBannersChanged() = Observer<Any?> { reply ->
        (reply as? BannersResponse)?.let { mvpView?.showBanners(it.banners ?: listOf()) }
    }

    fun onBannersError() = Observer<Resource<*>> { state ->
        if (state.status == ResourceStatus.FAILED) mvpView?.onBannersFailed()
    }

    /**
     * Only a successful reply marks an order as active; any other reply changes nothing.
     */
    fun onActiveOrderChanged() = Observer<Any?> { reply ->
        if ((reply as? BaseResponse)?.isSuccess == true) mvpView?.showActiveOrder()
    }

    fun onActiveOrderError() = Observer<Resource<*>> { state ->
        if (state.status == ResourceStatus.FAILED) message(state)?.let { mvpView?.showMessage(it) }
    }

    fun onProfileChanged() = Observer<Any?> { reply ->
        (reply as? ProfileDetailResponse)?.takeIf { it.isSuccess }?.let { mvpView?.showProfile(it) }
    }

    /**
     * Only the stores are requested here; addresses, banners, history, profile and the active
     * order have their own fetch calls.
     */
    fun loadInitialData() {
        storeRepository.execute(context, StoresRequest(null))
    }

    fun retry() = loadInitialData()

    fun fetchAddresses() {
        // When signed out, no request is made and the selection is cleared at once.
        if (prefs.isLoggedIn()) addressesRepository.execute(context, MyAddressesRequest()) else mvpView?.clearSelectedAddress()
    }

    /**
     * The state moves from LOADING to SUCCESS or FAILED as load posts it.
     */
    fun fetchBanners() = load(banners) { bannersRepository.fetchBanners(BannersArgs()) }

    fun fetchOrderHistory() {
        if (prefs.isLoggedIn()) historyRepository.execute(context, LastOrdersArgs()) else mvpView?.hideHistory()
    }

    fun fetchProfile() {
        // When signed out, nothing happens and no view call is made.
        if (prefs.isLoggedIn()) profileDetailRepository.execute(context, ProfileDetailLoadAction())
    }

    fun fetchActiveOrder() = load(activeOrder) { trackerRepository.orderStatusFetch(ActiveOrdersRequest()) }

    fun refreshCoupons() {
        couponRepository.execute(context, CouponLoadAction())
    }

    /**
     * The reply reaches onHistoryChanged as a ReorderResponse, and a failure reaches
     * onHistoryError through ReorderArgs.
     */
    fun reorder(request: ReorderRequest) {
        historyRepository.execute(context, ReorderArgs(request))
    }

    /** Loads the delivery time slots of the address's store; the address becomes the selected one. */
    fun selectAddress(storeId: String, addressId: String) {
        // The id is stored before the request, so it stays the selection even if the time slots
        // then fail.
        prefs.selectedAddressId = addressId
        storeTimesRepository.execute(context, DeliveryStoreTimesArgs(addressId, storeId))
    }

    fun selectStore(storeId: String) {
        storeTimesRepository.execute(context, CarryOutStoreTimesArgs(storeId))
    }

    /** Reloads the time slots of the order's store, if one is chosen. */
    fun loadStoreTimes() {
        // With no store chosen, no time slots are requested.
        val storeId = menuController.getStore()?.id ?: return
        val addressId = menuController.address?.id
        // A delivery order without an address id falls back to carry-out slots. Example: delivery
        // to store "12" with no address calls selectStore("12").
        if (menuController.isDelivery() && addressId != null) selectAddress(storeId, addressId) else selectStore(storeId)
    }

    /**
     * Each call launches its own coroutine, and the pair is not reset first.
     */
    private fun load(pair: LiveDataPair, request: suspend () -> Any?) {
        viewModelScope.launch {
            // LOADING is posted first, so the status observer sees the start of every request.
            pair.postState(Resource(ResourceStatus.LOADING, null))
            try {
                val reply = request()
                // The result is posted before SUCCESS, so result observers get the reply alongside
                // the success state. Any Throwable becomes a FAILED state carrying that error.
                pair.postResult(reply)
                pair.postState(Resource(ResourceStatus.SUCCESS, null, reply))
            } catch (error: Throwable) {
                pair.postState(Resource(ResourceStatus.FAILED, null, error = error))
            }
        }
    }

    /**
     * Builds a status observer that ignores every status except FAILED.
     */
    private fun failures(show: (String) -> Unit) = Observer<Resource<*>> { state ->
        if (state.status == ResourceStatus.FAILED) {
            // A FAILED state with no error shows nothing.
            val error = state.error ?: return@Observer
            // When handleWithRetry returns true it has taken the error, given a callback that
            // marks the view as loading. The !! holds because a non-null error always gives
            // message a non-null text.
            if (!handleWithRetry(error) { mvpView?.onLoadingStarted() }) show(message(state)!!)
        }
    }

    /**
     * The text is null only when there is no error; otherwise an unknown error falls back to the
     * service_unavailable string.
     */
    private fun message(state: Resource<*>): String? =
        state.error?.let { getMessage(it, context) ?: context.getString(R.string.service_unavailable) }
}
