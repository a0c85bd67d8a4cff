package com.quavebex.dominos.io.models.basket

/** An extra the calculation offers, with its offer texts. */
class ExtraProduct(val id: String? = null, val name: String? = null, val price: String? = null, val offer: List<String?>? = null)
