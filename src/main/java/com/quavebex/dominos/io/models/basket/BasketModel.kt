package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.menu.BasketProduct

/**
 * The basket sent to the calculate and checkout calls: its product lines, its deals and the
 * coupon codes to apply. dependentItems are what the last calculation added.
 */
class Basket(
    var basketProducts: MutableList<BasketProduct?>? = mutableListOf(),
    var comboObjects: MutableList<ComboObject?>? = mutableListOf(),
    var coupons: MutableList<String>? = mutableListOf()
) {
    /** How the order is to be had ("D" delivery, "C" carry-out) and paid (a [PaymentVariations] key). */
    var deliveryMethod: String? = null
    var paymentMethod: String? = null
    /** How many up-sell offers the customer has taken. */
    var usedCounter: Int? = null

    @Transient
    var dependentItems: List<DependentProduct?>? = null

    /** A basket with the same lines, deals and coupons in lists of its own. */
    fun copyBasket(): Basket = Basket(basketProducts?.toMutableList(), comboObjects?.toMutableList(), coupons?.toMutableList())
}
