package com.quavebex.dominos.io.repositories.profile.address.google

import com.quavebex.dominos.io.network.ApiInterface

import kotlinx.coroutines.coroutineScope

class GoogleAddressRepository(private val apiRepository: ApiInterface) {
    suspend fun runRequest(args: GoogleArgs): Any? {
        return coroutineScope {
            // GoogleArgs subtypes other than these two are rejected before any request.
            val data = when (args) {
                is LatLngArgs -> apiRepository.placeFromLatLngAsync(
                    args.latitude, args.longitude, args.language
                ).await()
                is AddressPlaceArgs -> apiRepository.placeFromAddressAsync(
                    args.address, args.components, args.language
                ).await()
                else -> throw IllegalArgumentException("Illegal argument for GoogleArgs")
            }
            // Only the exact status "OK" counts as success; every other status throws, including
            // results with no matches.
            if (data.status == "OK") {
                return@coroutineScope data
            }
            throw IllegalArgumentException(data.error?.visible ?: "Unknown")
        }
    }
}
