/*
 * Loads the user's coupons and caches them on the shared UserController. fetchData casts its
 * argument to CouponAction, and fetch calls the coupons endpoint for a CouponLoadAction, returning
 * the response after updating the cache.
 */
package com.quavebex.dominos.io.repositories.profile.coupon

import android.content.Context
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controller.UserController
import kotlinx.coroutines.coroutineScope

class CouponRepository(
    private val apiRepository: ApiInterface,
    private val userController: UserController
) : CoroutineLiveData() {

    override suspend fun fetchData(context: Context, args: Any?): Any? {
        return fetch(context, args as CouponAction)
    }

    protected suspend fun fetch(context: Context, args: CouponAction): ProfileCouponResponse = coroutineScope {
        when (args) {
            is CouponLoadAction -> {
                val response = apiRepository.getCouponsAsync().await()

                // Responses that need login are returned before the success check and leave
                // UserController untouched, so the cached coupons and hasCoupons flag keep their
                // earlier values.
                if (response.needsManualLogin || response.needsAutoLogin) {
                    return@coroutineScope response

                } else if (!response.isSuccess) {
                    throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                }
                userController.coupons = response.coupons
                // hasCoupons is false for both a null and an empty coupon list.
                userController.hasCoupons = !(response.coupons.isNullOrEmpty())
                return@coroutineScope response
            }
        }
    }
}
