/*
 * Loads banners from the API and returns the response, turning an unsuccessful result into an
 * IllegalArgumentException that carries the error's visible text or a fixed fallback, and rejects
 * null args before any call.
 */
package com.quavebex.dominos.io.repositories.banners

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import kotlinx.coroutines.coroutineScope

class BannersRepository(private val apiRepository: ApiInterface){

    suspend fun fetchBanners(args: BannersArgs?): BaseResponse {
        return coroutineScope {
            if (args == null) throw IllegalArgumentException("Illegal argument for BannersArgs")

            //1
            var result = apiRepository.getBannersAsync().await()

            //2
            if (!result.isSuccess)
                throw IllegalArgumentException(result.error?.visible ?: "Unknown")

            //3
            result
        }
    }
}
