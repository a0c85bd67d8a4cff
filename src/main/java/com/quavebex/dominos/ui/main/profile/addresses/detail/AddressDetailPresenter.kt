/*
 * Backs the address form: it geocodes typed text, checks store coverage for coordinates, and saves
 * a new address or updates an existing one through profileAddressRepo. Geocoding replies land in
 * the private google pair, which fieldsObserver and coordsObserver both read. One
 * forever-observer, requests, is registered in init and removed in onCleared and reacts to the
 * repository's request states. Successful saves close the form, and failures are routed to a view
 * callback by their request type.
 */
package com.quavebex.dominos.ui.main.profile.addresses.detail

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.io.repositories.profile.address.AddAddressArgs
import com.quavebex.dominos.io.repositories.profile.address.ProfileAddressRepository
import com.quavebex.dominos.io.repositories.profile.address.StoreCoordsArgs
import com.quavebex.dominos.io.repositories.profile.address.UpdateAddressArgs
import com.quavebex.dominos.io.repositories.profile.address.google.AddressPlaceArgs
import com.quavebex.dominos.io.repositories.profile.address.google.GoogleAddressRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorUtils
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Geocodes the form's address, asks whether a store delivers there, and saves (or updates) it;
 * the outcomes reach the attached [AddressDetailView].
 */
class AddressDetailPresenter(
    private val context: Context,
    private val profileAddressRepo: ProfileAddressRepository,
    private val googleRepo: GoogleAddressRepository
) : BaseViewModel<AddressDetailView>() {

    /** Geocoding replies (first) and failed geocoding requests (second). */
    private val google = LiveDataPair()

    /** A saved address closes the form; failed lookups and saves show their message. */
    private val requests = Observer<Resource<*>> {
        // With no view attached, the state is dropped, not queued.
        val view = mvpView ?: return@Observer
        when (it.status) {
            // A successful save or update calls onCancel; a successful store lookup is left to
            // storeObserver.
            ResourceStatus.SUCCESS -> if (it.request is AddAddressArgs || it.request is UpdateAddressArgs) view.onCancel()
            // Failures of other request types show nothing.
            ResourceStatus.FAILED -> when (it.request) {
                is StoreCoordsArgs -> view.onStoreError(message(it.error))
                is AddAddressArgs, is UpdateAddressArgs -> view.onSaveError(message(it.error))
                else -> {}
            }
            else -> {}
        }
    }

    init {
        profileAddressRepo.state().second.observeForever(requests)
    }

    override fun onCleared() {
        // Without this removal the repository's LiveData would keep the cleared presenter
        // reachable.
        profileAddressRepo.state().second.removeObserver(requests)
        super.onCleared()
    }

    fun storeState() = profileAddressRepo.state()

    fun fieldsState() = google

    fun storeObserver() = Observer<Any?> { if (it is StoreByCoords) mvpView?.onStoreFound(it) }

    fun fieldsObserver() = Observer<GoogleResponse> { mvpView?.onGeocodeResult(it) }

    /** A reply without a position leaves the address without coordinates. */
    fun coordsObserver() = Observer<GoogleResponse> {
        // Empty results, a missing geometry or a null latitude all count as no position. A reply
        // with a latitude calls nothing here.
        if (it.results?.firstOrNull()?.geometry?.location?.lat == null) mvpView?.onCoordsError(context.getString(R.string.unknown_error))
    }

    fun errorObserver() = Observer<Resource<*>> {
        // Only FAILED states reach the view; LOADING and SUCCESS are ignored.
        if (it.status == ResourceStatus.FAILED) mvpView?.onGeocodeError(message(it.error))
    }

    /** Geocodes an address text; key is passed on as the service's key. */
    fun geocode(address: String, key: String, language: String) {
        // The work is cancelled with viewModelScope when the presenter is cleared.
        googleRepo.publish(viewModelScope, AddressPlaceArgs(address, key, language), google)
    }

    fun requestStoreCoords(request: ProfileStoreCoordRequest) = profileAddressRepo.execute(context, StoreCoordsArgs(request))

    fun saveAddress(address: ProfileAddress) = profileAddressRepo.execute(context, AddAddressArgs(address))

    fun updateAddress(address: ProfileAddress) = profileAddressRepo.execute(context, UpdateAddressArgs(address))

    /**
     * A null error, or a null text from messageFor, falls back to unknown_error.
     */
    private fun message(error: Throwable?): String =
        error?.let { ErrorUtils.messageFor(it, context) } ?: context.getString(R.string.unknown_error)
}
