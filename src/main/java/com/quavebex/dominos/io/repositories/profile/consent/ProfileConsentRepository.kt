/*
 * Fetches consent data as a CoroutineLiveData source. fetchData casts its untyped argument to
 * ConsentAction and hands it to fetch, which for a ConsentRequest calls the consent endpoint and
 * returns the response only when it reports success.
 */
package com.quavebex.dominos.io.repositories.profile.consent

import android.content.Context
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class ProfileConsentRepository(
    private val apiRepository: ApiInterface
) : CoroutineLiveData() {

    override suspend fun fetchData(context: Context, args: Any?): Any? {
        // A null argument or one that is not a ConsentAction fails this cast and throws.
        return fetch(context, args as ConsentAction)
    }

    protected suspend fun fetch(context: Context, args: ConsentAction): ConsentResponse = coroutineScope {
        when (args) {
            is ConsentRequest -> {
                val response = apiRepository.getConsentAsync(args.request).await()
                if (response.isSuccess) {
                    return@coroutineScope response
                } else {
                    // A failed response becomes an exception carrying the error's visible text, or
                    // "Unknown" when there is none.
                    throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
            }
        }
    }
}
