/*
 * Runs reverse geocoding and store-by-coordinates lookups for the add-address map and turns their
 * outcomes into AddAddressView calls. Geocoding results are published into the private google
 * pair, which the screen reads through googleResponse. Store replies come from
 * profileAddressRepo's state. Failed store lookups are caught by storeFailures, which is
 * registered in init and removed in onCleared, and reposted as text on errors for errorObserver.
 */
package com.quavebex.dominos.ui.main.profile.addresses.add

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.io.repositories.profile.address.ProfileAddressRepository
import com.quavebex.dominos.io.repositories.profile.address.StoreCoordsArgs
import com.quavebex.dominos.io.repositories.profile.address.google.GoogleAddressRepository
import com.quavebex.dominos.io.repositories.profile.address.google.LatLngArgs
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorUtils
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Geocodes the map's position and asks which stores deliver to the address found; the replies
 * reach the attached [AddAddressView] through the observers the screen registers.
 */
class AddAddressPresenter(
    private val context: Context,
    private val profileAddressRepo: ProfileAddressRepository,
    private val googleRepo: GoogleAddressRepository
) : BaseViewModel<AddAddressView>() {

    /** Geocoding replies (first) and failed geocoding requests (second). */
    private val google = LiveDataPair()

    /** The messages of failed store lookups. */
    private val errors = LiveDataPair()

    /**
     * Only FAILED states of StoreCoordsArgs requests pass; other requests on the same repository
     * state are skipped.
     */
    private val storeFailures = Observer<Resource<*>> {
        if (it.status == ResourceStatus.FAILED && it.request is StoreCoordsArgs) errors.postResult(message(it.error))
    }

    init {
        // observeForever has no owner, so the observer stays registered until onCleared removes
        // it.
        profileAddressRepo.state().second.observeForever(storeFailures)
    }

    override fun onCleared() {
        profileAddressRepo.state().second.removeObserver(storeFailures)
        super.onCleared()
    }

    fun storeResponse() = profileAddressRepo.state()

    fun googleResponse() = google

    fun errorResponse() = errors

    /**
     * Values of any other type are ignored.
     */
    fun storeObserver() = Observer<Any?> { if (it is StoreByCoords) mvpView?.onStoreByCoords(it) }

    fun googleObserver() = Observer<GoogleResponse> { mvpView?.onGoogleResponse(it) }

    fun googleErrorObserver() = Observer<Resource<*>> {
        // Only failures reach the view; loading and success states of geocoding are ignored.
        if (it.status == ResourceStatus.FAILED) mvpView?.onNetworkError(message(it.error))
    }

    fun errorObserver() = Observer<String> { mvpView?.onError(it) }

    /** Reverse geocoding of "lat,lng"; key is passed on as the service's key. */
    fun geocode(latlng: String, key: String, language: String) {
        // The work is tied to viewModelScope, so it is cancelled when this presenter is cleared.
        googleRepo.publish(viewModelScope, LatLngArgs(latlng, key, language), google)
    }

    fun getStoreByCoords(request: ProfileStoreCoordRequest) {
        profileAddressRepo.execute(context, StoreCoordsArgs(request))
    }

    /**
     * A null error, or a null text from messageFor, falls back to unknown_error.
     */
    private fun message(error: Throwable?): String =
        error?.let { ErrorUtils.messageFor(it, context) } ?: context.getString(R.string.unknown_error)
}
