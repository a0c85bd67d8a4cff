/*
 * Connects the addresses and auth repositories to an AddressesView through four Observer fields.
 * The view must observe the LiveDataPairs from addressesState() and authState() with these
 * observers before it calls loadMyAddresses() or autoSignIn(). The addresses observer marks the
 * address whose id matches the saved selection and moves it to the front before showing the list.
 * The two status observers turn each Resource status into loading and sign-up callbacks on the
 * view, and they show an error message only when handleWithRetry returns false. onCleared runs the
 * clear lambda of both pairs.
 */
package com.quavebex.dominos.ui.main.landing.addresses

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.MyAddressesResponse
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.repositories.addresses.AddressesRepository
import com.quavebex.dominos.io.repositories.addresses.MyAddressesRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.AutoSignInRequest
import com.quavebex.dominos.io.repositories.main.MainRequest
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import app.prefs.AppPreferences
import resource.Resource
import resource.ResourceStatus

class AddressesViewModel(
    private val context: Context,
    private val myAddressesRepo: AddressesRepository,
    private val prefs: AppPreferences,
    private val authRepo: AuthRepository
) : BaseViewModel<AddressesView>() {

    /**
     * Checks run in this order: needsManualLogin wins over containsError, a null containsError
     * counts as no error, and an error is shown only when its visible text is non-null.
     */
    val myAddressesObs = Observer<MyAddressesResponse> {
        if (it.needsManualLogin) {
            mvpView?.onTermsAccepted()
        } else if (it.containsError == true) {
            // show error
            it.error?.visible?.let {
                mvpView?.showError(it)
            }
        } else {
            // display addresses
            it.addresses?.let {
                for (address in it) {
                    // Every address gets its flag rewritten, so an address marked earlier is
                    // cleared if the saved id has changed.
                    address?.selected = prefs.selectedAddressId == address?.id
                }

                if (it.size > 1) {
                    // compareValues orders false before true, and the swapped arguments put the
                    // match first. For ids [3, 7] with 7 selected, comparing 3 against 7 gives
                    // compareValues(true, false) > 0, so 7 moves ahead of 3. The sort is stable,
                    // so the other addresses keep their order.
                    it.sortWith { item1, item2 ->
                        //Always return selected addresses first
                        compareValues(
                            item2?.id == prefs.selectedAddressId,
                            item1?.id == prefs.selectedAddressId
                        )
                    }
                }

                mvpView?.showAddresses(it)
            }
        }
    }

    /**
     * Handles the status of the addresses request. LOADING calls onDataLoaded and
     * onSessionExpired, FAILED ends loading and may show an error, and any other status only ends
     * loading.
     */
    val myAddressesStatusObs: Observer<Resource<MyAddressesRequest>> =
        Observer { t ->

            when (t.status) {
                ResourceStatus.LOADING -> {
                    mvpView?.onDataLoaded()
                    mvpView?.onSessionExpired()
                }
                ResourceStatus.FAILED -> {
                    mvpView?.let { view ->
                        view.onLoadingFinished()
                        view.onSignUpSuccess()
                        t.error?.let { error ->
                            if (!handleWithRetry(error) { view.onLoadingStarted() }) {
                                val request = t.data
                                // No message is shown if the failed Resource carries no request
                                // data.
                                request?.let {
                                    mvpView?.showError(
                                        getMessage(error, context) ?: context.resources.getString(
                                            R.string.
                                            service_unavailable))
                                }
                            }
                        }
                    }
                }
                else -> {
                    mvpView?.onLoadingFinished()
                    mvpView?.onSignUpSuccess()
                }
            }
        }

    /**
     * Only AutoSignInResponse is handled, and other AuthResponse types are ignored. A success
     * saves the login flag "1", an error runs the response's own function, and a response that is
     * neither a success nor an error is treated like a manual-login case.
     */
    val autoSignInObs = Observer<AuthResponse> {
        if (it is AutoSignInResponse) {
            if (it.needsManualLogin) {
                mvpView?.onTermsAccepted()
            } else if (it.isSuccess) {
                prefs.setLogin("1")
            } else if (it.containsError == true) {
                it.function.invoke()
            } else {
                mvpView?.onTermsAccepted()
            }
        }
    }

    val authStatusObs = Observer<Resource<MainRequest>> {
        when (it.status) {
            ResourceStatus.LOADING -> {
                mvpView?.onDataLoaded()
                mvpView?.onSessionExpired()
            }
            ResourceStatus.FAILED -> {
                mvpView?.let { view ->
                    view.onLoadingFinished()
                    view.onSignUpSuccess()
                    it.error?.let { error ->
                        if (!handleWithRetry(error) { view.onLoadingStarted() }) {
                            val request = it.data
                            // Only auto sign-in failures reach the user. Other MainRequest
                            // failures end loading without a message.
                            if (request is AutoSignInRequest) {
                                mvpView?.showError(
                                    getMessage(error, context) ?: context.resources.getString(
                                        R.string.
                                        service_unavailable))
                            }
                        }
                    }
                }
            }
            else -> {
                mvpView?.onLoadingFinished()
                mvpView?.onSignUpSuccess()
            }
        }
    }

    fun addressesState(): LiveDataPair {
        return myAddressesRepo.liveData()
    }

    fun authState(): LiveDataPair {
        return authRepo.liveData()
    }

    /**
     * Both repositories' clear lambdas run before the base class is cleared.
     */
    override fun onCleared() {
        addressesState().onClear().invoke()
        authState().onClear().invoke()
        super.onCleared()
    }

    /**
     * Each call sends a new request object to the repository. Results arrive through authState()
     * and are not returned.
     */
    fun autoSignIn() {
        authRepo.execute(context, AutoSignInRequest())
    }

    fun loadMyAddresses() {
        myAddressesRepo.execute(context, MyAddressesRequest())
    }
}
