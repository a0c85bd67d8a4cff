package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * The offer made at check-out: products to add with the coupon [code]. When [isEvery] the
 * quantity can be changed before accepting.
 */
class UpSellCheckOut(
    val title: String? = null,
    val description: String? = null,
    val buttonAcceptTitle: String? = null,
    val buttonDeclineTitle: String? = null,
    val products: List<UpSellCheckOutProduct>? = null,
    var quantity: String? = null,
    val code: String? = null,
    val isEvery: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(UpSellCheckOut::class.java)
    }
}
