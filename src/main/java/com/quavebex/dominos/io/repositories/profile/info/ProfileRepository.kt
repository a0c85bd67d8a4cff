/*
 * Loads profile pages for the shared CoroutineLiveData fetch hook: fetchData casts the untyped
 * args, and fetchPages awaits the API's deferred pages call and returns the response.
 */
package com.quavebex.dominos.io.repositories.profile.info

import com.quavebex.dominos.io.models.profile.PagesResponse
import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class ProfileRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? = fetchPages(args as ProfileRequest)

    private suspend fun fetchPages(args: ProfileRequest): PagesResponse {
        return coroutineScope {
            when (args) {
                is PagesRequest -> {
                    apiRepository.getPagesAsync().await()
                        .let {
                            // Success and both login-needed states pass through for the caller to
                            // handle; any other response throws IllegalArgumentException with the
                            // visible error text, or Unknown.
                            if (it.needsManualLogin || it.needsAutoLogin || it.isSuccess) it else throw IllegalArgumentException(
                                it.error?.visible ?: "Unknown"
                            )
                        }
                }
            }
        }
    }


}
