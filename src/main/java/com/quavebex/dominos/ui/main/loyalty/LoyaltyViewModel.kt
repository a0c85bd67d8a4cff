package com.quavebex.dominos.ui.main.loyalty

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyCountersRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyHistoryRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyReferralRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyRepository
import com.quavebex.dominos.ui.base.BasePresenter2
import errors.getErrorMessage
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/** Loads the user's loyalty counters, history and referral code through [LoyaltyRepository]. */
class LoyaltyViewModel(
    private val context: Context,
    private val loyaltyRepo: LoyaltyRepository
) : BasePresenter2<LoyaltyView>() {

    val loyaltyState: LiveDataPair
        get() = loyaltyRepo.state

    fun loadCounters() = loyaltyRepo.execute(context, LoyaltyCountersRequest())

    fun loadHistory() = loyaltyRepo.execute(context, LoyaltyHistoryRequest())

    fun loadReferral() = loyaltyRepo.execute(context, LoyaltyReferralRequest())

    /** A reply that asks for a new sign-in sends the user home; an error reply shows its text. */
    val loyaltyResult = Observer<Any?> { response ->
        val view = mvpView ?: return@Observer
        when {
            response !is BaseResponse -> Unit
            response.needsManualLogin || response.needsAutoLogin -> view.onTermsAccepted()
            response.containsError -> view.showError(response.error?.visible ?: context.getString(R.string.error_general))
            response is LoyaltyCountersResponse -> view.onCountersLoaded(response)
            response is LoyaltyHistoryResponse -> view.onHistoryLoaded(response)
            response is LoyaltyReferralResponse -> view.onReferralLoaded(response)
        }
    }

    /** The screen receives the repository's replies and failures while owner is started. */
    fun observe(owner: LifecycleOwner) {
        loyaltyState.result.observe(owner, loyaltyResult)
        loyaltyState.status.observe(owner, loyaltyStatus)
    }

    val loyaltyStatus = Observer<Resource<*>> { resource ->
        if (resource.status == ResourceStatus.FAILED) {
            mvpView?.showError(resource.error?.getErrorMessage(context) ?: context.getString(R.string.error_general))
        }
    }
}
