package com.quavebex.dominos.io.models.basket

/**
 * The other way of getting the order the calculation offers (carry-out from the store instead of
 * delivery): what it saves, the store's address, and whether the customer took it.
 */
class SwapDeliveryMethod(
    val savings: String? = null,
    val storeAddress: String? = null,
    var swapEnable: Boolean = false,
    val paymentMethod: String? = null
)
