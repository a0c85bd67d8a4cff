package com.quavebex.dominos.io.models.basket

/** What the user accepted of a check-out offer: the product, its quantity and the offer's coupon. */
class SelectedUpSellProduct {
    var selectedProduct: UpSellCheckOutProduct? = null
    var quantity: String? = null
    var code: String? = null
}
