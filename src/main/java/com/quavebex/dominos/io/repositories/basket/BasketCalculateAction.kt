package com.quavebex.dominos.io.repositories.basket

import com.quavebex.dominos.io.models.basket.Basket

/**
 * Prices the basket. isUpsell marks a calculation whose reply is kept by the basket controller;
 * upsell is copied to the reply as fromUpsell.
 */
class BasketCalculateAction(
    val basket: Basket,
    val needsManualLogin: Boolean = false,
    val isUpsell: Boolean = false,
    val upsell: Boolean = false
) : BasketAction() {
    val request: Basket get() = basket
}
