package controllers

import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.getBasketSize
import com.quavebex.dominos.io.models.basket.setCoupons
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

    /** Empties the basket and forgets its calculation. */
    fun clear() {
        basket.basketProducts?.clear()
        basket.comboObjects?.clear()
        basket.dependentItems = null
        calculatedResponse = null
    }

    /** Puts the coupons the user holds back on the basket. */
    fun restore() = basket.setCoupons(coupons)

    fun isEmpty(): Boolean = basket.getBasketSize() == 0

    fun basket(): Basket = basket

    fun calculatedResponse(): CalculatedResponse? = calculatedResponse

    /** Puts the coupon's code on the basket, once. */
    fun applyCoupon(coupon: Coupon) {
        coupon.code?.takeIf { basket.coupons?.contains(it) == false }?.let { basket.coupons?.add(it) }
    }
}
