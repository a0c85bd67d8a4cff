package com.quavebex.dominos.io.models.basket

/** A product of a check-out offer, added to the basket in its spec [spedId]. */
class UpSellCheckOutProduct(
    val name: String? = null,
    val description: String? = null,
    val price: String? = null,
    val spedId: String? = null
)
