/*
 * Connects a checkout user-info view to two repositories. Profile loads and updates are sent to
 * the profile repository as actions, and authenticated work is sent to the auth repository.
 * Replies are handled by three observers, exposed through getters alongside the repositories'
 * LiveDataPair status objects. Each observer filters by response type and forwards the outcome to
 * the nullable view. Failed profile requests may be retried through ErrorUtils, and clearing the
 * model cleans up both status pairs.
 */
package com.quavebex.dominos.ui.main.checkoutUserInfo

import android.content.Context

import androidx.lifecycle.Observer

import resource.Resource
import resource.ResourceStatus
import livedata.LiveDataPair
import errors.ErrorUtils

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailUpdateAction
import com.quavebex.dominos.ui.base.BaseViewModel

class CheckoutUserInfoViewModel(
    private val context: Context,
    private val authRepo: AuthRepository,
    private val profileDetailRepo: ProfileDetailRepository,
) : BaseViewModel<CheckoutUserInfoView>() {

    /**
     * Only AutoSignInResponse is acted on. A need for manual login is checked before the error
     * flag, so the response's function runs only when no manual login is needed and no error is
     * reported.
     */
    private val authObserver: Observer<AuthResponse> = Observer { response ->
        if (response is AutoSignInResponse) {
            if (response.needsManualLogin) {
                view?.onTermsAccepted()
            } else if (!response.containsError){
                response.function()
            }
        }
    }

    /**
     * Reacts only to update replies. On error the view is told nothing unless the error carries a
     * non-null visible text, so an error without one is dropped silently.
     */
    private val profileObserver: Observer<ProfileResponse> = Observer { response ->
        if (response is ProfileDetailUpdateResponse) {
            if (response.containsError) {
                response.error?.visible?.let{
                    view?.showProfileError(it)
                }
            } else {
                view?.onProfileUpdated()
            }
        }
    }

    private val signInObserver: Observer<Resource<*>> = Observer { resource ->
        handleSignInState(resource)
    }
    
    fun getAuthStatus(): LiveDataPair = authRepo.status

    fun getAuthObserver(): Observer<AuthResponse> {
        return authObserver
    }

    fun getProfileObserver(): Observer<ProfileResponse> = profileObserver

    fun loadProfile() {
        profileDetailRepo.execute(context, ProfileDetailLoadAction())
    }

    /** Sends the user's new details; the reply reaches the view through the profile observer. */
    fun updateProfile(request: ProfileDetailUpdateRequest) {
        profileDetailRepo.execute(context, ProfileDetailUpdateAction(request))
    }

    private fun handleSignInState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                view?.onLoadingFinished()
                view?.onSignUpSuccess()
            }

            // On failure the view gets onDataLoaded and onSessionExpired first, whatever the
            // action type.
            ResourceStatus.FAILED -> {
                view?.let { currentView ->
                    currentView.onDataLoaded()
                    currentView.onSessionExpired()
                    // resource.data must be null or a ProfileDetailAction. A null falls to the
                    // else branch, and any other type makes the cast throw.
                    val action = resource.data as ProfileDetailAction?
                    when (action) {
                        is ProfileDetailLoadAction -> {
                            // A null error shows nothing. Because && short-circuits, the auth
                            // retry is tried only when the plain retry declines, and the message
                            // appears only when both decline. A null from getErrorMessage falls
                            // back to the error_basket_warning string.
                            resource.error?.let { throwable ->
                                if (!ErrorUtils.handleWithRetry(
                                        throwable,
                                        onRetry = { retryAfterError() }
                                    ) && !ErrorUtils.handleWithAuthRetry(
                                        throwable,
                                        onRetry = { retryAfterAuthFailure(currentView) }
                                    )
                                ) {
                                    view?.showErrorMessage(
                                        ErrorUtils.getErrorMessage(throwable, context)
                                            ?: context.resources.getString(R.string.error_basket_warning)
                                    )
                                }
                            }
                        }
                        is ProfileDetailUpdateAction -> {
                            // Updates are offered only the auth retry. If it declines, the same
                            // message-with-fallback rule as for loading applies.
                            resource.error?.let { throwable ->
                                if (!ErrorUtils.handleWithAuthRetry(
                                        throwable,
                                        onRetry = { retryAfterProfileFailure(currentView) }
                                    )
                                ) {
                                    view?.showErrorMessage(
                                        ErrorUtils.getErrorMessage(throwable, context)
                                            ?: context.resources.getString(R.string.error_basket_warning)
                                    )
                                }
                            }
                        }
                        else -> {
                            currentView.onDataLoaded()
                            currentView.onSessionExpired()
                        }
                    }
                }
            }

            else -> {
                view?.onDataLoaded()
                view?.onSessionExpired()
            }
        }
    }

    /**
     * Both repository status pairs are cleaned up before the base class's own clearing.
     */
    override fun onCleared() {
        getProfileStatus().cleanup()
        getAuthStatus().cleanup()
        super.onCleared()
    }

    /**
     * The state of the operating profile
     * */

    fun getProfileStatus(): LiveDataPair = profileDetailRepo.status

    fun getSignInObserver(): Observer<Resource<*>> = signInObserver

    private fun retryAfterError() {
        // Authenticate again, then repeat the profile request
        executeWithAuth { loadProfile() }
    }

    /**
     * Only marks loading as started on the given view; it sends no new request.
     */
    private fun retryAfterAuthFailure(view: CheckoutUserInfoView) {
        view.onLoadingStarted()
    }

    private fun retryAfterProfileFailure(view: CheckoutUserInfoView) {
        view.onLoadingStarted()
    }

    /**
     * Wraps the callback in an AuthAction for the auth repository. Whether and when it runs is up
     * to that repository.
     */
    fun executeWithAuth(function: () -> Unit) {
        authRepo.execute(context, AuthAction(function = function))
    }
}
