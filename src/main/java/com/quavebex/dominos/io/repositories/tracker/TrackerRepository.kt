/*
 * Fetches order tracking data, choosing the API call by request subtype and awaiting it; the
 * response is returned only if it passes that branch's checks, otherwise an exception is thrown.
 */
package com.quavebex.dominos.io.repositories.tracker

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import kotlinx.coroutines.coroutineScope

class TrackerRepository(private val apiRepository: ApiInterface) {

    suspend fun orderStatusFetch(args: TrackerRequest): BaseResponse {
       return coroutineScope {
            when (args) {
                is OrderStatusRequest -> {
                    apiRepository.getOrderStatusAsync().await()
                        .let {
                            // Order status also accepts noOrder, so having no current order is
                            // returned, not thrown.
                            if (it.needsManualLogin || it.needsAutoLogin || it.noOrder || it.isSuccess) it else throw IllegalArgumentException(
                                it.error?.visible ?: "Unknown"
                            )
                        }
                }
                is ActiveOrdersRequest -> {
                    apiRepository.getActiveOrdersAsync().await()
                        .let {
                            // Active orders accept only success or a login-needed state.
                            if (it.needsManualLogin || it.needsAutoLogin || it.isSuccess) it else throw IllegalArgumentException(
                                it.error?.visible ?: "Unknown"
                            )
                        }
                }
            }
        }
    }
}
