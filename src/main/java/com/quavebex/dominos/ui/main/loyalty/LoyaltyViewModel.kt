package com.quavebex.dominos.ui.main.loyalty

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyCountersRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyHistoryRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyReferralRequest
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyRepository
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyRequest
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getErrorMessage
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Loads the user's loyalty counters, history and referral code through [LoyaltyRepository]. A reply
 * that asks for an automatic sign-in signs in again and repeats the request.
 */
class LoyaltyViewModel(
    private val context: Context,
    private val authRepo: AuthRepository,
    private val loyaltyRepo: LoyaltyRepository
) : BaseViewModel<LoyaltyView>() {

    val loyaltyState: LiveDataPair
        get() = loyaltyRepo.state

    val authState: LiveDataPair
        get() = authRepo.state

    /** The loyalty tabs share the repositories: each repeats only its own request, after its own sign-in. */
    private var lastRequest: LoyaltyRequest? = null
    private var signIn: AuthAction? = null

    fun loadCounters() = send(LoyaltyCountersRequest())

    fun loadHistory() = send(LoyaltyHistoryRequest())

    fun loadReferral() = send(LoyaltyReferralRequest())

    private fun send(request: LoyaltyRequest) {
        lastRequest = request
        loyaltyRepo.execute(context, request)
    }

    /** A reply that asks for a manual sign-in sends the user home; an error reply shows its text. */
    val loyaltyResult = Observer<Any?> { response ->
        val view = mvpView ?: return@Observer
        when {
            response !is BaseResponse || response.needsAutoLogin -> Unit
            response.needsManualLogin -> view.onTermsAccepted()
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
        authState.status.observe(owner, authStatus)
    }

    val loyaltyStatus = Observer<Resource<*>> { resource ->
        val request = resource.request as? LoyaltyRequest
        when {
            resource.status == ResourceStatus.FAILED ->
                mvpView?.showError(resource.error?.getErrorMessage(context) ?: context.getString(R.string.error_general))
            request != null && request === lastRequest && (resource.data as? BaseResponse)?.needsAutoLogin == true ->
                authRepo.execute(context, AuthAction { send(request) }.also { signIn = it })
        }
    }

    /** The sign-in this screen asked for: it repeats the request, or sends the user home when refused. */
    val authStatus = Observer<Resource<*>> { resource ->
        val response = resource.data as? AutoSignInResponse
        if (response == null || resource.request !== signIn) return@Observer
        when {
            response.needsManualLogin -> mvpView?.onTermsAccepted()
            !response.containsError -> response.function()
        }
    }
}
