package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.profile.Coupon

class CalculatedResponse(
    val calculatedBasketProducts: List<CalculatedBasketProduct?>? = null,
    val combos: List<BaseCalculatedBasketProduct?>? = null,
    val validCoupons: List<Coupon?>? = null,
    val basketTotal: String? = null,
    val minimumTotal: String? = null,
    val dependentItems: List<DependentProduct?>? = null,
    val swapDeliveryMethod: SwapDeliveryMethod? = null
) : BasketResponse() {
    /** Set by the app when the calculation was asked for by an up-sell. */
    @Transient var fromUpsell: Boolean = false
}
