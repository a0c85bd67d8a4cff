/*
 * Lists, deletes and adds saved payment cards, and requests a token for card loading, choosing the
 * call from the CardAction subtype that fetchData casts its args to. Each branch awaits one API
 * call and yields the reply as the value of the when expression, which becomes the coroutineScope
 * result. A reply that is not usable throws IllegalArgumentException with its visible error text,
 * or "Unknown". The list, add and token calls read the TaxConfig flag again on every request.
 */
package com.quavebex.dominos.io.repositories.profile.card

import utils.FeatureFlags

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

import kotlinx.coroutines.coroutineScope

class CardRepository(private val apiRepository: ApiInterface) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Any? = runRequest(args as CardAction)
    suspend fun runRequest(args: CardAction): Any? {
        return coroutineScope {
            when (args) {
                is CardListArgs -> {
                    // With the flag on, the call sends the string "false", and otherwise "0". The
                    // add and token branches use the same mapping.
                    val isTax = FeatureFlags.TaxConfig.isEnabled()
                    val data =
                        apiRepository.getEveryPayPaymentMethodsAsync(if (isTax) "false" else "0")
                            .await()
                    // Only the list branch lets login-required replies through. Delete, add and
                    // token throw on anything but success.
                    if (data.needsManualLogin || data.needsAutoLogin || data.isSuccess) data
                    else {
                        throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                    }
                }
                is DeleteCardArgs -> {
                    val data = apiRepository.deleteProfilePayPaymentMethodAsync(args.id).await()
                    if (data.isSuccess) data
                    else {
                        throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                    }
                }
                is AddCardArgs -> {
                    val isTax = FeatureFlags.TaxConfig.isEnabled()
                    val data =
                        apiRepository.addEveryPayPaymentMethodsAsync(if (isTax) "false" else "0",
                            args.request).await()
                    if (data.isSuccess) data
                    else {
                        throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                    }
                }
                is CardLoadAction -> {
                    val isTax = FeatureFlags.TaxConfig.isEnabled()
                    val data = apiRepository.generateBraintreeTokenAsync(if (isTax) "false" else "0")
                        .await()
                    if (data.isSuccess) data
                    else {
                        throw IllegalArgumentException(data.error?.visible ?: "Unknown")
                    }
                }
            }
        }
    }
}
