/*
 * Fetches the address list from getMyAddressesAsync and hands the response to the
 * CoroutineLiveData callbacks. A request argument must be present, but none of its contents are
 * sent.
 */
package com.quavebex.dominos.io.repositories.addresses

import android.content.Context
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import kotlinx.coroutines.coroutineScope

class AddressesRepository(private val api: ApiInterface) : CoroutineLiveData() {

    public override suspend fun fetchData(context: Context, args: Any?): Any? =
        fetchAddresses(context, args as MyAddressesRequest?)

    /**
     * A null request throws before any network call, and execute reports it through onError.
     */
    protected suspend fun fetchAddresses(context: Context, args: MyAddressesRequest?): BaseResponse = coroutineScope {
        if (args == null) {
            throw IllegalArgumentException("Illegal argument for MyAddressesArgs")
        }

        val result = api.getMyAddressesAsync().await()
        // A response asking for manual login counts as a result, so onSuccess must handle it. Any
        // other failure becomes an exception carrying the visible error text, or "Unknown".
        if (result.isSuccess || result.needsManualLogin) {
            result
        } else {
            throw IllegalArgumentException(result.error?.visible ?: "Unknown")
        }
    }
}
