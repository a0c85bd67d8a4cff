/*
 * Loads the signed-in user's current order and profile for the tracker screen and turns the
 * replies into TrackerView calls. fetchOrder runs the order request in viewModelScope. It posts
 * the reply and a SUCCESS Resource to one LiveDataPair, or only a FAILED Resource when any
 * Throwable is thrown. fetchProfile hands off to the profile repository, whose own LiveDataPair is
 * what profileState returns. The screen attaches the observer factories to these pairs:
 * orderObserver and messageObserver read replies, and the two error observers read Resource
 * states. orderState and messageState return the same pair, so one order reply feeds both the
 * order and the message observers.
 */
package com.quavebex.dominos.ui.main.tracker

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.prefs.AppPreferences
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.tracker.OrderResponse
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.tracker.OrderStatusRequest
import com.quavebex.dominos.io.repositories.tracker.TrackerRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import kotlinx.coroutines.launch
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * The tracker's view-model: the signed-in user's current order, which the screen polls, and the
 * profile. A reply flagged noOrder means there is no current order.
 */
class TrackerViewModel(
    private val context: Context,
    private val trackerRepository: TrackerRepository,
    private val profileDetailRepository: ProfileDetailRepository,
    private val prefs: AppPreferences
) : BaseViewModel<TrackerView>() {

    private val order = LiveDataPair()

    fun orderState(): LiveDataPair = order

    fun profileState(): LiveDataPair = profileDetailRepository.liveData()

    /** The order replies, for the message the server may send with one. */
    fun messageState(): LiveDataPair = order

    fun fetchOrder(showLoader: Boolean) {
        if (showLoader) mvpView?.apply {
            onLoadingFinished()
            onSignUpSuccess()
        }
        viewModelScope.launch {
            try {
                val reply = trackerRepository.orderStatusFetch(OrderStatusRequest())
                order.postResult(reply)
                order.postState(Resource(ResourceStatus.SUCCESS, null, reply))
            } catch (error: Throwable) {
                order.postState(Resource(ResourceStatus.FAILED, null, error = error))
            }
            // This runs after success and after failure alike, since every Throwable is caught
            // above it.
            mvpView?.onDataLoaded()
        }
    }

    fun fetchProfile() {
        // No request is made while prefs report the user signed out, so the profile observers
        // receive nothing new.
        if (prefs.isLoggedIn()) profileDetailRepository.execute(context, ProfileDetailLoadAction())
    }

    fun orderObserver() = Observer<Any?> { reply ->
        val response = reply as? OrderResponse ?: return@Observer
        // The first true flag wins, so a reply with both noOrder and isSuccess set reports a null
        // order, not response.order.
        when {
            response.needsManualLogin -> mvpView?.onTermsAccepted()
            response.noOrder -> mvpView?.onOrderChanged(null)
            response.isSuccess -> mvpView?.onOrderChanged(response.order)
        }
    }

    fun orderErrorObserver() = failures()

    fun profileObserver() = Observer<Any?> { reply ->
        (reply as? ProfileDetailResponse)?.takeIf { it.isSuccess }?.let { mvpView?.onProfileLoaded(it) }
    }

    fun profileErrorObserver() = failures()

    /** A message the server sends with an order reply is shown as it is. */
    fun messageObserver() = Observer<Any?> { reply ->
        (reply as? BaseResponse)?.takeIf { it.showError }?.visible?.let { mvpView?.showTrackerError(it) }
    }

    /**
     * Both error observers share this. A state without an error is ignored. A FAILED error is
     * shown only when handleWithRetry returns false, and the service_unavailable text is used when
     * getMessage gives null.
     */
    private fun failures() = Observer<Resource<*>> { state ->
        val error = state.error ?: return@Observer
        if (state.status == ResourceStatus.FAILED && !handleWithRetry(error) { mvpView?.onLoadingStarted() }) {
            mvpView?.showTrackerError(getMessage(error, context) ?: context.getString(R.string.service_unavailable))
        }
    }
}
