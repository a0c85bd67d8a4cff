/*
 * Wires a card fetch into CoroutineLiveData, but fetchCards throws for every argument. Each
 * execute therefore ends with onLoading followed by onError.
 */
package com.quavebex.dominos.io.repositories.adyen.cards

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class AdyenCardsRepo(apiRepository: ApiInterface) : CoroutineLiveData() {

    private val api: ApiInterface

    init {
        this.api = apiRepository
    }

    /**
     * A non-null argument of another type throws ClassCastException here, which is also delivered
     * to onError.
     */
    public override suspend fun fetchData(context: Context, args: Any?): Any? =
        fetchCards(context, args as AdyenCardsArgs?)

    // The arguments passed here are always null, so every call fails.
    protected suspend fun fetchCards(context: Context, args: AdyenCardsArgs?): Any? = coroutineScope<Any?> {
        throw IllegalArgumentException("Illegal argument for AdyenCardsRepo")
    }
}
