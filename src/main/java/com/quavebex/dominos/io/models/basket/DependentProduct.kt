package com.quavebex.dominos.io.models.basket

/**
 * A product the calculation adds because of others in the basket, with the offers behind it.
 * remQuantityFunc: its quantity cannot be changed; remRemoveFunc: it stays at quantity 0; bag: it
 * is a bag, whose count shows even when fixed; textColor: the offer text's colour ("#rrggbb").
 */
class DependentProduct(
    val id: String? = null, val name: String? = null, val price: String? = null, val offer: List<String?>? = null,
    var quantity: Int? = 1, val oldPrice: String? = null, val remQuantityFunc: Boolean? = null,
    val remRemoveFunc: Boolean? = null, val bag: Boolean? = null, val textColor: String? = null
) {
    val productName: String? get() = name
}
