package com.quavebex.dominos.io.models.menu

/** A topping a category offers, with its own price when it has one. */
data class Topping(
    val id: String? = null,
    val name: String? = null,
    val price: String? = null,
    val type: String? = null,
    val quantity: String? = null
) {
    val quantityString: String
        get() = quantity ?: "0.0"
}
