/*
 * Connects the profile detail screen to three repositories. It sends load, update, delete, consent
 * and auto sign-in requests, and turns the results those repositories publish into calls on the
 * attached ProfileDetailView. The screen observes the streams returned by the handler methods with
 * the observers returned by the matching observer methods. Load, update and delete results share
 * one stream and one observer, which tells them apart by response type. A detail load flagged for
 * auto login triggers an auth request, and a successful sign-in runs the load again. onCleared,
 * also reached through release, cancels all three repository jobs.
 */
package com.quavebex.dominos.ui.main.profile.details

import android.content.Context

import androidx.lifecycle.Observer

import resource.Resource
import resource.ResourceStatus

import app.prefs.AppPreferences

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.profile.consent.ConsentRequest
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDeleteAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailUpdateAction

import com.quavebex.dominos.ui.base.BaseViewModel

import errors.getMessage
import livedata.LiveDataPair

/**
 * context is used both to execute every repository request and to resolve the fallback delete
 * error text; shares supplies the login check and is cleared by release.
 */
class ProfileDetailViewModel(
    private val context: Context,
    private val profileDetailRepo: ProfileDetailRepository,
    private val profileConsentRepo: ProfileConsentRepository,
    private val authRepo: AuthRepository,
    private val shares: AppPreferences
) : BaseViewModel<ProfileDetailView>() {

    // Reflects the request state of the profile detail actions on the view
    val resourceState = Observer<Resource<ProfileDetailAction>> { resource ->
        when (resource.status) {

            // A failure first gives the view the same two calls as the default branch. Only failed
            // deletions get a message, and only while the user is still logged in. The text
            // derived from the throwable is preferred over the generic delete error string.
            ResourceStatus.FAILED -> {
                mvpView?.let {
                    it.onDataLoaded()
                    it.onSessionExpired()
                    if (resource.data is ProfileDeleteAction) {
                        // Delete record request has been failed.
                        resource.error?.let { throwable ->
                            // Check user is still logged in.
                            if (shares.isLoggedIn()) {
                                // Show custom error to user.
                                mvpView?.showError(
                                    getMessage(throwable, context)
                                        ?: context.resources.getString(R.string.err_profile_delete))
                            }
                        }
                    }
                }
            }

            ResourceStatus.LOADING -> {
                mvpView?.let {
                    it.onLoadingFinished()
                    it.onSignUpSuccess()
                }
            }

            else -> {
                // Any status other than failure or loading, success included, gets the same two
                // view calls as the start of the failure branch and no message.
                mvpView?.let {
                    it.onDataLoaded()
                    it.onSessionExpired()
                }
            }
        }
    }


    // Handles the result of the automatic sign-in
    val authResponse = Observer<AuthResponse> {
        // Only auto sign-in results are handled; any other AuthResponse is ignored.
        with(it) {
            when (this) {
                is AutoSignInResponse -> run {
                    // Manual login is required
                    if (needsManualLogin) {
                        // Signalling manual login ends the block; function does not run.
                        mvpView?.onTermsAccepted()
                        return@run
                    }

                    // Return from function if have any error
                    if (containsError) return@run

                    // Runs the callback carried by the response, reached only when neither manual
                    // login nor an error is flagged.
                    function()
                }
                else -> {/* Do Nothing */
                }
            }
        }
    }

    val profileResponse = Observer<ProfileResponse> {
        with(it) {
            when (this) {

                is ProfileDetailResponse -> run {
                    // The checks run in order, so a response that needs auto or manual login is
                    // never shown, and never reported as an error even if it also carries one.
                    when {

                        needsAutoLogin -> {
                            // A successful auto sign-in fetches the details again.
                            retryAfterAutoLogin { fetchProfileDetail() }
                        }

                        needsManualLogin -> {
                            mvpView?.onTermsAccepted()
                        }

                        // An error without visible text is dropped, and the view gets no call at
                        // all.
                        containsError -> {
                            error?.let {
                                // Handle the error coming from API
                                it.visible?.let { errorMsg ->
                                    mvpView?.showRequestError(errorMsg)
                                }
                            }
                        }

                        else -> {
                            mvpView?.showProfileDetail(
                                this
                            )
                        }

                    }
                }

                is ProfileDetailUpdateResponse -> run {

                    // Updates skip the login checks done for loads; on success the warning's
                    // visible text, which may be null, is passed on as the update message.
                    when {
                        containsError -> {
                            error?.let {
                                // Handle the error coming from API
                                it.visible?.let { errorMsg ->
                                    mvpView?.showRequestError(errorMsg)
                                }
                            }
                        }
                        else -> {
                            mvpView?.showUpdateMessage(
                                warning?.visible
                            )
                        }
                    }

                }

                is ProfileDeleteResponse -> run {

                    // A successful delete always reaches showDeleteMessage, even with a null
                    // warning; a response that is neither an error nor a success reaches it only
                    // when visible warning text exists.
                    when {
                        containsError -> {
                            error?.let {
                                // Handle the error coming from API
                                it.visible?.let { errorMsg ->
                                    mvpView?.showRequestError(errorMsg)
                                }
                            }
                        }

                        isSuccess -> {
                            mvpView?.showDeleteMessage(warning?.visible)
                        }

                        else -> {
                            warning?.visible?.let {
                                mvpView?.showDeleteMessage(it)
                            }
                        }
                    }

                }

                else -> {/* Do nothing */
                }
            }
        }
    }

    val consentResponse = Observer<ConsentResponse> {
        with(it) {
            when {
                // The consent error shows only when the error flag is set and hasOptions returns
                // exactly false; an error response for which it returns anything else is displayed
                // as a normal consent.
                containsError && hasOptions() == false -> {
                    // Handle the error when the consent details are not available in server
                    error?.let {
                        it.visible?.let { errorMsg ->
                            mvpView?.showConsentError(errorMsg)
                        }
                    }
                }
                else -> {
                    mvpView?.showConsent(this)
                }
            }
        }
    }

    /**
     * Each getter reads the repository's liveData afresh; onCleared cancels these three.
     */
    val profileDetailJob get() = profileDetailRepo.liveData

    val consentJob get() = profileConsentRepo.liveData

    val authJob get() = authRepo.liveData

    /** The streams the screen watches: the detail repository's carry loads, saves and deletions. */
    fun profileDetailHandler(): LiveDataPair = profileDetailRepo.liveDataPair()

    /**
     * Returns the same repository pair as profileDetailHandler, and updateObserver returns the
     * same observer as profileDetailObserver, so update results arrive on the stream and observer
     * used for loads.
     */
    fun updateHandler(): LiveDataPair = profileDetailRepo.liveDataPair()

    fun consentHandler(): LiveDataPair = profileConsentRepo.liveDataPair()

    fun profileDetailObserver() = profileResponse

    /**
     * Handles request status for every detail action, deletes included, while profileResponse
     * handles the response bodies.
     */
    fun profileDetailErrorObserver() = resourceState

    fun updateObserver() = profileResponse

    fun consentObserver() = consentResponse

    /**
     * The result arrives as a ProfileDetailResponse in profileResponse.
     */
    fun fetchProfileDetail() {
        profileDetailRepo.execute(context, ProfileDetailLoadAction())
    }

    /**
     * The callback is wrapped in an AuthAction and run by the auth repository; the outcome arrives
     * in authResponse.
     */
    fun retryAfterAutoLogin(function: () -> Unit) {
        authRepo.execute(context, AuthAction(function))
    }

    fun updateProfileDetail(profileDetailUpdateRequest: ProfileDetailUpdateRequest) {
        profileDetailRepo.execute(
            context, ProfileDetailUpdateAction(profileDetailUpdateRequest)
        )
    }

    /**
     * The case string is passed through unchanged, and the outcome reaches consentResponse.
     */
    fun updateConsent(case: String) {
        profileConsentRepo.execute(context, ConsentRequest(case))
    }

    /**
     * A failed delete is reported through resourceState, while a delete response body reaches
     * profileResponse.
     */
    fun deleteProfile() {
        profileDetailRepo.execute(context, ProfileDeleteAction())
    }

    /**
     * Clears the stored session first, then cancels the repository jobs through onCleared.
     */
    fun release() {
        shares.clearSession()
        onCleared()
    }

    /**
     * Cancels the three jobs before the base class cleanup runs.
     */
    override fun onCleared() {
        profileDetailJob.cancel()
        consentJob.cancel()
        authJob.cancel()
        super.onCleared()
    }

}
