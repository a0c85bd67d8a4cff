package com.quavebex.dominos.ui.main.landing

import com.quavebex.dominos.io.models.address.MyAddress
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.models.banners.Banner
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.ui.base.MvpView

/**
 * The landing screen as its view-model sees it.
 */
interface LandingView : MvpView {
    /** The saved address the user chose last (the stored selected address id). */
    fun showSelectedAddress(myAddress: MyAddress)

    fun clearSelectedAddress()

    /** The stores arrived. */
    fun showStores(stores: List<Store>)

    /** The selected store's time slots arrived (they are on the selected store). */
    fun showStoreTimes(response: StoresTimeResponse)

    /** The banners could not be loaded. */
    fun onBannersFailed()

    fun showOrderError(error: String)

    /** An order is active. */
    fun showActiveOrder()

    /** There are no last orders to show. */
    fun hideHistory()

    /** The active order could not be loaded. */
    fun showMessage(error: String)

    fun showRetry() {}

    fun showProfile(profileDetail: ProfileDetail)

    /** A partial reorder: the error names what could not be added. */
    fun showReorderError(response: ReorderResponse, error: String)

    fun showReorderResult(response: ReorderResponse)

    fun showCouponResult(profileCouponResponse: ProfileCouponResponse) {}

    fun showHistory(response: HistoryResponse)

    fun showCouponError(error: String?)

    /** The banners arrived. */
    fun showBanners(banners: List<Banner>)
}
