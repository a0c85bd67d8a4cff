package com.quavebex.dominos.io.models.basket

/** An extra the calculation offers, with its offer texts (flags as on [DependentProduct]). */
class ExtraProduct(
    val id: String? = null, val name: String? = null, val price: String? = null, val offer: List<String?>? = null,
    val oldPrice: String? = null, val remQuantityFunc: Boolean? = null, val bag: Boolean? = null
) {
    val productName: String? get() = name
}
