package com.quavebex.dominos.io.models.menu

/** A swap offer: adding productId offers swapProductId instead, at most count times. */
class UpSellItem(
    val id: String? = null,
    val productId: String? = null,
    val swapProductId: String? = null,
    val count: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val buttonTitle: String? = null,
    val img: String? = null
)
