/*
 * Loads the menu for a store, address and service type and hands it to MenuController. fetchData
 * casts its args to MenuAction, and fetchMenu awaits the API call. If either login flag is set,
 * the menu is not stored. On failure it throws the server's visible error, or "Unknown" if there
 * is none. In every case that does not throw, the response is returned.
 */
package com.quavebex.dominos.io.repositories.menu

import android.content.Context
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controllers.MenuController
import kotlinx.coroutines.coroutineScope

class MenuRepository(private val apiRepository: ApiInterface, private val menuController: MenuController) : CoroutineLiveData() {
    override suspend fun fetchData(context: Context, args: Any?): Menu? {
        return fetchMenu(context, args as MenuAction)
    }
    protected suspend fun fetchMenu(context: Context?, action: MenuAction) = coroutineScope {
        val response = when (action) {
            is MenuArgs -> apiRepository.getMenuAsync(action.storeId, action.addressId, action.serviceType)
        }.await()
        when {
            response.needsManualLogin || response.needsAutoLogin -> {
                null
            }
            !response.isSuccess -> throw IllegalArgumentException(response.error?.visible ?: "Unknown")
            else -> menuController.setMenu(response)
        }
        response
    }
}
