/*
 * Fetches opening times for the selected store, using the delivery or carry-out endpoint depending
 * on the argument type, and copies them onto the store held by MenuController. fetchData casts its
 * args to MainArgs and passes them to fetchStoreTimes, which awaits the API call and then checks
 * the response flags in order.
 */
package com.quavebex.dominos.io.repositories.main

import android.content.Context
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controllers.MenuController
import kotlinx.coroutines.coroutineScope

class StoreTimesRepository(private val apiRepository: ApiInterface, private val menuController: MenuController) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): StoresTimeResponse? {
        // A null argument or one that is not MainArgs fails this cast before any request is sent.
        return fetchStoreTimes(context, args as MainArgs)
    }

    protected suspend fun fetchStoreTimes(context: Context?, action: MainArgs) = coroutineScope {
        val response = when (action) {
            is DeliveryStoreTimesArgs -> apiRepository.getDeliveryStoreTimesAsync(action.addressId, action.storeId)
            is CarryOutStoreTimesArgs -> apiRepository.getCarryOutStoreTimesAsync(action.storeId)
            else -> throw IllegalArgumentException("Illegal argument for MainArgs")
        }.await()
        when {
            // When manual login is needed, the selected store is left unchanged and the response
            // is still returned below.
            response.needsManualLogin ->
                null
            // This is checked before isSuccess, so the response's own visible message takes
            // priority over the nested error message.
            response.showError ->
                throw IllegalArgumentException(response.visible ?: response.error?.visible ?: "Unknown")
            !response.isSuccess -> throw IllegalArgumentException(
                response.error?.visible ?: "Unknown"
            )
            else -> {
                // A missing list or attention text becomes empty, so values from earlier calls are
                // always replaced; nothing is written if no store is selected.
                menuController.getSelectedStore()?.storesTimes = response.storesTime ?: arrayListOf()
                menuController.getSelectedStore()?.attentionMessage = response.attention ?: ""
            }
        }
        response
    }
}
