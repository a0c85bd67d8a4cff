/*
 * Runs basket operations against the API as a CoroutineLiveData source. fetchData casts its
 * argument to a BasketAction, and performWithArgs picks a branch by its concrete type: calculate,
 * submit, add or send. Each action branch awaits one API call and then either returns the
 * BasketResponse or throws IllegalArgumentException. Responses that ask for login are handed back
 * to the caller instead of being treated as failures. Only an upsell calculation writes shared
 * state: it stores the response and coupons in BasketController and updates the basket's transient
 * info from MenuController's menu.
 */
package com.quavebex.dominos.io.repositories.basket

import android.content.Context
import com.quavebex.dominos.io.models.basket.BasketResponse
import com.quavebex.dominos.io.models.basket.updateTransientInfo
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controllers.BasketController
import controllers.MenuController
import kotlinx.coroutines.coroutineScope

class BasketRepository constructor(private val apiRepository: ApiInterface,
                                   private val basketController: BasketController,
                                   private val menuController: MenuController) : CoroutineLiveData() {

    /*
     * Match an argument to its needed action
     */
    override suspend fun fetchData(context: Context, args: Any?): Any {
        // A non-null argument that is not a BasketAction throws ClassCastException here, while
        // null passes and reaches the else branch below.
        return performWithArgs(context, args as BasketAction?)
    }

    /**
     * Performs the basket action that matches the given arguments
     */
    protected suspend fun performWithArgs(context: Context, args: BasketAction?): BasketResponse {
        return coroutineScope {
            when (args) {
                is BasketCalculateAction -> {
                    //1
                    var result = apiRepository.calculateAsync(args.request).await()

                    //2
                    if (result.showError)
                        // An error the response flags for display wins over every other field,
                        // including the login and success flags.
                        throw IllegalArgumentException(result.visible ?: result.error?.visible ?: "Unknown")
                    //3
                    if (result.needsManualLogin || result.needsAutoLogin) {
                        // Login-needing responses return before the success step, so they never
                        // update the basket controller, even if isSuccess is also set.
                        return@coroutineScope result
                    }
                    //4
                    if (result.isSuccess) {
                        // Non-upsell calculations return the response without touching shared
                        // state.
                        if(args.isUpsell){
                            //4.1
                            result.fromUpsell = args.upsell
                            //4.2
                            basketController.calculatedResponse = result

                            // Runs after calculatedResponse is set and uses the current menu and
                            // this response to refresh the basket's transient info.
                            basketController.basket.updateTransientInfo(menuController.menu, result)
                            //4.3
                            basketController.setCoupons(result.validCoupons ?: ArrayList())
                        }
                        return@coroutineScope result
                    }

                    //5
                    throw IllegalArgumentException(result.action ?: result.error?.visible ?: "Unknown")
                }

                is BasketSubmitAction -> {
                    //1
                    var result = apiRepository.calculateAsync(args.request).await()

                    //2
                    if (result.showError) {
                        throw IllegalArgumentException(result.visible ?: result.error?.visible ?: "Unknown")
                    }

                    //2.2
                    if (result.needsManualLogin || result.needsAutoLogin || result.isSuccess) return@coroutineScope result

                    //2.3
                    throw IllegalArgumentException(result.error?.visible ?: "Unknown")
                }

                is BasketAddAction -> {
                    //1
                    var result = apiRepository.checkoutAsync(args.request).await()

                    //2
                    if (result.mustCall) return@coroutineScope result

                    //3
                    if (result.showError) {
                        // In the add and send branches, a mustCall response returns before this
                        // check, so it is handed back even when it also flags an error.
                        throw IllegalArgumentException(result.visible ?: result.error?.visible ?: "Unknown")
                    }
                    //4
                    if (result.needsManualLogin || result.needsAutoLogin || result.isSuccess) return@coroutineScope result
                    // Reached only when the response is not flagged, not login-needing and not
                    // successful.
                    throw IllegalArgumentException(result.error?.visible ?: "Unknown")
                }

                is BasketSendAction -> {
                    //1
                    var result  =  apiRepository.checkoutUpSellAsync(args.request).await()

                    //3
                    if (result.mustCall) return@coroutineScope result
                    //2
                    if (result.showError)
                        throw IllegalArgumentException(result.visible ?: result.error?.visible ?: "Unknown")


                    //4
                    if (result.needsManualLogin || result.needsAutoLogin || result.isSuccess) return@coroutineScope result

                    //5
                    throw IllegalArgumentException(result.error?.visible ?: "Unknown")
                }
                else -> throw IllegalArgumentException("Illegal argument for BasketArgs")
            }
        }

    }
}
