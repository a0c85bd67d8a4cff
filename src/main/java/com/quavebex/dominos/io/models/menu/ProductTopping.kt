package com.quavebex.dominos.io.models.menu

/** A topping on a product or basket line: the topping's id and its quantity ("1.0"). */
data class ProductTopping(val id: String? = null, val quantity: String? = null)
