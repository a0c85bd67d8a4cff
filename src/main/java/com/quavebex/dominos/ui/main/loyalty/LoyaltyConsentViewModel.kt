/*
 * Loads the profile, consents and pages for the loyalty consent screen and sends the update that
 * joins the programme. Each repository's pair is wrapped in a RequestState whose data and error
 * streams the screen observes with the matching observers below. updateProfile raises the updating
 * flag, and only while it is set does updateObserver act on an update reply. After a successful
 * update the view is told the result and the consents are reloaded.
 */
package com.quavebex.dominos.ui.main.loyalty

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.repositories.profile.consent.ConsentRequest
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailUpdateAction
import com.quavebex.dominos.io.repositories.profile.info.PagesRequest
import com.quavebex.dominos.io.repositories.profile.info.ProfileRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getErrorMessage
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Loads the profile, the profile consents and the pages for the loyalty consent screen, and sends
 * the profile update that joins the programme.
 */
class LoyaltyConsentViewModel(
    private val context: Context,
    private val profileDetailRepo: ProfileDetailRepository,
    private val consentRepo: ProfileConsentRepository,
    private val pagesRepo: ProfileRepository
) : BaseViewModel<LoyaltyConsentView>() {

    /** A repository's replies (data) and the text of its failed requests (error). */
    inner class RequestState(pair: LiveDataPair) {
        val data: LiveData<*> = pair.result
        /**
         * The error stream emits only on FAILED; other states leave the last text in place.
         */
        val error: LiveData<String> = MediatorLiveData<String>().apply {
            addSource(pair.status) { state: Resource<*> ->
                if (state.status == ResourceStatus.FAILED) {
                    // An error with no readable message falls back to the error_general string.
                    value = state.error?.getErrorMessage(context) ?: context.getString(R.string.error_general)
                }
            }
        }
    }

    /**
     * All four states are built when the view-model is created, from each repository's state pair.
     */
    val profileState = RequestState(profileDetailRepo.state)
    val updateState = RequestState(profileDetailRepo.state)
    val consentsState = RequestState(consentRepo.state)
    val pagesState = RequestState(pagesRepo.state)

    /** The source names the screen asking; every caller loads the same profile. */
    fun loadProfile(source: String) {
        profileDetailRepo.execute(context, ProfileDetailLoadAction())
    }

    fun loadConsents() {
        // Only the "profile" consents are requested.
        consentRepo.execute(context, ConsentRequest("profile"))
    }

    fun loadPages() {
        pagesRepo.execute(context, PagesRequest())
    }

    /** True from an update this screen sent until its reply, so an earlier screen's reply is not taken for it. */
    private var updating = false

    fun updateProfile(request: ProfileDetailUpdateRequest) {
        // The flag is set before the request so that the reply, when it comes, is accepted.
        updating = true
        profileDetailRepo.execute(context, ProfileDetailUpdateAction(request))
    }

    val profileObserver = Observer<Any?> { response ->
        if (response !is ProfileDetailResponse) return@Observer
        // A reply that needs a manual login goes to onTermsAccepted even if it also reports
        // success.
        when {
            response.needsManualLogin -> mvpView?.onTermsAccepted()
            response.isSuccess -> mvpView?.onProfileLoaded(response)
        }
    }

    val updateObserver = Observer<Any?> { response ->
        if (response !is ProfileDetailUpdateResponse || !updating) return@Observer
        // The flag is cleared first, so each update acts on one reply only.
        updating = false
        if (response.isSuccess) {
            mvpView?.publishResult()
            // Consents are reloaded after joining so the screen shows their new state.
            loadConsents()
        } else {
            // An unsuccessful reply shows its visible error or the error_general string.
            mvpView?.showErrorMessage(response.error?.visible ?: context.getString(R.string.error_general))
        }
    }

    val updateErrorObserver = Observer<String> { mvpView?.showErrorMessage(it) }

    val consentsObserver = Observer<Any?> { response ->
        (response as? ConsentResponse)?.let { mvpView?.onConsentsLoaded(it) }
    }

    val consentsErrorObserver = Observer<String> { mvpView?.onConsentError(it) }

    val pagesObserver = Observer<Any?> { response ->
        (response as? PagesResponse)?.let { mvpView?.onPagesLoaded(it) }
    }

    val pagesErrorObserver = Observer<String> { mvpView?.onPagesError(it) }
}
