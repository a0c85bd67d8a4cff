/*
 * Sends a device registration request to the API and returns its response, passing through success
 * and login-needed results and throwing otherwise.
 */
package com.quavebex.dominos.io.repositories.push

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import kotlinx.coroutines.coroutineScope

class PushRepository(private val apiRepository: ApiInterface) {

    private suspend fun registerDevice(args: PushRequest): BaseResponse {
        return coroutineScope {
            when (args) {
                is RegisterDeviceRequest -> {
                    // Only RegisterDeviceRequest is handled; its request field is passed straight
                    // to registerDeviceAsync.
                    apiRepository.registerDeviceAsync(args.request).await()
                        .let {
                            // A failed response without error details throws with the message
                            // Unknown.
                            if (it.needsManualLogin || it.needsAutoLogin || it.isSuccess) it else throw IllegalArgumentException(
                                it.error?.visible ?: "Unknown"
                            )
                        }
                }
            }
        }
    }


}
