package controllers

import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.profile.Coupon

/**
 * The basket every screen shares (one instance in Koin), with its last calculation.
 */
class BasketController {
    val basket: Basket = Basket()

    var calculatedResponse: CalculatedResponse? = null

    var coupons: List<Coupon?> = listOf()
        private set

    fun setCoupons(coupons: List<Coupon?>) {
        this.coupons = coupons
    }
}
