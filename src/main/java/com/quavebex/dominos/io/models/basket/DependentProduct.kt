package com.quavebex.dominos.io.models.basket

/** A product the calculation adds because of others in the basket, with the offers behind it. */
class DependentProduct(val id: String? = null, val name: String? = null, val price: String? = null, val offer: List<String?>? = null)
