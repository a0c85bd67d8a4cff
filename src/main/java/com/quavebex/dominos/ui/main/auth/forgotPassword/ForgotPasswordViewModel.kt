/*
 * Sends forgot-password requests through AuthRepository and turns the repository's replies into
 * calls on the attached view. The view observes `requestState` and feeds its halves to
 * `successLiveData` and `stateLiveData`. Those observers route each AuthResponse and each status
 * change to the handlers below. Every callback goes through `mvpView?`, so replies arriving with
 * no view attached are dropped.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.ForgotPasswordMainRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

class ForgotPasswordViewModel(
    private val context: Context,
    private val authRepository: AuthRepository,
) : BaseViewModel<ForgotPasswordView>() {

    override fun onCleared() {
        // Runs `cleanup` on the repository's pair before the base class clears.
        requestState.cleanup()
        super.onCleared()
    }

    val successLiveData = Observer(this::handleAuthResponse)

    val stateLiveData = Observer(this::handleRequestState)

    /**
     * The wrapper type lets handleRequestState tell this screen's failures apart by checking `is
     * ForgotPasswordMainRequest`.
     */
    fun sendForgotPasswordRequest(forgotPasswordRequest: ForgotPasswordRequest) {
        val mainRequest = ForgotPasswordMainRequest(forgotPasswordRequest)
        authRepository.sendRequest(context, mainRequest)
    }

    /**
     * Passed as the retry action to handleWithRetry, so a retry puts the view back into its
     * loading state.
     */
    private inline fun onRetry(view: ForgotPasswordView) {
        view.onLoadingStarted()
    }

    /**
     * Read from the repository on every access rather than kept in a field.
     */
    val requestState: LiveDataPair
        get() = authRepository.requestState

    private fun handleRequestState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                mvpView?.let {
                    it.onLoadingFinished()
                    it.onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.let { view ->
                    view.onDataLoaded()
                    view.onSessionExpired()
                    val error = resource.error

                    // An error text reaches the view only if all three hold: the error is
                    // non-null, handleWithRetry returns false, and the request was a
                    // ForgotPasswordMainRequest. Failures of other request types show nothing
                    // here.
                    if (error != null &&
                        !handleWithRetry(
                            error,
                            retryActionBlock = { onRetry(view) },
                        ) &&
                        resource.request is ForgotPasswordMainRequest
                    ) {
                        mvpView?.let { view ->
                            val errorText = getMessage(error, context) ?: context.resources.getString(R.string.common_service_message)
                            view.onForgotPasswordError(errorText)
                        }
                    }
                }
            }
            else -> {
                // Covers every status except LOADING and FAILED.
                mvpView?.let { view ->
                    view.onDataLoaded()
                    view.onSessionExpired()
                }
            }
        }
    }

    private fun handleAuthResponse(response: AuthResponse) {
        // An error response without visible text reports the service message.
        if (response.containsError) {
            val errorMessage = response.error?.visible ?: context.resources.getString(R.string.common_service_message)
            errorMessage?.let {
                mvpView?.onForgotPasswordError(it)
            }
        } else {
            // The AuthResponse is handed over as the BaseResponse the view expects.
            mvpView?.onForgotPasswordSuccess(response)
        }
    }
}
