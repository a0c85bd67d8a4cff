/*
 * Looks up a place from coordinates or from address text, each with a key and a language, and
 * returns the reply only when its status string equals "OK". runRequest throws for any other
 * status and for an argument that is neither of the two kinds. publish therefore runs it in the
 * caller's scope and turns every caught Exception into a FAILED resource.
 */
package com.quavebex.dominos.io.repositories.profile.address.google

import com.quavebex.dominos.io.network.ApiInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

class GoogleAddressRepository(private val apiRepository: ApiInterface) {
    suspend fun runRequest(args: GoogleArgs): Any? {
        return coroutineScope {
            val data = when (args) {
                is LatLngArgs -> apiRepository.placeFromLatLngAsync(
                    args.latLng, args.key, args.language
                ).await()
                is AddressPlaceArgs -> apiRepository.placeFromAddressAsync(
                    args.address, args.key, args.language
                ).await()
                else -> throw IllegalArgumentException("Illegal argument for GoogleArgs")
            }
            if (data.status == "OK") {
                return@coroutineScope data
            }
            throw IllegalArgumentException(data.error?.visible ?: "Unknown")
        }
    }

    /** Runs the request in scope: the reply is published on pair's first stream, a failure on its second. */
    fun publish(scope: CoroutineScope, args: GoogleArgs, pair: LiveDataPair) = scope.launch {
        try {
            pair.postResult(runRequest(args))
        } catch (e: Exception) {
            // CancellationException is a subclass of Exception, so cancelling the scope while
            // awaiting is also posted here as a FAILED state.
            pair.postState(Resource(ResourceStatus.FAILED, args, args, e))
        }
    }
}
