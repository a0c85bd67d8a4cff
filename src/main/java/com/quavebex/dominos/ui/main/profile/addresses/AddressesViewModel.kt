/*
 * Loads and deletes profile addresses through the address repository, and gates actions behind an
 * auth request. Requests are only fired here; their results come back solely through the three
 * observer fields the fragment attaches to the repositories' state. handleProfileResponse turns
 * list and delete responses into view calls. handleRequestState reacts to each request's status,
 * and handleAuthResult runs the function passed to runAfterAuth. onCleared cleans up both
 * repository states.
 */
package com.quavebex.dominos.ui.main.profile.addresses

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteAddressResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.profile.address.AddressArgs
import com.quavebex.dominos.io.repositories.profile.address.AddressListArgs
import com.quavebex.dominos.io.repositories.profile.address.DeleteAddressArgs
import com.quavebex.dominos.io.repositories.profile.address.ProfileAddressRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorUtils
import app.prefs.AppPreferences
import resource.Resource
import resource.ResourceStatus

class AddressesViewModel(
    private val context: Context,
    private val profileAddressRepo: ProfileAddressRepository,
    private val authRepo: AuthRepository,
    private val shares: AppPreferences
) : BaseViewModel<AddressesView>() {

    /**
     * Kept as fields so every read of profileResult, authResult and requestState returns the
     * same observer instance.
     */
    private val profileResultLiveData = Observer<ProfileResponse> { handleProfileResponse(it) }
    private val authResultLiveData = Observer<AuthResponse> { handleAuthResult(it) }
    private val requestStateLiveData = Observer<Resource<AddressArgs>> { handleRequestState(it) }

    /**
     * Both repository states are cleaned up before the base class clears.
     */
    override fun onCleared() {
        addressesState.cleanup()
        authStatus.cleanup()
        super.onCleared()
    }

    /**
     * Branches are tested in order, so a list response flagged both needsAutoLogin and
     * containsError takes the auto-login path: it authenticates and then fetches again.
     */
    private fun handleProfileResponse(resp: ProfileResponse) {
        when (resp) {
            is ProfileAddressesListResponse -> {
                when {
                    resp.needsAutoLogin -> {
                        runAfterAuth {
                            fetchAfterAutoLogin()
                        }
                    }
                    resp.needsManualLogin -> {
                        // Manual login is left to the view through onTermsAccepted.
                        mvpView?.onTermsAccepted()
                    }
                    resp.containsError -> {
                        // An error with no visible text shows nothing.
                        resp.error?.visible?.let { mvpView?.showMessage(it) }
                    }
                    else -> {
                        mvpView?.showAddresses(resp)
                    }
                }
            }
            is ProfileDeleteAddressResponse -> {
                when {
                    // Delete errors go to showError, which in the fragment shows the text twice
                    // over (base class and message helper); list errors use showMessage instead.
                    resp.containsError -> {
                        resp.error?.visible?.let { mvpView?.showError(it) }
                    }
                    else -> {
                        mvpView?.onAddressDeleted()
                    }
                }
            }
        }
    }

    private fun handleAuthResult(resp: AuthResponse) {
        // Any other AuthResponse type is ignored.
        if (resp !is AutoSignInResponse) return

        when {
            resp.needsManualLogin -> {
                mvpView?.onTermsAccepted()
                return
            }
        }

        when {
            // Reached only without a manual login: a response with no error runs the function.
            !resp.containsError -> {
                // LiveData delivers on the main thread, so the function runs there and may touch
                // views.
                val function = resp.function
                function.invoke()
            }
        }
    }

    /**
     * For FAILED with a non-null error, nothing more happens when ErrorUtils.handleWithRetry
     * returns true; its lambda calls onLoadingStarted. Otherwise a failed AddressListArgs request
     * shows ErrorUtils.messageFor's text, or unknown_error when that is null, and a failed delete
     * shows no message.
     */
    private fun handleRequestState(request: Resource<AddressArgs>) {
        when(request.status) {
            ResourceStatus.LOADING -> {
                mvpView?.let { view ->
                    view.onLoadingFinished()
                    view.onSignUpSuccess()
                }
            }
            ResourceStatus.FAILED -> {
                mvpView?.let { view ->
                    view.onDataLoaded()
                    view.onSessionExpired()
                    val err = request.error
                    if (err != null && !ErrorUtils.handleWithRetry(err) { view.onLoadingStarted() }) {
                        if (request.data is AddressListArgs) {
                            mvpView?.showRequestError(
                                ErrorUtils.messageFor(err, context) ?: context.resources.getString(R.string.unknown_error)
                            )
                        } else {
                            view.onDataLoaded()
                            view.onSessionExpired()
                        }

                    }
                }
            }
            else -> {
                mvpView?.let { view ->
                    view.onDataLoaded()
                    view.onSessionExpired()
                }
            }
        }
    }

    private fun fetchAfterAutoLogin() {
        fetchAddresses()
    }

    /**
     * Uses fresh args on each call; the addresses arrive later through addressesState, not as a
     * return value.
     */
    fun fetchAddresses() {
        val args = AddressListArgs()
        profileAddressRepo.execute(context, args)
    }

    fun runAfterAuth(function: () -> Unit) {
        // The function runs later in handleAuthResult, and only if the auto sign-in response
        // needs no manual login and has no error.
        val args = AuthAction(function)
        authRepo.sendRequest(context, args)
    }

    val profileResult: Observer<ProfileResponse> get() = profileResultLiveData
    val authResult: Observer<AuthResponse> get() = authResultLiveData
    val requestState: Observer<Resource<AddressArgs>> get() = requestStateLiveData

    /**
     * Both states are read anew from the repositories on each access; observeViewModel and
     * onCleared each read them.
     */
    val addressesState get() = profileAddressRepo.state()
    val authStatus get() = authRepo.state()

    /**
     * The view is updated before the request is sent. A ProfileDeleteAddressResponse then comes
     * back through handleProfileResponse, and onAddressDeleted makes the fragment reload.
     */
    fun deleteAddress(address: ProfileAddress) {
        mvpView?.let { view ->
            view.onDataLoaded()
            view.onSessionExpired()
        }
        val data = DeleteAddressArgs(address)
        profileAddressRepo.execute(context, data)
    }
}
