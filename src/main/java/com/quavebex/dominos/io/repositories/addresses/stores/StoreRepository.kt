/*
 * Picks one of three store endpoints by the argument's type and passes the response on through the
 * CoroutineLiveData callbacks. Failed responses become exceptions for onError.
 */
package com.quavebex.dominos.io.repositories.addresses.stores

import android.content.Context
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class StoreRepository(private val api: ApiInterface) : CoroutineLiveData() {

    public override suspend fun fetchData(context: Context, args: Any?): Any? =
        fetchStores(context, args as StoresArgs)

    protected suspend fun fetchStores(context: Context, args: StoresArgs): BaseResponse = coroutineScope {
        // The when has no else branch, so a new StoresArgs subtype needs its own branch here
        // before this compiles.
        val result: BaseResponse = when (args) {
            is StoresRequest -> api.getStoresAsync(args.storeId).await()
            is StoreMessagesRequest -> api.getStoreMessagesAsync().await()
            is StoresMessagesRequest -> api.getStoresMessagesAsync(args.storeId).await()
        }
        // Unlike the address fetch, a needsManualLogin response is not accepted here and ends in
        // onError.
        if (result.isSuccess) {
            result
        } else {
            throw IllegalArgumentException(result.error?.visible ?: "Unknown")
        }
    }
}
