/*
 * Runs loyalty requests by handing them to LoyaltyFetchCoroutine together with this repository,
 * whose api is public.
 */
package com.quavebex.dominos.io.repositories.loyalty

import android.content.Context
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData

class LoyaltyRepository(val api: ApiInterface) : CoroutineLiveData() {
    /**
     * args is cast to a non-null LoyaltyRequest, so null or another type throws.
     */
    override suspend fun fetchData(context: Context, args: Any?): Any? =
        LoyaltyFetchCoroutine(args as LoyaltyRequest, this).invoke()
}
